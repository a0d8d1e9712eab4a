/*
 * Reuses ImpersonationTest's open and impersonate helpers with a user who has nothing to display.
 * The popup's button must finish the impersonation screen, and the server must keep no
 * impersonatedSuccessfully value under 99.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** A user with nothing to display gets its popup, whose button closes the impersonation screen; no run-method event is sent. */
@RunWith(RobolectricTestRunner.class)
public class ImpersonationNoObjectsTest {

	@Test
	public void userWithoutObjectsIsNotTakenOver() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		ActivityImpersonated screen = ImpersonationTest.open();
		// Passing true makes impersonate assert that the screen is finishing once the popup's
		// button is pressed.
		ImpersonationTest.impersonate(screen, "nurse", R.string.professions_impersonating_popup_title, true);
		assertTrue(AppHost.waitFor(() -> AppHost.view("102").isShown(), 10000));
		assertEquals(null, StandInServer.getValue("99", "impersonatedSuccessfully"));
	}
}
