/*
 * Opens the HTML screen and checks each web-based area: inline, by-source and session documents
 * must be loaded as data, one area must load a URL, and links and the page's JavaScript bridge
 * must act. html reads the last data passed to loadDataWithBaseURL through the Robolectric shadow.
 * It returns an empty string when nothing was loaded, so the polling checks never fail on null.
 * Links are taken from the loaded markup in order and handed to the web view's client as a tap
 * would. Their effects show as started activities, dialogs or requests to the server.
 */
package com.renletix.common.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppHost;
import standin.StandInServer;

/** HTML text areas (inline, by source, session document, url) and HtmlBox; links (tel:, message_, ConfirmMessage_) and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAreaTest {

	static WebView web(String id) {
		// The area is a MyCustomWebView wrapper; the WebView inside holds the content and the
		// client.
		return ((MyCustomWebView) AppHost.view(id)).getWebView();
	}

	static String html(String id) {
		return shadowOf(web(id)).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web(id)).getLastLoadDataWithBaseURL().data;
	}

	static long pdfRequests() {
		// Counts every recorded request to GetPdf.ashx, so a rise shows that a new PDF request
		// went out.
		return StandInServer.getRequests().stream().filter(r -> r.contains("GetPdf.ashx")).count();
	}

	@Test
	public void htmlAreasShowTheirDocumentsAndHandleLinksAndBridgeCalls() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("110").performClick();
		assertTrue(AppHost.waitFor(() -> html("1104").contains("Visit summary"), 10000));
		assertTrue(html("1102").contains("Clinic notice"));
		assertTrue(html("1103").contains("Clinic information"));
		assertTrue(html("1105").contains("Flu vaccines"));
		assertEquals("https://gateway.docportal.example/DoctorPortal660Pulse/Resources/UserData/news.html", shadowOf(web("1106")).getLastLoadedUrl());

		// a tap on a link reaches the client the app set on the web view
		WebView links = web("1107");
		List<String> hrefs = new ArrayList<String>();
		// Collects every href value in document order; the checks below rely on the first being
		// the tel: link, the second the message link and the third the confirm link.
		for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html("1107")); m.find();)
			hrefs.add(m.group(1));
		// True means the client handled the URL itself instead of letting the web view load it;
		// here it starts a dial activity.
		assertTrue(shadowOf(links).getWebViewClient().shouldOverrideUrlLoading(links, hrefs.get(0)));
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:035559876", call.getDataString());

		shadowOf(links).getWebViewClient().shouldOverrideUrlLoading(links, hrefs.get(1));
		assertTrue(AppHost.screen().contains("Lab hours\n  Samples are taken until 11:00."));
		AppHost.dialog().dismiss();

		// ConfirmMessage_: asks first; OK runs the PDF command
		long before = pdfRequests();
		shadowOf(links).getWebViewClient().shouldOverrideUrlLoading(links, hrefs.get(2));
		assertTrue(AppHost.screen().contains("Open the lab results?"));
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> pdfRequests() > before, 10000));

		// the "maccabi" JS bridge: a value with a click, a button click, a message
		HTMLTextAreaBinder.JsInterface bridge = (HTMLTextAreaBinder.JsInterface) shadowOf(links).getJavascriptInterface("maccabi");
		bridge.generateClickWithData("1108", "10:30");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("1110")).contains("Chosen slot: 10:30"), 10000));
		// A value with a click sends the ValueChange and then the Click in one body, in that
		// order.
		assertTrue(StandInServer.getLastContentBody().contains("<E SR=\"1108\" TP=\"ValueChange\" TX=\"10:30\"/><E SR=\"1108\" TP=\"Click\"/>"));
		bridge.generateButtonClick("1111");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("1110")).contains("Refresh pressed"), 10000));
		bridge.showMessage("Appointment saved");
		assertTrue(AppHost.screen().contains("Appointment saved"));
	}
}
