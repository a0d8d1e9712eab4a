/*
 * Tries five refused logins in turn and checks that each raises the popup with its expected title.
 * Each popup is closed before the next attempt. Titles come from string resources, so the check
 * follows the app's current wording; the locked user gets the general title and the others the
 * failed one. After all attempts the login screen must still be on top, and no recorded request
 * may name main.wgx.
 */
package com.renletix.app;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/** Error paths: each refused login shows its popup and leaves the user on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

	@Test
	public void refusedLoginsShowTheirPopups() throws Exception {
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		String failed = RuntimeEnvironment.getApplication().getString(R.string.fingerprint_authentication_failed_title);
		String general = RuntimeEnvironment.getApplication().getString(R.string.error_msg_login_error_general_title);

		refused("", "secret1", failed);
		refused("doctor", "", failed);
		refused("doctor", "wrong", failed);
		refused("locked", "secret3", general);
		refused("expired", "secret4", failed);
		assertTrue(AppHost.top() instanceof ActivityLogin);
		// Successful login sends a main.wgx request, so its absence shows that no refused attempt
		// got past the login step.
		for(String r : StandInServer.getRequests())
			assertTrue(r, !r.contains("main.wgx"));
	}

	private void refused(String user, String password, String title) {
		AppHost.login(user, password);
		// The user name is the assertion message, so a failure names the attempt that got no
		// popup.
		assertTrue(user, AppHost.waitFor(() -> AppHost.dialog(title) != null, 20000));
		Dialog d = AppHost.dialog(title);
		// Closing each popup and waiting until it hides keeps only one popup at a time, so the
		// next title lookup cannot find the previous dialog.
		d.findViewById(R.id.button_blue).performClick();
		assertTrue(AppHost.waitFor(() -> !d.isShowing(), 5000));
	}
}
