/*
 * Checks that a scroll panel's vertical offset survives a device rotation, which rebuilds the form
 * with a new panel view. scrolledTo polls until the panel is shown at exactly that offset, and
 * sent waits until the last request body names the control. Each rotation happens only after the
 * saving request is out, so the save comes before the form is rebuilt.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/**
 * A scroll panel's position, saved by a row tap or by a label that stores it, comes back when
 * the device turns and the form is rendered again with a new panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollPositionTest {

	static boolean scrolledTo(String panel, int y) {
		// Looks the panel up again on every poll, because after a turn the old view is replaced.
		return AppHost.waitFor(() -> AppHost.view(panel).isShown() && AppHost.view(panel).getScrollY() == y, 10000);
	}

	static boolean sent(String control) {
		return AppHost.waitFor(() -> StandInServer.getLastContentBody().contains("SR=\"" + control + "\""), 10000);
	}

	@Test
	public void savedScrollPositionComesBackAfterTheDeviceTurns() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("109").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("822").isShown(), 10000));

		// the label stores its panel's position when tapped
		AppHost.view("822").scrollTo(0, 20);
		AppHost.view("828").performClick();
		assertTrue(sent("828"));
		AppHost.turn("+land");
		assertTrue(scrolledTo("822", 20));

		// a row tap saves the position of the panel that holds the row
		AppHost.view("834").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("842").isShown(), 10000));
		AppHost.view("842").scrollTo(0, 200);
		AppHost.view("848").performClick();
		// The row tap is confirmed through control 850's entry in the last body, not through the
		// row's own id.
		assertTrue(sent("850"));
		AppHost.turn("+port");
		assertTrue(scrolledTo("842", 200));
	}
}
