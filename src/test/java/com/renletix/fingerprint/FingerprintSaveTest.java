/*
 * Starts the app with fingerprint hardware but no enrolled finger, and checks the popup that leads
 * to the security settings. It then enrolls a finger and resumes the login activity by hand, which
 * must bring the offer to save credentials and switch to the fingerprint tab. After a password
 * login and a successful touch, it reads the default shared preferences. The saved credentials
 * must not hold the password in clear text, the use-fingerprint flag must be on, and the last user
 * must be stored Base64-encoded. The popup helper is shared with FingerprintLoginTest.
 */
package com.renletix.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.AppHost;

/** No finger enrolled -> settings; then the offer, a password login on the fingerprint tab, a finger, and the credentials are saved. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSaveTest {

	@Test
	public void offerThenSaveAfterPasswordLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT); // a normal permission: granted at install
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		ActivityLogin login = (ActivityLogin) AppHost.top();

		// no finger enrolled: the popup's white button opens the security settings
		assertTrue(popup(R.string.fingerprint_fingerprint_doesnt_cobfigure_on_device_title, 5000));
		AppHost.dialog().findViewById(R.id.button_white).performClick();
		// The white button must start an intent with the security-settings action.
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// the user enrolls a finger and comes back: the offer
		sensor.setDefaultFingerprints(1);
		// Stands in for coming back from the settings: resuming the activity makes it check the
		// enrollment again.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
		assertTrue(popup(R.string.fingerprint_register_title, 5000));
		assertEquals(ActivityLogin.TAB_FINGERPRINT_LOGIN, login.getTabIndex());
		AppHost.dialog().findViewById(R.id.button_blue).performClick();

		AppHost.login("doctor", "secret1");
		// After the password login the app asks for a finger before saving.
		assertTrue(popup(R.string.register, 20000));
		sensor.authenticationSucceeds();
		assertTrue(AppHost.waitFor(() -> AppHost.view("100") != null, 30000));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		String saved = prefs.getString(app.getString(R.string.fingerprint_credentials), "");
		// The saved value is the assertion message, so a failure shows what was stored.
		assertTrue(saved, saved.contains("]") && !saved.contains("secret1"));
		assertTrue(prefs.getBoolean(app.getString(R.string.use_fingerprint), false));
		// The last user's name is stored Base64-encoded and decodes to "doctor".
		assertEquals("doctor", new String(Base64.decode(prefs.getString(app.getString(R.string.fingerprint_last_user), ""), Base64.DEFAULT)));
		assertTrue(AppHost.screen().contains("Signed in as doctor"));
	}

	/** Waits for a popup showing this text. */
	static boolean popup(int text, long ms) {
		String t = RuntimeEnvironment.getApplication().getString(text);
		// Reads the resource text once, then searches the current dialog's decor view for it until
		// ms runs out.
		return AppHost.waitFor(() -> AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(t), ms);
	}
}
