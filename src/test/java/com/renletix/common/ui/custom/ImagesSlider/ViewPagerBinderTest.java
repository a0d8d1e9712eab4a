/*
 * Opens the slider screen and checks that the image pager fetches each of its three images once
 * after a short delay. It also checks that the counter and description labels track the current
 * page. shows compares both labels exactly at the same time, so both must have caught up.
 */
package com.renletix.common.ui.custom.ImagesSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** Image slider: 750 ms after it shows, one GetImage download per image; counter and description follow the page. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerBinderTest {

	static boolean shows(String counter, String description) {
		return counter.equals(((TextView) AppHost.view("1311")).getText().toString())
				&& description.equals(((TextView) AppHost.view("1312")).getText().toString());
	}

	@Test
	public void imagesDownloadAndTheLabelsFollowThePage() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("112").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1310").isShown(), 10000));
		// Moving the main looper 800 ms passes the 750 ms delay before the downloads start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// after login the session token and port go before GetImage
		assertTrue(AppHost.waitFor(() -> StandInServer.getRequests().stream().filter(r -> r.matches(".*/Service/,DanaInfo=[^/]+,/GetImage\\.ashx.*")).count() == 3, 10000));
		assertTrue(AppHost.waitFor(() -> shows("1/3", "Ward A"), 10000));

		ViewPager pager = (ViewPager) AppHost.view("1310");
		// The counter is one-based, so item index 1 shows as 2/3.
		pager.setCurrentItem(1);
		assertTrue(AppHost.waitFor(() -> shows("2/3", "Ward B"), 5000));
	}
}
