/*
 * Asks the init service whether impersonating the given username works and shows the matching
 * popup on the impersonation screen. The constructor builds the URL and fetches the response at
 * once, so HandlesResponse only parses what is already held. A 200 reply whose error header and
 * message are both empty counts as success.
 */
package com.renletix.common.util;

import android.util.Log;

import com.renletix.app.InitObject;
import com.renletix.app.PreloginHelper;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.ActivityImpersonated;
import com.renletix.doctorportal.R;
import com.renletix.tools.HttpConnector;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CheckInit implements IServiceRequest {

	private HttpConnector.Response mResponse;
	String TAG = "CHECKINIT";
	private String mUsername;	
	private InitObject mInitObject;

	public CheckInit(String username) {
		// Must be assigned before GetUrl runs on the next line, since the URL embeds it.
		this.mUsername = username;
		mResponse = Util.GetResponse(GetUrl());
	}

	@Override
	public String GetUrl() {
		String url = "";

		url += ActivityBase.getInstance().getString(R.string.init_url,
				"640",
				PreloginHelper.GetSecurityToken(), PreloginHelper.GetPort());
		
		// For username "user1" the query becomes
		// "?userName=user1&impersonatingUserName=&machineKey=11"; the impersonating name is always
		// empty.
		url += "?userName=" + mUsername;
		String RepDrName = "";
		url += "&impersonatingUserName=" + RepDrName;
		url += "&machineKey=11";

		return url;
	}

	@Override
	public boolean HasRequestOk() {
		return mResponse.getResponseCode() == 200;
	}

	@Override
	public void HandlesResponse() {
		Serializer serializer = new Persister();
		
		try {

			// A non-200 reply ends here with no popup, and any parse or popup exception is only
			// logged.
			if (mResponse.getResponseCode() == 200) {
				mInitObject = serializer.read(InitObject.class, mResponse.getResponseString());
				Log.d(TAG, "serialize succeeded");
				
				if (Util.isNullOrEmpty(mInitObject.Error_Header) && Util.isNullOrEmpty(mInitObject.Error_Message)) {
					Log.d(TAG, "no error_message");					
					handleSucceeded(mInitObject.FullName);
				} else {
					Log.d(TAG, "error_message");					
					handleError();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}
	
	private void handleError() {
		
       ImpersonatingPopups.ShowPopupImpersonatingFails(ActivityImpersonated.getInstance(),
    		   ActivityImpersonated.callbacksFailsImpersonating);
	}
	
	private void handleSucceeded(String mFullName) {
		
	       ImpersonatingPopups.ShowPopupImpersonatingSucceeds(ActivityImpersonated.getInstance(),
	    		   ActivityImpersonated.callbacksSuccessImpersonating, mFullName);
	       
	       // Runs only after the success popup is requested, and announces
	       // "impersonatedSuccessfully;" followed by the username.
	       Util.RaiseRunMethodEvent("impersonatedSuccessfully;" + mUsername);
	}
}
