/*
 * AlertDialog that enlarges the positive button's text to 24sp. Each setButton overload resizes
 * right after adding a button, but the button view may not exist yet, so onStart repeats the
 * resize once the dialog has built its views.
 */
package com.renletix.doctorportal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.TypedValue;

public class MyAlertDialog extends AlertDialog {

	protected MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MyAlertDialog(Context context) {
		super(context);
	}
	
	@Override
	public void setButton(int whichButton, CharSequence text, Message msg) {		
		super.setButton(whichButton, text, msg);
		setBtnSize(whichButton);
	}


	@Override
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		super.setButton(whichButton, text, listener);
		setBtnSize(whichButton);
	}
	
	/**
	 * Whatever whichButton is, only the positive button is resized, and nothing happens while
	 * getButton still returns null.
	 */
	public void setBtnSize(int whichButton){
		if (getButton(AlertDialog.BUTTON_POSITIVE) == null) {
			return;
		}
		getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0F);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setBtnSize(AlertDialog.BUTTON_POSITIVE);
	}

}
