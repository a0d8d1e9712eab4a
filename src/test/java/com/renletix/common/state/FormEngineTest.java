/*
 * Walks the form engine through one portal session. A click on the home screen renders the next
 * screen and hides the home one, and a click on that screen sends one event whose answer changes a
 * single label. On the form screen, two edits of the same box send nothing until a click raises
 * the queue, and only the later edit goes out. After StandInServer.reset the next click gets an Er
 * answer, shown as the communication error dialog with Exit.
 */
package com.renletix.common.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The form engine renders the server's screens, sends the user's events, applies partial updates, and shows an Er answer as the communication error. */
@RunWith(RobolectricTestRunner.class)
public class FormEngineTest {

	@Test
	public void rendersSendsEventsUpdatesAndReportsAnErrorAnswer() {
		AppHost.loginToPortal("doctor", "secret1");
		assertTrue(AppHost.screen().contains("Signed in as doctor"));

		// a click renders the next screen and hides the home screen
		AppHost.view("103").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("203") != null && !AppHost.view("103").isShown(), 10000));
		// The expected text holds a line break, '<' and '&', so this checks that the rendered
		// screen keeps them as plain characters.
		assertTrue(AppHost.screen().contains("Dr. Dana Cohen\nFamily medicine, Tel Aviv\nAges <18 & >65"));

		// the event goes out with the last render id; the answer updates one label in place
		AppHost.view("203").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("204")).contains("Tap this label pressed"), 10000));
		// The event list closes the body and carries LR, the last render id, alongside the clicked
		// control and event type.
		assertTrue(StandInServer.getLastContentBody().endsWith("<ES LR=\"2\"><E SR=\"203\" TP=\"Click\"/></ES>"));

		// events are queued until one is raised; a later edit replaces the queued one of the same box
		AppHost.view("209").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("104").isShown(), 10000));
		AppHost.view("104").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("304") != null && AppHost.view("304").isShown(), 10000));
		// Request count taken before editing; the two setText calls plus half a second of running
		// must add none.
		int posts = StandInServer.getRequests().size();
		((EditText) AppHost.view("304")).setText("Fever");
		((EditText) AppHost.view("304")).setText("Fever and cough");
		AppHost.run(500);
		assertEquals(posts, StandInServer.getRequests().size());
		AppHost.view("307").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("306")).contains("Send pressed"), 10000));
		String body = StandInServer.getLastContentBody();
		// Both events go in one body, the queued edit ahead of the click that raised it.
		assertTrue(body, body.contains("<E SR=\"304\" TP=\"ValueChange\" TX=\"Fever and cough\"/><E SR=\"307\" TP=\"Click\"/>"));
		// The first edit was replaced in the queue, not sent ahead of the second.
		assertFalse(body.contains("TX=\"Fever\""));

		// the portal session ends: the Er answer shows the communication error with Exit
		StandInServer.reset();
		AppHost.view("307").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null, 10000));
		String shown = AppHost.screen();
		assertTrue(shown, shown.contains(AppHost.top().getString(R.string.comm_error)));
		assertTrue(shown.contains(AppHost.top().getString(R.string.exit)));
	}
}
