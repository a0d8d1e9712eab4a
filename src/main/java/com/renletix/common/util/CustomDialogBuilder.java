/*
 * Static helpers that turn a fixed set of arguments into a CustomDialog through its Builder. Every
 * overload builds the dialog and hands it to the private show, which raises App.hasPopup before
 * showing it on the activity's fragment manager. Java picks the overload by its parameter list
 * alone, so the order of the int, String and boolean arguments decides which elements get set.
 */
package com.renletix.common.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.renletix.app.App;
import com.renletix.common.ui.custom.CustomDialog;

/**
 * Builds and shows the app's CustomDialog popups. Each overload sets only the elements it names;
 * the dialog hides everything left unset.
 */
public class CustomDialogBuilder {

	/**
	 * The fragment tag used for every dialog shown here, so all of them share one tag.
	 */
	private static final String TAG = "CustomDialog";

	/**
	 * Image, title, body and the blue button. backActive tells whether back closes the dialog.
	 */
	public static void SetCustomDialog(Activity activity, int imageRes, String title, String body,
			int blueBtnId, String blueText, CustomDialog.CallbacksListener listener, boolean backActive) {
		// Back handling comes from backActive; whether the blue button dismisses the dialog is
		// left to the builder's default.
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setImageResId(imageRes)
				.setMainTitle(title)
				.setBodyText(body)
				.setBlueButton(blueBtnId)
				.setBlueButtonText(blueText)
				.setCallbacksListener(listener)
				.isBackButtonActive(backActive)
				.build();
		show(activity, dialog);
	}

	/**
	 * Coloured title, body and the blue button. The two flags are whether back closes the dialog
	 * and whether the blue button dismisses it.
	 */
	public static void SetCustomDialog(Activity activity, String title, int titleColorRes, String body,
			int blueBtnId, String blueText, boolean backActive, boolean dismissBlueBtn,
			CustomDialog.CallbacksListener listener) {
		// The only overload that sets a title colour and the blue button's dismiss flag; here the
		// listener comes after the flags, while the first overload takes it before backActive.
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setMainTitle(title)
				.setTitleColor(titleColorRes)
				.setBodyText(body)
				.setBlueButton(blueBtnId)
				.setBlueButtonText(blueText)
				.isBackButtonActive(backActive)
				.toDismissBlueBtn(dismissBlueBtn)
				.setCallbacksListener(listener)
				.build();
		show(activity, dialog);
	}

	/**
	 * Image, title, body, the blue and the white button.
	 */
	public static void SetCustomDialog(Activity activity, int imageRes, String title, String body,
			int blueBtnId, String blueText, int whiteBtnId, String whiteText,
			CustomDialog.CallbacksListener listener) {
		// No back flag is set, so back-button handling is whatever the builder defaults to.
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setImageResId(imageRes)
				.setMainTitle(title)
				.setBodyText(body)
				.setBlueButton(blueBtnId)
				.setBlueButtonText(blueText)
				.setWhiteButton(whiteBtnId)
				.setWhiteButtonText(whiteText)
				.setCallbacksListener(listener)
				.build();
		show(activity, dialog);
	}

	/**
	 * Title and the blue button only.
	 */
	public static void SetCustomDialog(Activity activity, String title, int blueBtnId, String blueText,
			CustomDialog.CallbacksListener listener) {
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setMainTitle(title)
				.setBlueButton(blueBtnId)
				.setBlueButtonText(blueText)
				.setCallbacksListener(listener)
				.build();
		show(activity, dialog);
	}

	/**
	 * Title, body, the blue button and the X icon.
	 */
	public static void SetCustomDialog(Activity activity, String title, String body, int blueBtnId,
			String blueText, int xImageRes, CustomDialog.CallbacksListener listener) {
		// The X icon resource is passed through as given; back handling is left to the builder's
		// default.
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setMainTitle(title)
				.setBodyText(body)
				.setBlueButton(blueBtnId)
				.setBlueButtonText(blueText)
				.setXButton(xImageRes)
				.setCallbacksListener(listener)
				.build();
		show(activity, dialog);
	}

	/**
	 * Title, a view of the caller's below it, the white and the blue button and the X icon.
	 */
	public static void SetCustomDialog(Activity activity, String title, LinearLayout view,
			int whiteBtnId, String whiteText, int blueBtnId, String blueText, int xImageRes,
			boolean backActive, CustomDialog.CallbacksListener listener) {
		// The only overload that combines both buttons, the X icon, a back flag and the caller's
		// own layout.
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setMainTitle(title)
				.setEmptyView(view)
				.setWhiteButton(whiteBtnId)
				.setWhiteButtonText(whiteText)
				.setBlueButton(blueBtnId)
				.setBlueButtonText(blueText)
				.setXButton(xImageRes)
				.isBackButtonActive(backActive)
				.setCallbacksListener(listener)
				.build();
		show(activity, dialog);
	}

	// The dialog clears App.hasPopup on every dismiss.
	private static void show(Activity activity, CustomDialog dialog) {
		// Raised before show, so the flag is already up when the popup appears; nothing in this
		// class lowers it.
		App.hasPopup = true;
		dialog.show(activity.getFragmentManager(), TAG);
	}
}
