/*
 * Logs into the portal through AppHost, opens a screen and checks three browser launches in order.
 * The first is a tapped label. The other two are links handed straight to the WebViewClient that
 * Robolectric's WebView shadow holds for the HTML box. Each check takes the next activity intent
 * Robolectric recorded, so the checks must follow the order of the launches.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.renletix.common.ui.custom.MyCustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;

/** A Link_ label and the web links of an HTML box open the address in the external browser. */
@RunWith(RobolectricTestRunner.class)
public class ExternalBrowserTest {

	@Test
	public void linkLabelAndHtmlLinksOpenTheBrowser() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("117").performClick();
		AppHost.waitFor(() -> AppHost.view("1704").isShown(), 10000);

		AppHost.view("1704").performClick();
		assertBrowserOpened("https://www.clinic.example/about");

		// A tapped link of the HTML box reaches its WebViewClient.
		WebView html = ((MyCustomWebView) AppHost.view("1705")).getWebView();
		// The link passed in ends in a slash, but the check below expects the URL without it, so
		// the client must drop the slash before starting the browser.
		shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "https://www.clinic.example/hours/");
		assertBrowserOpened("https://www.clinic.example/hours");
		// A Word document opens in the Google viewer.
		shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "https://www.clinic.example/forms/consent.doc");
		// The document's address goes percent-encoded into the viewer's url parameter, followed by
		// embedded=true.
		assertBrowserOpened("http://docs.google.com/viewer?url=https%3A%2F%2Fwww.clinic.example%2Fforms%2Fconsent.doc&embedded=true");
	}

	private static void assertBrowserOpened(String url) {
		// getNextStartedActivity removes the intent it returns. If nothing was started it gives
		// null, and getAction then throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
