package com.renletix.common.ui.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The time picker dialog keeps to its hours and minute step; a bound from/to pair keeps from before to and runs updateSlotSchedule. */
@RunWith(RobolectricTestRunner.class)
public class TimePickersTest {

	/** Taps the box and returns the picker dialog it opens. */
	static Dialog open(String id) {
		View box = AppHost.view(id);
		long t = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		return AppHost.dialog();
	}

	static void pick(String id, int hour, int minuteIndex) {
		Dialog d = open(id);
		((NumberPicker) d.findViewById(R.id.hours)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.minutes)).setValue(minuteIndex);
		d.findViewById(R.id.button_ok).performClick();
	}

	static String text(String id) {
		return ((EditText) AppHost.view(id)).getText().toString();
	}

	@Test
	public void pickerKeepsItsBoundsAndTheSlotIsSentToTheServer() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("107").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("603") != null, 10000));
		assertEquals("08:30", text("603"));
		Dialog d = open("603");
		NumberPicker hours = (NumberPicker) d.findViewById(R.id.hours);
		assertEquals(8, hours.getValue());
		assertEquals(7, hours.getMinValue());
		assertEquals(20, hours.getMaxValue());
		assertArrayEquals(new String[] { "00", "15", "30", "45" }, ((NumberPicker) d.findViewById(R.id.minutes)).getDisplayedValues());
		d.dismiss();
		pick("603", 9, 3);
		assertEquals("09:45", text("603"));
		// an empty start or end restriction falls back to 7:00 or 23:59, and the box still opens its picker
		d = open("610");
		assertEquals(7, ((NumberPicker) d.findViewById(R.id.hours)).getMinValue());
		assertEquals(18, ((NumberPicker) d.findViewById(R.id.hours)).getMaxValue());
		d.dismiss();
		d = open("611");
		assertEquals(9, ((NumberPicker) d.findViewById(R.id.hours)).getMinValue());
		assertEquals(23, ((NumberPicker) d.findViewById(R.id.hours)).getMaxValue());
		d.dismiss();
		// the clear button writes the to box's hint (HH:MM) as its text, which holds no time
		AppHost.view("615").performClick();
		assertEquals("HH:MM", text("614"));
		assertEquals("", text("613"));

		AppHost.view("609").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("112").isShown(), 10000));
		AppHost.view("112").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1336") != null, 10000));
		assertEquals("08:00", text("1336"));
		boolean[] offUiThread = { false };
		((EditText) AppHost.view("1337")).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				offUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
			}
		});
		// from 12:00 reaches to 12:00: to moves one step (30 minutes) later
		pick("1336", 12, 0);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("1339")).contains("Slot 1: 12:00-12:30"), 10000));
		assertEquals("12:30", text("1337"));
		assertFalse("the paired box is set off the UI thread", offUiThread[0]);
		assertTrue(StandInServer.getLastContentBody().contains("SR=\"99\" TP=\"ValueChange\" TX=\"updateSlotSchedule;1@12:00@12:30\""));
		// to 11:00 before from: from moves one step earlier
		pick("1337", 11, 0);
		assertTrue(AppHost.waitFor(() -> "10:30-11:00".equals(StandInServer.getValue("schedule", "1")), 10000));
		assertEquals("10:30", text("1336"));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("1339")).contains("Slot 1: 10:30-11:00"), 10000));
	}
}
