/*
 * Opens the screen with labels 210 to 219 and runs each label command in turn. It checks what the
 * device does (a dialog, a browser intent, a check box state, a popup window, a panel's
 * visibility) and what reaches the server. Label 204 shows the server's answer to each Click;
 * shows waits up to ten seconds for its text.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/** Label commands (Message_, Link_, Click_, Check_, BALLOON_ with its popup, openPopUp_/closePopUp_). */
@RunWith(RobolectricTestRunner.class)
public class LabelCommandsTest {

	static boolean shows(String text) {
		return AppHost.waitFor(() -> AppHost.texts(AppHost.view("204")).contains(text), 10000);
	}

	@Test
	public void labelCommandsActOnTheDeviceAndTheServer() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("103").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("210") != null, 10000));

		// Message_: the decoded text in a dialog
		AppHost.view("210").performClick();
		Dialog message = AppHost.dialog();
		assertTrue(AppHost.screen().contains("The clinic is closed on Friday."));
		// Dismissed so that later dialog lookups cannot find it.
		message.dismiss();

		// Link_: the browser opens the decoded address; the label is critical, so its Click goes too
		AppHost.view("211").performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The address the browser gets is the decoded form of the label's command.
		assertEquals("https://www.clinic.example/team", web.getDataString());
		assertTrue(shows("Our medical team pressed"));

		// Click_: clicks label 203, whose Click reaches the server
		AppHost.view("212").performClick();
		assertTrue(shows("Tap this label pressed"));
		assertTrue(StandInServer.getLastContentBody().contains("<E SR=\"203\" TP=\"Click\"/>"));

		// Check_: ticks check box 214, which sends its value at once
		AppHost.view("213").performClick();
		assertTrue(((CheckBox) AppHost.view("214")).isChecked());
		assertTrue(shows("Consent checked"));
		// The tick goes to the server at once as C=1.
		assertEquals("1", StandInServer.getValue("214", "C"));

		// BALLOON_: the quick-action popup with the decoded title and text
		AppHost.view("215").performClick();
		// The balloon is a PopupWindow, not a dialog, so it is read from the shadow application's
		// latest popup.
		PopupWindow balloon = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(balloon.isShowing());
		String inBalloon = AppHost.texts(balloon.getContentView());
		assertTrue(inBalloon, inBalloon.contains("Flu vaccine") && inBalloon.contains("Given to patients over 65\nand to pregnant women."));
		balloon.dismiss();

		// openPopUp_ shows panel 217 without an event; closePopUp_ (critical) hides it and sends its Click
		int posts = StandInServer.getRequests().size();
		AppHost.view("216").performClick();
		assertEquals(View.VISIBLE, AppHost.view("217").getVisibility());
		AppHost.run(500);
		assertEquals(posts, StandInServer.getRequests().size());
		AppHost.view("219").performClick();
		assertEquals(View.INVISIBLE, AppHost.view("217").getVisibility());
		assertTrue(shows("Close pressed"));
	}
}
