/*
 * Opens the fees screen through view 108 and drags the seek bar inside view 720 to check two
 * effects. While the bar is dragged, repeater 710 is filtered by the bar's value. Only after
 * release is the value sent to the server and echoed into view 707. Touch events are built with
 * MotionEvent.obtain and dispatched straight to the bar, so no gesture layer is involved.
 */
package com.renletix.common.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;

import standin.AppHost;
import standin.StandInServer;

/** Dragging the seek bar (filter_710) keeps the fees up to X+Y in its repeater and sends its value in percent. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {

	@Test
	public void dragFiltersTheRepeaterAndSendsTheValue() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("108").performClick();
		// the fees repeater shows its rows up to its initial filter (100)
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("710")).contains("Blood test"), 10000));
		SeekBar bar = (SeekBar) AppHost.view("720").findViewById(R.id.seekbar);
		assertEquals(300, bar.getMax());
		assertEquals(150, bar.getProgress());
		assertTrue(AppHost.texts(AppHost.view("720")).contains("300"));

		// drag to about 60 of 0..300: the filter keeps the 40 NIS row only
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
		int progress = bar.getProgress();
		assertTrue(progress >= 40 && progress < 80);
		assertTrue(AppHost.waitFor(() -> !AppHost.texts(AppHost.view("710")).contains("Blood test"), 10000));
		assertTrue(AppHost.texts(AppHost.view("710")).contains("Consultation"));
		assertFalse(AppHost.texts(AppHost.view("710")).contains("MRI"));
		// The filter already changed on MOVE. The 707 echo and the sent body are checked only
		// after this UP.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 5, 0));
		// The sent value is progress over 3, since 300 is 100 percent, with at most two decimals:
		// progress 60 gives 20, and 61 gives 20.33.
		String percent = new DecimalFormat("#.##").format(progress / 3.0);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("707")).contains("Highest fee: " + percent), 10000));
		assertTrue(StandInServer.getLastContentBody().contains("<E SR=\"720\" TP=\"ValueChange\" VLB=\"" + percent + "\"/>"));
	}
}
