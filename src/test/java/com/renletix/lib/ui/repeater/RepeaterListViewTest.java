/*
 * Opens the repeater screen through view 108 and checks four repeaters in turn. The first loads
 * its rows from the data service, and a tap on a row posts that row's Click event. The second
 * starts with a filter of 100. The third has no rows and must show its empty text. Row taps are
 * found with clickable, because each row's view is built by the repeater.
 */
package com.renletix.lib.ui.repeater;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Async data repeater: rows from the data service, a row tap sends Click X=<eventId>, the initial filter, the empty text. */
@RunWith(RobolectricTestRunner.class)
public class RepeaterListViewTest {

	/**
	 * Searches depth first and checks a view before its children. It therefore returns the
	 * outermost view that has a click listener and shows the text, or null if none does.
	 */
	static View clickable(View v, String text) {
		if (v.hasOnClickListeners() && AppHost.texts(v).contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = clickable(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	@Test
	public void rowsComeFromTheDataServiceAndATapSendsTheirEventId() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("108").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("703")).contains("Levi Avi\n  09:15\n  New patient"), 15000));
		assertTrue(AppHost.texts(AppHost.view("703")).contains("Lab results, blood"));
		// Some request must name the Patients data service.
		assertTrue(StandInServer.getRequests().stream().anyMatch(r -> r.contains(",Patients")));

		clickable(AppHost.view("703"), "Levi Avi").performClick();
		// The row's event id 2 must show on label 707 and in the posted Click event below.
		assertTrue(AppHost.waitFor(() -> ((TextView) AppHost.view("707")).getText().toString().endsWith("pressed, X=2"), 10000));
		assertTrue(StandInServer.getLastContentBody().contains("TP=\"Click\" X=\"2\""));

		// the initial filter 100 keeps the rows whose action filter_<fee> is up to 100
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("710")).contains("Blood test"), 10000));
		String fees = AppHost.texts(AppHost.view("710"));
		assertTrue(fees.contains("Consultation"));
		assertFalse(fees.contains("MRI"));

		// a service with no rows: the repeater's empty text
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("712")).contains("No open requests"), 10000));
	}
}
