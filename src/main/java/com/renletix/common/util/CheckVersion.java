/*
 * Asks the version service whether this app version is current and reports the verdict through a
 * listener. The constructor builds the URL and fetches the response immediately; HandlesResponse
 * then parses it and calls one of the listener's four methods, or none when no listener is set.
 * The message and update URL getters read the parsed reply, so they only hold values after a
 * successful parse.
 */
package com.renletix.common.util;

import com.renletix.app.VersionVerify;
import com.renletix.common.log.Logger;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;
import com.renletix.tools.HttpConnector;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CheckVersion implements IServiceRequest {

	public enum EnumVerifyVersionStatus {
		VALID, UPDATE, INVALID, NONE, FAIL
	}

	private HttpConnector.Response mResponse;
	private VersionVerify mVersionVerify;
	private String mVersionName;
	/**
	 * Optional; set it before HandlesResponse, because results go only to a listener present at
	 * that moment.
	 */
	private CheckedVersionMethods mMethodsListener;

	public interface CheckedVersionMethods {
		public void ValidMethod();

		public void UpdateMethod();

		public void ForceUpdateMethod();

		public void FailMethod();
	}

	public CheckVersion(String versionName) {
		this.mVersionName = versionName;
		mResponse = Util.GetResponse(GetUrl());
	}

	@Override
	public String GetUrl() {
		String url = "";

		url += ActivityBase.getInstance()
				.getString(R.string.version_check_url);

		url += "?AppName=DoctorPortal";
		url += "&Platform=Android";
		// For version "2.1" the query is "?AppName=DoctorPortal&Platform=Android&Version=2.1".
		url += "&Version=" + mVersionName;

		return url;
	}

	@Override
	public boolean HasRequestOk() {
		return mResponse.getResponseCode() == 200;
	}

	public VersionVerify GetVersionVerify() {
		return mVersionVerify;
	}

	@Override
	public void HandlesResponse() {
		try {
			if (mResponse.getResponseCode() == 200) {
				Serializer serializer = new Persister();
				mVersionVerify = serializer.read(VersionVerify.class,
						mResponse.getResponseString());
				String error_code = mVersionVerify.error_code;
				EnumVerifyVersionStatus versionStatus = EnumVerifyVersionStatus.FAIL;
				// Any error code other than "0" keeps FAIL; with "0", status must match a constant
				// name exactly, or valueOf throws and the catch reports failure.
				if (!error_code.equals("0")) {
				} else
					versionStatus = EnumVerifyVersionStatus
							.valueOf(mVersionVerify.status);
				switch (versionStatus) {
				case VALID:
					if (mMethodsListener != null) {
						mMethodsListener.ValidMethod();
					}
					break;
				case UPDATE:
					if (mMethodsListener != null) {
						mMethodsListener.UpdateMethod();
					}
					break;
				case INVALID:
					if (mMethodsListener != null) {
						mMethodsListener.ForceUpdateMethod();
					}
					break;
				// NONE reaches FailMethod once, here, and does not enter the shared failure branch
				// below.
				case NONE:
					if (mMethodsListener != null) {
						mMethodsListener.FailMethod();
					}
					break;
				case FAIL:
				default:
					if (mMethodsListener != null) {
						mMethodsListener.FailMethod();
					}
				}

			} else {
				if (mMethodsListener != null) {
					mMethodsListener.FailMethod();
				}
			}
		} catch (Exception e) {
			// Also reached by a null error code or by an exception thrown from a listener
			// callback, so FailMethod can follow another callback.
			Logger.log(e.getMessage());
			if (mMethodsListener != null) {
				mMethodsListener.FailMethod();
			}
		}
	}

	public String GetRequestMessage() {
		return mVersionVerify.message;
	}

	public String GetRequestUpdateUrl() {
		return mVersionVerify.updateUrl;
	}

	public void setMethodsListener(CheckedVersionMethods methodsListener) {
		this.mMethodsListener = methodsListener;
	}
}
