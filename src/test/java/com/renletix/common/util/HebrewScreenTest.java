/*
 * Opens the screen behind view 130 in a right-to-left session and checks three things. A Hebrew
 * title must keep the right gravity the server gave it. A view docked left must end at its
 * parent's right edge. Text typed into box 1956 must be sent when the box loses focus, echoed into
 * 1958, and stored by the server as 1956's VLB value exactly as typed.
 */
package com.renletix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** A Hebrew screen in a right-to-left (Dir="RTL") session: texts both ways, alignment, swapped docking. */
@RunWith(RobolectricTestRunner.class)
public class HebrewScreenTest {

	@Test
	public void hebrewScreenReadsRightToLeft() throws Exception {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("130").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1951") != null && AppHost.view("1951").isShown(), 10000));
		TextView title = (TextView) AppHost.view("1951");
		assertEquals("שלום, ד\"ר כהן", title.getText().toString());
		// the OS lays Hebrew out itself (API 14 and up), so the server's right alignment is kept, not swapped
		assertEquals(Gravity.RIGHT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		// docked left in an RTL session: at the right edge of its panel
		View docked = AppHost.view("1953");
		// Running the host 200 ms lets layout give the docked view its final bounds before they
		// are read.
		AppHost.run(200);
		assertTrue(docked.getLeft() > 0);
		assertEquals(((View) docked.getParent()).getWidth(), docked.getRight());

		// typed Hebrew goes to the portal when the box loses focus, and comes back in the echo
		EditText note = (EditText) AppHost.view("1956");
		note.requestFocus();
		note.setText("כאב ראש");
		note.clearFocus();
		assertTrue(AppHost.waitFor(() -> ((TextView) AppHost.view("1958")).getText().toString().equals("הערה: כאב ראש"), 10000));
		assertEquals("כאב ראש", StandInServer.getValue("1956", "VLB"));
	}
}
