/*
 * Opens the repeater screen and drags the filter's seek bar with synthesized touch events. The
 * bar's far left must keep no fee, so the repeater shows "No fees". Its far right must bring back
 * every row. Both moves belong to one gesture that starts with a single ACTION_DOWN.
 */
package com.renletix.lib.ui.repeater;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Error path: a filter that keeps none of the loaded rows shows the repeater's empty text; the widest one shows the rows again. */
@RunWith(RobolectricTestRunner.class)
public class RepeaterNoMatchTest {

	@Test
	public void filterThatMatchesNoRowShowsTheEmptyText() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("108").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("710")).contains("Blood test"), 10000));
		// The seek bar lives inside view 720 and is found by its resource id.
		SeekBar bar = (SeekBar) AppHost.view("720").findViewById(R.id.seekbar);

		// the seek bar at 0 keeps no fee
		float left = bar.getPaddingLeft(), right = bar.getWidth() - bar.getPaddingRight();
		long t = SystemClock.uptimeMillis();
		// Down and a move at the left end set the progress to 0.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, left, 5, 0));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("710")).contains("No fees"), 10000));

		// at its end it keeps every fee again
		AppHost.run(400);
		// Same down time t, so this move continues the gesture that began above.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, right, 5, 0));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("710")).contains("MRI"), 10000));
		assertTrue(AppHost.texts(AppHost.view("710")).contains("Blood test"));
	}
}
