/*
 * Pauses and resumes the logged-in home activity twice. A quick pause and resume must not show the
 * no-activity dialog. A pause whose recorded time is pushed back past Session._connTimeout must
 * show the dialog, and its positive button must lead to the login screen. The absence is made by
 * editing App.pausedTime rather than by waiting.
 */
package com.renletix.common.util;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.renletix.app.App;
import com.renletix.common.state.Session;
import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;
import standin.AppHost;

/** Back in the app after longer than the session timeout, the no-activity dialog restarts it to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

	@Test
	public void resumingAfterTheTimeoutRestartsToLogin() throws Exception {
		Activity home = AppHost.loginToPortal("doctor", "secret1");
		String title = RuntimeEnvironment.getApplication().getString(R.string.title_has_no_activity_msg);

		// a short absence: nothing happens
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// Lets any posted checks run before asserting that no dialog appeared.
		AppHost.run(300);
		assertTrue(AppHost.dialog(title) == null);

		// away longer than the session timeout
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		// This follows the pause, so the value shifted is the one the pause left. Going back the
		// timeout plus one minute puts the gap past the timeout however quickly the test runs.
		App.pausedTime -= Session._connTimeout + 60000;
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		assertTrue(AppHost.waitFor(() -> AppHost.dialog(title) != null, 5000));
		Dialog d = AppHost.dialog(title);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
	}
}
