/*
 * Stores the two string preferences that mark version 6.6.3's what's-new as seen, then opens the
 * screen the same way WhatsNewTest does. It expects no popup and no request for the first image.
 * The flag is stored as the string "true", not as a boolean.
 */
package com.renletix.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/** Once this version's what's-new was seen ("Got it" in an earlier run), checkWhatsNew shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewSeenTest {

	@Test
	public void whatsNewSeenForThisVersionIsNotShownAgain() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString(c.getString(R.string.whats_new_showed_whats_new), "true")
				.putString(c.getString(R.string.whats_new_version), "6.6.3").commit();
		assertNull(WhatsNewTest.openWhatsNewScreen());
		// The device screen's view 1721 is present, so the missing popup is not due to the screen
		// failing to open.
		assertTrue(AppHost.view("1721") != null);
		assertFalse(StandInServer.getRequests().contains("GET /VersionService/WhatsNew1.png"));
	}
}
