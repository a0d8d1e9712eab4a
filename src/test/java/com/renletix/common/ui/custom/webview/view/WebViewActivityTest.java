/*
 * Presses button 1707 on the screen behind view 117 and expects WebViewActivity on top. It then
 * finds the activity's WebViewFragment by tag and reads, through the shadow, the last URL its
 * WebView loaded. The fragment's root view is cast to WebView, so that view must be the WebView
 * itself. Back must then return to ActivityLauncher.
 */
package com.renletix.common.ui.custom.webview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.renletix.common.ui.WebViewFragment;
import com.renletix.doctorportal.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** A server button with the WebView_ command opens WebViewActivity, whose WebViewFragment loads the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void webViewCommandOpensThePageInTheInAppWebView() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("117").performClick();
		AppHost.waitFor(() -> AppHost.view("1707").isShown(), 10000);
		AppHost.view("1707").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof WebViewActivity, 10000));
		WebViewActivity activity = (WebViewActivity) AppHost.top();
		// The tag must match the one the activity used when it added the fragment; otherwise this
		// returns null and getView fails.
		WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
		assertEquals("https://gateway.docportal.example/DoctorPortal660Pulse/Resources/UserData/news.html",
				shadowOf((WebView) page.getView()).getLastLoadedUrl());

		// Back leaves the web view for the portal.
		activity.onBackPressed();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof ActivityLauncher, 5000));
	}
}
