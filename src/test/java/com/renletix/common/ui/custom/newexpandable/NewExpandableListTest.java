/*
 * Opens the screen behind view 112 and checks expandable list 1318 by its flattened text, where
 * each row title and each opened child sit on their own line. row finds a row by its title among
 * the children of the list's first child. shows compares the whole text, so any row left open also
 * fails the check.
 */
package com.renletix.common.ui.custom.newexpandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Expandable list: all rows start closed (IMFIRST -2), a tap opens a row and closes the others, a second tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class NewExpandableListTest {

	static View row(String title) {
		// Rows live one level down, inside the list's first child. If no row has the title, null
		// is returned and the click that follows throws.
		ViewGroup rows = (ViewGroup) ((ViewGroup) AppHost.view("1318")).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (AppHost.texts(rows.getChildAt(i)).contains(title))
				return rows.getChildAt(i);
		return null;
	}

	static boolean shows(String texts) {
		return AppHost.texts(AppHost.view("1318")).equals(texts);
	}

	@Test
	public void aTapOpensOneRowAndClosesTheOthers() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("112").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("1318").isShown(), 10000));
		assertEquals("  Allergies\n  Medications\n", AppHost.texts(AppHost.view("1318")));

		row("Allergies").performClick();
		assertTrue(AppHost.waitFor(() -> shows("  Allergies\n  Penicillin\n  Medications\n"), 5000));
		row("Medications").performClick();
		assertTrue(AppHost.waitFor(() -> shows("  Allergies\n  Medications\n  Acamol 500 mg\n"), 5000));
		row("Medications").performClick();
		assertTrue(AppHost.waitFor(() -> shows("  Allergies\n  Medications\n"), 5000));
	}
}
