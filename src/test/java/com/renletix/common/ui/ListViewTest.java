/*
 * Drives the list screen through AppHost after a portal login and checks, against the requests
 * StandInServer records, that tapping a row sends a selection and a click and that the server's
 * reply text appears. The helper row searches the view tree for a row, and shows reads one label.
 * openLists must run after login, because it taps the home screen's button and waits for the list
 * view. The test also goes back home and returns, checking that the rebuilt list still answers.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** List view: the server's rows show, a row tap sends SelectionChange and Click, the answer shows; IMUCR rows stay inert. */
@RunWith(RobolectricTestRunner.class)
public class ListViewTest {

	/**
	 * Depth-first search that returns the first TableRow whose gathered text contains the given
	 * text, or null when none does; a leaf that is not a matching row ends its branch.
	 */
	static View row(View v, String text) {
		if (v instanceof TableRow && AppHost.texts(v).contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = row(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	static boolean shows(String id, String text) {
		// Matches the label's whole text exactly, so a partial or longer text counts as no match;
		// the cast fails if the view is not a TextView.
		return text.equals(((TextView) AppHost.view(id)).getText().toString());
	}

	static void openLists() {
		AppHost.view("108").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("702").isShown(), 10000));
	}

	@Test
	public void aRowTapSendsTheSelectionAndTheServersAnswerShows() {
		AppHost.loginToPortal("doctor", "secret1");
		openLists();
		assertTrue(AppHost.texts(AppHost.view("702")).startsWith("  Patient\n  Time\n  Cohen Dana\n  08:30\n  Levi Avi\n  09:15\n  Mizrahi Ron"));

		// IMUCR="0": the first row takes no tap
		String sent = StandInServer.getLastContentBody();
		// If the last body is the same before and after the tap, the first row sent no request;
		// the 500 ms run gives any queued send time to go out first.
		row(AppHost.view("702"), "Cohen Dana").performClick();
		AppHost.run(500);
		assertEquals(sent, StandInServer.getLastContentBody());

		row(AppHost.view("702"), "Levi Avi").performClick();
		assertTrue(AppHost.waitFor(() -> shows("707", "Row 2 selected: Levi Avi"), 10000));
		assertTrue(StandInServer.getLastContentBody().matches(".*<E SR=\"702\" TP=\"SelectionChange\"[^>]* TRG=\"true\".*<E SR=\"702\" TP=\"Click\".*"));
		// Indexes is zero-based here: the second row reports 1, and the third row later reports 2.
		assertEquals("1", StandInServer.getValue("702", "Indexes"));

		// back home and in again: the list is there again and still answers
		AppHost.view("709").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("100").isShown(), 10000));
		openLists();
		row(AppHost.view("702"), "Mizrahi Ron").performClick();
		assertTrue(AppHost.waitFor(() -> shows("707", "Row 3 selected: Mizrahi Ron"), 10000));
		assertEquals("2", StandInServer.getValue("702", "Indexes"));
	}
}
