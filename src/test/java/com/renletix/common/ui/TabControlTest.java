/*
 * Opens the tab screen and checks that the selected page's menu entries fill the activity's
 * options menu and that choosing one reaches the server. After the server switches pages, the menu
 * is rebuilt with the other page's entries. The helper menu fills a fresh RoboMenu each time, so
 * every call reflects the current page.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import standin.AppHost;
import standin.StandInServer;

/** Tabs: the selected page shows, its IMMENU fills the options menu, an item sends DoubleClick X=1005, the server swaps pages and so the menu. */
@RunWith(RobolectricTestRunner.class)
public class TabControlTest {

	static RoboMenu menu(Activity a) {
		RoboMenu menu = new RoboMenu(a);
		// Calls onPrepareOptionsMenu directly on a new menu each time, so items from an earlier
		// page cannot carry over into the count.
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void theSelectedPagesMenuReachesTheServerAndPagesSwap() {
		Activity a = AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("111").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1202").isShown(), 10000));
		assertEquals("  Today: 3 appointments\n  Show tomorrow\n", AppHost.texts(AppHost.view("1202")));

		RoboMenu menu = menu(a);
		assertEquals(2, menu.size());
		// The item is looked up by id 12, the same number the sent event carries as Y.
		assertEquals("Print list", menu.findItem(12).getTitle());
		a.onOptionsItemSelected(menu.findItem(12));
		assertTrue(AppHost.waitFor(() -> "Menu: Print list".equals(((TextView) AppHost.view("1209")).getText().toString()), 10000));
		String body = StandInServer.getLastContentBody();
		assertTrue(body.contains("<E SR=\"1\" TP=\"DoubleClick\"") && body.contains(" BTN=\"R\"") && body.contains(" X=\"1005\"") && body.contains(" Y=\"12\""));

		AppHost.view("1206").performClick();
		// Tapping 1206 makes the server swap pages; the wait compares the whole text, so a partial
		// update does not pass.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("1202")).equals("  Tomorrow: 5 appointments\n  Show today\n"), 10000));
		menu = menu(a);
		assertEquals(1, menu.size());
		assertEquals("Refresh", menu.getItem(0).getTitle());
	}
}
