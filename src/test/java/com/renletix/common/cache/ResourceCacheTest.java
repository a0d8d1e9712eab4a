/*
 * Logs in and checks that the cache directory sits under external storage and exists. It then
 * opens the screen that shows a server image twice, going back home between visits. The request
 * log must hold exactly one GET for the image, so the second visit was served from ResourceCache.
 */
package com.renletix.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.AppHost;
import standin.StandInServer;

/** The disk cache opens its directory at start; a server image is fetched once and then served from ResourceCache. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

	@Test
	public void imageIsFetchedOnceAndKeptInTheCache() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), ".renletix/docportal"), Cache.DIR);
		assertTrue(Cache.DIR.isDirectory());
		for (int visit = 0; visit < 2; visit++) {
			AppHost.view("103").performClick();
			// A set drawable means the image arrived, whether from the server or from the cache.
			assertTrue(AppHost.waitFor(() -> ((ImageView) AppHost.view("205")).getDrawable() != null, 10000));
			AppHost.view("209").performClick();
			assertTrue(AppHost.screen(), AppHost.waitFor(() -> AppHost.screen().contains("Patients today"), 10000));
		}
		assertNotNull(ResourceCache.get("logo.png"));
		assertEquals(StandInServer.getRequests().toString(), 1, fetches("logo.png"));
	}

	/**
	 * Counts recorded GET lines that contain the image name; another image whose name contains
	 * this one would be counted too.
	 */
	static int fetches(String image) {
		int n = 0;
		for (String r : StandInServer.getRequests())
			if (r.startsWith("GET ") && r.contains(image))
				n++;
		return n;
	}
}
