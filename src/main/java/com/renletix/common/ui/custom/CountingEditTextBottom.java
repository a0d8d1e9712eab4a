/*
 * Wires a child text box to a counter label in the same panel, so the label shows the current text
 * length against 500. The constructor scans the panel's control states for the two
 * case-insensitive field names and takes the Android widgets from their binders. It writes an
 * initial zero count, then rewrites the count on every text change.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.renletix.common.state.ControlState;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.FlowLayoutPanelBinder;
import com.renletix.doctorportal.R;

import java.util.Enumeration;

/**
 * Panel that pairs an editable text box with a counter view showing the typed length out of 500
 * characters.
 */
public class CountingEditTextBottom extends FlowLayoutPanelBinder {

	private ControlState editableTextBox = null;
	private ControlState counterTextview = null;
	private EditText editText = null;
	private TextView textView = null;

	public CountingEditTextBottom(Handler handler, Context context,
			ControlState controlMetaData) {
		super(handler, context, controlMetaData);

		// Both names must be present among the controls, or a field stays null and the widget
		// lookups below fail. If a name appears more than once, the last match wins.
		for (Enumeration enumeration = getMetadata().getControls()
				.elements(); enumeration.hasMoreElements();) {
			ControlState controlState = (ControlState) enumeration.nextElement();

			if (controlState.getTextBoxFieldName() != null) {
				if (controlState.getTextBoxFieldName().equalsIgnoreCase(
						"editableTextBox")) {
					editableTextBox = controlState;
				} else {
					if (controlState.getTextBoxFieldName().equalsIgnoreCase(
							"counterTextview")) {
						counterTextview = controlState;
					}
				}
			}
		}

		// Each ControlState tag holds the ControlBinder that created the widget; the casts expect
		// an EditText and a TextView.
		editText = (EditText) ((ControlBinder) editableTextBox.getTag()).getControl();
		textView = (TextView) ((ControlBinder) counterTextview.getTag()).getControl();
		textView.setText("0/500 " + context.getText(R.string.chars));

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// s is the whole current text, so typing "abc" shows "3/500 " followed by the
				// chars string.
				textView.setText(s.length() + "/500 " + context.getText(R.string.chars));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before each edit, so the counter is left-aligned by the time onTextChanged
				// rewrites it.
				textView.setGravity(Gravity.LEFT);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

}
