/*
 * Opens the what's-new popup through button 1706 on the device screen and checks its title, its
 * two-page pager and the two image requests to the version service. It then presses the blue
 * button. Afterwards no dialog may remain, and the default preferences must hold the seen flag
 * "true" and version 6.6.3 as strings. openWhatsNewScreen is shared with WhatsNewSeenTest, which
 * expects it to return null.
 */
package com.renletix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/** The server's checkWhatsNew button shows the version service's images in a popup; "Got it" marks this version seen. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

	@Test
	public void checkWhatsNewShowsTheImagesAndGotItMarksTheVersionSeen() throws Exception {
		Dialog popup = openWhatsNewScreen();
		assertNotNull(popup);
		assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains(popup.getContext().getString(R.string.whats_new_title)));
		// Two pages match the two images whose requests are checked next.
		assertEquals(2, ((ViewPager) popup.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(StandInServer.getRequests().contains("GET /VersionService/WhatsNew1.png"));
		assertTrue(StandInServer.getRequests().contains("GET /VersionService/WhatsNew2.png"));

		popup.findViewById(R.id.button_blue).performClick();
		// No wait comes before this check, so the click must close the popup at once.
		assertNull(AppHost.dialog());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("true", prefs.getString(popup.getContext().getString(R.string.whats_new_showed_whats_new), ""));
		assertEquals("6.6.3", prefs.getString(popup.getContext().getString(R.string.whats_new_version), ""));
	}

	/** Logs in, opens the what's-new screen from the device screen and returns the popup it brings, or null. */
	static Dialog openWhatsNewScreen() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("117").performClick();
		AppHost.waitFor(() -> AppHost.view("1706").isShown(), 10000);
		AppHost.view("1706").performClick();
		// The result is ignored: if no popup appears, the wait runs out after 8 seconds and null
		// is returned, which WhatsNewSeenTest relies on.
		AppHost.waitFor(() -> AppHost.dialog() != null, 8000);
		return AppHost.dialog();
	}
}
