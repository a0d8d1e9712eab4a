/*
 * Shows one web page fragment built from the string extra under DATA_FOR_WEBVIEW, and relays
 * runtime permission requests from that page. onCreate records the activity in the static instance
 * before inserting the fragment, and onResume reruns the shared timeout check each time the screen
 * returns. A permission request stores its callback first, and the system result is later routed
 * back to that stored callback.
 */
package com.renletix.common.ui.custom.webview.view;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renletix.common.ui.WebViewFragment;
import com.renletix.common.util.Util;
import com.renletix.common.util.permission.PermissionUtil;
import com.renletix.common.util.permission.interfaces.PermissionCallback;
import com.renletix.doctorportal.R;

public class WebViewActivity extends FragmentActivity {

	public static String DATA_FOR_WEBVIEW = "DataForWebView";

	/**
	 * Set in onCreate, so getInstance returns null until the first creation and afterwards returns
	 * the most recently created activity.
	 */
	private static WebViewActivity instance;

	private PermissionCallback permissionCallback;

	public WebViewActivity() {
	}

	public static WebViewActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		instance = this;
		SetPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.CheckTimeout(this);
	}
	
	public void FinishActivity() {
		
	}

	/**
	 * Requests the permissions for the page; the callback hears the result.
	 */
	public void startRequestPermissionDelegated(String[] permissions, PermissionCallback callback, int requestCode) {
		// Holds only the latest callback; a second request made before the first result arrives
		// replaces it.
		permissionCallback = callback;
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for any other request code are ignored, so callers must pass
		// PermissionUtil.ON_PERMISSION_RESULT to be answered.
		if (requestCode == PermissionUtil.ON_PERMISSION_RESULT) {
			if (PermissionUtil.verifyPermissions(grantResults))
				permissionCallback.onPermissionGranted();
			else
				permissionCallback.onPermissionDenied();
		}
	}

	private void SetPage() {
		// The launching intent must carry extras; when the string is absent no fragment is added
		// and the container stays empty.
		String stringPage = getIntent().getExtras().getString(
				DATA_FOR_WEBVIEW);
		if (stringPage != null)
			insertFragment(WebViewFragment.newInstance(stringPage));
	}

	private void insertFragment(WebViewFragment newFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.add(R.id.content_container, newFragment, newFragment
				.getClass().getSimpleName());
		// The first fragment is not put on the back stack, so Back from it leaves the activity
		// instead of showing an empty container.
		if (fragmentManager.getBackStackEntryCount() != 0)
			transaction.addToBackStack(null);
		transaction.commit();
	}

}
