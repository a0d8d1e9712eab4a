/*
 * Launches ActivityLauncher from scratch and waits up to 20 seconds for ActivityLogin. It then
 * checks that the app's service is bound and the session points at server 0. It also checks that
 * the version check was requested with this app's name, platform and version, and that the login
 * text is on screen.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renletix.app.App;
import com.renletix.common.state.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** App start and version check (VALID): splash, permissions, service bound, session, login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsTheServiceAndOpensLoginOnAValidVersion() throws Exception {
		ActivityLauncher launcher = AppHost.launch();
		// The splash logo is checked right after launch, before the launcher moves on to login.
		assertNotNull(launcher.findViewById(R.id.maccabi_logo));
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		assertNotNull(App._service);
		assertEquals(0, Session.getInstance().getCurrentServer());
		assertTrue(StandInServer.getRequests().contains("GET /VersionService/CheckVersion.ashx?AppName=DoctorPortal&Platform=Android&Version=6.6.3"));
		assertTrue(AppHost.screen().contains(launcher.getString(R.string.login)));
	}
}
