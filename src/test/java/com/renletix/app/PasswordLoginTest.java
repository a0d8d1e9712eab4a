package com.renletix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renletix.common.state.Session;
import com.renletix.doctorportal.ActivityLauncher;
import com.renletix.doctorportal.ActivityLogin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Password login and entering the portal: the gateway accepts, Init answers, the home screen is the content view. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

	@Test
	public void goodCredentialsReachThePortalHomeScreen() throws Exception {
		Activity home = AppHost.loginToPortal("doctor", "secret1");
		assertTrue(home instanceof ActivityLauncher);
		assertTrue(Session.isPostLogin);
		assertEquals(1, Session.getInstance().getCurrentServer());
		assertTrue(StandInServer.getRequests().toString().contains("+Init.main.wgx"));
		assertTrue(AppHost.waitFor(() -> ActivityLogin.getInstance() == null || ActivityLogin.getInstance().isFinishing(), 5000));
		String shown = AppHost.screen();
		assertTrue(shown, shown.contains("Signed in as doctor"));

		// once the system destroys the finished login screen, it is no longer one of the session's observers
		List<Integer> observers = new ArrayList<Integer>();
		Session.getInstance().addObserver(e -> {
			if(e.getType() == 200)
				observers.add((Integer) e.getData());
		});
		AppHost.destroy(ActivityLogin.getInstance());
		assertEquals(observers.get(0) - 1, (int) observers.get(observers.size() - 1));
	}
}
