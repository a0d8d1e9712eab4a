/*
 * Background service that owns the app's Session. onCreate sends or discards pending connection
 * logs, sets the user-agent and device-type environment values, measures the display and starts
 * the session against two server URLs; if App.isLaunched is set, it only clears that flag. Clients
 * bind to reach the service and its session. restartSession rebuilds the session with fresh
 * display data, and onDestroy tears it down. Static calendar helpers probe the calendar provider,
 * let the user pick a default calendar kept in private preferences, and insert or delete events
 * and reminders.
 */
package com.renletix.doctorportal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.renletix.app.App;
import com.renletix.common.cache.Cache;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.log.ConnectionLog;
import com.renletix.common.log.LogService;
import com.renletix.common.log.Logger;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.state.SessionObserver;
import com.renletix.common.ui.ButtonListener;
import android.provider.CalendarContract;
import com.renletix.common.util.DeviceCaps;
import com.renletix.common.util.Environment;
import com.renletix.common.util.Util;
import com.renletix.common.util.Version;

import java.util.TimeZone;

public class RenleTixService extends Service implements SessionObserver {

	/**
	 * Null until onCreate gets the singleton and again after onDestroy; restartSession
	 * dereferences it without a check, so it needs a prior successful onCreate.
	 */
	private Session							_session = null;
	private final IBinder					_binder = new RenleTixServiceBinder();
	/**
	 * Set first in onCreate, even when the service then stops itself because there is no activity.
	 */
	public static  RenleTixService		_this;
	public static Location					_destinationLocation;
	public static boolean					_hasLocations = true;
	public static View _anchor_btn;
	public static boolean needCreateListView = true;
	
	public static boolean					_isSingleLocation;
	public static String provider = "";
	
	/**
	 * Pairs a calendar's display name with its id; toString gives the name, so the object can be
	 * shown in a list directly.
	 */
	private static class MyCalendar{
		public String calName;
		public String calID;
		public MyCalendar(String _calName, String _calID){
			calName = _calName;
			calID = _calID;
		}
		@Override
		public String toString(){
			return calName;
		}
	}
		
	static boolean startingMapIntent;
	public static boolean mPostEvent;
	
	public static AlertDialog _alert;
	
	static boolean has3GFeature;
	
	/**
	 * Fills a fixed browser-style template from Build fields, using "1.0" for an empty release and
	 * "Unknown" for an empty model or build id. For example, release 9, model X1 and id P1 give
	 * "...Linux; Android 9; X1 Build/P1)...". The result is never empty.
	 */
	public static String getDefaultUserAgent() {
        String androidVersion, model = "Unknown", buildID = "Unknown";

        if ( Build.VERSION.RELEASE.length() > 0 )
                androidVersion = Build.VERSION.RELEASE;
        else
                androidVersion = "1.0";

        if ( Build.MODEL.length() > 0 )
                model = Build.MODEL;
        if ( Build.ID.length() > 0 )
                buildID = Build.ID;
        String userAgent= "Mozilla/5.0 (Linux; Android @RELEASE@; @MODEL@ Build/@BUILDID@) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166  Safari/535.19".replace("@RELEASE@", androidVersion).replace("@MODEL@", model).replace("@BUILDID@", buildID);
        return userAgent;
	}
	
	/**
	 * Returns "Tablet" only when the telephony service reports no phone radio; any exception, such
	 * as a null service, leaves "Mobile".
	 */
	public String getDeviceType() {
		String type = "Mobile";
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int phonemodel = tm.getPhoneType();
			if(phonemodel == android.telephony.TelephonyManager.PHONE_TYPE_NONE)
			{
				type = "Tablet";
			}
			else
			{
				type = "Mobile";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}
	
	@Override
	public void onCreate(){
		_this = this;
		// With no live activity, the service stops at once and skips all setup, including
		// super.onCreate and the session start.
		if(ActivityBase.getInstance() == null){
			stopSelf();
			return;
		}
		try{
			ActivityBase.getInstance().getPackageManager();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onCreate();
		// The resource cache is opened before the session starts; onDestroy clears it.
		ResourceCache.open();
		// Unsent logs are cleared in every branch, including after an exception, so each batch is
		// sent at most once and otherwise dropped.
		try {
			if (LogService.shouldSendLogs(this)) {
				LogService.sendLogs(this, ConnectionLog.getUnsentLogs(this));
				ConnectionLog.clearUnsentLogs(this);
			} else {
				ConnectionLog.clearUnsentLogs(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ConnectionLog.clearUnsentLogs(this);
		}
		String uA = getDefaultUserAgent();
		// The string resource is only a fallback for an empty agent, which the template above does
		// not produce.
		if (Util.isNullOrEmpty(uA)){
			uA = getString(R.string.user_agent);
		}
		Logger.log("User agent: " + uA);				
		Environment.setValue("user-agent", uA);
		_session = Session.getInstance();
		_session.addObserver(this);
	
		int statusBarHeight = Util.getStatusBarHeight(this);
		Logger.log("phone call icon height: " + statusBarHeight);
	
		// Density comes from the default display's metrics, while width and height come from the
		// application resources' metrics.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    
		Display d = wm.getDefaultDisplay();
		d.getMetrics(metrics);

		float density = metrics.density;
    
		DisplayMetrics metricsA = getApplicationContext().getResources().getDisplayMetrics();
				
		Environment.setValue("device-type", getDeviceType());
		double actualWidth = metricsA.widthPixels;
		double actualHeight;
		if (getDeviceType().equalsIgnoreCase("Tablet")) {
			actualHeight = metricsA.heightPixels;
		} else {
			actualHeight = metricsA.heightPixels;
		}
			
		double notificationBarHeight = 0;
		double totalHeight = notificationBarHeight;

		Logger.log("in service; density: " + density +
				"; densityx:" + metricsA.xdpi +
				"; densityy:" + metricsA.ydpi +
				"; widthPixels:" + metricsA.widthPixels +
				"; heightPixels:" + metricsA.heightPixels +
				"; actualWidth:" + actualWidth +
				"; actualHeight:" + actualHeight +
				"; notificationBarHeight:" + notificationBarHeight +
				"; totalHeight:" + totalHeight);

		// App.isLaunched skips one automatic start: the flag is reset here, so the next onCreate
		// starts the session again.
		if (!App.isLaunched) {
			_session.start(
					"https://server.example/DoctorPortalMAP107External/main.wgx", 
					"http://in.server.example/DoctorPortal660Pulse/main.wgx", 
				new DeviceCaps( (int)actualWidth, (int)actualHeight, statusBarHeight, density,Util.getVersion(this) ) , 10000L );
		} else {
			App.isLaunched = false;
		}
	}
	
	/**
	 * True only for SIM_STATE_READY; an absent, locked or unknown SIM gives false.
	 */
	public static Boolean isMobileAvailable(Context context ) {
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// Only an existing session is unobserved, stopped and removed with its singleton; the
		// resource cache is cleared either way.
		if(_session!= null){
			_session.removeObserver(this);
			_session.stop();
			_session = null;
		
			Session.destroyInstance();
		}
		ResourceCache.clear();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}
	public void restartSession(){
		restartSession(true);
	}
	/**
	 * Unregisters and stops the old session and destroys the singleton before getting a new one,
	 * so the new instance is fresh and the old one sends no more events here. Unlike onCreate, it
	 * always starts the session, ignoring App.isLaunched, and it re-measures the display each
	 * time.
	 */
	public void restartSession(boolean sendCustomizerEvent){

			_session.removeObserver(this);
			_session.stop();
			_session = null;
		
			Session.destroyInstance();
			
			_session = Session.getInstance();
    		_session.addObserver(this);
			
			int statusBarHeight = Util.getStatusBarHeight(this);
		
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        
			Display d = wm.getDefaultDisplay();
			d.getMetrics(metrics);

			float density = metrics.density;
        
			DisplayMetrics metricsA = getApplicationContext().getResources().getDisplayMetrics();
			double actualWidth = metricsA.widthPixels;
			double actualHeight = metricsA.heightPixels;
			
			// The version comes from getVersion here, whereas onCreate uses Util.getVersion.
			_session.start(
					"https://server.example/DoctorPortalMAP107External/main.wgx", 
					"http://in.server.example/DoctorPortal660Pulse/main.wgx", new DeviceCaps( (int)actualWidth, (int)actualHeight, statusBarHeight, density, getVersion() ) , 10000L 
			);
	}
	public Session getSession() {
		return _session;
	}

	
	/**
	 * Looks up the versionName of the package named after this class's Java package; any failure
	 * falls back to version 1.0.
	 */
	protected Version getVersion(){
		try{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getClass().getPackage().getName(), 0);
			return new Version(packageInfo.versionName);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return new Version(1,0);
	}
	
	@Override
	public void handleEvent(SessionEvent evt) {
		evt.getType();
	}
	
	/**
	 * Local binder: clients in the same process cast the IBinder from onBind and call getService
	 * for direct access to this instance.
	 */
	public class RenleTixServiceBinder extends Binder {
		public RenleTixService getService() {
            return RenleTixService.this;
        }
	}
		private static String getCalendarUriBase () {

		    Activity activity = ActivityBase.getInstance();
		    Uri calendars = Uri.parse("content://calendar/calendars");

		    Cursor managedCursor = null;
		    try {
		        managedCursor = activity.managedQuery(calendars, null, null, null, null);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    if (managedCursor != null) {
		        return "content://calendar/";
		    } else {
		        calendars = Uri.parse("content://com.android.calendar/calendars");
		        try {
		            managedCursor = activity.managedQuery(calendars, null, null, null, null);
		        } catch (Exception e) {
		            // no calendar content provider.
		        }
		        if (managedCursor != null) {

		        	  return "content://com.android.calendar/";

		        }
		    }
		    return null;

		}
		/**
		 * Lists every calendar as a name and id pair. The name comes from calendar_displayName, or
		 * from displayName when that column is absent. Zero rows give an empty array. Any
		 * exception gives null, for example when the base is null and the URI becomes
		 * "nullcalendars", or when a failed query leaves the cursor null.
		 */
		public static MyCalendar[] getCalendars(Context context)
		{
			try{
			    String[] projection  = new String[] {       

			            "_id",

			            "calendar_displayName",

			        };

			    // The query passes a null projection, so the projection array only supplies the
			    // column names read below.
			    Uri calendars = Uri.parse( getCalendarUriBase() + "calendars");

			    ContentResolver contentResolver = context.getContentResolver();
			    Cursor managedCursor = null;
			    try {
			    	managedCursor = contentResolver.query(calendars,null, null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}	  
			    MyCalendar[] myCalendars = new MyCalendar[0];
			    if (managedCursor.moveToFirst()){
			        String calName;

			        // The array is sized from the row count, so each row fills exactly one slot.
			        myCalendars = new MyCalendar[managedCursor.getCount()];
			        int i = 0; 
			        int colIndex = managedCursor.getColumnIndex(projection[1]);
			        if(colIndex == -1){
			            colIndex = managedCursor.getColumnIndex("displayName");
			        }
			        int colIndexID = managedCursor.getColumnIndex(projection[0]);
			            do {

			                calName = managedCursor.getString(colIndex);
			                String eventID = managedCursor.getString(colIndexID);
		                    myCalendars[i++] = new MyCalendar(calName, eventID);

			            } while (managedCursor.moveToNext());
			        managedCursor.close();
			        }
			    return myCalendars;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
			
		}
		/**
		 * Checks the event by id through CalendarContract, then deletes it by _id through the
		 * probed base URI. Returns false only when the lookup finds something other than exactly
		 * one row; it returns true after a delete and also when any exception is thrown.
		 */
		public static boolean removeAppointmentsFromCalender(long eventID)
		{
			try{
			    Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);

			    ContentResolver cr = ActivityBase.getInstance().getApplicationContext().getContentResolver();

			    Cursor cur = cr.query(eventUri, null, null, null, null);
			    boolean eventDoesNotExists = cur.getCount() != 1;

			    if (eventDoesNotExists)
			    {
			        Logger.log("removeAppointmentsFromCalender==Event " + eventID + " Does no exists...");
			        return false;
			    }
			    else
			    {	
			    	Logger.log("removeAppointmentsFromCalender==Event " + eventID + " Exists...");
			    	String eventUriStr = getCalendarUriBase() + "events";
					Uri eventDeleteUri = Uri.parse(eventUriStr);
					
					ActivityBase.getInstance().getApplicationContext().getContentResolver().delete(eventDeleteUri, "_id=?", new String[] {String.valueOf(eventID)});
			    }
			}catch(Exception e){
				e.printStackTrace();
			}
			return true;
			
		}
		/**
		 * Shows a single-choice list of calendar names with nothing preselected. Picking one saves
		 * its id, closes the dialog and replays the click on ButtonListener._currentView, so the
		 * action that needed a calendar runs again now that one is set. A null result from
		 * getCalendars shows no dialog.
		 */
		public static void selectCalendar()
		{

			final MyCalendar[] calendars = getCalendars(ActivityBase.getInstance());
			if (calendars == null)
				return;

			CharSequence[] charCalsSec = new CharSequence[calendars.length];

			int i=0;
			for(MyCalendar cal: calendars)
			{
				charCalsSec[i++] = cal.calName;
			}
			AlertDialog.Builder alertBuild2 = new AlertDialog.Builder(ActivityBase.getInstance());
	        alertBuild2.setSingleChoiceItems(charCalsSec, -1, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dlg2, int item2)
	            {
	            	saveDefaultCalendarId(calendars[item2].calID);
	            		
		    		dlg2.dismiss();

		    		// re-start the click that was broadcasted earlier
		    		try{
		    		if(ButtonListener._currentView != null)
		    			ButtonListener._currentView.performClick();
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
	            }
	        });

	        /*
	         * Add a cancel button that lets the user dismiss the dialog
	         * without selecting a calendar.
	         */
	        alertBuild2.setNegativeButton(R.string.cancel, null);
			alertBuild2.setTitle("בחר יומן ברירת מחדל");

			alertBuild2.show();
	}
		/**
		 * Stores the chosen calendar's id as a string under def_cal_id, the key the getters read.
		 */
		private static void saveDefaultCalendarId(String eventID)
		{
				Cache.writeStringToPrivatePreferences("def_cal_id", eventID);
		}
		private static int getDefaultCalendarId()
		{
			return getDefaultCalendarId("-1");
		}
		/**
		 * Gives -1 both when nothing is saved, via the default, and when the saved string does not
		 * parse as an int.
		 */
		private static int getDefaultCalendarId(String defaultValue)
		{
			try{
					return Integer.parseInt(Cache.getStringFromPrivatePreferences("def_cal_id", defaultValue));
			}catch(Exception e){
				e.printStackTrace();
			}
			return -1;
		}
		/**
		 * With no saved calendar this shows the chooser and throws without inserting.
		 * startDate and duration are added directly for dtend, so both must be in the same unit. A
		 * reminder is added only when reminderMinutesBefore is not 0 or -1.
		 */
		public static long pushAppointmentsToCalender(Activity activity, String title, String addInfo, String place, int status, long startDate, int duration, int reminderMinutesBefore)throws Exception
		{
			int calID = getDefaultCalendarId();
			if(calID == -1){
				selectCalendar();
				throw new NoDefaultCalendarException("No default calendar selected");
			}
			Logger.log("pushAppointmentsToCalender==>title:" + title + "\naddInfo:" + addInfo + "\nplace:" + place + "\nstatus:" + status + "\nstartDate:" + startDate + "\nlength:" + duration + "\nreminderMinutesBefore:" + reminderMinutesBefore);
			Logger.log("pushAppointmentsToCalender==>Current TimeZone:" +  TimeZone.getDefault().getDisplayName());
			// Events go to the probed base URI, while the reminder below always goes to the
			// com.android.calendar provider.
			String eventUriStr =  getCalendarUriBase()   + "events";

			ContentValues values = new ContentValues();

			final int calendar_id= calID;

			values.put("calendar_id", calendar_id);
			values.put("title", title);
			values.put("description", addInfo);
			values.put("eventLocation", place);
			values.put("dtstart", startDate);
			values.put("dtend", (startDate + duration));// end time is start time plus duration
			values.put("eventStatus", status);
			// hasAlarm is set to 1 whether or not a reminder row is added below.
			values.put("hasAlarm", 1);
			// Times are tagged with the device's current default zone ID.
			values.put("eventTimezone", TimeZone.getDefault().getID());

			Uri appointmentUri = Uri.parse(eventUriStr);

			ContentResolver cr = activity.getApplicationContext().getContentResolver();

		
			Uri uri = cr.insert(appointmentUri, values);
			// The new event id is the last path segment of the returned URI, so ".../events/42"
			// gives 42; a null insert result throws to the caller.
			long eventID = Long.parseLong(uri.getLastPathSegment());
			int minutes = reminderMinutesBefore;
			if(minutes != -1 && minutes != 0){
				ContentValues valuesManual = new ContentValues();
				valuesManual.put("event_id", eventID);
				valuesManual.put("minutes", minutes);
			    valuesManual.put("method", 1);
			    activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), valuesManual);
			}
			Logger.log("pushAppointmentsToCalender==>Event Created with eventId:" + eventID);
			return eventID;
		}
	}
