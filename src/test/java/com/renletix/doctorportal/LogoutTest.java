/*
 * Opens a screen through views 117 and 1711 and, once 1801 shows, sends Back twice to reach the
 * exit confirmation. The first answer must leave everything as it was. The second must record exit
 * status 0 in AppHost, post to the gateway's logout URL and send the portal event X=1000.
 * AppHost.dialog(ask) finds the confirmation by its message text.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.renletix.common.state.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.AppHost;
import standin.StandInServer;

/** Back with the exit command asks first; "No" stays, "Yes" signs out of the gateway, tells the portal and ends the app. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void backOnTheExitCommandSignsOutAndEnds() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("117").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1711") != null && AppHost.view("1711").isShown(), 10000));
		AppHost.view("1711").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1801") != null && AppHost.view("1801").isShown(), 10000));
		String ask = RuntimeEnvironment.getApplication().getString(R.string.msg_is_exit);

		// Runs main-thread work pending for the next second before Back is sent, so the key
		// reaches a settled screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppHost.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.waitFor(() -> AppHost.dialog(ask) != null, 5000));
		((AlertDialog) AppHost.dialog(ask)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives a wrongly started exit 300 ms to show up before the check.
		AppHost.run(300);
		assertTrue(AppHost.exitStatus == null && AppHost.view("1801").isShown());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppHost.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.waitFor(() -> AppHost.dialog(ask) != null, 5000));
		((AlertDialog) AppHost.dialog(ask)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.exitStatus != null, 10000));
		assertEquals(0, AppHost.exitStatus.intValue());
		// Only some request needs to be the logout POST, since it may not be the last one.
		assertTrue(StandInServer.getRequests().stream().anyMatch(r -> r.startsWith("POST /dana-na/auth/url_27/logout.cgi")));
		assertTrue(StandInServer.getLastContentBody().contains("X=\"1000\""));
		// Passes when the session never reached post-login, or when its form state has been
		// cleared.
		assertTrue(!Session.isPostLogin || Session.getInstance().getFormState() == null);
	}
}
