/*
 * Serves current version 6.7 with no minimum, so the app is older but still allowed and gets the
 * optional update popup. The login screen does not open while the popup shows. Tapping X closes it
 * and the login activity comes up.
 */
package com.renletix.common.checkversion;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import standin.AppHost;
import standin.StandInServer;

/** A newer version on the server offers the update; X goes on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	@Test
	public void olderVersionGetsTheUpdatePopupAndXOpensLogin() throws Exception {
		Properties v = new Properties();
		v.setProperty("current", "6.7");
		StandInServer.settings.put("version", v);
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null, 20000));
		Dialog d = AppHost.dialog();
		String shown = AppHost.texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.checkVersion_update_title)));
		assertTrue(shown, shown.contains("A new version of DoctorPortal is available"));
		// The login screen waits on the popup, so it must not be on top yet.
		assertTrue(!(AppHost.top() instanceof ActivityLogin));

		d.findViewById(R.id.imageView_x).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 10000));
	}
}
