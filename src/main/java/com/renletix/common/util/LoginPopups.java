/*
 * Shows the dialogs of the login and fingerprint flow. Each Show method reads its title, body and
 * button labels from the given context's string resources, picks an image or a colour, and passes
 * them to one of the CustomDialogBuilder.SetCustomDialog overloads together with a button
 * listener. Nine methods take the listener from the caller, while the reset, cancel-success,
 * login-failure and general-error popups use listeners held in static fields here. The reset
 * listener chains further work: it clears the fingerprint choice, removes stored credentials,
 * shows the cancel-success popup and raises binding events on a form component. Every Show method
 * casts its context to Activity, so passing any other Context throws ClassCastException.
 */
package com.renletix.common.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.renletix.common.state.ComponentState;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.custom.CustomDialog;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;
import com.renletix.fingerprint.FingerprintHelper;

/**
 * The Class LoginPopups.
 */
public class LoginPopups {
	
	/**
	 * Listener used by ShowPopupResetFingerprint. Only the positive button does anything; the
	 * back, negative and X handlers are empty.
	 */
	public static CustomDialog.CallbacksListener callbackResetFingerprint = new CustomDialog.CallbacksListener() {

		@Override
		public void onPositiveButtonClicked() {
			// Turns off the saved fingerprint choice on the login activity's own helper. The
			// stored credentials are removed separately by the next call, which uses a fresh
			// helper.
			ActivityLogin.getInstance().mFingerprintHelper.setUserFingerprintSelection(false);
			DeleteCredientials();
			// The success popup is shown on the ActivityBase instance, not on the context that
			// opened the reset popup.
			ShowPopupCancelFingerPrintSuccesfully(ActivityBase.getInstance());
			
			// Looks up the component whose id the form state returns from
			// getTextBoxBindIdRunMethod; both events below are created on that component.
			ComponentState stateSrc = Session.getInstance().getStateById(
					Session.getInstance().getFormState()
					.getTextBoxBindIdRunMethod());
			// The ValueChange event is created first, with its TX property set to
			// finishCancelFingerprint, and the Click event is created after it. Neither is acted
			// on until raiseEvents is called below.
			BindingManager.createEvent(stateSrc,
					"ValueChange", true).setProperty(
							"TX", "finishCancelFingerprint");
			BindingManager.createEvent(stateSrc,
					"Click", true);
	
			// Set before the events are raised, so the progress flag is already on while they are
			// handled.
			Session.isShowProgress = true;
	
			// fire the event(make the binding take effect)
			BindingManager.raiseEvents();
		}

		@Override
		public void onBackButtonClicked() {
		}

		@Override
		public void onNegativeButtonClicked() {
		}

		@Override
		public void onXButtonClicked() {
		}
		
	};
	
	/** The callbacks reset fingerprint. */
	static CustomDialog.CallbacksListener callbacksResetFingerprint = new CustomDialog.CallbacksListener() {

		@Override
		public void onPositiveButtonClicked() {
			// Only the positive button reacts, showing a short toast on the login activity; the
			// other three handlers are empty.
			Toast.makeText(ActivityLogin.getInstance(), "positive clicked", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onBackButtonClicked() {

		}

		@Override
		public void onNegativeButtonClicked() {

		}

		@Override
		public void onXButtonClicked() {

		}
	};
	
	/** The callbacks cancel fingerprint succesfully. */
	static CustomDialog.CallbacksListener callbacksCancelFingerprintSuccesfully = new CustomDialog.CallbacksListener() {
		
		// All four handlers are empty, so the button on the cancel-success popup adds no action of
		// its own.
		@Override
		public void onXButtonClicked() {
			
		}
		
		@Override
		public void onPositiveButtonClicked() {
			
		}
		
		@Override
		public void onNegativeButtonClicked() {
			
		}
		
		@Override
		public void onBackButtonClicked() {
			
		}
	};
	
	
	
	
	/**
	 * Show popup authentication failed.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupAuthenticationFailed(final Context context, CustomDialog.CallbacksListener listener) {
		// The title, body and button text all come from string resources of the given context.
		String title = context.getString(R.string.fingerprint_authentication_failed_title);
		String body = context.getString(R.string.fingerprint_authentication_failed_body);
		String positiveButtonText = context.getString(R.string.fingerprint_authentication_failed_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fail;
		
		// This overload takes an image, one blue button, the listener and a trailing true flag.
		// The failure icon is used here, while the other single-button popups use the fingerprint
		// icon.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText, listener, true);
		
	}
	
	/**
	 * Show popup authentication failed with a given title and message.
	 *
	 * @param context the context
	 * @param listener the listener
	 * @param title the title
	 * @param message the message
	 */
	public static void ShowPopupAuthenticationFailedGeneral(final Context context, CustomDialog.CallbacksListener listener, String title, String message) {
		// Unlike the popup above, the caller supplies the title and the message; only the button
		// label comes from resources.
		String positiveButtonText = context.getString(R.string.fingerprint_authentication_failed_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fail;
		// This overload takes a background colour instead of an image, then two flags, both true
		// here, then the listener.
		CustomDialogBuilder.SetCustomDialog((Activity) context, title, R.color.popups_blue_background, 
				message, R.id.button_blue, positiveButtonText,  true, true,
				listener);
		
	}
	
	/**
	 * Show popup register fingerprint.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupRegisterFingerprint(final Context context, CustomDialog.CallbacksListener listener) {
		String title = context.getString(R.string.fingerprint_register_title);
		String body = context.getString(R.string.fingerprint_register_body);
		String negativeButtonText = context.getString(R.string.fingerprint_register_whiteBtn);
		String positiveButtonText = context.getString(R.string.fingerprint_register_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// Two-button overload: a blue positive button and a white negative button, with both
		// clicks reported to the caller's listener.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText, R.id.button_white, negativeButtonText,
				listener);
		
	}
	
	/**
	 * Show popup fingerprint doesnt configure on device.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupFingerprintDoesntConfigureOnDevice(final Context context, CustomDialog.CallbacksListener listener) {
		String title = context.getString(R.string.fingerprint_fingerprint_doesnt_cobfigure_on_device_title);
		String body = context.getString(R.string.fingerprint_fingerprint_doesnt_cobfigure_on_device_body);
		String negativeButtonText = context.getString(R.string.fingerprint_fingerprint_doesnt_cobfigure_on_device_whiteBtn);
		String positiveButtonText = context.getString(R.string.fingerprint_fingerprint_doesnt_cobfigure_on_device_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// Same two-button layout and fingerprint icon as the register popup, with its own texts.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText, R.id.button_white, negativeButtonText, listener);
	}

	/**
	 * Show popup failed multiple time to register.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupFailedMultipleTimeToRegister(final Context context, CustomDialog.CallbacksListener listener) {
		String title = context.getString(R.string.fingerprint_register_failed_multiple_times_title);
		String body = context.getString(R.string.fingerprint_register_failed_multiple_times_body);
		String positiveButtonText = context.getString(R.string.fingerprint_register_failed_multiple_times_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// Single-button overload with the fingerprint icon; the caller's listener receives the
		// blue button click.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText,  listener, true);
		
	}
	
	/**
	 * Show popup os obstraction fingerprint.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupOSObstractionFingerprint(final Context context, CustomDialog.CallbacksListener listener) {
		String title = context.getString(R.string.fingerprint_os_obstraction_fingerprint_title);
		String body = context.getString(R.string.fingerprint_os_obstraction_fingerprint_body);
		String positiveButtonText = context.getString(R.string.fingerprint_os_obstraction_fingerprint_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// Same layout as the popup above; only the texts differ.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText,  listener, true);
	}
	
	
	/**
	 * Show popup password changed not by user.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupPasswordChangedNotByUser(final Context context, CustomDialog.CallbacksListener listener) {
		String title = context.getString(R.string.fingerprint_password_changed_not_by_user_title);
		String body = context.getString(R.string.fingerprint_password_changed_not_by_user_body);
		String negativeButtonText = context.getString(R.string.fingerprint_password_changed_not_by_user_whiteBtn);
		String positiveButtonText = context.getString(R.string.fingerprint_password_changed_not_by_user_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// Two-button layout; what each button leads to is decided by the caller's listener.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText, R.id.button_white, negativeButtonText, 
				listener);
	}
	
	/**
	 * Show popup reset fingerprint.
	 *
	 * @param context the context
	 */
	public static void ShowPopupResetFingerprint(final Context context) {
		String title = context.getString(R.string.fingerprint_reset_fingerprint_title);
		String body = context.getString(R.string.fingerprint_reset_fingerprint_body);
		String negativeButtonText = context.getString(R.string.fingerprint_reset_fingerprint_whiteBtn);
		String positiveButtonText = context.getString(R.string.fingerprint_reset_fingerprint_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// The listener is fixed to callbackResetFingerprint, so confirming with the blue button
		// clears the fingerprint choice and the saved credentials. Its negative handler is empty.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText, R.id.button_white, negativeButtonText,
				callbackResetFingerprint);
	}
	
	/**
	 * Delete credientials.
	 */
	private static void DeleteCredientials(){
		// Each call builds a new FingerprintHelper bound to the ActivityBase instance and runs
		// removeSavedCredentials on it right away.
		FingerprintHelper  mFingerprintHelper = new FingerprintHelper(ActivityBase.getInstance());
		mFingerprintHelper.removeSavedCredentials();
	}
	
	/**
	 * Show popup fingerprint changed on device.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupFingerprintChangedOnDevice(final Context context, CustomDialog.CallbacksListener listener) {
		String title = context.getString(R.string.fingerprint_fingerprint_changed_on_device_title);
		String body = context.getString(R.string.fingerprint_fingerprint_changed_on_device_body);
		String negativeButtonText = context.getString(R.string.fingerprint_fingerprint_changed_on_device_whiteBtn);
		String positiveButtonText = context.getString(R.string.fingerprint_fingerprint_changed_on_device_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// Two-button layout with the fingerprint icon, like the password-changed popup.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText, R.id.button_white, negativeButtonText, 
				listener);
	}
	
	
	/**
	 * Show popup logged in register failed multiple times.
	 *
	 * @param context the context
	 * @param listener the listener
	 */
	public static void ShowPopupLoggedInRegisterFailedMultipleTimes(final Context context, CustomDialog.CallbacksListener listener) {
		String title = context.getString(R.string.fingerprint_logged_in_register_failed_multiple_times_title);
		String body = context.getString(R.string.fingerprint_logged_in_register_failed_multiple_times_body);
		String positiveButtonText = context.getString(R.string.fingerprint_logged_in_register_failed_multiple_times_blueBtn);
		
		Integer imageResource = R.drawable.popup_fingerprint_fingerprint;
		
		// Single-button layout shared with the other failed-multiple-times popup, with texts for
		// the logged-in case.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				imageResource.intValue(), title, body,
				R.id.button_blue, positiveButtonText,  listener, true);
		
	}
	
	/**
	 * Show popup cancel finger print succesfully.
	 *
	 * @param context the context
	 */
	public static void ShowPopupCancelFingerPrintSuccesfully(final Context context) {
		
		String title = context.getString(R.string.fingerprint_cancel_fingerprint_succesful_title);
		String btnString = context.getString(R.string.fingerprint_cancel_fingerprint_succesful_blueBtn);
		
		// Shortest overload: a title, one blue button and a listener, with no body and no image.
		CustomDialogBuilder.SetCustomDialog((Activity)context, title, R.id.button_blue,
				btnString, callbacksCancelFingerprintSuccesfully);
	}
	
	/**
	 * Listener used by ShowPopupLoginFailGeneral. On the positive button it resets the session's
	 * current server, logs out through the login activity and closes that activity's progress
	 * dialog.
	 */
	static CustomDialog.CallbacksListener callbacksLoginFailedGeneral = new CustomDialog.CallbacksListener() {
		
		@Override
		public void onXButtonClicked() {
			
		}
		
		@Override
		public void onPositiveButtonClicked() {
			Session.getInstance().setCurrentServer(
					(byte) 0, "0");
			ActivityLogin.getInstance().LogoutFromJuniper();
			// The running flag is cleared before the progress dialog is dismissed. Both steps go
			// through the login activity instance, so that instance must still exist when the
			// button is pressed.
			ActivityLogin.getInstance().isProgressDialogRunning = false;
			ActivityLogin.getInstance()._progress.dismiss();
		}
		
		@Override
		public void onNegativeButtonClicked() {
			
		}
		
		@Override
		public void onBackButtonClicked() {
			
		}
	};
	
	/**
	 * Show popup login fail general.
	 *
	 * @param context the context
	 */
	public static void ShowPopupLoginFailGeneral(Context context){
		String title = context.getString(R.string.login_failure_general_title);
		String btnString = context.getString(R.string.login_failure_general_blueBtn);
		
		// Uses the title-only overload with the fixed login-failure listener, so every caller gets
		// the same logout behaviour on confirmation.
		CustomDialogBuilder.SetCustomDialog((Activity)context,
				 title, R.id.button_blue, btnString, callbacksLoginFailedGeneral);
	}
	
	/**
	 * Listener used by ShowPopupGeneralError. Both the positive button and back dismiss the login
	 * activity's progress dialog; X and negative do nothing.
	 */
	static CustomDialog.CallbacksListener callbacksGeneralError = new CustomDialog.CallbacksListener() {
		
		@Override
		public void onXButtonClicked() {
			
		}
		
		@Override
		public void onPositiveButtonClicked() {
			ActivityLogin.getInstance()._progress.dismiss();
		}
		
		@Override
		public void onNegativeButtonClicked() {
			
		}
		
		@Override
		public void onBackButtonClicked() {
			ActivityLogin.getInstance()._progress.dismiss();
		}
	};
	
	/**
	 * Show popup general error.
	 *
	 * @param context the context
	 * @param message the message
	 */
	public static void ShowPopupGeneralError(Context context, String message) {
		String title = context.getResources().getString(R.string.general_error_title);
		String btnString = context.getResources().getString(R.string.general_error_blueBtn);
		
		// Uses the colour overload with a black colour, the caller's message and both flags false,
		// whereas the general authentication-failure popup passes true for both.
		CustomDialogBuilder.SetCustomDialog((Activity)context, title, R.color.popup_black_color,
				message, R.id.button_blue, btnString, false, false, callbacksGeneralError);
	}
	
	
}
