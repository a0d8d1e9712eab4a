/*
 * Stand-in for the Android system that hosts the app (Robolectric is the host here): it starts the
 * stand-in servers, launches ActivityLauncher, creates and binds RenleTixService, answers the
 * permission prompt as a user who allows it, starts the activities the app asks for, and reads what
 * the screen shows. Used by the tests and by the start command (Start).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renletix.doctorportal.ActivityLauncher;
import com.renletix.doctorportal.R;
import com.renletix.doctorportal.RenleTixService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AppHost {

	/** The live activities, oldest first. */
	public static final List<Activity> activities = new ArrayList<Activity>();

	/** Starts the app from its launcher and answers the permission prompt. */
	public static ActivityLauncher launch() {
		StandInServer.start();
		AndroidKeyStoreProvider.install();
		Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new ActivityTracker());
		ActivityLauncher launcher = started(Robolectric.buildActivity(ActivityLauncher.class).setup()).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RenleTixService.class),
				new ServiceBinder(service()));
		String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		int[] granted = new int[asked.length];
		for(int i = 0; i < granted.length; i++)
			granted[i] = PackageManager.PERMISSION_GRANTED;
		launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode, asked, granted);
		return launcher;
	}

	/** The running RenleTixService; one that stopped itself is destroyed, and the next bind creates a new one. */
	static RenleTixService service() {
		if(service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		if(service == null) {
			service = Robolectric.buildService(RenleTixService.class).create();
			// the system delivers the connection a little after onCreate; the session's worker starts meanwhile
			long end = System.currentTimeMillis() + 2000;
			while(service.get().getSession() != null && service.get().getSession().getState() == -1 && System.currentTimeMillis() < end)
				run(10);
		}
		return service.get();
	}

	static org.robolectric.android.controller.ServiceController<RenleTixService> service;

	/** What bindService hands the app: the service that runs at the time it is asked for. */
	static class ServiceBinder extends RenleTixService.RenleTixServiceBinder {
		ServiceBinder(RenleTixService s) {
			s.super();
		}

		@Override
		public RenleTixService getService() {
			return service();
		}
	}

	/** Keeps the list of live activities, as the system's activity stack would. */
	static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity a, android.os.Bundle b) {
			activities.add(a);
		}

		public void onActivityDestroyed(Activity a) {
			activities.remove(a);
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {
		}
	}

	/** The status the app asked the process to exit with, or null: under a test the host ends no process. */
	public static Integer exitStatus;

	/** Stops System.exit from the app's main thread, noting its status instead. */
	static class ExitTrap extends SecurityManager {
		final Thread main = Thread.currentThread();

		@Override
		public void checkPermission(java.security.Permission p) {
		}

		@Override
		public void checkPermission(java.security.Permission p, Object context) {
		}

		@Override
		public void checkExit(int status) {
			if(Thread.currentThread() != main)
				return;
			exitStatus = status;
			throw new SecurityException("exit " + status);
		}
	}

	/** Runs the main looper, and starts the activities the app asks for, until the condition holds. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		if(!(System.getSecurityManager() instanceof ExitTrap))
			System.setSecurityManager(new ExitTrap());
		while(true) {
			idle();
			startRequestedActivities();
			try {
				if(condition.call()) {
					settle();
					return true;
				}
			}
			catch(Exception e) {
				// not there yet
			}
			if(System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			}
			catch(InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Lets the app finish the answer it is handling: while it is busy it shows its loading state,
	 * and a user's tap then would only be queued.
	 */
	static void settle() {
		long end = System.currentTimeMillis() + 3000;
		while(busy() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			}
			catch(InterruptedException e) {
				return;
			}
			idle();
		}
	}

	/** Runs what the main looper holds; an exit the app asked for (trapped) ends nothing here. */
	static void idle() {
		try {
			shadowOf(Looper.getMainLooper()).idle();
		}
		catch(RuntimeException e) {
			if(exitStatus == null)
				throw e;
		}
	}

	static boolean busy() {
		com.renletix.common.state.Session session = service == null ? null : service.get().getSession();
		return session != null && session.getState() == com.renletix.common.state.Session.STATE_BUSY;
	}

	/** Lets the app run for a while. */
	public static void run(long millis) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, millis);
	}

	@SuppressWarnings("unchecked")
	static void startRequestedActivities() {
		Intent intent;
		while((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName c = intent.getComponent();
			if(c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				continue;
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
				started(Robolectric.buildActivity(cls, intent).setup());
			}
			catch(ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The controller of each activity started, as the system keeps a record of each. */
	static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	static <T extends Activity> ActivityController<T> started(ActivityController<T> c) {
		controllers.put(c.get(), c);
		return c;
	}

	/**
	 * Turns the device to the orientation of this qualifier ("+land", "+port"): the activity on top is
	 * told, or re-created where its manifest entry does not handle the change.
	 */
	public static void turn(String qualifier) {
		RuntimeEnvironment.setQualifiers(qualifier);
		Activity a = top();
		started(controllers.get(a).configurationChange());
	}

	/** Destroys a finished activity, as the system does soon after it finishes. */
	public static void destroy(Activity a) {
		controllers.get(a).pause().stop().destroy();
	}

	/** The activity on top: the last started one that is not finishing. */
	public static Activity top() {
		for(int i = activities.size() - 1; i >= 0; i--)
			if(!activities.get(i).isFinishing() && !activities.get(i).isDestroyed())
				return activities.get(i);
		return null;
	}

	/** The dialog on top, or null. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for(int i = shown.size() - 1; i >= 0; i--)
			if(shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The showing dialog whose texts contain this text, or null. */
	public static Dialog dialog(String text) {
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d.isShowing() && texts(d.getWindow().getDecorView()).contains(text))
				return d;
		return null;
	}

	/** What the screen shows: the top activity, its visible texts, and the dialog on top. */
	public static String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("activity: ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
		if(a != null)
			texts(a.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if(d != null) {
			sb.append("dialog:\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if(v.getVisibility() != View.VISIBLE)
			return;
		if(v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if(t != null && t.length() > 0)
				sb.append("  ").append(v instanceof EditText ? "[" + t + "]" : t).append('\n');
		}
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The native view bound to the server control with this id, or null (once the app is done with the answer it is handling). */
	public static View view(String id) {
		settle();
		com.renletix.common.state.ComponentState state = com.renletix.common.ui.BindingManager.getStateById(id);
		Object binder = state == null ? null : state.getTag();
		return binder instanceof com.renletix.common.ui.ControlBinder ? ((com.renletix.common.ui.ControlBinder) binder).getControl() : null;
	}

	/** Starts the app, logs in and waits for the portal's home screen. */
	public static Activity loginToPortal(String user, String password) {
		launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top() instanceof com.renletix.doctorportal.ActivityLogin;
			}
		}, 20000);
		login(user, password);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top() instanceof ActivityLauncher && view("100") != null;
			}
		}, 30000);
		return top();
	}

	/** Types the user id and password on the login screen's current tab and presses Login. */
	public static void login(String user, String password) {
		Activity login = top();
		View page = currentLoginPage(login);
		((EditText) page.findViewById(R.id.editTextUserName)).setText(user);
		((EditText) page.findViewById(R.id.editTextPassword)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
	}

	static View currentLoginPage(Activity login) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) login.findViewById(R.id.viewpager);
		android.support.v4.app.FragmentPagerAdapter adapter = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
		return adapter.getItem(pager.getCurrentItem()).getView();
	}
}
