/*
 * Base activity that hosts a form UI described by the session: it records display metrics in App
 * statics, shows a splash, asks for runtime permissions, then starts and binds RenleTixService.
 * Once the service connects, the activity registers as a session observer. Session events are
 * posted to a shared main-thread handler and dispatched by type: error dialogs, rebuilding the
 * form through BindingManager in restoreUi, or opening the login, web view and impersonation
 * screens. Menu items, back presses and rotations become events raised through BindingManager. A
 * delay timer shows a loading dialog when a rebuild is slow, and a background thread polls the
 * visible window frame to track the soft keyboard.
 */
package com.renletix.doctorportal;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletix.app.App;
import com.renletix.app.InitObject;
import com.renletix.common.cache.Cache;
import com.renletix.common.checkversion.CheckVersion;
import com.renletix.common.checkversion.CheckVersionPopups;
import com.renletix.common.init.CheckInit;
import com.renletix.common.init.InitPopups;
import com.renletix.common.init.interfaces.InitCallback;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.Event;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.state.SessionObserver;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ContextMenuBinder;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.FormBinder;
import com.renletix.common.ui.ImageButtonBinder;
import com.renletix.common.ui.OptionsMenuItem;
import com.renletix.common.ui.PanelBinder;
import com.renletix.common.ui.TabControlBinder;
import com.renletix.common.ui.VerticalScrollPanelBinder;
import com.renletix.common.ui.custom.CountingEditText;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.common.ui.custom.ListPickerBinder;
import com.renletix.common.ui.custom.webview.view.WebViewActivity;
import com.renletix.common.util.Base64;
import com.renletix.common.util.Environment;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Timer;
import com.renletix.common.util.TimerObserver;
import com.renletix.common.util.Util;
import com.renletix.common.util.WhatsNew;
import com.renletix.common.util.permission.PermissionUtil;
import com.renletix.tools.DesEncrypter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Most state is static, such as _this, mainForm, the keyboard flags and the App fields, so the
 * newest instance and the helper threads share it without locking.
 */
public class ActivityBase extends Activity implements SessionObserver, TimerObserver, SensorEventListener
{
	private static final String TAG = "renletix.doctorportal";
	/**
	 * Set in onCreate to the newest instance. getInstance, getCurrentActivityContext and the
	 * helper threads all read it, and handleEvent drops events delivered to any instance that is
	 * no longer this one.
	 */
	public static ActivityBase _this;
	public static final int My_Activity_Return_Code = 12345678; // Constant
																// value of my
																// activity -
																// will not
																// change -
																// arbitrary
																// value.
	public static final int My_Activity_Return_From_Preview = 12345679; // Constant
																		// value
																		// of
																		// my
																		// activity
																		// -
																		// will
																		// not
																		// change
																		// -
																		// arbitrary
																		// value.
	private static final int MY_PERMISSIONS_REQUEST_MULTIPLE = 1; // Constant
																	// value of
																	// my
																	// activity -
																	// will not
																	// change -
																	// arbitrary
																	// value.
	public static final int My_Activity_Return_From_GMaps = 22222; // Constant
																	// value of
																	// my
																	// activity -
																	// will not
																	// change -
																	// arbitrary
																	// value.
	public static final int My_Activity_Return_From_WebView = 12312; // Constant
																		// value
																		// of
																		// my
																		// activity
																		// -
																		// will
																		// not
																		// change
																		// -
																		// arbitrary
																		// value.
	private static final int TIME_OUT = 30000;
	/**
	 * Non-null only between startDelayTimer and stopDelayTimer. onTick compares the ticking timer
	 * with this field, and its posted runnable checks the field again, so stopping the timer
	 * before the runnable runs suppresses the loading dialog.
	 */
	private Timer _delayTimer = null;
	/**
	 * Created once, by the first onCreate on the main thread, and shared with BindingManager.
	 * Session events, UI rebuilds and timer ticks are posted through it so they run on the UI
	 * thread in order.
	 */
	private static Handler _handler;
	private ContextMenuBinder _contextMenuBinder = null;
	private static Thread logoutThread;
	/**
	 * Set by onPause and cleared by onResume. While it is true, onConfigurationChanged passes
	 * changes to the framework without reloading the form.
	 */
	private static boolean _paused = false;
	/**
	 * Cleared when a child started with My_Activity_Return_Code returns through onActivityResult.
	 */
	public boolean myExternalActivityIsOn = false;

	/**
	 * Keyboard flags kept by KeyboardWatchThread. Both are reset to false when a watcher starts;
	 * after the first detected state one is true and the other false, and each transition's work
	 * runs only once because it first checks its flag.
	 */
	public static boolean isKeyboardOpened = false;
	public static boolean isKeyboardHidden = false;
	/**
	 * Loop condition of KeyboardWatchThread. startSoftKeyboardWatcher returns early while it is
	 * set, so only one watcher runs. Clearing it ends the loop after the current 500 ms sleep.
	 */
	static boolean isWatch = false;
	/**
	 * Holds the view that closeKeyboard last found focused, or null when nothing had focus.
	 */
	public static View currentFocusedView;
	/**
	 * Id of a component state whose saved scroll position is applied after the next event 22.
	 * Emptied once applied, or when a back or menu key is handled.
	 */
	public String mViewIdToScroll;

	/**
	 * Set to true when onKeyDown raises a back event. While it stays true, further back presses
	 * raise nothing.
	 */
	public static boolean waitForResponse = false;

	/**
	 * Diagonal size cached by isForTablet. Zero means not yet computed, so it is measured once per
	 * process.
	 */
	private static double screenInches = 0;
	public boolean support_2_8_gpsHandling = true;
	private ImageView notLandscapeSupportedLogo = null;

	LinearLayout progressLayout;

	public static final int PDF_VIEWER_ACTIVITY = 748596; // Constant value of
															// my activity -
															// will not change -
															// arbitrary value.

	// indicates whether to support via menu the user need in a -more- header or
	// not
	public static boolean ignoreLocalizedMoreMenu = false;
	// set once the first-run check in clearCacheIsNewApp has been done
	private static boolean _firstTime = true;
	/**
	 * Root binder of the form on screen, built by restoreUi. The keyboard watcher thread also
	 * reads it, checking it for null before each use.
	 */
	public static ControlBinder mainForm;
	public static int focusedElementId = -1;
	public static final int RESULT_CLOSE_ALL = 666666; // Constant value of my
														// activity - will not
														// change - arbitrary
														// value.
	public static boolean showConnectionStateLabel = false;

	/* Define permission request codes. */
	public static final int REQUEST_CODE_FINGERPRINT_VERIFY = 35;
	/**
	 * onRequestPermissionsResult hands results for this code and REQUEST_CODE_FINGERPRINT_VERIFY
	 * to PermissionUtil.verifyPermissions.
	 */
	public static final int REQUEST_CODE_FINGERPRINT_SAVE = 36;

	/**
	 * Read and rearmed by LogoutThread through the synchronized accessors, because that thread
	 * runs apart from the UI thread.
	 */
	private boolean doLogout = true;

	/**
	 * Clears focus from whatever view holds it. When nothing is focused, getCurrentFocus returns
	 * null; the resulting NullPointerException is caught and printed, so the call is a no-op.
	 */
	public static void removeFocusFromAll()
	{
		try
		{
			getInstance().getCurrentFocus().clearFocus();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * Generic cast helper, so callers assign a found view to its own type without writing a cast.
	 * A wrong type fails with ClassCastException where the result is assigned.
	 */
	private <T extends View> T findView(int id)
	{
		return (T) findViewById(id);
	}

	public static ActivityBase getInstance()
	{
		return _this;
	}

	/**
	 * Runs its check once per process, because _firstTime is static. A private marker file
	 * "app_data" shows that the app has run before. If opening it fails, as on a fresh install or
	 * after app data is cleared, the whole cache is cleared and the marker is written. A failure
	 * while writing the marker is only printed, so the cache is cleared again on the next process
	 * start.
	 */
	private void clearCacheIsNewApp()
	{
		if(_firstTime)
		{

			try
			{
				// Only the existence of the file matters here; its contents are never read back.
				openFileInput("app_data");
				_firstTime = false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Cache.clear();
				_firstTime = false;

				try
				{
					// MODE_PRIVATE keeps the marker in the app's internal storage, which is
					// removed together with the app data.
					FileOutputStream fos = openFileOutput("app_data", MODE_PRIVATE);
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeBoolean(true);
					os.close();
					fos.close();
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The order matters. The Cache instance comes first so the first-run check and temp-file
		// clearing have a directory, _this comes before any step that calls getInstance, and the
		// window feature comes before the splash sets content.
		super.onCreate(savedInstanceState);
		Logger.log("onCreate(begin)------------------------->");
		// sets Cache.DIR, which the first-run and temp-file clearing below use
		Cache.getInitInstance();
		clearCacheIsNewApp();
		// Removes temporary files left by an earlier run. onDestroy and the return from a preview
		// clear them too.
		deleteTmpFiles();
		// From API 10 on, the main thread's policy permits everything, so StrictMode does not flag
		// disk or network work done on the UI thread.
		if(Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must be set before setSplashImage and the service binding, which reach the activity
		// through getCurrentActivityContext and _this.
		_this = this;
		// The handler is static. Only the first creation builds it and passes it to
		// BindingManager, and it is bound to the main looper because onCreate runs there.
		if(_handler == null)
			BindingManager.setHandler(_handler = new Handler());

		// Loading stays true until restoreUi clears it, and while it is true
		// onConfigurationChanged does not start a rotation reload.
		App.isLoading = true;
		// The orientation is stored only on the very first start, when no configuration change has
		// been counted and none is stored yet. onConfigurationChanged later seeds
		// App.currentOrientation from it.
		if((App.counter == 0) && (App.initialOrientation == 0))
		{
			App.initialOrientation = getResources().getConfiguration().orientation;
		}

		// Each typeface is read from the assets folder on every create. createFromAsset throws if
		// a file is missing, and nothing here catches that.
		App.font = Typeface.createFromAsset(getAssets(), "Arial.ttf");
		App.fontBold = Typeface.createFromAsset(getAssets(), "ArialBold.ttf");
		App.maccabiFont = Typeface.createFromAsset(getAssets(), "MaccabiFontRegular.ttf");
		App.maccabiFontBold = Typeface.createFromAsset(getAssets(), "MaccabiBoldFont.ttf");
		// Must run before the first setContentView, which happens in setSplashImage below;
		// requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// These are raw pixel sizes for the current orientation, so width and height swap when the
		// device rotates; the resolution table below allows for that.
		Display display = getWindowManager().getDefaultDisplay();
		App.screenWidth = display.getWidth();
		App.screenHeight = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		ActivityBase.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		App.densityDpi = metrics.densityDpi;

		// Maps the density bucket to an index, 0 for low up to 5 for the highest bucket. Any other
		// density, such as 213 or 420, matches no case and leaves App.DPI unchanged.
		switch(metrics.densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			App.DPI = 0;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			App.DPI = 1;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			App.DPI = 2;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			App.DPI = 3;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			App.DPI = 4;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			App.DPI = 5;
			break;
		}

		// Known sizes map to a code in either orientation by testing both orders; for example, a
		// landscape 800 x 480 display matches the 480 x 800 pair and gets 5. The codes do not
		// follow branch order, since 480 x 854 gets 6, and any size not listed leaves
		// App.screenResolution unchanged.
		if(((App.screenWidth == 240) && (App.screenHeight == 320)) || ((App.screenWidth == 320) && (App.screenHeight == 240)))
			App.screenResolution = 1;
		else if(((App.screenWidth == 320) && (App.screenHeight == 480)) || ((App.screenWidth == 480) && (App.screenHeight == 320)))
			App.screenResolution = 2;
		else if(((App.screenWidth == 240) && (App.screenHeight == 400)) || ((App.screenWidth == 400) && (App.screenHeight == 240)))
			App.screenResolution = 3;
		else if(((App.screenWidth == 240) && (App.screenHeight == 432)) || ((App.screenWidth == 432) && (App.screenHeight == 240)))
			App.screenResolution = 4;
		else if(((App.screenWidth == 480) && (App.screenHeight == 854)) || ((App.screenWidth == 854) && (App.screenHeight == 480)))
			App.screenResolution = 6;
		else if(((App.screenWidth == 480) && (App.screenHeight == 800)) || ((App.screenWidth == 800) && (App.screenHeight == 480)))
			App.screenResolution = 5;
		else if(((App.screenWidth == 540) && (App.screenHeight == 960)) || ((App.screenWidth == 960) && (App.screenHeight == 540)))
			App.screenResolution = 7;
		else if(((App.screenWidth == 600) && (App.screenHeight == 1024)) || ((App.screenWidth == 1024) && (App.screenHeight == 600)))
			App.screenResolution = 8;
		else if(((App.screenWidth == 1280) && (App.screenHeight == 800)) || ((App.screenWidth == 800) && (App.screenHeight == 1280)))
			App.screenResolution = 9;

		// Publishes this activity in the shared Environment map; onDestroy sets the entry back to
		// null.
		Environment.setValue("activity", this);

		// The splash is shown at once, so the window has content while permissions and the service
		// binding are still pending.
		setSplashImage();

		// On API 23 and above, checkAndRequestPermissions returns true only when it opened a
		// request; afterPermissions is then deferred to onRequestPermissionsResult. When nothing
		// is missing, or on older versions where permissions are granted at install, startup goes
		// on directly.
		if(Build.VERSION.SDK_INT >= 23)
		{
			if(!checkAndRequestPermissions())
			{
				afterPermissions();
			}
		}
		else
		{
			afterPermissions();
		}
	}

	/**
	 * Second half of startup. It reads configuration strings into Environment, starts and binds
	 * the service, and starts the keyboard watcher. The rest of startup continues in
	 * _connection.onServiceConnected once the binding completes.
	 */
	private void afterPermissions()
	{
		try
		{
			// A non-numeric value throws NumberFormatException and is skipped, and a negative
			// value is ignored, so splash_delay stays unset in both cases; each setting sits in
			// its own try so one bad value leaves the others in place.
			int splash_delay = Integer.parseInt(this.getString(R.string.splash_delay));
			if(splash_delay >= 0)
				Environment.setValue("splash_delay", splash_delay);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Boolean.parseBoolean never throws and gives true only for "true" in any letter case,
			// so any other text stores false.
			Environment.setValue("view_switch_animation", Boolean.parseBoolean(this.getString(R.string.view_switch_animation)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			Environment.setValue("RTL", Boolean.parseBoolean(this.getString(R.string.RTL)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			Environment.setValue("persistent_cache", Boolean.parseBoolean(this.getString(R.string.persistent_cache)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Starting the service before binding keeps it alive apart from this binding.
			// onDestroy unbinds and then stops it explicitly.
			Intent intent = new Intent(this, RenleTixService.class);
			startService(intent);
			bindService(intent, _connection, Context.BIND_AUTO_CREATE);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Session timeout is set up here, after the service has been started.
		Session.getInstance().setApplicationTimeout();

		App.userId = "";
		App.userPassword = "";

		// Only one watcher runs per process; a second call while isWatch is set returns without
		// starting another thread.
		startSoftKeyboardWatcher();

		Log.d(TAG, "server, app_url_ex: https://portal.example/DoctorPortalMAP107External/main.wgx");
		Log.d(TAG, "server, app_url_in: http://in.portal.example/DoctorPortal660Pulse/main.wgx");
		Log.d(TAG, "server, post_login_app_name: DoctorPortal660Pulse");
	}

	/**
	 * Collects WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE if either is not yet granted and asks
	 * for all of them in one request under MY_PERMISSIONS_REQUEST_MULTIPLE.
	 */
	private boolean checkAndRequestPermissions()
	{
		List<String> listPermissionsNeeded = new ArrayList<>();
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

		// Returns true only when a request was made, which tells onCreate to wait for the result
		// callback; with both permissions granted the list is empty and it returns false.
		if(!listPermissionsNeeded.isEmpty())
		{
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_MULTIPLE);
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_CODE_FINGERPRINT_VERIFY)
		{
			PermissionUtil.verifyPermissions(grantResults);
		}
		else if(requestCode == REQUEST_CODE_FINGERPRINT_SAVE)
		{
			PermissionUtil.verifyPermissions(grantResults);
		}
		else if(requestCode == MY_PERMISSIONS_REQUEST_MULTIPLE)
			afterPermissions();
	}

	/**
	 * get the current android preference store for this app, and set the
	 * _openAppCounter to be the current counter value - int that represent the
	 * current open times this app was launched.
	 * 
	 * @return the android preference store for this app - can edit it for
	 *         writing data
	 */
	public static SharedPreferences getAndSetOpenAppCounter()
	{
		// getPreferences keys the store by this activity's class, and getInstance must already be
		// set. The contains check and the getInt default both give 0 when no count is stored.
		SharedPreferences appPreferences = ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE);
		App._openAppCounter = appPreferences.contains("AppOpenedCounter") ? appPreferences.getInt("AppOpenedCounter", 0) : 0;
		return appPreferences;
	}

	/**
	 * will count up the current counter of this app.
	 */
	public static void handleAppOpened()
	{
		try
		{
			// For example, a stored count of 4 becomes 5 in App._openAppCounter. commit writes
			// synchronously, so the new value is on disk before the method logs its end.
			SharedPreferences appPreferences = getAndSetOpenAppCounter();
			App._openAppCounter++;
			SharedPreferences.Editor writeOpenCounterToEditor = appPreferences.edit();
			writeOpenCounterToEditor.putInt("AppOpenedCounter", App._openAppCounter);
			writeOpenCounterToEditor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.log("handleAppOpened==> end");
	}

	/**
	 * will check if the app should be update and reset the cache - a new
	 * version was created from last session of this app.
	 */
	private void handleUpdateOrInstall(String curVer)
	{
		Logger.log("handleUpdateOrInstall==> start");
		try
		{
			SharedPreferences appPreferences = getPreferences(Context.MODE_PRIVATE);
			String lastknownVersion = appPreferences.getString("version", "-1");
			Logger.log("handleUpdateOrInstall==> curVer=" + curVer + "    lastknownVersion=" + lastknownVersion);
			// Both sides are parsed as integers, so "10" counts as newer than "9", unlike a plain
			// string comparison.
			if(Integer.parseInt(curVer) > Integer.parseInt(lastknownVersion))
			{
				_update = true;
				Cache.clearCache();
				Logger.log("handleUpdateOrInstall==> Cache clear finished with success");
			}
			else if(lastknownVersion.equals("-1"))
			{// when it is first run of this app
			}
			// Runs whenever parsing succeeded, so the current version is stored even when the
			// cache was not cleared.
			SharedPreferences.Editor editor = appPreferences.edit();
			editor.putString("version", curVer);
			editor.commit();
			Logger.log("handleUpdateOrInstall==> editor committed curVer");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.log("handleUpdateOrInstall==> end");
	}

	// -------------------------------------------------------------------
	// options menu handlers

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	private Menu menuOptions;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		try
		{
			Logger.log("Jordan---> enter onPrepareOptionsMenu");
			// Clear menu items
			menuOptions = menu;
			OptionsMenuItem om;
			Vector<OptionsMenuItem> options = TabControlBinder.getOptions();
			
			// The menu is cleared only when there are options, so with no options the items
			// already in it remain.
			if(options.size() != 0)
				menu.clear();

			MenuItem mi = null;

			// With the flag on and more than six options, the first five go on the top level and
			// the rest go into a "more" submenu in group 2 with id 123456. For example, 9 options
			// give 5 top items plus a submenu holding options 5 to 8. Otherwise all options go on
			// the top level.
			if(ignoreLocalizedMoreMenu && options.size() > 6)
			{
				int numOfOptionsBeforeLastIdeoMenu = 5;
				for(int i = 0; i < numOfOptionsBeforeLastIdeoMenu; i++)
				{
					om = options.elementAt(i);
					mi = menu.add(om.getGroup(), om.getId(), 0, om.getName());
					if(om.getIcon() != null)
						mi.setIcon(om.getIcon());
					mi.setEnabled(true);
				}

				SubMenu subIdeoMenu = menu.addSubMenu(2, 123456, 0, R.string.more_string);
				subIdeoMenu.setIcon(android.R.drawable.ic_menu_more);
				for(int i = numOfOptionsBeforeLastIdeoMenu; i < options.size(); i++)
				{
					om = options.elementAt(i);
					mi = subIdeoMenu.add(om.getGroup(), om.getId(), 0, om.getName());
					if(om.getIcon() != null)
						mi.setIcon(om.getIcon());
					mi.setEnabled(true);
				}
				subIdeoMenu.clearHeader();
			}
			else
			{
				for(int i = 0; i < options.size(); i++)
				{
					om = (OptionsMenuItem) options.elementAt(i);
					mi = menu.add(om.getGroup(), om.getId(), 0, om.getName());
					if(om.getIcon() != null)
						mi.setIcon(om.getIcon());
					mi.setEnabled(true);
				}
			}
			// When the menu is still empty, a single Exit item in group 1 is added;
			// onOptionsItemSelected maps group 1 to Util.exit.
			if(menu.size() == 0)
			{
				mi = menu.add(1, 0, Menu.NONE, getResources().getText(R.string.exit));
				mi.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			int id = item.getItemId();
			// Group 2 is the "more" submenu itself, and passing it to the framework is what opens
			// the submenu.
			if(item.getGroupId() == 2) // Id of the "more" sub menu
				return super.onOptionsItemSelected(item);

			if((item.getGroupId() == 1))
			{
				Util.exit(ActivityBase.this);
			}
			else
			{
				// Every other item becomes a DoubleClick event on the current form, with BTN "R",
				// X set to the menu-click code and Y set to the item id, and is raised through
				// BindingManager.
				FormBinder formBinder = (FormBinder) Session.getInstance().getFormState().getTag();
				Event event = BindingManager.createEvent(formBinder.getMetadata(), "DoubleClick", true);
				event.setProperty("BTN", "R");
				event.setProperty("X", Event.EVENT_ON_MENU_ITEM_CLICK);
				event.setProperty("Y", String.valueOf(id));
				BindingManager.raiseEvents();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	// end of options menu handlers
	// -------------------------------------------------------------------

	@Override
	protected void onResume()
	{
		// Util.CheckTimeout runs first and is given App.pausedTime to compare against.
		super.onResume();
		_paused = false;
		Logger.log("onResume(pausedTime)->" + App.pausedTime);
		Logger.log("onResume(System.currentTimeMillis)->" + System.currentTimeMillis());
		Util.CheckTimeout(this);
		// The status is reset to NONE before opening login, so a later resume does not open login
		// again.
		if(App.mGotoStore == CheckVersion.EnumVerifyVersionStatus.UPDATE)
		{
			App.mGotoStore = CheckVersion.EnumVerifyVersionStatus.NONE;
			Util.CallLoginActivity();
		}
	}

	@Override
	protected void onPause()
	{
		// The keyboard is hidden so it is not left open over another app; System.gc is only a hint
		// to the runtime.
		super.onPause();
		try
		{
			_paused = true;
			Logger.log("onPause(pausedTime)->" + App.pausedTime);
			closeKeyboard();
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Teardown order: the context menu binder is disposed, the activity leaves Environment,
		// temp files are cleared, the observer is removed, and finally the service is unbound and
		// stopped.
		super.onDestroy();

		disposeContextMenu();
		Environment.setValue("activity", null);

		deleteTmpFiles();

		// Removes the observer before the service is stopped, so no event reaches a destroyed
		// activity.
		if(App._service != null)
			App._service.getSession().removeObserver(this);

		try
		{
			// unbindService throws IllegalArgumentException when no binding exists, for example if
			// the activity is destroyed while the permission dialog is pending; the exception is
			// caught.
			unbindService(_connection);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Clearing App._service after stopSelf makes a later activity start and bind a fresh
		// service.
		if(App._service != null)
		{
			App._service.stopSelf();
			App._service = null;
		}
	}

	/**
	 * Nulls the field after dispose, so a second call does nothing.
	 */
	private void disposeContextMenu()
	{
		if(_contextMenuBinder != null)
		{
			_contextMenuBinder.dispose();
			_contextMenuBinder = null;
		}
	}

	/**
	 * Set by handleUpdateOrInstall when a newer version code is found and the cache is cleared.
	 */
	private boolean _update = false;
	private final boolean _clearCacheAfterUpdate = true;
	private final boolean _addUpdateMessageOnSplash = false;

	@Override
	public void handleEvent(final SessionEvent e)
	{
		if(this != _this)
			return;

		// The event object is captured as final and handled later, so its type and data are read
		// only when the runnable runs.
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				handleEventInrternal(e);
			}
		});
	}

	/**
	 * Dispatches on the numeric event type; types not listed are ignored. An exception in any
	 * branch is printed and leaves the screen as it was.
	 */
	private void handleEventInrternal(final SessionEvent e)
	{
		if(Logger.isDebug)
			System.out.println("ActivityBase.handleEventInrternal(e)------------->" + e.toString());
		// Re-checked after posting, since the app may have started terminating between the post
		// and the run.
		if(App._terminating || (_this == null))
			return;
		try
		{
			int eventType = e.getType();
			switch(eventType)
			{
			// Shows a cancelable communication-error dialog whose only button exits the app. The
			// delay timer is stopped first so its tick cannot show the loading dialog on top. Text
			// gravity is forced right when HebrewSupporter requires it, and otherwise
			// HebrewSupporter chooses it from the text. Case 23 builds the same dialog.
			case 12:
				stopDelayTimer();
				FrameLayout frameLayout = new FrameLayout(this);
				TextView txtView = new TextView(this);
				txtView.setText(this.getString(R.string.comm_error));
				txtView.setTextSize(18);
				txtView.setPadding(5, 5, 5, 5);
				try
				{
					if(HebrewSupporter.shouldFixAlignmentInAlert)
						txtView.setGravity(Gravity.RIGHT);
					else
						txtView.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, this.getString(R.string.comm_error)));
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
				frameLayout.addView(txtView);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setView(frameLayout);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setCancelable(true);
				alert.setPositiveButton(this.getString(R.string.exit), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Util.exit(getInstance());
					}
				});
				Util.hideProgress();
				alert.show();
				break;

			// When onConfigurationChanged has set "restore-ui", because it cleared the binders,
			// the flag is removed and the whole form is rebuilt. Otherwise only the progress is
			// hidden and any modal form is shown again.
			case 22:
				stopDelayTimer();
				// The default of false makes a missing key mean no rebuild.
				if((boolean) Environment.getValue("restore-ui", false))
				{
					Environment.remove("restore-ui");
					restoreUi();
				}
				else
				{
					Util.hideProgress();
					if(BindingManager.modalForm != null)
						BindingManager.modalForm.show(_this);
				}
				// A saved scroll target is applied only once: the id is emptied and the stored
				// location removed after use. A missing state throws, and the outer catch handles
				// it.
				if(!TextUtils.isEmpty(mViewIdToScroll))
				{
					String idToScroll = mViewIdToScroll;
					ComponentState state = Session.getInstance().getStateById(idToScroll);
					mViewIdToScroll = "";
					Util.SetScrollPostionY(((ControlBinder) state.getTag()).getControl(), Util.LoadScollbarLocation());
					Util.RemoveScollbarLocation();
				}
				break;

			// Any exception from the init check or from closing the login screen falls back to
			// restoreUi, so a form is still built.
			case 11:
				try
				{
					Log.d("RestoreUI", "activityBase.SessionEvent = TYPE_INIT_COMPLETED");
					checkInit();
					// an init error has restarted the app to the login screen (restartApp clears isPostLogin):
					// the login activity that sent the request is closed, as restoreUi does for a login page
					if(Session.isPostLogin)
						restoreUi();
					else
					{
						ActivityLogin.getInstance().hideProgressDialog();
						ActivityLogin.getInstance().finish();
					}
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
					restoreUi();
				}
				break;
			case 23:
				stopDelayTimer();
				FrameLayout commFrameLayout = new FrameLayout(this);
				TextView commTxtView = new TextView(this);
				commTxtView.setText(this.getString(R.string.comm_error));
				commTxtView.setTextSize(18);
				commTxtView.setPadding(5, 5, 5, 5);
				try
				{
					if(HebrewSupporter.shouldFixAlignmentInAlert)
						commTxtView.setGravity(Gravity.RIGHT);
					else
						commTxtView.setGravity(HebrewSupporter.getComponentAlignment(Gravity.RIGHT, this.getString(R.string.comm_error)));
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
				commFrameLayout.addView(commTxtView);
				AlertDialog.Builder commAlert = new AlertDialog.Builder(this);
				commAlert.setView(commFrameLayout);
				commAlert.setIcon(android.R.drawable.ic_dialog_alert);
				commAlert.setCancelable(true);
				commAlert.setPositiveButton(this.getString(R.string.exit), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Util.exit(getInstance());
					}
				});
				Util.hideProgress();
				commAlert.show();
				break;
			// -100 restarts the app. -101 clears mainForm's text box and needs a built form. -102
			// shows the event data as a long toast centred on the screen.
			case -100:
				Util.restartApp(this, false);
				break;
			case -101:
				mainForm.clearTextBox();
				break;
			case -102:
				Toast toast = Toast.makeText(getApplicationContext(), e.getData().toString(), Toast.LENGTH_LONG);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// Starts the delay timer, so the loading dialog appears on its tick unless a later
			// event stops it first.
			case 20:
				startDelayTimer();
				break;
			// The event data is passed as a string extra under WebViewActivity.DATA_FOR_WEBVIEW.
			case 205:
				String data = e.getData().toString();
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.DATA_FOR_WEBVIEW, data);
				startActivity(intent);
				break;
			// 120 opens the login activity and 209 opens ActivityImpersonated; the current
			// activity stays underneath.
			case 120:
				intent = new Intent(this, ActivityLogin.class);
				startActivity(intent);
				break;
			// Login finished. The login activity records whether the fingerprint was used, login
			// and progress flags are cleared, and the form is rebuilt; restoreUi closes the login
			// screen when App.isLoginPage is set.
			case 207:
			case 208:
				ActivityLogin.getInstance().SetUserFingerprintSelection(App.loggedInWithFingerprint);
				App.duringLogin = false;
				Session.isShowProgress = false;
				Util.hideProgress();
				// After this, the session's server is no longer 0, so a later service connection
				// replays event 10 instead of running the version check.
				Session.getInstance().setCurrentServer((byte) 1, "1");
				restoreUi();
				break;
			case 209:
				intent = new Intent(this, ActivityImpersonated.class);
				startActivity(intent);
				break;
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Builds a CheckInit for App.userId, registers the callback, and only then calls
	 * HandlesResponse, so the callback is in place when results are reported. On success with
	 * nothing to display, a popup is shown; on error the app restarts.
	 */
	private void checkInit()
	{
		CheckInit checkInit = new CheckInit(App.userId);
		checkInit.setCallback(new InitCallback()
		{
			@Override
			public void onSuccess(InitObject initObject, String routingSequence)
			{
				if(Util.isObjectsToDisplayNullOrEmpty(initObject))
				{
					InitPopups.Companion.showPopupNoObjectsToDisplayOnLogin(getInstance());
				}
			}

			@Override
			public void onError()
			{
				Util.restartApp(getInstance());
			}
		});
		checkInit.HandlesResponse();
	}

	/**
	 * Runs only when both the toast flag and the event flag are set. It clears
	 * processEventTriggered, so each processed event is reported once.
	 */
	private void showRequestTimeToast()
	{
		if(!App.showTimeToast || !App.processEventTriggered)
			return;
		App.endRenderingTime = System.currentTimeMillis();
		// All three figures are in seconds. For example, start 1000, request end 3500 and render
		// end 4200 give request 2.5, rendering 0.7 and total 3.2.
		String info = "Request time:" + (double) (App.endRequestTime - App.startRequestTime) / (double) 1000 + "\n" + "Rendering time:"
						+ (double) (App.endRenderingTime - App.endRequestTime) / (double) 1000 + "\n" + "Total time:"
						+ (double) (App.endRenderingTime - App.startRequestTime) / (double) 1000;
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
		Logger.log("Proccess Events:::::" + (info.replace("\n", "    ")));
		App.processEventTriggered = false;
	}

	/**
	 * Decides tablet layout from the physical screen diagonal, not from the density bucket. It
	 * returns false when anything throws, for example when no instance is set.
	 */
	public static boolean isForTablet()
	{
		try
		{
			getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			// Computed once and cached in the static field.
			if(screenInches == 0)
			{
				DisplayMetrics metrics = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Width and height are divided by their own dpi, and the status bar height is
				// added to the height. For example, 1200 x 1920 at 320 dpi with no status bar
				// gives 3.75 and 6.0, so a diagonal of 7.075.
				screenInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow((metrics.heightPixels + Util.getStatusBarHeight(getInstance())) / metrics.ydpi, 2));
				screenInches = Math.round(screenInches * 10) / 10.0;
			}
			// Rounded to one decimal first, so 7.075 becomes 7.1, which is above 6.8 and counts as
			// a tablet.
			return screenInches > 6.8;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Delegates to Cache; it is called from onCreate, onDestroy and the return from preview.
	 */
	public void deleteTmpFiles()
	{
		Cache.clearTempFiles();

	}

	/**
	 * Sums file lengths recursively. A path that does not exist is not a directory, and its length
	 * is 0. If listFiles returns null for an unreadable directory, the loop throws
	 * NullPointerException; getSuggestedUploadTimeout catches that and uses 60000.
	 */
	public static long getFolderSize(File folder)
	{
		long length = 0;
		if(folder.isDirectory())
		{
			for(File file : folder.listFiles())
			{
				length += getFolderSize(file);
			}
		}
		else
		{
			length = folder.length();
		}
		return length;
	}

	/**
	 * Gives one 30 s step per started 512 KB, with a minimum of 60 s. For example, 1,600,000 bytes
	 * is 1562 KB after integer division, 1562 / 512 truncates to 3, and (3 + 1) x 30000 = 120000
	 * ms. A 100 KB file gives 30000, which is raised to 60000.
	 */
	public static int getSuggestedUploadTimeout(File file)
	{
		try
		{
			long folderSize = getFolderSize(file);
			// The division is done in long arithmetic before conversion to double, so the fraction
			// of a KB is dropped.
			double size = folderSize / 1024;
			int numberOfMinutes = (int) (size / (1024 * 0.5));
			int calculatedTimeoutToAssign = (numberOfMinutes + 1) * TIME_OUT;
			if(calculatedTimeoutToAssign < 60000)
				calculatedTimeoutToAssign = 60000;
			Logger.log("getSuggestedUploadTimeout==> For file with size " + size + " we set connection timeout to be : " + calculatedTimeoutToAssign + " milliseconds");
			return calculatedTimeoutToAssign;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return 60000;
		}
	}

	/**
	 * Limit in megabytes, read as decimal millions of bytes. It is static and not final, so
	 * changing it affects both the check and the message.
	 */
	static int MaxFileSizeMb = 20;

	/**
	 * With 20 the limit is 20,000,000 bytes: exactly that size passes and one byte more fails.
	 * Values above 2147 overflow the int product.
	 */
	public static boolean validateImageFile(long fileSize)
	{
		if(fileSize > (MaxFileSizeMb * 1000000))
			return false;
		else
			return true;
	}

	/**
	 * Builds the error text from the large_file_selected string and the current limit, e.g. "...
	 * 20Mb".
	 */
	private String getLargeFileMsg()
	{
		return (getString(R.string.large_file_selected) + " " + MaxFileSizeMb + "Mb");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A return from the PDF viewer raises a screen-refresh event with progress shown, so the
		// server redraws the current form.
		if(requestCode == PDF_VIEWER_ACTIVITY)
		{
			// refresh the current screen after returning from the pdf viewer
			Event event = BindingManager.createEvent(Session.getInstance().getFormState(), "DoubleClick", true);
			event.setProperty("BTN", "R");
			event.setProperty("X", Event.EVENT_ON_SCREEN_REFRESH);
			event.setProperty("Y", "0");
			Session.isShowProgress = true;
			BindingManager.raiseEvents();
		}
		else if(requestCode == My_Activity_Return_From_Preview)
		{
			// A return from a preview clears the temporary files made for it.
			deleteTmpFiles();
		}

		if(requestCode == My_Activity_Return_Code)
		{
			myExternalActivityIsOn = false;
		}

		// Passing RESULT_CLOSE_ALL on and finishing closes each activity in a chain in turn, back
		// to the first one.
		if(resultCode == RESULT_CLOSE_ALL)
		{
			setResult(RESULT_CLOSE_ALL);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * counts number of bytes in the file pointed by this path
	 * 
	 * @param filePath
	 *            - the file's location
	 * @return- number of bytes counted.
	 */
	public long countBytesInFile(String filePath)
	{
		// File.length returns 0 for a missing file, so a wrong path reads as an empty file.
		File file = new File(filePath);
		return file.length();

	}

	/**
	 * will write the fileInputStream to the fileOutputStream. closes both
	 * streams when done.
	 * 
	 * @param fileInputStream
	 *            -the stream that will be read from.
	 * @param fileOutputStream
	 *            -the stream that will be written to.
	 * @return int - the number of bytes read or -1 if there were any error
	 */
	public int writeToFile(InputStream fileInputStream, FileOutputStream fileOutputStream)
	{
		int rc = -1;
		try
		{
			byte[] buffer = new byte[4096];
			int len = 0;
			int totalLen = 0;

			// read returns -1 only at end of stream, so short reads just repeat the loop.
			while((len = fileInputStream.read(buffer)) != -1)
			{
				fileOutputStream.write(buffer, 0, len);
				totalLen += len;
			}
			rc = totalLen;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fileInputStream != null)
					fileInputStream.close();
				if(fileOutputStream != null)
				{
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				// A flush or close failure overrides an earlier success, because buffered data may
				// not have reached the file.
				rc = -1;
			}
		}
		return rc;
	}

	/**
	 * 
	 * @param context
	 *            - intent from the real file chooser.
	 * @param uri
	 * @param selection
	 * @param selectionArgs
	 * @return file path
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };

		try
		{
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if(cursor != null && cursor.moveToFirst())
			{
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public static boolean isExternalStorageDocument(Uri uri)
	{
		// Calling equals on the literal means a Uri with a null authority simply gives false. The
		// two checks below work the same way.
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public static boolean isDownloadsDocument(Uri uri)
	{
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri)
	{
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * will get that uri and you will try to convert it to the actual file path a file path is a string.
	 * 
	 * @param uri
	 *            the object uri that we get from the file chooser
	 * @return a string equels to the real path. return null if the uri is null.
	 */
	public String getPath(Uri uri)
	{
		if(uri == null)
		{
			return null;
		}
		// query the "_data" column of the content provider
		String[] projection = { MediaStore.Images.Media.DATA };
		// A null cursor, which the resolver returns when no provider answers, falls through to the
		// Uri's own path.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if(cursor != null)
		{
			try
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}
			finally
			{
				cursor.close();
			}
		}
		// this is our fallback here
		return uri.getPath();
	}

	/**
	 * will open a new intent to open the pdf that we get in a bytearray.
	 * 
	 * @param documentName
	 *            String representation of the document name (not used).
	 * @param nativeMode
	 *            not used.
	 * @param byteArray
	 *            the pdf as an array of bytes.
	 */
	public void startPdfActivity(String documentName, boolean nativeMode, byte[] byteArray)
	{
		File pdfFile = null;
		try
		{
			pdfFile = createPdfFile(this);
			FileOutputStream fos = new FileOutputStream(pdfFile);
			fos.write(byteArray);
			fos.flush();
			fos.close();
		}
		catch(IOException ex)
		{

		}

		// The authority string must match the FileProvider declared for this package, or
		// getUriForFile throws IllegalArgumentException.
		Uri pdfUri = FileProvider.getUriForFile(this, "com.renletix.doctorportal.fileprovider", pdfFile);
		startActivity(PDFActivity.getIntent(this, pdfUri));
	}

	/**
	 * The prefix is the current time in milliseconds, more than createTempFile's three-character
	 * minimum. createTempFile adds random digits, so two calls in the same millisecond still get
	 * different files.
	 */
	private File createPdfFile(Activity activity) throws IOException
	{
		File dir = new File(getAppFilesDirPath(activity));
		return File.createTempFile(getPdfFileName(), /* prefix */
		".jpg", /* suffix */
		dir /* directory */
		);
	}

	/**
	 * Makes sure the directory exists before createTempFile, which throws IOException when its
	 * directory is missing.
	 */
	private String getAppFilesDirPath(Activity activity)
	{
		File privateRootDir = activity.getFilesDir();
		if(!privateRootDir.exists())
		{
			privateRootDir.mkdirs();
		}

		return privateRootDir.getAbsolutePath();
	}

	/**
	 * Used as the temp-file prefix; this is the time since the epoch, e.g. a 13-digit string.
	 */
	private String getPdfFileName()
	{
		Calendar calendar = Calendar.getInstance();
		return String.valueOf(calendar.getTimeInMillis());
	}

	public static void setLoading(boolean b)
	{
		App.isLoading = b;
	}

	public int getLastOrientation()
	{
		return App.currentOrientation;
	}

	/**
	 * Re-enters onConfigurationChanged with the current configuration. It rebuilds only when the
	 * stored orientation differs from the real one, which is how restoreUi recovers when the
	 * device rotated during a build.
	 */
	public void reloadPage()
	{
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		// While paused, only the framework handles the change; App.currentOrientation stays old,
		// so reloadPage or a later change still sees the difference.
		if(_paused)
		{
			super.onConfigurationChanged(paramConfiguration);
			return;
		}

		// Before any rotation is handled, the stored orientation is seeded from the one recorded
		// at first start.
		App.counter++;
		if(App.currentOrientation == 0)
			App.currentOrientation = App.initialOrientation;

		// The isLoading check stops a second rotation from raising another event before the first
		// rebuild is done.
		if((App.currentOrientation != paramConfiguration.orientation) && !App.isLoading && (App.counter >= 1))
		{
			App.isLoading = true;
			BindingManager.clearUiControls();
			App.currentOrientation = paramConfiguration.orientation;
			// The splash is shown at once because the old controls were just cleared and cannot be
			// shown.
			LayoutInflater inflater = (LayoutInflater) getCurrentActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.splash, null, false);
			setContentView(view);
			super.onConfigurationChanged(paramConfiguration);
			setSplashImage();
			Event event = BindingManager.createEvent(Session.getInstance().getFormState(), "DoubleClick", true);
			event.setProperty("BTN", "R");
			if(paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
				event.setProperty("X", Event.EVENT_ON_CLICK_ORIENTATION_LANDSCAPE);
			else
				event.setProperty("X", Event.EVENT_ON_CLICK_ORIENTATION_PORTRAIT);

			BindingManager.raiseEvents();
			// the binders are cleared: the answer must rebuild the form, as after a server switch
			Environment.setValue("restore-ui", true);
		}
		super.onConfigurationChanged(paramConfiguration);
	}

	/**
	 * Synchronized because LogoutThread reads and rearms the flag from its own thread.
	 */
	public synchronized void setDoLogout(boolean doLogout)
	{
		this.doLogout = doLogout;
	}

	public synchronized boolean getDoLogout()
	{
		return doLogout;
	}

	/**
	 * Checks doLogout every 30 seconds. If it is true, the app exits and the loop ends; if it is
	 * false, it is rearmed to true. So the app stays open only if setDoLogout(false) is called in
	 * every 30 s window: for example, a call at 10 s is consumed at 30 s, and with no call by 60 s
	 * the app exits then.
	 */
	public class LogoutThread implements Runnable
	{
		@Override
		public void run()
		{
			// An interrupted sleep only restarts the wait; it never exits early.
			while(true)
			{
				try
				{
					// sleep for 30 seconds
					Thread.sleep(30000);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					continue;
				}

				// close application
				{
					if(getDoLogout())
					{
						Util.exit(ActivityBase.getInstance());
						break;
					}
					else
						setDoLogout(true);
				}
			}
		}
	}

	// accelerometer (shake detection)
	private float mAccel; // acceleration apart from gravity
	/**
	 * The three fields hold shake-detection state updated by onSensorChanged.
	 */
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	/**
	 * Reads the three accelerometer axes from event.values and turns them into one magnitude in
	 * mAccelCurrent, keeping the previous reading in mAccelLast.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if(event != null)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
			float delta = mAccelCurrent - mAccelLast;
			// mAccel loses 10% per sample and adds the change in magnitude. A device at rest gives
			// deltas near 0, so the value decays toward 0, while repeated shaking keeps adding
			// large deltas.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if(isWaitingForShake)
			{
				isWaitingForShake = false;

				isWaitingForShake = true;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	// end of accelerometer

	public void HandlesWhatsNew()
	{
		if(App.isFirstTimeLoadingHomePage)
			new WhatsNew(this, mCheckVersion.GetVersionVerify());
	}

	/**
	 * Rebuilds the current form from the session. The delay timer starts first so a slow build
	 * shows loading, the old form is cleared, and a new binder is created from the form state and
	 * focused control id. Attaching the view is posted to the handler. When createControl returns
	 * null, the content is left unchanged and only progress is hidden.
	 */
	private void restoreUi()
	{
		try
		{
			// Started before the build, so the loading dialog appears only if the build takes
			// longer than the timer.
			startDelayTimer();
			if(mainForm != null)
			{
				mainForm.clearIt();
			}

			mainForm = null;
			App.isLoading = false;
			// Building may take time, so the view is attached later on the handler, after the
			// current event has finished.
			mainForm = BindingManager.createControl(_this, Session.getInstance().getFormState(), Session.getInstance().getFocusedControlId());
			if(mainForm != null)
			{
				_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// If the device rotated while the form was built, the build is dropped and
						// reloadPage raises an orientation event instead.
						if(App.currentOrientation != 0 && (getResources().getConfiguration().orientation != App.currentOrientation))
						{
							stopDelayTimer();
							Util.hideProgress();
							reloadPage();
						}
						else
						{
							stopDelayTimer();
							App.isLoading = false;
							setContentView(mainForm.getControl());

							// When the form replaces the login flow, the login screen's progress
							// dialog is dismissed and that activity finished once the form is on
							// screen.
							if(App.isLoginPage)
							{
								ActivityLogin.getInstance()._progress.dismiss();
								ActivityLogin.getInstance().finish();
								App.isLoginPage = false;
							}
							// Progress stays up while the what's-new popup is loading; the other
							// steps here clear it only when no popup is pending.
							if(!App.isLoadingWhatsNewPopup)
							{
								App.isLoading = false;
								stopDelayTimer();
								Util.hideProgress();
							}
							if(logoutThread == null)
								logoutThread = new Thread(new LogoutThread());

							if(BindingManager.modalForm != null)
							{
								BindingManager.modalForm.show(_this);
							}
						}
					}
				});
			}
			else
				if(!App.isLoadingWhatsNewPopup)
				{
					App.isLoading = false;
					stopDelayTimer();
					Util.hideProgress();
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			stopDelayTimer();
			Util.hideProgress();
		}
		// Set after every attempt, successful or not.
		RenleTixService.needCreateListView = true;
	}

	/**
	 * Replaces any current timer without stopping it. onTick ignores ticks from a replaced timer,
	 * because it compares with this field.
	 */
	protected synchronized void startDelayTimer()
	{
		_delayTimer = new Timer(this);
		_delayTimer.startDisposable(0);
	}

	/**
	 * Synchronized with onTick and startDelayTimer, so a tick cannot see a half-replaced field.
	 */
	protected synchronized void stopDelayTimer()
	{
		Logger.log("stopDelayTimer(1)------------->");
		if(_delayTimer != null)
		{
			_delayTimer.stop();
			_delayTimer = null;
		}
		Logger.log("stopDelayTimer(2)------------->");
	}

	/**
	 * When the binding completes, the service is stored in App and _this is registered as an
	 * observer. The action then depends on the session state. States 0 and 1 with server 0 are a
	 * fresh start: the version check runs, or login opens when a restart was requested. With
	 * another server, event 10 is replayed, and state 2 replays event 21. The version step follows
	 * in every case.
	 */
	private ServiceConnection _connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast requires the binder to be RenleTixService's own binder, which holds for a
			// service in the same process.
			App._service = ((RenleTixService.RenleTixServiceBinder) service).getService();
			App._service.getSession().addObserver(_this);

			int state = App._service.getSession().getState();
			// Other state values replay no event and go straight to the version step.
			switch(state)
			{
			case 0:
			case 1:
				if(Session.getInstance().getCurrentServer() == 0)
				{
					App.hasPopup = false;
					if(!App.mRestartApplication)
					{
						CheckVersion();
					}
					else
					{
						Util.CallLoginActivity();
					}
				}
				else
					_this.handleEvent(new SessionEvent(App._service.getSession(), 10));
				break;
			case 2:
				_this.handleEvent(new SessionEvent(App._service.getSession(), 21));
				break;
			}
			// The version code goes into Environment as "MVersion" and is then compared with the
			// stored one, which can clear the cache.
			try
			{
				int versionNumber = Util.getVersionCode(getApplicationContext());
				Environment.setValue("MVersion", "" + versionNumber);
				handleUpdateOrInstall("" + versionNumber);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			App._service = null;
		}
	};
	/**
	 * Assigned by CheckVersion; the listener methods and HandlesWhatsNew read its request message
	 * and version data.
	 */
	public CheckVersion mCheckVersion;
	/**
	 * Valid and failed checks both go straight to login; update and forced update show popups with
	 * the server's message.
	 */
	CheckVersion.CheckedVersionMethods ListenerForCheckVersionMethods = new CheckVersion.CheckedVersionMethods()
	{
		@Override
		public void ValidMethod()
		{
			Util.CallLoginActivity();
		}

		@Override
		public void UpdateMethod()
		{
			CheckVersionPopups.ShowPopupUpdate(getInstance(), mCheckVersion.GetRequestMessage());
		}

		@Override
		public void ForceUpdateMethod()
		{
			CheckVersionPopups.ShowPopupForceUpdate(getInstance(), mCheckVersion.GetRequestMessage());
		}

		@Override
		public void FailMethod()
		{
			Util.CallLoginActivity();
		}
	};

	@Override
	public synchronized void onTick(Timer t)
	{
		if(t.equals(_delayTimer))
		{
			Runnable run = new Runnable()
			{
				@Override
				public void run()
				{
					// This second check lets a stopDelayTimer that runs between the tick and the
					// post cancel the dialog.
					if(_delayTimer != null)
					{
						Util.displayProgressDialog(getInstance(), getString(R.string.loading));
					}
				}
			};
			_handler.post(run);
		}
	}

	/**
	 * Inflates the splash layout and adds it to an AbsoluteLayout at full screen size, shifted up
	 * by the status bar height. It uses getCurrentActivityContext, so _this must already be set.
	 */
	protected void setSplashImage()
	{
		LayoutInflater inflater = (LayoutInflater) getCurrentActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.splash, null, false);
		// A restart shows the splash_empty image in place of the logo.
		if(App.mRestartApplication)
		{
			ImageView img = (ImageView) v.findViewById(R.id.maccabi_logo);
			img.setImageResource(R.drawable.splash_empty);
		}
		int statusBarHeight = Util.getStatusBarHeight(getApplicationContext());

		TextView testTv = (TextView) v.findViewById(R.id.test_tv);
		testTv.setVisibility(View.GONE);
		int xPos = (App.screenWidth / 2)/2;
		int yPos = App.screenHeight;

		AbsoluteLayout splashMainAL = new AbsoluteLayout(getApplicationContext());
		// A negative y of the status bar height places the splash as if the status bar were not
		// there; e.g. with a 50 px bar its top is at -50.
		splashMainAL.addView(v, new AbsoluteLayout.LayoutParams(App.screenWidth, App.screenHeight, 0, statusBarHeight * (-1)));

		setContentView(splashMainAL);
	}

	/**
	 * Replaces the stored binder without disposing the previous one; onDestroy disposes only the
	 * current one.
	 */
	public void setContextMenuBinder(ContextMenuBinder binder)
	{
		_contextMenuBinder = binder;
	}

	TextView _splashLabel = null;

	/**
	 * Uptime of the last back press that passed the 500 ms check.
	 */
	private long lastBackPressed = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// In landscape the menu key is consumed with no action; otherwise it falls through to the
		// back handling below.
		case KeyEvent.KEYCODE_MENU:
			if(App.currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
				return true;
			// otherwise handled like the back key
		case KeyEvent.KEYCODE_BACK:
			// With no form or no binder yet, such as during the splash, the default key handling
			// applies.
			if(Session.getInstance().getFormState() == null || Session.getInstance().getFormState().getTag() == null)
				return super.onKeyDown(keyCode, event);
			String command = ((FormBinder) Session.getInstance().getFormState().getTag()).getBackButtonCommand();
			if(command != null)
			{// role of the process is to try and close a popup panel
				Logger.log("onKeyDown==>KEYCODE_BACK==> command=" + command);
				boolean isClosePopup = false;
				// An underscore after the first character marks a close-popup command. For
				// example, a command of the form prefix_12_34 names panel "12" and close button
				// "34", and prefix_12 gives a close button id of "-1", which matches no state.
				if(command.indexOf("_") > 0)
				{
					// the format is if it is a close popup panel
					// command:=Event.EVENT_ON_CLICK_BACK_FOR_CLOSE_POPUP+"_"+popupPanelId+"_"+closeComponentId(ImageButtonBinder_Id)
					String[] commandSplit = command.split("_");
					String touchedPanelId = commandSplit[1];
					String closeComponentId = commandSplit.length > 2 ? commandSplit[2] : "-1";

					ComponentState tappedPanelState = Session.getInstance().getStateById(touchedPanelId);
					// The popup is closed only when both its state and its view are visible. Its
					// close button is then clicked, so that button's own handler decides what
					// follows.
					if(tappedPanelState != null && tappedPanelState.isVisible() && ((PanelBinder) tappedPanelState.getTag()).getControl().getVisibility() == View.VISIBLE)
					{
						Logger.log("onKeyDown==>KEYCODE_BACK==> popup closed=");
						isClosePopup = true;
						if(tappedPanelState.isPopUpPanelFade())
							addFadeAnimationToPopUp(tappedPanelState, true);
						((PanelBinder) tappedPanelState.getTag()).getControl().setVisibility(View.INVISIBLE);
						ComponentState closePopupComponent = Session.getInstance().getStateById(closeComponentId);
						if(closePopupComponent != null)
						{// send button event that will decide what to do with the click
							Logger.log("onKeyDown==>closeComponent:" + closePopupComponent.toString());
							if(closePopupComponent != null)
							{
								((ImageButtonBinder) closePopupComponent.getTag()).getControl().performClick();
							}
						}
					}
					else
					{// panel wasnt opened
						Logger.log("onKeyDown==>KEYCODE_BACK==> popup is invisible or null.");
					}
				}
				Logger.log("onKeyDown==>KEYCODE_BACK==> isClosePopup=" + isClosePopup);
				// Once a popup is closed, a back event is raised only for the after-close prefix;
				// otherwise the press ends with the popup closing.
				if(isClosePopup)
				{
					// if the panel was closed, and the is command to raise a backevent after closing a popup, will raise it
					if(command.startsWith(Event.EVENT_ON_CLICK_BACK_AFTER_CLOSE_POPUP))
					{
						Util.RaiseBackEvent();
					}
				}
				else if(command.startsWith(Event.EVENT_ON_CLICK_BACK))
				{
					// don't raise the event, if differences less than 500 mSecond.
					long keyUpTime = SystemClock.uptimeMillis();
					// Presses within 500 ms of the last accepted one are consumed silently. For
					// example, a press at 10,000 ms is accepted, one at 10,300 is dropped, and one
					// at 10,600 passes this check but is still held back while waitForResponse is
					// true.
					long timeSinceDown = keyUpTime - lastBackPressed;
					if(timeSinceDown < 500)
						return true;
					lastBackPressed = SystemClock.uptimeMillis();

					// Only one back event is raised while waitForResponse stays true.
					Logger.log("onKeyDown==>waitForResponse==>" + waitForResponse);
					if(waitForResponse == false)
					{
						waitForResponse = true;
						Logger.log("onKeyDown==>waitForResponse==>set to be true!");
						FormBinder formBinder = (FormBinder) Session.getInstance().getFormState().getTag();
						Event backEvent = BindingManager.createEvent(formBinder.getMetadata(), "DoubleClick", true);
						backEvent.setProperty("BTN", "R");
						backEvent.setProperty("X", Event.EVENT_ON_CLICK_BACK);

						Logger.log("onKeyDown==>raise events now...");
						BindingManager.raiseEvents();
						Logger.log("onKeyDown==>raise events finished");
					}
				}
				else if(command.startsWith(Event.EVENT_ON_CLICK_EXIT))
				{
					// alert dialog
					FrameLayout frameLayout = new FrameLayout(this);
					// Exit confirmation. The "no" text is on the positive button and does nothing,
					// and the "yes" text is on the negative button, so confirming means pressing
					// the negative button.
					TextView txtView = new IdeoTextView(this);
					txtView.setText(this.getString(R.string.msg_is_exit));
					txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					txtView.setPadding(5, 5, 5, 5);
					try
					{
						if(HebrewSupporter.shouldFixAlignmentInAlert)
							txtView.setGravity(Gravity.RIGHT);
						else
							txtView.setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(Gravity.RIGHT), this.getString(R.string.msg_is_exit)));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					frameLayout.addView(txtView);
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setView(frameLayout);
					alert.setCancelable(true);
					
					try
					{
						Logger.log("onKeyDown==>Hide Keyboard1->");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtView.getWindowToken(), 0);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
										
					alert.setPositiveButton(this.getString(R.string.msg_no), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// do nothing
						}
					});
					alert.setNegativeButton(this.getString(R.string.msg_yes), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String logoutURL = "https://in.portal.example/dana-na/auth/url_27/logout.cgi";
							// The logout request is sent before Util.exit closes the app.
							Util.downloadFromURL(logoutURL, true, ActivityBase.this, BuildConfig.IS_GET_REQUEST);
							Util.exit(getInstance());
						}
					});
					alert.show();
				}
				else if(command.startsWith(Event.EVENT_ON_CLICK_RESTART))
				{
					// Restart without the extra option used elsewhere, the same call as event
					// -100.
					Util.restartApp(this, false);
				}
				else if(command.startsWith(Event.EVENT_ON_CLICK_BACK_TO_BACKGROUND))
				{
					// Sends the whole task to the background without finishing it, so the form
					// stays as it is.
					moveTaskToBack(true);
				}
			}

			// A handled back or menu press drops any pending scroll restore and its saved
			// position.
			if(!TextUtils.isEmpty(mViewIdToScroll))
			{
				mViewIdToScroll = "";
				Util.RemoveScollbarLocation();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resolves the popup's view through its ControlBinder tag and delegates to the View overload.
	 */
	public static void addFadeAnimationToPopUp(ComponentState popUpState, boolean isToHide)
	{
		final View viewToApplyFadeIn = ((ControlBinder) popUpState.getTag()).getControl();
		addFadeAnimationToPopUp(viewToApplyFadeIn, isToHide);
	}

	/**
	 * Makes the view visible, then after a 5 s start offset animates its alpha over 200 ms: from 0
	 * to 1 when isToHide is true and from 1 to 0 otherwise. Either way, the view is made invisible
	 * and removed from its parent when the animation ends, about 5.2 s later.
	 */
	public static void addFadeAnimationToPopUp(final View viewToApplyFadeIn, boolean isToHide)
	{
		viewToApplyFadeIn.setVisibility(View.VISIBLE);

		float fromVal = isToHide ? 0.0f : 1.0f;
		float tovVal = isToHide ? 1.0f : 0.0f;
		try
		{
			AlphaAnimation fadeInAnimation = new AlphaAnimation(fromVal, tovVal);
			fadeInAnimation.setDuration(200);
			// setFillAfter keeps the last alpha value after the animation, until the end listener
			// removes the view.
			fadeInAnimation.setStartOffset(5000);
			fadeInAnimation.setFillAfter(true);
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					viewToApplyFadeIn.setVisibility(View.INVISIBLE);
					((ViewGroup) viewToApplyFadeIn.getParent()).removeView(viewToApplyFadeIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
				}
			});
			viewToApplyFadeIn.startAnimation(fadeInAnimation);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the same static instance as getInstance, typed as Context.
	 */
	public static Context getCurrentActivityContext()
	{
		return _this;
	}

	/**
	 * Tries the text as Base64 of UTF-8 HTML and shows it formatted; if decoding fails, the raw
	 * text is shown. Gravity is chosen from the raw text. The dialog cannot be cancelled, so only
	 * its buttons close it.
	 */
	private android.app.AlertDialog.Builder createLayout4AlertDialog(String dialogTitle, String text)
	{
		// alert dialog
		FrameLayout frameLayout = new FrameLayout(this);
		TextView txtView = new IdeoTextView(this);
		try
		{
			txtView.setText(Html.fromHtml(new String(Base64.decode(text), "UTF-8")));
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			txtView.setText(text);
		}
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		txtView.setPadding(5, 5, 5, 5);
		try
		{
			txtView.setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(Gravity.RIGHT), text));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		frameLayout.addView(txtView);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Any non-null dialogTitle sets the app name as the title; the passed text is not shown.
		if(dialogTitle != null)
			alert.setTitle(getText(R.string.app_name));
		alert.setView(frameLayout);
		alert.setCancelable(false);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		return alert;
	}

	/**
	 * Opens the Uri with ACTION_VIEW; a failure, such as no app to handle it, is only printed.
	 */
	public void startWeb(String url)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The param is split on "_". Part 1 is a full class name that contains ".ActivityLauncher",
	 * and the package is the text before it; part 2 is the message shown in the dialog. For
	 * example, "a.b.ActivityLauncher" gives the package "a.b".
	 */
	public void launchExternalApp(String param)
	{
		// Fewer than three parts, or a class name without ".ActivityLauncher", throws before any
		// dialog is shown, since indexOf then gives -1 for substring.
		final String[] tmp = param.split("_");
		int indexOf = tmp[1].indexOf(".ActivityLauncher");
		final String packageName = tmp[1].substring(0, indexOf);
		AlertDialog.Builder alert = createLayout4AlertDialog(null, tmp[2]);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{// ok button
				dialog.dismiss();
				try
				{
					Intent i = new Intent(Intent.ACTION_MAIN);
					ActivityManager mngr = (ActivityManager) ActivityBase.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
					boolean isOnTop = false;
					if(!isOnTop)
					{
						String user = App.userId;
						String pass = App.userPassword;
						// The user id and password are joined with "#" and passed through
						// DesEncrypter as the "userInfo" extra.
						i.putExtra("userInfo", DesEncrypter.getInstance().encrypt(user + "#" + pass));
					}

					i.setComponent(new ComponentName(packageName, tmp[1]));
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					ActivityBase.getInstance().startActivity(i);
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
					// Any launch failure, such as the target not being installed, opens the
					// package's market details page instead.
					startWeb("market://details?id=" + packageName);
				}
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{// cancel button
			}
		});
		alert.show();
	}

	/**
	 * Baseline for the visible frame bottom, captured on the watcher's first pass after it starts
	 * and reduced by the status bar height. startSoftKeyboardWatcher resets it to 0 so the
	 * baseline is measured again.
	 */
	static int defaultBottom = 0;
	static int defaultSlidePanelTop = 0;
	static int defaultSlidePanelBottom = 0; 
	
	/**
	 * Polls every 500 ms while isWatch is set and the activity is not finishing. The keyboard
	 * counts as open when the visible frame's bottom is above the baseline. For example, with a 50
	 * px status bar and a first bottom of 1920, the baseline is 1870. A bottom of 1100 then means
	 * open: the scroll panel gets (1870 - 1100) + 50 = 820, and the list picker is resized by
	 * -820. A bottom of 1920 means closed again, and both are reset to 0.
	 */
	public class KeyboardWatchThread implements Runnable
	{
		@Override
		public void run()
		{
			int statusBarHeight = Util.getStatusBarHeight(getInstance());
			Rect rect = new Rect(); // Area of the application on the screen
			// Any exception in one pass is printed and the loop continues, so one failure does not
			// stop watching.
			while(isWatch)
			{
				try
				{
					if(ActivityBase.getInstance().isFinishing())
					{
						break;
					}
					else
					{
						Thread.sleep(500);
						if(mainForm != null)
						{
							// rect will hold the visible area of the screen
							mainForm.getControl().getWindowVisibleDisplayFrame(rect);
							if(mainForm != null)
							{								
								// Zero means no baseline yet, so the first measured frame becomes
								// the reference.
								if(defaultBottom == 0) // Check current bottom of the screen
									defaultBottom = rect.bottom - statusBarHeight;
								
								// The flags below make each transition's work run only once per
								// change, not on every poll.
								if(defaultBottom > rect.bottom) // Check if we shown keyboard (by the current sizes/attributes of the screen)
								{									
									if(!isKeyboardOpened)
									{
										isKeyboardHidden = false;
										isKeyboardOpened = true;
										Logger.log("KeyboardWatchThread==>keyboard opened");

										try
										{
											if(CountingEditText._instance != null)
											{
												Logger.log("KeyboardWatchThread==>CountingEditText._instance.postInvalidate()");
												CountingEditText._instance.postInvalidate();
											}
										}
										catch(Exception e)
										{											
											e.printStackTrace();
										}

										if(VerticalScrollPanelBinder.instance != null)
										{
											int InnerPanelbottom;											
											// The status bar height is added back because the
											// baseline was reduced by it.
											InnerPanelbottom = (defaultBottom - rect.bottom) + statusBarHeight;											
											VerticalScrollPanelBinder.instance.updateInnerPanelHeight(InnerPanelbottom);
										}

										if(ListPickerBinder.pw != null)
										{
											// The popup window gets the same offset with a
											// negative sign.
											ListPickerBinder.ResizePopUpWindow((defaultBottom - rect.bottom + statusBarHeight) * -1);
										}

										mainForm.getControl().postInvalidate();
									}
								}
								else
								{
									// Any bottom at or below the baseline counts as closed.
									if(!isKeyboardHidden)
									{
										Logger.log("KeyboardWatchThread==>keyboard closed");
										isKeyboardHidden = true;
										isKeyboardOpened = false;										
										try
										{
											if(CountingEditText._instance != null)
											{
												Logger.log("KeyboardWatchThread==>CountingEditText._instance.postInvalidate()");
												CountingEditText._instance.postInvalidate();
											}
										}
										catch(Exception e)
										{											
											e.printStackTrace();
										}
										
										if(VerticalScrollPanelBinder.instance != null)
										{
											VerticalScrollPanelBinder.instance.updateInnerPanelHeight(0);
										}
										
										if(ListPickerBinder.pw != null)
										{
											ListPickerBinder.ResizePopUpWindow(0);
										}
										
										mainForm.getControl().postInvalidate();
									}
								}
							}
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			Logger.log("---KeyboardWatchThread.End->" + isWatch);
		}
	}

	@SuppressWarnings("deprecation")
	public void startSoftKeyboardWatcher()
	{
		if(isWatch)
			return;

		// start watcher thread
		isWatch = true;
		defaultBottom = 0;
		defaultSlidePanelTop = 0;
		defaultSlidePanelBottom = 0;
		isKeyboardHidden = false;
		isKeyboardOpened = false;
		new Thread(new KeyboardWatchThread()).start();
	}

	public static void stopSoftKeyboardWatcher()
	{
		isWatch = false;
	}

	/**
	 * Hides the soft keyboard for the focused view using that view's window token. When nothing is
	 * focused, nothing is hidden; any exception, such as a missing instance, is only printed.
	 */
	public static void closeKeyboard()
	{
		try
		{
			currentFocusedView = ActivityBase.getInstance().getCurrentFocus();
			if(currentFocusedView != null)
			{
				InputMethodManager imm = (InputMethodManager) currentFocusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static boolean isSdkAtLeastM()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Checks only USE_FINGERPRINT, not the other runtime permissions.
	 */
	public boolean hasPermission()
	{
		return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Starts a version check with the app's fixed version string. If the request was not made
	 * successfully, it goes straight to login. Otherwise the listener is set before
	 * HandlesResponse, so it can route the outcome to login or to an update popup.
	 */
	private void CheckVersion()
	{
		mCheckVersion = new CheckVersion("6.6.3");
		if(!mCheckVersion.HasRequestOk())
		{
			Logger.log("failed to execute version check");
			Util.CallLoginActivity();
		}
		else
		{
			mCheckVersion.setMethodsListener(ListenerForCheckVersionMethods);
			mCheckVersion.HandlesResponse();
		}
	}

	private boolean isWaitingForShake = false;
}
