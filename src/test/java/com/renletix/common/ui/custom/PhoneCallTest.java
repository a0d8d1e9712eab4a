/*
 * Checks that the HTML box 1705, on the screen behind view 117, renders a tel: link and that its
 * WebViewClient turns a tapped tel: URL into an ACTION_CALL intent. Each link is fed straight to
 * shouldOverrideUrlLoading, as the WebView would feed it. assertCalled takes the next started
 * activity after each tap, so the calls must be checked in order.
 */
package com.renletix.common.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;

/** A tel: link in an HTML box calls the number (on a phone). */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	@Test
	public void telLinkInHtmlCallsTheNumber() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("117").performClick();
		AppHost.waitFor(() -> AppHost.view("1705").isShown(), 10000);
		WebView html = ((MyCustomWebView) AppHost.view("1705")).getWebView();
		assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("href=\"tel:035551234\""));

		// The user taps the link: the WebView hands it to the box's client.
		assertTrue(shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "tel:035551234"));
		assertCalled("tel:035551234");
		// The form a WebView may give the link ("http://" before it, "/" after it) calls the same number.
		assertTrue(shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "http://tel:035551234/"));
		assertCalled("tel:035551234");
	}

	/**
	 * Each getNextStartedActivity call removes that intent from the queue, so two taps need two
	 * calls. A tap that started nothing leaves no intent and fails at getAction.
	 */
	private static void assertCalled(String number) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals(number, intent.getDataString());
	}
}
