/*
 * Logs in as a user the init service does not know and waits for the InitializeWebGui request. The
 * app must then settle on exactly one live login activity with no visible dialog. A good login
 * must then reach the launcher with view 100 shown, leaving no live login activity and no dialog.
 * logins and dialogShows are the two probes both phases share.
 */
package com.renletix.common.init;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.renletix.doctorportal.ActivityLauncher;
import com.renletix.doctorportal.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.StandInServer;

/**
 * Error path: a user the init service does not know is sent back to a single login screen with
 * no dialog left, and the next login reaches the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownUserTest {

	/** Login activities alive and not finishing. */
	static long logins() {
		// Finishing login activities are left out, so a screen on its way out is not taken for a
		// second login screen.
		return AppHost.activities.stream().filter(a -> a instanceof ActivityLogin && !a.isFinishing()).count();
	}

	/** Whether a dialog shows that belongs to no destroyed activity (the system removes a destroyed activity's windows). */
	static boolean dialogShows() {
		// Walks each shown dialog's context down through its wrappers until it reaches an activity
		// or a context that is not a wrapper.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
			Context c = d.getContext();
			while(c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			// A showing dialog counts unless its activity is destroyed; a dialog on a non-activity
			// context counts whenever it shows.
			return d.isShowing() && !(c instanceof Activity && ((Activity) c).isDestroyed());
		});
	}

	@Test
	public void unknownUserIsSentBackToLoginAndTheNextLoginGoesThrough() {
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		AppHost.login("guest", "secret6");
		assertTrue(AppHost.waitFor(() -> StandInServer.getRequests().toString().contains("/InitializeWebGui.ashx"), 30000));
		// All three must hold in the same check, since a new login activity can appear before the
		// old one finishes or its dialog closes.
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin && logins() == 1 && !dialogShows(), 20000));

		AppHost.login("doctor", "secret1");
		assertTrue(AppHost.screen(), AppHost.waitFor(() -> AppHost.top() instanceof ActivityLauncher && AppHost.view("100") != null
				&& AppHost.view("100").isShown(), 30000));
		assertTrue(AppHost.screen().contains("Signed in as doctor"));
		assertTrue(AppHost.waitFor(() -> !dialogShows() && logins() == 0, 5000));
	}
}
