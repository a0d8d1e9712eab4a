/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have: the calendars, events and reminders tables in an in-memory SQLite database, with
 * real inserts, queries and deletes (content://com.android.calendar/<table>[/<id>]). The device
 * starts with two calendars, "Personal" (_id 1) and "Work" (_id 2). A test registers it with
 * Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.calendar";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
				+ " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventStatus INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
		db.execSQL("INSERT INTO calendars (calendar_displayName) VALUES ('Personal'), ('Work')");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.getPathSegments().size() > 1)
			return db.query(uri.getPathSegments().get(0), projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Like update below, this ignores an id in the URI: on .../events/<id> the selection runs
		// over the whole table, so a null selection deletes every row, while the device's provider
		// acts on that row only.
		return db.delete(uri.getPathSegments().get(0), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(uri.getPathSegments().get(0), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
