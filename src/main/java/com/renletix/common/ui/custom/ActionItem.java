/*
 * Holds the data of one QuickActionPopup row and runs the row commands that work on the device.
 * The popup reads the title, icon, id, command and flags through the getters. handleClick acts
 * only on commands that contain "email", in any case, and opens a mail composer addressed to the
 * decoded address. Other commands do nothing here.
 */
package com.renletix.common.ui.custom;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.renletix.common.log.Logger;
import com.renletix.common.util.Base64;
import com.renletix.doctorportal.ActivityBase;

/**
 * One row of a QuickActionPopup: a title (up to two lines), an optional icon, an id and the
 * command the row runs when clicked.
 */
public class ActionItem {
	private Drawable icon;
	private String title;
	/**
	 * -1 and an empty command are the values of an item that was never given an action.
	 */
	private int actionId = -1;
	private String actionCommand = "";
	private boolean sticky;
	// Rows that are not clickable are shown greyed out and get no click listener.
	public boolean clickable = true;

	public String getTitle() {
		return this.title;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * A sticky item keeps the popup open after its click.
	 */
	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Runs a row's command. An "email" command carries the Base64 address after its last '#',
	 * the same value QuickActionPopup shows on the row, and opens the mail app addressed to it.
	 */
	public static void handleClick(String actionCommand) {
		Logger.log("ActionItem==>handleClick:" + actionCommand);
		// Matched anywhere in the command and in any case, so "sendEmail#..." is handled too.
		if (actionCommand.toLowerCase().contains("email")) {
			// The text after the last '#' is taken. With no '#', lastIndexOf gives -1 and the
			// whole command is used.
			String email = actionCommand.substring(actionCommand.lastIndexOf('#') + 1);
			try {
				// The platform default charset is used. On a decode error the undecoded text is
				// used as the address.
				email = new String(Base64.decode(email));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// SENDTO with a mailto Uri opens only mail apps, with the address filled in.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
			ActivityBase.getInstance().startActivity(intent);
		}
	}
}
