package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** J24: auto-complete boxes fed by the data service and by an inline list; a NAN answer gives no suggestions; the pick is sent on blur. */
@RunWith(RobolectricTestRunner.class)
public class AutoCompleteTest {

	static AutoCompleteTextView box(String id) {
		return (AutoCompleteTextView) AppHost.view(id);
	}

	/** Types, waits for this many suggestions, picks the one at index. */
	static void pick(AutoCompleteTextView box, String typed, int count, int index) {
		box.requestFocus();
		box.setText(typed);
		assertTrue(AppHost.waitFor(() -> box.getAdapter().getCount() == count, 5000));
		// the host gives the window no focus, so the list is dropped down as the widget does for a focused window
		box.showDropDown();
		AppHost.run(200);
		box.setListSelection(index);
		AppHost.run(200);
		box.performCompletion();
		box.clearFocus();
	}

	static boolean shows(String text) {
		return AppHost.waitFor(() -> AppHost.texts(AppHost.view("607")).contains(text), 10000);
	}

	@Test
	public void suggestionsComeFromTheServiceOrTheInlineList() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("107").performClick();
		assertTrue(AppHost.waitFor(() -> box("605") != null && box("605").getAdapter() != null && box("606").getAdapter() != null
				&& box("608").getAdapter() != null, 10000));
		assertEquals(2, StandInServer.getRequests().stream().filter(r -> r.startsWith("POST ") && r.contains("/Service/") && r.contains("/AutoComplete.ashx")).count());
		assertEquals(7, box("605").getAdapter().getCount());

		pick(box("605"), "ha", 1, 0);
		assertEquals("Haifa", box("605").getText().toString());
		assertTrue(shows("City (from the service): Haifa"));
		assertEquals("Haifa", StandInServer.getValue("605", "VLB"));

		// the inline list is used as is (no request for it above): starts-with matching
		pick(box("606"), "a", 4, 1);
		assertEquals("Advil", box("606").getText().toString());
		assertTrue(shows("Drug: Advil"));

		// the service found nothing (NAN): no suggestions
		assertEquals(0, box("608").getAdapter().getCount());
	}
}
