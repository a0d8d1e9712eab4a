/*
 * Sets the version answer's minimum and current to 7.0 before launch, so the running app is below
 * the minimum and gets the force-update popup. Back neither closes the popup nor lets the login
 * screen open. The popup's blue button starts a view intent for the download address.
 */
package com.renletix.common.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import standin.AppHost;
import standin.StandInServer;

/** A version below the minimum gets the force-update popup, whose only way on is the store. */
@RunWith(RobolectricTestRunner.class)
public class VersionForceUpdateTest {

	@Test
	public void unsupportedVersionMustUpdate() throws Exception {
		Properties v = new Properties();
		v.setProperty("minimum", "7.0");
		v.setProperty("current", "7.0");
		// Must be set before launch, since the version check runs as the app starts.
		StandInServer.settings.put("version", v);
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null, 20000));
		Dialog d = AppHost.dialog();
		String shown = AppHost.texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.checkVersion_forceUpdate_title)));

		d.onBackPressed();
		// Half a second of main-looper time gives any reaction to back the chance to happen before
		// the check.
		AppHost.run(500);
		assertTrue(AppHost.dialog() != null && !(AppHost.top() instanceof ActivityLogin));

		d.findViewById(R.id.button_blue).performClick();
		// Under Robolectric, started activities are recorded rather than launched, so the store
		// intent is read back from the shadow application.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://gateway.docportal.example/VersionService/Download.ashx", store.getDataString());
	}
}
