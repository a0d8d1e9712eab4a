/*
 * Simulates an earlier run of version 138, seeds a plain file and a PERSIST_ file, then launches
 * version 139. The plain file must be deleted and the PERSIST_ file kept. The stored version must
 * rise to 139 and the open counter must reset from 5 to 0.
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

/** After an upgrade (stored version 138 < 139): the disk cache is cleared but PERSIST_ files stay; the counter resets. */
@RunWith(RobolectricTestRunner.class)
public class CacheResetUpgradeTest {

	@Test
	public void upgradeClearsTheCacheButKeepsPersistFiles() throws Exception {
		earlierRun("138");
		File old = seed("old.png"), kept = seed("PERSIST_card");
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLogin, 20000));
		assertFalse(old.exists());
		assertTrue(kept.exists());
		assertEquals("139", prefs().getString("version", null));
		assertEquals(0, prefs().getInt("AppOpenedCounter", -1));
	}
}
