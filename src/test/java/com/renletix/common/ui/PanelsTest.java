/*
 * Opens the containers screen and checks, through the text AppHost gathers from each container,
 * that every kind of container holds its child labels in order. It then checks the pop-up panels'
 * first visibility and that one panel hides after its timed fade. In the gathered text each label
 * appears as two spaces, the text and a newline.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Containers: group box, table layout (cells by RS/CS), user control, flow layout, scroll panel, pop-up panels' start state and fade. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	@Test
	public void containersShowTheirControlsAndPopUpPanelsTheirStartState() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("109").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("800").isShown(), 10000));

		assertEquals("  Inside a group box\n", AppHost.texts(AppHost.view("810")));
		// The table layout is the first child of the control's view; a row 0 with two cells and a
		// row 1 with one cell is the layout the RS/CS placement must produce.
		TableLayout table = (TableLayout) ((ViewGroup) AppHost.view("812")).getChildAt(0);
		assertEquals(2, table.getChildCount());
		assertEquals("  Cell 0,0\n  Cell 0,1\n", AppHost.texts(table.getChildAt(0)));
		assertEquals("  Cell 1,0\n", AppHost.texts(table.getChildAt(1)));
		assertEquals("  Inside a user control\n", AppHost.texts(AppHost.view("815")));
		assertEquals("  Flow one\n  Flow two\n", AppHost.texts(AppHost.view("817")));
		assertEquals("  Scroll row one\n  Scroll row two\n  Scroll row three\n", AppHost.texts(AppHost.view("822")));

		assertEquals(View.VISIBLE, AppHost.view("825").getVisibility());
		assertEquals(View.INVISIBLE, AppHost.view("830").getVisibility());
		View fading = AppHost.view("832");
		assertTrue(fading.isShown());
		// Moving the main looper 5500 ms runs the fade's delayed steps, and the extra 200 ms run
		// lets the final hide take effect before isShown is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		AppHost.run(200);
		assertTrue(!fading.isShown());
	}
}
