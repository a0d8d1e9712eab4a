/*
 * Opens the form with the list picker box and checks its pop-up. Filtering by text and ticking
 * several rows must work, confirming must send the chosen codes and show their names, and
 * cancelling must change nothing. A tap on the clear "x" must empty the value. tap sends a touch
 * pair at a horizontal position and waits for ListPickerBinder.pw, the open pop-up, which the
 * checks show as null once the pop-up closes. tick must run while the pop-up is open.
 */
package com.renletix.common.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renletix.doctorportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The list picker pop-up (filter, multi pick, confirm, cancel) and its clear "x" send ValueChange TX. */
@RunWith(RobolectricTestRunner.class)
public class ListPickerTest {

	/**
	 * x picks the spot: 5 opens the pop-up, while a point 2 pixels from the right edge hits the
	 * clear icon; when no pop-up opens, the wait simply times out.
	 */
	static void tap(View v, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		AppHost.waitFor(() -> ListPickerBinder.pw != null, 2000);
	}

	/** Ticks the row showing this name in the pop-up's list. */
	static void tick(String name) {
		ListView list = (ListView) ListPickerBinder.pw.getContentView().findViewById(R.id.lvValues);
		// Waits until every item has a row view, so the loop below can find a name by scanning the
		// children.
		AppHost.waitFor(() -> list.getChildCount() == list.getCount() && AppHost.texts(list).contains(name), 5000);
		for(int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.label);
			// Uses contains, not equals, and clicks every matching row, so a label holding the
			// name among other text is ticked too.
			if(label.getText().toString().contains(name))
				label.performClick();
		}
	}

	@Test
	public void listPickerSendsTheChosenCodes() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("107").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("604") != null, 10000));
		EditText picker = (EditText) AppHost.view("604");
		assertEquals("City", picker.getText().toString());

		tap(picker, 5);
		View pop = ListPickerBinder.pw.getContentView();
		assertEquals("City", ((TextView) pop.findViewById(R.id.tvTitle)).getText().toString());
		((EditText) pop.findViewById(R.id.etFreeSearch)).setText("ai");
		tick("Haifa");
		// The "ai" filter hides rows whose text lacks it, such as Jerusalem.
		assertTrue(!AppHost.texts(pop).contains("Jerusalem"));
		((EditText) pop.findViewById(R.id.etFreeSearch)).setText("");
		tick("Tel Aviv");
		pop.findViewById(R.id.btnComfirm).performClick();
		// The server gets the codes joined by ";" (2 then 1), while the box shows the names joined
		// by a comma and a space.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("607")).contains("City: 2;1"), 10000));
		assertEquals("Haifa, Tel Aviv", picker.getText().toString());
		// Confirming closes the pop-up and leaves pw null.
		assertNull(ListPickerBinder.pw);

		// cancel keeps the value and sends nothing
		int sent = StandInServer.getRequests().size();
		tap(picker, 5);
		tick("Jerusalem");
		ListPickerBinder.pw.getContentView().findViewById(R.id.btnCancel).performClick();
		// Gives any send 500 ms to appear before the request count is compared.
		AppHost.run(500);
		assertEquals("Haifa, Tel Aviv", picker.getText().toString());
		assertEquals(sent, StandInServer.getRequests().size());

		// the clear "x" empties it and sends an empty TX
		tap(picker, picker.getWidth() - 2);
		assertTrue(AppHost.waitFor(() -> "".equals(StandInServer.getValue("604", "VLB")), 10000));
		// With no value, the box text falls back to the title, as at the start.
		assertEquals("City", picker.getText().toString());
		assertNull(ListPickerBinder.pw);
	}
}
