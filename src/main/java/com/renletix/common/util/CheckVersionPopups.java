/*
 * Builds the version-check dialogs from string resources and wires their buttons to fixed
 * listeners. Each show method casts the context to Activity, so it must be given one. The update
 * listeners open the store link taken from ActivityBase's current CheckVersion, so that check must
 * have parsed a reply before a button is pressed. The optional update lets the user fall back to
 * login, while the forced one leaves the store button as its only action.
 */
package com.renletix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.renletix.app.App;
import com.renletix.common.ui.custom.CustomDialog.CallbacksListener;
import com.renletix.common.ui.custom.ImageSwitcherView;
import com.renletix.common.util.CheckVersion.EnumVerifyVersionStatus;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

public class CheckVersionPopups {
	
	public static void ShowPopupUpdate(Context context,	String message) {
		Resources resources = context.getResources();
		String blueBtnText = resources.getString(R.string.checkVersion_update_blueBtnText);
		String title = resources.getString(R.string.checkVersion_update_title);
		CustomDialogBuilder.SetCustomDialog((Activity) context,
				title, message, R.id.button_blue, blueBtnText,
				R.drawable.check_version_x,callbacksCheckVersionUpdate);		
	}
	
	public static void ShowPopupForceUpdate(Context context, String message) {
		Resources res = context.getResources();
		String blueBtnText = res.getString(R.string.checkVersion_forceUpdate_blueBtnText);
		String title = res.getString(R.string.checkVersion_forceUpdate_title);
		// The forced update title uses the red color and, unlike the optional update, passes no
		// close icon.
		CustomDialogBuilder.SetCustomDialog((Activity) context, title, R.color.checkVersion_forceUpdate_redColor,
				message, R.id.button_blue, blueBtnText,
				false, false,callbacksCheckVersionForceUpdate);
	}
	
	public static void ShowPopupWhatsNew(Context context, ImageSwitcherView view, CallbacksListener listener) {
		Resources res = context.getResources();
		String title = res.getString(R.string.whats_new_title);
		String blueBtnText = res.getString(R.string.whats_new_blueBtn);
		String whiteBtnText = res.getString(R.string.whats_new_whiteBtn);
		// Unlike the other popups, the buttons here go to the caller's listener rather than one
		// defined in this class.
		CustomDialogBuilder.SetCustomDialog((Activity) context, title, view, R.id.button_white, whiteBtnText,
				R.id.button_blue, blueBtnText, R.drawable.check_version_x, false, listener);					
	}
	
	static CallbacksListener callbacksCheckVersionUpdate = new CallbacksListener() {

		@Override
		public void onPositiveButtonClicked() {
			// Records UPDATE in App.mGotoStore before launching the update link in a viewer
			// activity.
			App.mGotoStore = EnumVerifyVersionStatus.UPDATE;
			String urlToUpdate = ActivityBase.getInstance()
					.mCheckVersion.GetRequestUpdateUrl();
			ActivityBase.getInstance().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse(urlToUpdate)));
		}

		@Override
		public void onXButtonClicked() {
			// Closing or backing out of the optional update sends the user to login.
			Util.CallLoginActivity();
		}

		@Override
		public void onNegativeButtonClicked() {
		}

		@Override
		public void onBackButtonClicked() {
			Util.CallLoginActivity();
		}
	};
	
	static CallbacksListener callbacksCheckVersionForceUpdate = new CallbacksListener() {

		@Override
		public void onPositiveButtonClicked() {
			// The forced path records NONE rather than UPDATE in App.mGotoStore.
			App.mGotoStore = EnumVerifyVersionStatus.NONE;
			String urlToUpdate = ActivityBase.getInstance().mCheckVersion
					.GetRequestUpdateUrl();
			ActivityBase.getInstance().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse(urlToUpdate)));
		}

		@Override
		public void onXButtonClicked() {
			// N/A
		}

		@Override
		public void onNegativeButtonClicked() {
			// N/A
		}

		@Override
		public void onBackButtonClicked() {			
			// do not allow back button if force update
		}

	};
}
