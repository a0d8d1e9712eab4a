/*
 * Counts posts to Content.main.wgx around Back presses on three tab pages. The home page sends
 * nothing. The page behind 111 sends one back event for two quick presses and returns home. The
 * page behind 118 sends nothing while its pop-up panel 1404 is closed; once the panel is open,
 * Back hides it and sends once. back moves the main looper on one second first, so earlier presses
 * fall outside the 500 ms window, while press sends the key at once.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.AppHost;
import standin.StandInServer;

/** Back runs the active tab page's IMRSKCODE: none does nothing, 1004 sends the back event once per 500 ms, 1007_panel_button closes the pop-up panel first. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	/** Presses Back a second after the last action (the host's clock moves only when told). */
	static void back() {
		// One second puts this press well outside the 500 ms window of any earlier press.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		press();
	}

	static void press() {
		AppHost.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static long posts() {
		// Each request whose text names Content.main.wgx counts as one post, so comparing counts
		// before and after a press shows how many it sent.
		return StandInServer.getRequests().stream().filter(r -> r.contains("Content.main.wgx")).count();
	}

	static boolean home() {
		return AppHost.waitFor(() -> AppHost.view("103").isShown(), 10000);
	}

	@Test
	public void backRunsTheTabPagesCommand() {
		AppHost.loginToPortal("doctor", "secret1");
		// home: no command, Back does nothing
		long sent = posts();
		back();
		AppHost.run(500);
		assertEquals(sent, posts());
		assertTrue(AppHost.view("103").isShown());

		AppHost.view("111").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1205") != null && AppHost.view("1205").isShown(), 10000));
		sent = posts();
		// twice within 500 ms: one back event
		back();
		// No clock move here, so this press falls within 500 ms of the last one and must not send
		// a second event.
		press();
		assertTrue(home());
		AppHost.run(500);
		assertEquals(sent + 1, posts());
		assertTrue(StandInServer.getLastContentBody().contains("<E SR=\"1\" TP=\"DoubleClick\" BTN=\"R\" X=\"1004\"/>"));

		AppHost.view("118").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1403") != null && AppHost.view("1403").isShown(), 10000));
		// the pop-up panel is not open: nothing to close, nothing sent
		sent = posts();
		back();
		AppHost.run(500);
		assertEquals(sent, posts());
		AppHost.view("1403").performClick();
		assertEquals(View.VISIBLE, AppHost.view("1404").getVisibility());
		sent = posts();
		back();
		// The panel must already be hidden on the press itself, before any wait.
		assertEquals(View.INVISIBLE, AppHost.view("1404").getVisibility());
		assertTrue(home());
		assertEquals(sent + 1, posts());
		assertTrue(StandInServer.getLastContentBody().contains("<E SR=\"1\" TP=\"DoubleClick\" BTN=\"R\" X=\"1004\"/>"));
	}
}
