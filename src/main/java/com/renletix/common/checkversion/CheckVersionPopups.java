/*
 * Builds the dialogs shown after a version check: an optional update prompt, a forced update
 * prompt and a what's-new screen. Two shared static listeners serve the update dialogs. Their
 * positive buttons record a status in App.mGotoStore and open the update URL read from
 * ActivityBase's current CheckVersion, so that check must already have parsed a response. The
 * optional update can be left through X or back into the login screen, while the forced update's X
 * and back handlers do nothing. Each Show method casts its context to Activity, so callers must
 * pass an Activity.
 */
package com.renletix.common.checkversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renletix.app.App;
import com.renletix.common.ui.custom.CustomDialog;
import com.renletix.common.ui.custom.ImageSwitcherView;
import com.renletix.common.util.CustomDialogBuilder;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

public class CheckVersionPopups {

	static com.renletix.common.ui.custom.CustomDialog.CallbacksListener callbacksCheckVersionUpdate = new com.renletix.common.ui.custom.CustomDialog.CallbacksListener() {

		@Override
		public void onNegativeButtonClicked() {
		}

		@Override
		public void onPositiveButtonClicked() {
			// Marks the store trip as coming from the optional update; the forced path records
			// NONE instead.
			App.mGotoStore = CheckVersion.EnumVerifyVersionStatus.UPDATE;
			String url = ActivityBase.getInstance().mCheckVersion
					.GetRequestUpdateUrl();

			// ACTION_VIEW with the parsed URI hands the update URL to whichever installed app
			// resolves it.
			ActivityBase.getInstance().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

		}

		@Override
		public void onXButtonClicked() {
			// Closing the optional update with X moves on to the login screen, the same as the
			// back button.
			Util.CallLoginActivity();
		}

		@Override
		public void onBackButtonClicked() {
			Util.CallLoginActivity();
		}
	};

	static com.renletix.common.ui.custom.CustomDialog.CallbacksListener callbacksCheckVersionForceUpdate = new com.renletix.common.ui.custom.CustomDialog.CallbacksListener() {

		@Override
		public void onNegativeButtonClicked() {
		}

		@Override
		public void onPositiveButtonClicked() {
			App.mGotoStore = CheckVersion.EnumVerifyVersionStatus.NONE;

			String url = ActivityBase.getInstance().mCheckVersion
					.GetRequestUpdateUrl();

			ActivityBase.getInstance().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

		}

		// Empty, so X does nothing on the forced update dialog; back is handled the same way
		// below.
		@Override
		public void onXButtonClicked() {
		}

		@Override
		public void onBackButtonClicked() {
		}
	};

	public static void ShowPopupUpdate(Context ctx, String message) {

		String forceUpdateButtonMessage = ctx.getResources().getString(
				R.string.checkVersion_update_blueBtnText);

		String title = ctx.getResources().getString(
				R.string.checkVersion_update_title);

		// This overload takes an X-button drawable, which the forced variant does not pass.
		CustomDialogBuilder.SetCustomDialog((Activity) ctx, title, message,
				R.id.button_blue, forceUpdateButtonMessage,
				R.drawable.check_version_x, callbacksCheckVersionUpdate);

	}

	public static void ShowPopupForceUpdate(Context ctx, String message) {

		String forceUpdateButtonMessage = ctx
				.getResources()
				.getString(R.string.checkVersion_forceUpdate_blueBtnText);

		String title = ctx.getResources().getString(
				R.string.checkVersion_forceUpdate_title);

		// This overload takes a red title colour and two false flags instead of an X drawable.
		CustomDialogBuilder.SetCustomDialog((Activity) ctx, title,
				R.color.checkVersion_forceUpdate_redColor, message,
				R.id.button_blue, forceUpdateButtonMessage, false, false,
				callbacksCheckVersionForceUpdate);
	}

	/**
	 * Unlike the other two, the caller supplies both the callback and the image switcher that
	 * forms the dialog body, and the dialog gets a white and a blue button.
	 */
	public static void ShowPopupWhatsNew(Context ctx,
			ImageSwitcherView newImageSwitcherView,
			CustomDialog.CallbacksListener callback) {

		String title = ctx.getResources().getString(R.string.whats_new_title);

		String blueButtonMessage = ctx.getResources().getString(
				R.string.whats_new_blueBtn);
		String whiteButtonMessage = ctx.getResources().getString(
				R.string.whats_new_whiteBtn);

		CustomDialogBuilder.SetCustomDialog((Activity) ctx, title,
				newImageSwitcherView, R.id.button_white, whiteButtonMessage,
				R.id.button_blue, blueButtonMessage,
				R.drawable.check_version_x, false, callback);

	}
}
