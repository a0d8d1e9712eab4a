package com.renletix.common.init;

import static org.junit.Assert.assertTrue;

import com.renletix.doctorportal.ActivityLauncher;
import com.renletix.doctorportal.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** J12 error path: a user the init service does not know is sent back to login, and the next login reaches the portal. */
@RunWith(RobolectricTestRunner.class)
public class UnknownUserTest {

	@Test
	public void unknownUserIsSentBackToLoginAndTheNextLoginGoesThrough() {
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		AppHost.login("guest", "secret6");
		assertTrue(AppHost.waitFor(() -> StandInServer.getRequests().toString().contains("/InitializeWebGui.ashx"), 30000));
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));

		AppHost.login("doctor", "secret1");
		assertTrue(AppHost.screen(), AppHost.waitFor(() -> AppHost.top() instanceof ActivityLauncher && AppHost.view("100") != null
				&& AppHost.view("100").isShown(), 30000));
		assertTrue(AppHost.screen().contains("Signed in as doctor"));
	}
}
