/*
 * Walks the impersonation screen through an empty name, an unknown name, a rotation while a
 * failure popup shows, and finally a successful takeover. The order matters: the rotation replaces
 * the activity, so later steps must use the new instance. The static open and impersonate helpers
 * are shared with ImpersonationNoObjectsTest. They assume a logged-in portal and, in impersonate's
 * case, a screen that is still showing.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The server's Activity_ActivityImpersonating button opens the impersonation screen; an empty or unknown name fails, a known user is taken over. */
@RunWith(RobolectricTestRunner.class)
public class ImpersonationTest {

	@Test
	public void serverButtonOpensImpersonationAndAKnownUserIsTakenOver() throws Exception {
		Activity home = AppHost.loginToPortal("doctor", "secret1");
		ActivityImpersonated screen = open();

		impersonate(screen, "", R.string.impersonate_popup_failure_title, false);
		// The empty name must fail without any request reaching the server.
		assertFalse(StandInServer.getRequests().toString().contains("?userName=&"));
		impersonate(screen, "stranger", R.string.impersonate_popup_failure_title, false);
		// An unknown name does reach the server as the userName query parameter before failing.
		assertTrue(StandInServer.getRequests().toString().contains("?userName=stranger&"));

		// the device turns while the failure popup shows: the screen comes back without it
		((EditText) screen.findViewById(R.id.et_impersonate)).setText("stranger");
		screen.findViewById(R.id.btn_footer_impersonate_btn).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null, 10000));
		// The rotation recreates the activity. The next check requires a new instance, with the
		// failure popup not restored.
		AppHost.turn("+land");
		assertTrue(AppHost.top() instanceof ActivityImpersonated && AppHost.top() != screen);
		assertNull(AppHost.dialog());
		// The old instance is gone after the rotation, so the successful attempt must use the
		// recreated one.
		screen = (ActivityImpersonated) AppHost.top();
		impersonate(screen, "doctor", R.string.impersonate_popup_succeed_title, true);
		// On success the server records the impersonated name under 99.
		assertTrue(AppHost.waitFor(() -> "doctor".equals(StandInServer.getValue("99", "impersonatedSuccessfully")), 10000));
		// The login's home activity must be on top again with its view 102 showing.
		assertTrue(AppHost.waitFor(() -> AppHost.top() == home && AppHost.view("102").isShown(), 10000));
	}

	/**
	 * Clicks view 119 on the current screen and returns the impersonation activity once it is on
	 * top, within 10 s.
	 */
	static ActivityImpersonated open() {
		AppHost.view("119").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityImpersonated, 10000));
		return (ActivityImpersonated) AppHost.top();
	}

	/** Types the name, presses Impersonate, waits for the popup with this title and presses its button. */
	static void impersonate(Activity screen, String user, int title, boolean closes) {
		((EditText) screen.findViewById(R.id.et_impersonate)).setText(user);
		screen.findViewById(R.id.btn_footer_impersonate_btn).performClick();
		String text = screen.getString(title);
		// The user name is the assertion message, so a timeout shows which attempt failed.
		assertTrue(user, AppHost.waitFor(() -> AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(text), 10000));
		// Only the successful takeover of "doctor" also checks the display name in the popup.
		if (user.equals("doctor"))
			assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("Dr. Dana Cohen"));
		AppHost.dialog().findViewById(R.id.button_blue).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.dialog() == null, 5000));
		// closes is false for failures, which must leave the screen open for another try, and true
		// when the popup's button ends the screen.
		assertEquals(closes, screen.isFinishing());
	}
}
