/*
 * Fetches the user's init data from the server at construction and later turns the XML reply into
 * an InitObject. HandlesResponse reports to the callback: onError when the object carries an error
 * header or message, or when parsing fails, and onSuccess with the object and username otherwise.
 * The callback should be set before HandlesResponse runs, and a non-200 response calls neither
 * method.
 */
package com.renletix.common.init;

import android.util.Log;

import com.renletix.app.InitObject;
import com.renletix.app.PreloginHelper;
import com.renletix.common.init.interfaces.InitCallback;
import com.renletix.common.util.IServiceRequest;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;
import com.renletix.tools.HttpConnector;

import org.simpleframework.xml.core.Persister;

public class CheckInit implements IServiceRequest {

	private HttpConnector.Response mResponse;
	private InitCallback callback;
	private InitObject mInitObject;
	String TAG = "CHECKINIT"; 
	private String mUsername;

	public CheckInit(String username) {
		mUsername = username;
		// The request runs in the constructor, and GetUrl reads mUsername, so the field must be
		// set first.
		mResponse = Util.GetResponse(GetUrl());
	}

	@Override
	public boolean HasRequestOk() {
		return mResponse.getResponseCode() == 200;
	}

	@Override
	public void HandlesResponse() {
		try {
			if (mResponse.getResponseCode() == 200) {
				Persister persister = new Persister();
				mInitObject = persister.read(InitObject.class,
						mResponse.getResponseString());
				Log.d(TAG, "serialize succeeded");

				// Either field being non-empty counts as an error, even when the other is empty.
				if (Util.isNullOrEmpty(mInitObject.Error_Header) == false || Util.isNullOrEmpty(mInitObject.Error_Message) == false) { //Error on InitObject
					Log.d(TAG, "error_message");
					if (null != callback)
						callback.onError();
				} else {
					Log.d(TAG, "no error_message");
					if (null != callback){
						callback.onSuccess(mInitObject, mUsername);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are reported to the callback as an error and logged.
			if (null != callback)
				callback.onError();
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public String GetUrl() {

		// The token and port come from PreloginHelper at the moment the object is built, so they
		// must be available by then.
		String mSecurityToken = PreloginHelper.GetSecurityToken();
		String mPortBegin = PreloginHelper.GetPort();

		String url = "";
		// init_url is a format string filled with "660", the token and the port in that order; the
		// query string is appended after it.
		url += ActivityBase.getInstance().getString(R.string.init_url,
				"660", mSecurityToken, mPortBegin);

		url += "?userName=" + mUsername;
		url += "&impersonatingUserName=";
		url += "&machineKey=11";

		return url;
	}

	public void setCallback(InitCallback pCallBack) {
		this.callback = pCallBack;
	}

}
