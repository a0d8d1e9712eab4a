package com.renletix.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.renletix.app.App;
import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.AppHost;
import standin.StandInServer;

/**
 * Saved credentials (as nurse, whose "no objects" popup restarts the app to the login screen), then a login with
 * the finger alone; a password changed on the server, and a finger enrolled since the save ("changed" popup, blue offers a new save).
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

	@Test
	public void savedFingerprintLogsInAndAChangedFingerAsksAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Shadow.extract gives the shadow that lets the test set hardware, enrolled fingers and
		// each authentication result.
		ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		// One finger enrolled, so the key made when saving records this enrollment.
		sensor.setDefaultFingerprints(1);
		shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		AppHost.launch();
		assertTrue(FingerprintSaveTest.popup(R.string.fingerprint_register_title, 20000));
		// The blue button accepts the offer to save credentials.
		AppHost.dialog().findViewById(R.id.button_blue).performClick();
		AppHost.login("nurse", "secret2");
		// The password login is followed by a request for a finger, and a success then saves the
		// credentials.
		assertTrue(FingerprintSaveTest.popup(R.string.register, 20000));
		sensor.authenticationSucceeds();
		noObjectsThenRestart();

		// the login screen comes back on the fingerprint tab and asks for the finger at once
		assertTrue(FingerprintSaveTest.popup(R.string.sign_in, 20000));
		// A failed touch must show its popup without ending the attempt, so the next success still
		// logs in.
		sensor.authenticationFails();
		assertTrue(FingerprintSaveTest.popup(R.string.fingerprint_authentication_failed_title, 5000));
		sensor.authenticationSucceeds();
		assertTrue(FingerprintSaveTest.popup(R.string.professions_login_popup_title, 30000));
		assertTrue(App.loggedInWithFingerprint);
		// Two login.cgi requests so far: the password login and the finger's login.
		assertEquals(2, count("login.cgi"));
		noObjectsThenRestart();

		// the password was changed on the server: the finger's login meets "passwordChange"
		Properties users = new Properties();
		// The nurse's entry now carries password-change after the same password, so the saved
		// credentials are answered with "passwordChange".
		users.setProperty("nurse", "secret2,password-change");
		// Replaces the server's user table, which is read at the next login.
		StandInServer.settings.put("users", users);
		assertTrue(FingerprintSaveTest.popup(R.string.sign_in, 20000));
		sensor.authenticationSucceeds();
		assertTrue(FingerprintSaveTest.popup(R.string.fingerprint_password_changed_not_by_user_title, 20000));
		// The white button on that popup must return the login screen to its normal tab.
		AppHost.dialog().findViewById(R.id.button_white).performClick();
		ActivityLogin login = ActivityLogin.getInstance();
		assertTrue(AppHost.waitFor(() -> login.getTabIndex() == ActivityLogin.TAB_NORMAL_LOGIN, 5000));

		// a finger enrolled since the save invalidates the key: tapping the fingerprint tab shows "changed"
		sensor.setDefaultFingerprints(2);
		((View) ((TabLayout) login.findViewById(R.id.sliding_tabs)).getTabAt(1).getCustomView().getParent()).performClick();
		assertTrue(FingerprintSaveTest.popup(R.string.fingerprint_fingerprint_changed_on_device_title, 20000));
		// Blue on the "changed" popup must drop the saved credentials and offer a new save.
		AppHost.dialog().findViewById(R.id.button_blue).performClick();
		assertTrue(FingerprintSaveTest.popup(R.string.fingerprint_register_title, 5000));
		assertFalse(login.mFingerprintHelper.hasSavedCredentials());
	}

	private static void noObjectsThenRestart() {
		// The profession popup as nurse has up to 30 s to appear. Its blue button restarts the
		// app.
		assertTrue(FingerprintSaveTest.popup(R.string.professions_login_popup_title, 30000));
		AppHost.dialog().findViewById(R.id.button_blue).performClick();
	}

	/**
	 * Counts the logged requests that contain part, with each request counted once.
	 */
	private static int count(String part) {
		int n = 0;
		for (String r : StandInServer.getRequests())
			if (r.contains(part))
				n++;
		return n;
	}
}
