/*
 * Opens the screen holding label 220 and taps it to test the app-info dialog. Five quick taps, a
 * 1.6-second pause and one more tap show nothing; five further quick taps then show the dialog
 * with the proxy and version. The dialog's negative button clears the cache, which must delete a
 * file made in Cache.DIR for the check.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.renletix.common.cache.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.AppHost;

/** Six quick taps on a NotifyVersion_ label show the app-info dialog, whose "Clear Application Cache" clears the cache; a slow tap starts the count again. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoDialogTest {

	static void tap(View label, int times) {
		for (int i = 0; i < times; i++)
			label.performClick();
	}

	@Test
	public void sixQuickTapsShowTheInfoAndClearTheCache() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("103").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("220") != null, 10000));
		View label = AppHost.view("220");

		// five quick taps, then a slow one: the count starts again and nothing shows
		tap(label, 5);
		// The test expects a gap this long to restart the count, so the next tap becomes the first
		// of a new run.
		Thread.sleep(1600);
		tap(label, 1);
		assertNull(AppHost.dialog("My Application Info:"));

		// The slow tap counted as one, so five more make six in a row.
		tap(label, 5);
		// Looked up by its proxy line, which only the info dialog shows.
		AlertDialog info = (AlertDialog) AppHost.dialog("Proxy URL: gateway-2");
		assertTrue(AppHost.screen(), info != null);
		assertTrue(AppHost.texts(info.getWindow().getDecorView()).contains("Version Name: 6.6.3"));

		File cached = new File(Cache.DIR, "old.png");
		assertTrue(cached.createNewFile());
		// The negative button is the one that clears the cache; the file must disappear within
		// five seconds.
		info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.waitFor(() -> !cached.exists(), 5000));
	}
}
