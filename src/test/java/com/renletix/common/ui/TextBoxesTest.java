/*
 * Opens the text screen and takes the single-line boxes through their behaviours. These are
 * sending a value when focus leaves, taking digits, colouring a bad e-mail address, rejecting a
 * too-short id with a dialog, enabling a button only when two boxes are filled, and clearing a box
 * with its icon. The helper type focuses a box before setting its text, because several checks
 * depend on which box loses focus next. Results are read from label 306, where the server's
 * replies appear, and from the values StandInServer recorded.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Single-line text boxes: value sent on focus loss, e-mail type, minimum length, clearonedit_, enablebutton_, the clear icon. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxesTest {

	static EditText box(String id) {
		return (EditText) AppHost.view(id);
	}

	static void type(String id, String text) {
		// Focus comes first so that the next focus move counts as leaving this box.
		box(id).requestFocus();
		box(id).setText(text);
	}

	static boolean shows(String text) {
		return AppHost.waitFor(() -> AppHost.texts(AppHost.view("306")).contains(text), 10000);
	}

	@Test
	public void textBoxesSendValidateAndRunTheirCommands() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("104").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("311") != null, 10000));

		// typed text goes out when the box (E=8) loses focus; the search button waits for the patient id
		type("302", "Dana Cohen");
		// Moving focus to 303 is what makes 302 send its value.
		box("303").requestFocus();
		assertTrue(shows("Patient name: Dana Cohen"));
		assertEquals("Dana Cohen", StandInServer.getValue("302", "VLB"));
		// Search stays disabled because only the name box is filled.
		assertFalse(AppHost.view("312").isEnabled());

		// a number box with no maximum length takes the digits typed one by one
		box("317").append("4");
		// Appending one digit at a time checks that no length limit rejects the second digit.
		box("317").append("2");
		assertEquals("42", box("317").getText().toString());

		// an e-mail box shows a malformed address in red
		type("310", "dana@");
		assertEquals(Color.RED, box("310").getCurrentTextColor());
		box("310").setText("dana@clinic.co.il");
		assertNotEquals(Color.RED, box("310").getCurrentTextColor());

		// too short an id: a dialog when the box loses focus; typing in it cleared the e-mail box
		type("311", "123");
		box("302").requestFocus();
		// The dialog appears only once focus leaves 311, not while the three digits are typed; the
		// minimum it names is 5.
		assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null, 5000));
		String min = AppHost.top().getString(R.string.min_validation_first_part) + " 5 " + AppHost.top().getString(R.string.min_validation_second_part);
		assertTrue(AppHost.screen().contains(min));
		AppHost.dialog().dismiss();
		// Typing into 311 emptied 310, even though the address there was valid.
		assertEquals("", box("310").getText().toString());

		// both filled: the search button is enabled and sends its click
		type("311", "12345");
		type("302", "Dana");
		assertTrue(AppHost.view("312").isEnabled());
		AppHost.view("312").performClick();
		assertTrue(shows("Search pressed"));

		// the clear icon empties the box, queues its ValueChange and disables the search button again
		long now = SystemClock.uptimeMillis();
		// A touch two pixels from the right edge lands on the clear icon; only ACTION_DOWN is
		// sent, and that is enough to clear the box.
		box("302").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box("302").getWidth() - 2, 10, 0));
		assertEquals("", box("302").getText().toString());
		assertFalse(AppHost.view("312").isEnabled());
		// The clear does not send at once: the empty ValueChange goes out with the next raised
		// event, here 307's click.
		AppHost.view("307").performClick();
		assertTrue(shows("Send pressed"));
		assertTrue(StandInServer.getLastContentBody().contains("<E SR=\"302\" TP=\"ValueChange\" TX=\"\"/>"));
	}
}
