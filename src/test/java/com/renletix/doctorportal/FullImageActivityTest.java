/*
 * Opens a screen with an image slider, waits for its three images to load, and moves the pager to
 * its second page. A click on that page must bring FullImageActivity to the top, showing the
 * image's description, its position and a decoded bitmap. Timing is driven through AppHost.waitFor
 * and AppHost.run and through the main looper's clock, because the slider fills itself
 * asynchronously.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Full-screen image: a tap on a slider image opens it full screen with its description and counter. */
@RunWith(RobolectricTestRunner.class)
public class FullImageActivityTest {

	@Test
	public void aTapOnASliderImageOpensItFullScreen() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("112").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1310").isShown(), 10000));
		// Advances the main looper's clock by 800 ms, so tasks posted with a delay up to then run
		// before the pager is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		ViewPager pager = (ViewPager) AppHost.view("1310");
		// "1/3" shows that three pages exist and the first is current. The image tagged 1 must
		// also have a drawable, which means a neighbouring page is built and loaded too.
		assertTrue(AppHost.waitFor(() -> "1/3".equals(((TextView) AppHost.view("1311")).getText().toString())
				&& ((ImageView) pager.findViewWithTag(1)).getDrawable() != null, 10000));
		pager.setCurrentItem(1);
		// Gives the page change 200 ms to settle before its view is clicked.
		AppHost.run(200);

		((View) pager.findViewWithTag(1)).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof FullImageActivity, 5000));
		FullImageActivity full = (FullImageActivity) AppHost.top();
		assertEquals("Ward B", ((TextView) full.findViewById(R.id.description)).getText().toString());
		// The counter's text is compared exactly, leading spaces included.
		assertEquals("  2/3", ((TextView) full.findViewById(R.id.counter)).getText().toString());
		ImageView image = (ImageView) full.findViewById(R.id.imageViewFullImage);
		// Checks that the full-screen view holds a bitmap 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
