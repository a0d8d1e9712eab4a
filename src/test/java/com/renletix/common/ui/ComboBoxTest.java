/*
 * Combo box 505 starts on Tel Aviv. Picking Haifa asks the onChange question: Cancel closes both
 * the question and the list and sends nothing, while OK sends the choice and label 508 confirms
 * it. Picking Haifa again, now the current option, asks nothing and sends nothing. pick opens the
 * list dialog and clicks a row by its text, found by find's depth-first search.
 */
package com.renletix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The combo box list, the onChange_Message_ question (cancel, then OK) and picking the current option again. */
@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {

	/**
	 * Returns the first TextView, in child order, whose trimmed text equals the given one, or null
	 * if none matches.
	 */
	static View find(View v, String text) {
		if(v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))
			return v;
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if(f != null)
				return f;
		}
		return null;
	}

	static Dialog pick(String option) {
		AppHost.view("505").performClick();
		AppHost.run(200);
		Dialog list = AppHost.dialog();
		// If the option is not in the list, find returns null and this call throws.
		find(list.getWindow().getDecorView(), option).performClick();
		AppHost.run(200);
		return list;
	}

	@Test
	public void comboBoxAsksThenSendsTheChosenOption() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("106").performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.view("505") != null, 10000));
		assertTrue(AppHost.texts(AppHost.view("505")).contains("Tel Aviv"));

		// the question: Cancel closes it and the list, nothing is sent
		Dialog list = pick("Haifa");
		// After the pick, the question is the dialog on top.
		AlertDialog ask = (AlertDialog) AppHost.dialog();
		assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("Your next visits move to the new clinic."));
		assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("Change clinic"));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(500);
		assertTrue(!list.isShowing() && AppHost.dialog() == null);
		// No VLB was recorded for 505, so Cancel sent nothing.
		assertNull(StandInServer.getValue("505", "VLB"));

		pick("Haifa");
		((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.view("508")).contains("Clinic: Haifa"), 10000));
		// VLB carries 1 for Haifa, not the option's text.
		assertEquals("1", StandInServer.getValue("505", "VLB"));
		assertTrue(AppHost.texts(AppHost.view("505")).contains("Haifa"));

		// the current option again: no question, nothing sent
		int sent = StandInServer.getRequests().size();
		pick("Haifa");
		AppHost.run(500);
		assertNull(AppHost.dialog());
		assertEquals(sent, StandInServer.getRequests().size());
	}
}
