/*
 * Simulates an earlier run of version 139, seeds three cache files and launches. old.png must
 * stay, while tmp_1.png and TMP2 must go, showing that the tmp prefix is matched in any case. The
 * open counter seeded as 5 must still read 5 after launch.
 */
package com.renletix.doctorportal;

import static com.renletix.doctorportal.CacheResetFirstRunTest.earlierRun;
import static com.renletix.doctorportal.CacheResetFirstRunTest.prefs;
import static com.renletix.doctorportal.CacheResetFirstRunTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.AppHost;

/** On a later run of the same version: the cache stays, only temp files (tmp*, any case) are removed. */
@RunWith(RobolectricTestRunner.class)
public class CacheKeptSameVersionTest {

	@Test
	public void sameVersionKeepsTheCacheAndDropsTempFiles() throws Exception {
		earlierRun("139");
		File old = seed("old.png"), tmp = seed("tmp_1.png"), upper = seed("TMP2");
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		assertTrue(old.exists());
		assertFalse(tmp.exists());
		assertFalse(upper.exists());
		// The default of -1 makes a missing counter fail the check.
		assertEquals(5, prefs().getInt("AppOpenedCounter", -1));
	}
}
