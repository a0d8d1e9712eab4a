/*
 * Opens the screen with radio buttons 502 and 503 and check box 504; label 508 shows each server
 * answer. 502 starts checked. A click on 503 sends C=1, and the server's answer unchecks 502
 * without sending an event for it. Two clicks on 504 send 1 and then 0. shows waits up to ten
 * seconds for label 508's text.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Radio buttons and the check box send ValueChange C=1/0 at once (E&64); the server's answer unchecks the other radio without an event. */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxesTest {

	static boolean shows(String text) {
		return AppHost.waitFor(() -> AppHost.texts(AppHost.view("508")).contains(text), 10000);
	}

	@Test
	public void radioButtonsAndCheckBoxSendTheirState() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("106").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("502") != null, 10000));
		CompoundButton morning = (CompoundButton) AppHost.view("502");
		CompoundButton evening = (CompoundButton) AppHost.view("503");
		assertTrue(morning.isChecked());
		assertFalse(evening.isChecked());

		evening.performClick();
		assertTrue(shows("Evening visit checked"));
		assertEquals("1", StandInServer.getValue("503", "C"));
		// Once 502 is unchecked, half a second more lets any event for it go out; the last body
		// must not name 502.
		assertTrue(AppHost.waitFor(() -> !morning.isChecked(), 5000));
		AppHost.run(500);
		assertFalse(StandInServer.getLastContentBody().contains("SR=\"502\""));
		assertTrue(evening.isChecked());

		CompoundButton reminder = (CompoundButton) AppHost.view("504");
		assertTrue(AppHost.texts(reminder).contains("Send a reminder"));
		reminder.performClick();
		assertTrue(shows("Send a reminder checked"));
		assertEquals("1", StandInServer.getValue("504", "C"));
		reminder.performClick();
		assertTrue(shows("Send a reminder unchecked"));
		assertEquals("0", StandInServer.getValue("504", "C"));
	}
}
