/*
 * Opens the screen with a progress bar and a picture box and checks that both show what the server
 * sent: the bar's range and position, and a bitmap made from an image the app fetched with a GET
 * request.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The progress bar shows its percent; the picture box shows the image the portal serves for its IM. */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarPictureBoxTest {

	@Test
	public void progressBarAndPictureBoxShowTheServersValues() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("103").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("206") != null, 10000));
		ProgressBar bar = (ProgressBar) AppHost.view("206");
		// Max 100 with progress 40 means the percent is set directly as the bar's progress.
		assertEquals(100, bar.getMax());
		assertEquals(40, bar.getProgress());

		ImageView picture = (ImageView) AppHost.view("205");
		BitmapDrawable image = (BitmapDrawable) picture.getDrawable();
		assertNotNull(image);
		// A 24-pixel width confirms that a real bitmap was decoded from the served file.
		assertEquals(24, image.getBitmap().getWidth());
		// Image fetches are separate GET requests, so they are searched among all recorded
		// requests and not in the last content body.
		assertTrue(StandInServer.getRequests().stream().anyMatch(r -> r.startsWith("GET ") && r.contains("logo.png.wgx")));
	}
}
