/*
 * Opens the buttons screen; label 406 shows the server's answer to each Click. A plain button, an
 * image button and a row panel each send a Click. tel_ starts a dial intent and sends nothing.
 * openPopUp_ on 413 shows panel 414 with no event, and closePopUp_ on 416 hides it and sends a
 * Click. shows waits up to ten seconds for the given text.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/** Buttons, image buttons and row panels send their Click through ButtonListener; device commands (tel_, pop-up panels). */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

	static boolean shows(String label, String text) {
		return AppHost.waitFor(() -> AppHost.texts(AppHost.view(label)).contains(text), 10000);
	}

	@Test
	public void buttonsSendClicksAndRunDeviceCommands() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("105").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("402") != null, 10000));

		AppHost.view("402").performClick();
		assertTrue(shows("406", "Press me pressed"));
		assertTrue(StandInServer.getLastContentBody().contains("SR=\"402\" TP=\"Click\""));
		AppHost.view("403").performClick();
		// Control 403 must be the image button binder's own control type.
		assertTrue(AppHost.view("403") instanceof ImageButtonBinder.ImageButtonControl);
		assertTrue(shows("406", "Image button pressed"));
		// a tap on the row panel is the tap of its row button
		AppHost.view("410").performClick();
		assertTrue(shows("406", "Row button pressed"));

		// tel_ dials on the device; nothing goes to the server
		int sent = StandInServer.getRequests().size();
		AppHost.view("412").performClick();
		// The dial intent is recorded by the shadow application rather than started.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:035551234", call.getDataString());
		AppHost.run(500);
		assertEquals(sent, StandInServer.getRequests().size());

		// openPopUp_ shows the pop-up panel (no event: 413 is not critical); closePopUp_ hides it and, critical, sends its Click
		assertEquals(View.INVISIBLE, AppHost.view("414").getVisibility());
		AppHost.view("413").performClick();
		assertEquals(View.VISIBLE, AppHost.view("414").getVisibility());
		AppHost.view("416").performClick();
		assertEquals(View.INVISIBLE, AppHost.view("414").getVisibility());
		assertTrue(shows("406", "Close pressed"));
	}
}
