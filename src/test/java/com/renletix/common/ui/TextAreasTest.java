/*
 * Opens the text screen and checks the multi-line areas. Server text with @BR@, and a Base64 body,
 * must become lines. An edit must update the character counter and be sent in the server's escaped
 * form with the next raised event. The maximum length must cut input and mark the counter. Counter
 * texts are built from the app's chars string, so they match the resource in use.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Multi-line text: the editable area (VWG escaping, word count, max length), the read-only area and the counting box. */
@RunWith(RobolectricTestRunner.class)
public class TextAreasTest {

	@Test
	public void textAreasShowCountAndSendTheirText() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("104").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("314") != null, 10000));
		String chars = AppHost.top().getString(R.string.chars);
		EditText notes = (EditText) AppHost.view("304");
		TextView count = (TextView) AppHost.view("313");

		// the server's @BR@ and the read-only area's Base64 with CRLF show as lines
		assertEquals("Line one\nLine two", notes.getText().toString());
		// The read-only area is not an EditText, so its text is read through AppHost.texts.
		assertFalse(AppHost.view("305") instanceof EditText);
		assertTrue(AppHost.texts(AppHost.view("305")).contains("Last visit: 12 March\nBlood pressure normal."));

		// an edit goes out escaped for the server (line break as @BR@) with the next raised event
		notes.setText("Fever\nHe said \"rest\"");
		// Fever (5 characters), the line break (1) and He said "rest" (14) make 20 of the 40
		// allowed.
		assertEquals("20/40 " + chars, count.getText().toString());
		EditText message = (EditText) AppHost.view("315");
		message.setText("Please fast");
		assertEquals("11/500 " + chars, AppHost.texts(AppHost.view("316")).trim());
		// The values are checked only after 307's reply shows, so the request holding them has
		// already been answered.
		AppHost.view("307").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("306")).contains("Send pressed"), 10000));
		// The newline is sent as @BR@, while the quotes pass through unchanged.
		assertEquals("Fever@BR@He said \"rest\"", StandInServer.getValue("304", "VLB"));
		assertEquals("Please fast", StandInServer.getValue("315", "VLB"));

		// text past the maximum is cut at 40 and the count turns red
		notes.setText("Temperature 38.5 since yesterday evening, with a dry cough");
		// The sentence is longer than 40 characters and only the first 40 are kept; a counter at
		// its limit turns Color.RED.
		assertEquals(40, notes.getText().length());
		assertEquals("40/40 " + chars, count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
	}
}
