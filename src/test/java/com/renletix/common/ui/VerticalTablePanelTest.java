/*
 * Opens the screen with the vertical table panel and checks that its row panels appear last first.
 * It also checks that the filter box narrows them, matching text regardless of case and treating a
 * number as an upper bound. The helper table compares the panel's whole gathered text, so any
 * extra, missing or misordered row fails the check. The repeater's three items are checked as
 * well.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Vertical table panel (row panels, last first) with its filter_ text box, and the IMPCMD repeater. */
@RunWith(RobolectricTestRunner.class)
public class VerticalTablePanelTest {

	static boolean table(String texts) {
		return AppHost.texts(AppHost.view("1325")).equals(texts);
	}

	@Test
	public void rowsShowLastFirstAndTheTextBoxFiltersThem() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("112").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1325").isShown(), 10000));
		// A second wait lets the rows settle after the panel is first shown.
		assertTrue(AppHost.waitFor(() -> table("  Table row two\n  Table row one\n"), 5000));
		assertEquals("  Blood test\n  X-ray\n  Consultation\n", AppHost.texts(AppHost.view("1331")));

		EditText filter = (EditText) AppHost.view("1338");
		// a key that is no number matches as text, case aside
		filter.setText("card");
		assertTrue(AppHost.waitFor(() -> table("  Table row one\n"), 5000));
		// a number keeps the rows whose key is a number up to it
		filter.setText("50");
		assertTrue(AppHost.waitFor(() -> table("  Table row two\n"), 5000));
		// An empty filter brings back every row in the original order.
		filter.setText("");
		assertTrue(AppHost.waitFor(() -> table("  Table row two\n  Table row one\n"), 5000));
	}
}
