/*
 * Opens the screen with three auto-complete boxes. Box 605 is fed by the data service with seven
 * entries, 606 by its inline list, and 608 by a service answer of NAN. pick types into a box,
 * waits for the expected number of suggestions and completes the entry at an index. 605 matches
 * text anywhere in an entry and 606 only at its start. Typing into 608 gives no list, and leaving
 * it sends its text along with the earlier picks, which StandInServer records as VLB values.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Auto-complete boxes fed by the data service and by an inline list; a NAN answer gives no suggestions; values go as ValueChange TX. */
@RunWith(RobolectricTestRunner.class)
public class AutoCompleteTest {

	static AutoCompleteTextView box(String id) {
		return (AutoCompleteTextView) AppHost.view(id);
	}

	/** Types, waits for this many suggestions, picks the one at index. */
	static void pick(AutoCompleteTextView box, String typed, int count, int index) {
		box.requestFocus();
		box.setText(typed);
		// The adapter filters by itself after setText, so the wait ends when the filtered count
		// matches.
		assertTrue(AppHost.waitFor(() -> box.getAdapter().getCount() == count, 5000));
		// the host gives the window no focus, so the list is dropped down as the widget does for a focused window
		box.showDropDown();
		AppHost.run(200);
		// Selects the row at index and lets the looper run, so performCompletion puts that entry's
		// text in the box.
		box.setListSelection(index);
		AppHost.run(200);
		box.performCompletion();
		// Leaves the box, so the next box is worked on with this one unfocused.
		box.clearFocus();
	}

	@Test
	public void suggestionsComeFromTheServiceOrTheInlineList() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("107").performClick();
		assertTrue(AppHost.waitFor(() -> box("605") != null && box("605").getAdapter() != null && box("606").getAdapter() != null
				&& box("608").getAdapter() != null, 10000));
		// Two service requests were made, for the boxes fed by the service; 606 takes its entries
		// from its inline list.
		assertEquals(2, StandInServer.getRequests().stream().filter(r -> r.startsWith("POST ") && r.contains("/Service/") && r.contains("/AutoComplete.ashx")).count());
		// Before any typing the whole list of seven is loaded.
		assertEquals(7, box("605").getAdapter().getCount());

		// "ya" matches two entries; index 1 is Herzliya.
		pick(box("605"), "ya", 2, 1);
		assertEquals("Herzliya", box("605").getText().toString());
		// 605 matches "contains" (IMAUTOCOMTYPE 0); 606 "starts with", on its inline list (no request for it above)
		pick(box("606"), "am", 1, 0);
		assertEquals("Amoxicillin", box("606").getText().toString());

		// typed text goes on blur, with the picks queued before it; NAN gave no suggestions
		AutoCompleteTextView test = box("608");
		test.requestFocus();
		test.setText("x");
		AppHost.run(300);
		// After 300 ms of running the NAN answer has left the adapter empty.
		assertEquals(0, test.getAdapter().getCount());
		test.clearFocus();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("607")).contains("Test (no list): x"), 10000));
		// The picks were queued, not sent, until leaving 608 raised the events.
		assertEquals("Herzliya", StandInServer.getValue("605", "VLB"));
		assertEquals("Amoxicillin", StandInServer.getValue("606", "VLB"));
	}
}
