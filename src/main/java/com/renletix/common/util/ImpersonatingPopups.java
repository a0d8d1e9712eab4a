/*
 * Shows three one-button dialogs about impersonation: a failure, a success naming the impersonated
 * user, and a general service error. Each method only resolves its title, body, button text and
 * icon from resources, then hands them with the caller's callback to
 * CustomDialogBuilder.SetCustomDialog.
 */
package com.renletix.common.util;

import android.app.Activity;
import android.content.Context;

import com.renletix.common.ui.custom.CustomDialog;
import com.renletix.doctorportal.R;

public class ImpersonatingPopups {

	public static void ShowPopupImpersonatingFails(Context ctx, CustomDialog.CallbacksListener callback)
	{
		String title = ctx.getString(R.string.impersonate_popup_failure_title);
		String body = ctx.getString(R.string.impersonate_popup_failure_body);
		String buttonText = ctx.getString(R.string.impersonate_popup_textBtn);
		Integer imageIconURL = R.drawable.document_x;

		// ctx must be an Activity; the cast throws ClassCastException for any other Context.
		CustomDialogBuilder.SetCustomDialog((Activity) ctx,
				  imageIconURL,
				  title,
				  body,
				  R.id.button_blue,
				  buttonText,
				  callback,
				  true);
	}
	
	public static void ShowPopupImpersonatingSucceeds(Context ctx, CustomDialog.CallbacksListener callback, String userName)
	{
		String title = ctx.getString(R.string.impersonate_popup_succeed_title);
		// userName fills the format argument of the success body string.
		String body = ctx.getString(R.string.impersonate_popup_succeed_body, userName);
		String buttonText = ctx.getString(R.string.impersonate_popup_textBtn);
		Integer imageIconURL = R.drawable.impersonate;

		CustomDialogBuilder.SetCustomDialog((Activity) ctx,
				  imageIconURL,
				  title,
				  body,
				  R.id.button_blue,
				  buttonText,
				  callback,
				  true);
	}
	
	public static void ShowPopupImpersonatingFailsService(Context ctx, CustomDialog.CallbacksListener callback)
	{
		String title = ctx.getString(R.string.general_error_title);
		// Reuses the general error title and the login failure text rather than impersonation
		// strings, shown with the failure icon.
		String body = ctx.getString(R.string.login_failure_general_title);
		String buttonText = ctx.getString(R.string.impersonate_popup_textBtn);
		Integer imageIconURL = R.drawable.document_x;

		CustomDialogBuilder.SetCustomDialog((Activity) ctx,
				  imageIconURL,
				  title,
				  body,
				  R.id.button_blue,
				  buttonText,
				  callback,
				  true);
	}
}
