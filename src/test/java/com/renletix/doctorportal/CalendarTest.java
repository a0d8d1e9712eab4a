/*
 * Registers CalendarProvider under its authority before login, then calls RenleTixService's
 * calendar methods directly while the screen behind view 117 is shown. The first push finds no
 * stored default calendar, so it throws NoDefaultCalendarException and shows a chooser. Choosing
 * the second item stores calendar id 2 under def_cal_id. The next push returns the new event's id.
 * That id is stored under RemoveFromCalendar_7 so the message box brought up by button 1708 can
 * find and delete the event.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.renletix.common.cache.Cache;
import com.renletix.common.state.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.AppHost;
import standin.CalendarProvider;

/**
 * On the stand-in calendar provider: pushing an appointment (asking for the default calendar when
 * none is chosen, without inserting), and the server's RemoveFromCalendar_ message box removing it. No
 * command in the tree pushes, so the push is called as its missing caller would, which also keeps the event id.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Test
	public void pushAsksForTheDefaultCalendarAndTheServersMessageBoxRemovesTheEvent() throws Exception {
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("117").performClick();
		AppHost.waitFor(() -> AppHost.view("1708").isShown(), 10000);
		Activity portal = AppHost.top();

		// No default calendar yet: the chooser is shown, and no event goes in.
		assertThrows(NoDefaultCalendarException.class, () -> RenleTixService.pushAppointmentsToCalender(portal, "Follow-up", "Cohen Dana", "Clinic Tel Aviv", 1, 1717400000000L, 1800000, 15));
		AlertDialog chooser = (AlertDialog) AppHost.dialog();
		// Item 1 is the provider's second calendar, and choosing it stores id 2, as def_cal_id
		// shows below.
		assertEquals("Work", chooser.getListView().getAdapter().getItem(1).toString());
		// An empty events table makes moveToFirst false, showing that the failed push inserted
		// nothing.
		assertFalse(portal.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null).moveToFirst());
		shadowOf(chooser).clickOnItem(1);
		assertEquals("2", Cache.getStringFromPrivatePreferences("def_cal_id"));

		// The chosen calendar is used from now on, with the reminder.
		long second = RenleTixService.pushAppointmentsToCalender(portal, "Lab results", "Levi Avi", "Lab", 1, 1717500000000L, 900000, 30);
		assertNull(AppHost.dialog());
		assertEquals(2, event(portal, second, "calendar_id"));
		Cursor reminder = portal.getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"), null, "event_id=?", new String[] { "" + second }, null);
		assertTrue(reminder.moveToFirst());
		assertEquals(30, reminder.getInt(reminder.getColumnIndex("minutes")));

		// The server's message box RemoveFromCalendar_7_...: the event kept under that key is removed.
		Cache.writeStringToPrivatePreferences("RemoveFromCalendar_7", "" + second);
		// the app sends a click only once it is done with the last answer
		AppHost.waitFor(() -> Session.getInstance().getState() == Session.STATE_IDLE, 5000);
		AppHost.view("1708").performClick();
		// the box is built 150 ms after the answer: the main looper's clock is moved on while waiting
		assertTrue(AppHost.waitFor(() -> {
			// Each poll moves the looper clock 50 ms, so the 150 ms delay has passed after three
			// polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return AppHost.dialog() != null;
		}, 10000));
		assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("Your appointment on Sunday was cancelled."));
		// -2 is event's value for a missing row, so the event has been deleted.
		assertEquals(-2, event(portal, second, "calendar_id"));
		// After the removal the key holds an empty string.
		assertEquals("", Cache.getStringFromPrivatePreferences("RemoveFromCalendar_7"));
		// An event the calendar no longer has is reported as not removed.
		assertFalse(RenleTixService.removeAppointmentsFromCalender(second));
	}

	/** The event's column, or -2 when the calendar has no such event. */
	private static int event(Activity a, long id, String column) {
		Cursor c = a.getContentResolver().query(Uri.parse("content://com.android.calendar/events/" + id), null, null, null, null);
		// A missing event gives a cursor with no rows, so moveToFirst is false and -2 is returned,
		// a value that can differ from any calendar_id this test uses.
		return c.moveToFirst() ? c.getInt(c.getColumnIndex(column)) : -2;
	}
}
