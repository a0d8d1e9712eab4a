package com.renletix.common.ui.custom;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeH9cTest {
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}
	@Test
	public void probe() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("107").performClick();
		System.out.println("PROBE pickers " + AppHost.waitFor(() -> AppHost.view("602") != null, 10000));
		System.out.println("PROBE " + AppHost.screen());
		System.out.println("PROBE 602 " + AppHost.view("602") + " 603 " + AppHost.view("603"));
		tap(AppHost.view("602"));
		AppHost.run(500);
		System.out.println("PROBE date dialog " + AppHost.dialog() + "\n" + AppHost.screen());
		if (AppHost.dialog() != null) AppHost.dialog().dismiss();
		tap(AppHost.view("603"));
		AppHost.run(500);
		System.out.println("PROBE time dialog " + AppHost.dialog() + "\n" + AppHost.screen());
		if (AppHost.dialog() != null) AppHost.dialog().dismiss();
		AppHost.view("609").performClick();
		AppHost.waitFor(() -> AppHost.view("103") != null && AppHost.view("103").isShown(), 10000);
		AppHost.view("103").performClick();
		System.out.println("PROBE labels " + AppHost.waitFor(() -> AppHost.view("205") != null, 10000));
		System.out.println("PROBE 205 " + AppHost.view("205") + " 206 " + AppHost.view("206"));
		AppHost.view("209").performClick();
		AppHost.waitFor(() -> AppHost.view("106").isShown(), 10000);
		AppHost.view("106").performClick();
		System.out.println("PROBE choices " + AppHost.waitFor(() -> AppHost.view("505") != null, 10000));
		System.out.println("PROBE 506 " + AppHost.view("506"));
		AppHost.view("509").performClick();
		AppHost.waitFor(() -> AppHost.view("112").isShown(), 10000);
		AppHost.view("112").performClick();
		System.out.println("PROBE advanced " + AppHost.waitFor(() -> AppHost.view("1301") != null, 10000));
		System.out.println("PROBE 1335 " + AppHost.view("1335") + " 1336 " + AppHost.view("1336"));
		System.out.println("PROBE " + AppHost.screen());
	}
}
