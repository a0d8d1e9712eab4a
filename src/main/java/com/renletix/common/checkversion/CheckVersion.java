/*
 * Asks a version-check service whether the running app version is still accepted and reports the
 * verdict through a listener. The constructor builds the query from the given version name and
 * performs the request at once, keeping the raw response. HandlesResponse must run afterwards: it
 * parses the XML body into a VersionVerify and picks a listener callback. GetRequestMessage and
 * GetRequestUpdateUrl read fields of that parsed result, so they depend on HandlesResponse having
 * handled a 200 response. Set the listener before HandlesResponse, since each callback is skipped
 * when it is null.
 */
package com.renletix.common.checkversion;

import com.renletix.app.VersionVerify;
import com.renletix.common.log.Logger;
import com.renletix.common.util.IServiceRequest;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;
import com.renletix.tools.HttpConnector;

import org.simpleframework.xml.core.Persister;

public class CheckVersion implements IServiceRequest {

	/**
	 * Filled only by HandlesResponse, and only when the response code is 200; it stays null until
	 * then.
	 */
	private VersionVerify mVersionVerify;
	private String mVersionName;
	private HttpConnector.Response mResponse;
	private CheckedVersionMethods mMethodsListener;

	public interface CheckedVersionMethods {

		public void ValidMethod();

		public void UpdateMethod();

		public void ForceUpdateMethod();
		
		public void FailMethod();

	}

	/**
	 * HandlesResponse maps the server's status text with valueOf, so that text must match one of
	 * these names exactly, letter case included.
	 */
	public enum EnumVerifyVersionStatus {
		VALID, UPDATE, INVALID, NONE, FAIL
	};

	public CheckVersion(String pVersionName) {
		mVersionName = pVersionName;
		// The network call happens here in the constructor, and GetUrl reads mVersionName, which
		// is why the field is assigned first.
		mResponse = Util.GetResponse(GetUrl());
	}

	public String GetUrl() {
		String url = ActivityBase.getInstance().getString(
				R.string.version_check_url);
		url = url + "?AppName=DoctorPortal";
		url = url + "&Platform=Android";
		url = url + "&Version=" + mVersionName;

		return url;
	}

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
				Persister persister = new Persister();

				mVersionVerify = persister.read(VersionVerify.class,
						mResponse.getResponseString());
				EnumVerifyVersionStatus mStatus = EnumVerifyVersionStatus.FAIL;

				// A non-"0" error_code wins over any status text; status is read only when
				// error_code is "0". A status outside the enum names makes valueOf throw, and the
				// catch turns that into FailMethod.
				if (!mVersionVerify.error_code.equals("0")) {
					mStatus = EnumVerifyVersionStatus.FAIL;
				} else {
					mStatus = EnumVerifyVersionStatus
							.valueOf(mVersionVerify.status);
				}

				// NONE, FAIL and the default branch all end in FailMethod, and INVALID leads to a
				// forced update.
				switch (mStatus) {
				case NONE:
					if (null != mMethodsListener)
						mMethodsListener.FailMethod();
					break;
				case FAIL:
					if (null != mMethodsListener)
						mMethodsListener.FailMethod();
					break;
				case INVALID:
					if (null != mMethodsListener)
						mMethodsListener.ForceUpdateMethod();
					break;
				case VALID:
					if (null != mMethodsListener)
						mMethodsListener.ValidMethod();
					break;
				case UPDATE:
					if (null != mMethodsListener)
						mMethodsListener.UpdateMethod();
					break;
				default:
					if (null != mMethodsListener)
						mMethodsListener.FailMethod();
					break;
				}
			} else {
				if (null != mMethodsListener)
					mMethodsListener.FailMethod();
			}
		} catch (Exception e) {
			// Parse errors or a missing error_code also land here; they are logged and reported to
			// the listener as FailMethod.
			Logger.log(e.getMessage());
			if (null != mMethodsListener)
				mMethodsListener.FailMethod();
		}
	}

	public String GetRequestMessage() {
		return mVersionVerify.message;
	}

	public String GetRequestUpdateUrl() {
		return mVersionVerify.updateUrl;
	}

	public void setMethodsListener(CheckedVersionMethods pMethodsListener) {
		this.mMethodsListener = pMethodsListener;
	}

}
