package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Turning the device sends the orientation event (X=1002 landscape, 1001 portrait) and the form the server sends again is shown. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

	/**
	 * Counts every content post so far; it compares counts across a step that must send nothing.
	 */
	static long posts() {
		return StandInServer.getRequests().stream().filter(r -> r.contains("Content.main.wgx")).count();
	}

	/**
	 * Only the latest content body is checked, so a later post would hide an earlier event.
	 */
	static boolean sent(String event) {
		return AppHost.waitFor(() -> StandInServer.getLastContentBody().contains(event), 10000);
	}

	static boolean shown() {
		return AppHost.waitFor(() -> AppHost.view("602") != null && AppHost.view("602").isShown(), 10000);
	}

	@Test
	public void turningTheDeviceRendersTheFormAgain() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("107").performClick();
		assertTrue(shown());
		AppHost.turn("+land");
		assertTrue(sent("<E SR=\"1\" TP=\"DoubleClick\" BTN=\"R\" X=\"1002\"/>"));
		assertTrue(shown());
		assertTrue(AppHost.screen().contains("Pickers"));

		// the same orientation again: nothing to do
		long sent = posts();
		AppHost.turn("+land");
		AppHost.run(500);
		assertEquals(sent, posts());

		AppHost.turn("+port");
		assertTrue(sent("X=\"1001\""));
		assertTrue(shown());
		// View 609 must lead back to the screen whose view 107 opened the form.
		AppHost.view("609").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("107").isShown(), 10000));
	}
}
