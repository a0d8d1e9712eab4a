/*
 * Opens a screen with a scroll panel and stands in for the soft keyboard by shrinking the default
 * display's height through its Robolectric shadow. The app must then set
 * ActivityBase.isKeyboardOpened and stretch the panel's first child. Restoring the height must
 * clear the flag and return the child to its own height.
 */
package com.renletix.doctorportal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import standin.AppHost;

/** While the soft keyboard takes part of the display, the scroll panel's inner panel is stretched by that much. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {

	@Test
	public void keyboardStretchesTheScrollPanelWhileItShows() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("109").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("800").isShown(), 10000));
		View inner = ((ViewGroup) AppHost.view("822")).getChildAt(0);
		Display display = ShadowDisplay.getDefaultDisplay();
		// The unshrunk height, kept so it can be restored exactly.
		int full = display.getHeight();

		// the keyboard takes 300 px of the display: the inner panel (H 90) grows by 300
		shadowOf(display).setHeight(full - 300);
		// 90 px of the panel's own height plus the 300 px taken away gives 390.
		assertTrue(AppHost.waitFor(() -> ActivityBase.isKeyboardOpened && inner.getHeight() == 390, 5000));

		shadowOf(display).setHeight(full);
		// With the full height back the flag clears and the panel returns to 90.
		assertTrue(AppHost.waitFor(() -> !ActivityBase.isKeyboardOpened && inner.getHeight() == 90, 5000));
	}
}
