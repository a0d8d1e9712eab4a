/*
 * Logs in as a user whose init answer has nothing to display. It checks that the GetInitObject
 * request carried that user name and that the professions popup appears. Its blue button must
 * bring back the login screen with the popup closed, and an InitializeWebGui request must show the
 * app started over.
 */
package com.renletix.common.init;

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

/** A user with no objects to display gets the popup, and accepting it restarts the app to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class NoObjectsTest {

	@Test
	public void userWithNothingToDisplayIsSentBackToLogin() throws Exception {
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		AppHost.login("nurse", "secret2");
		String title = RuntimeEnvironment.getApplication().getString(R.string.professions_login_popup_title);
		// The longer wait covers the login and init round trips that come before the popup.
		assertTrue(AppHost.waitFor(() -> AppHost.dialog(title) != null, 30000));
		assertTrue(StandInServer.getRequests().toString().contains("+GetInitObject.ashx?userName=nurse&"));

		Dialog d = AppHost.dialog(title);
		d.findViewById(R.id.button_blue).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin && !d.isShowing(), 20000));
		assertTrue(StandInServer.getRequests().toString().contains("/InitializeWebGui.ashx"));
	}
}
