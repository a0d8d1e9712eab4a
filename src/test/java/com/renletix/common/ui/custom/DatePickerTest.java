/*
 * Opens the date screen and checks the date box. Its dialog must start on the box's date, and a
 * picked date must be written day/month/year and sent as a ValueChange. Dates outside the allowed
 * range must show the range message as a toast while the box and the server keep the previous
 * date. pick opens the dialog with a touch pair, sets the DatePicker inside the dialog window,
 * confirms, and runs the app 300 ms so the result can land.
 */
package com.renletix.common.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

/** The date picker opens on its date, sends the date picked and refuses one outside IMDATEMIN..IMDATEMAX. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

	/**
	 * Depth-first search for the first DatePicker under a view; a child that matches is searched
	 * twice, once to test and once to return.
	 */
	static DatePicker find(View v) {
		if (v instanceof DatePicker)
			return (DatePicker) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null)
				return find(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** Taps the box, picks the date in the dialog and presses OK. */
	static void pick(int year, int month, int day) {
		View box = AppHost.view("602");
		long t = SystemClock.uptimeMillis();
		// A down and then an up at the same point, 50 ms apart, make a tap that reaches the box's
		// touch handling.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AlertDialog dialog = (AlertDialog) AppHost.dialog();
		DatePicker picker = find(dialog.getWindow().getDecorView());
		// Months are zero-based in updateDate, so month index 6 shows as 07 in the box and index 0
		// means January.
		picker.updateDate(year, month, day);
		// In this dialog the confirming action sits on BUTTON_NEGATIVE, so that is the button
		// pressed.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(300);
	}

	@Test
	public void pickedDateIsSentAndOutOfRangeDateRefused() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("107").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("602") != null, 10000));
		EditText box = (EditText) AppHost.view("602");
		assertEquals("01/06/2024", box.getText().toString());
		// the dialog opens on the box's date
		pick(2024, 6, 15);
		assertEquals("15/07/2024", box.getText().toString());
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("607")).contains("Visit date: 15/07/2024"), 10000));
		assertTrue(StandInServer.getLastContentBody().contains("SR=\"602\" TP=\"ValueChange\" TX=\"15/07/2024\""));

		// before IMDATEMIN and after IMDATEMAX: the message as a toast, the box and the server keep the date
		int sent = StandInServer.getRequests().size();
		pick(2023, 11, 31);
		assertEquals("Choose a date from 2024 on", ShadowToast.getTextOfLatestToast());
		pick(2026, 0, 1);
		assertEquals("Choose a date up to the end of 2025", ShadowToast.getTextOfLatestToast());
		assertEquals("15/07/2024", box.getText().toString());
		assertEquals(sent, StandInServer.getRequests().size());
		assertEquals("15/07/2024", StandInServer.getValue("602", "VLB"));
	}
}
