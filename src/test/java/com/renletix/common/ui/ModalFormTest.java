/*
 * Opens the portal's message-box screen and checks three kinds of modal answer: a dialog whose
 * chosen button is reported back, a toast that reports its own button without any dialog, and a
 * dialog whose button signs out and ends the app. waitFor moves the main looper forward on each
 * poll, so work the app posted with a delay gets to run. open clicks a trigger and returns the
 * AlertDialog once one exists. After each step the server's last request body shows which
 * control's Click was sent.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.AppHost;
import standin.StandInServer;

/** The portal's modal forms: a message box whose button is sent, a TOAST_ that presses its button itself, an exit_ that ends the app. */
@RunWith(RobolectricTestRunner.class)
public class ModalFormTest {

	/** Waits, letting the app's clock run (the box is built 150 ms after the answer). */
	static boolean waitFor(Callable<Boolean> condition) {
		// Each poll first moves the main looper clock by 50 ms, so a box posted 150 ms later can
		// be found after about three polls; the whole wait is capped at 10000 ms.
		return AppHost.waitFor(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return condition.call();
		}, 10000);
	}

	static AlertDialog open(String button) {
		AppHost.view(button).performClick();
		// The cast happens only after the wait has confirmed the dialog's type.
		assertTrue(waitFor(() -> AppHost.dialog() instanceof AlertDialog));
		return (AlertDialog) AppHost.dialog();
	}

	static boolean shows(String text) {
		// Polls the text gathered from view 406, where the server's answer appears, instead of
		// reading it once.
		return waitFor(() -> AppHost.texts(AppHost.view("406")).contains(text));
	}

	@Test
	public void messageBoxToastAndForcedExit() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("105").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("405") != null, 10000));

		// buttonText_Notice_OK: title Notice, positive OK; the second TLP button is the neutral Cancel
		AlertDialog box = open("405");
		String shown = AppHost.texts(box.getWindow().getDecorView());
		assertTrue(shown.contains("Notice") && shown.contains("Your appointment list was updated."));
		assertEquals("OK", box.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The neutral button is pressed, so the expected answer names the second button's text
		// rather than OK.
		box.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(shows("Chosen: Cancel"));
		assertTrue(StandInServer.getLastContentBody().contains("SR=\"904\" TP=\"Click\""));
		// The press both closes the box and sends control 904's Click.
		assertFalse(box.isShowing());

		// TOAST_: no dialog, a toast, and its button is pressed for the user
		AppHost.view("417").performClick();
		assertTrue(shows("Chosen: OK"));
		assertEquals("The reminder was sent to the patient.", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.getLastContentBody().contains("SR=\"913\" TP=\"Click\""));

		// exit_: the OK text from the message, and its only button logs out and ends the app
		box = open("418");
		assertTrue(AppHost.texts(box.getWindow().getDecorView()).contains("Your session has ended. Please sign in again."));
		assertEquals("Sign out", box.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// exitStatus stays null until the app ends, so waiting for a value and then checking for 0
		// shows a normal exit.
		assertTrue(AppHost.waitFor(() -> AppHost.exitStatus != null, 10000));
		assertEquals(0, (int) AppHost.exitStatus);
		assertTrue(StandInServer.getLastContentBody().contains("TP=\"DoubleClick\" BTN=\"R\" X=\"1000\""));
		// The last body carries the sign-out event checked above and no entry for control 923.
		assertFalse(StandInServer.getLastContentBody().contains("SR=\"923\""));
	}
}
