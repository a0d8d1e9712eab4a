/*
 * Opens the screen with pager 1313, whose first child holds the panels in order. A left swipe
 * moves one page and a right swipe comes back. A page counts as reached when the scroll offset is
 * a whole pager width, or zero for the first. swipe builds the gesture by hand and drives the
 * looper and drawing so the pager can finish moving.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Horizontal pager (IMMP): its panels in IMSO order, a swipe moves to the next one and back. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPagerTest {

	static void swipe(ViewGroup pager, int from, int to) {
		long t = SystemClock.uptimeMillis();
		// All events share one down time t and lie on y = 20; only x and event time change.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 20, 0));
		for (int i = 1; i <= 5; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 20, 0));
		// A second of looper time lets the pager's fling or scroll run after the touch ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// the host draws the screen twice: the pager settles while it is drawn
		View decor = AppHost.top().getWindow().getDecorView();
		for (int i = 0; i < 2; i++)
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aSwipeMovesToTheNextPanel() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("112").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1313").isShown(), 10000));
		ViewGroup pager = (ViewGroup) ((ViewGroup) AppHost.view("1313")).getChildAt(0);
		assertEquals("  First page (swipe)\n", AppHost.texts(pager.getChildAt(0)));
		assertEquals("  Second page\n", AppHost.texts(pager.getChildAt(1)));
		assertEquals(0, pager.getScrollX());

		swipe(pager, 250, 20);
		// A scroll equal to the pager width means the second panel fills the view.
		assertEquals(pager.getWidth(), pager.getScrollX());
		swipe(pager, 20, 250);
		assertEquals(0, pager.getScrollX());
	}
}
