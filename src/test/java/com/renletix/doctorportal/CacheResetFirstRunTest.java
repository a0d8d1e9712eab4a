/*
 * Seeds files into the disk cache's directory while no app_data exists, then launches. It expects
 * both files gone, app_data created and version 139 stored in the launcher's preferences. seed,
 * prefs and earlierRun are shared with the other cache tests, which call earlierRun first so the
 * launch looks like a later run.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.AppHost;

/** On the first run (no app_data): the disk cache left by an earlier install is emptied, PERSIST_ files too. */
@RunWith(RobolectricTestRunner.class)
public class CacheResetFirstRunTest {

	@Test
	public void firstRunEmptiesTheDiskCache() throws Exception {
		File old = seed("old.png"), kept = seed("PERSIST_card");
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		assertFalse(old.exists());
		assertFalse(kept.exists());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_data").exists());
		// A null default makes a missing version fail instead of matching.
		assertEquals("139", prefs().getString("version", null));
	}

	/** A file in the disk cache's directory, <external storage>/.renletix/docportal. */
	static File seed(String name) throws Exception {
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), ".renletix/docportal");
		dir.mkdirs();
		File f = new File(dir, name);
		// createNewFile returns false when the file already exists, so a seed left over from
		// before fails here.
		assertTrue(f.createNewFile());
		return f;
	}

	/** The launcher activity's own preferences, where the last known version is kept. */
	static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ActivityLauncher", Context.MODE_PRIVATE);
	}

	/** As after an earlier run: app_data written, this version and an app-opened count kept. */
	static void earlierRun(String version) throws Exception {
		// Opening and closing at once leaves an empty app_data file; only its presence matters.
		RuntimeEnvironment.getApplication().openFileOutput("app_data", Context.MODE_PRIVATE).close();
		prefs().edit().putString("version", version).putInt("AppOpenedCounter", 5).commit();
	}
}
