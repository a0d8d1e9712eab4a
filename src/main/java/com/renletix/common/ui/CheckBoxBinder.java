/*
 * Shows a server control as a native check box and keeps the two in step both ways. The
 * constructor copies font, text, colour, enabled state and checked state from the metadata, and
 * registers the listener only afterwards. A user toggle writes the metadata, with notifications
 * suspended, and queues the event. Changes pushed from the server are applied with the listener
 * detached, so they never return as user events.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renletix.app.App;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.util.Font;

/**
 * Check box bound to the state's "C" attribute. A user change queues a ValueChange with C set to
 * "1" or "0", sent at once when the critical-event flag 64 is set.
 */
public class CheckBoxBinder extends ControlBinder implements
		CompoundButton.OnCheckedChangeListener {

	CheckBox view;

	public CheckBoxBinder(Handler h, Context context, ControlState state) {
		super(h, new CheckBox(context), state);
		// The binder's control is always the CheckBox made in the super call, so this cast holds.
		view = (CheckBox) _control;

		Font f = _metadata.getFont();
		// Only plain BOLD picks the bold font. Any other style, including bold italic, gets the
		// regular one.
		if (f.getTypeface().getStyle() == Typeface.BOLD)
			view.setTypeface(App.fontBold);
		else
			view.setTypeface(App.font);
		// A size of zero or less keeps the check box's default text size.
		if (f.getSize() > 0) {
			view.setTextSize(f.getSize());
		}
		view.setText(_metadata.getText());
		view.setTextColor(_metadata.getForegroundColor());
		view.setEnabled(_metadata.isEnabled());
		view.setChecked(_metadata.isChecked());
		// Registered last, so the initial setChecked above raises no ValueChange.
		view.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Suspending the metadata keeps this write from coming back as a property change.
		_metadata.setSuspended(true);
		_metadata.setAttribute("C", isChecked);
		_metadata.setSuspended(false);

		// The event value is sent as the strings "1" and "0", not as a boolean.
		BindingManager.createEvent(_metadata, "ValueChange", true).setProperty("C", isChecked ? "1" : "0");

		if (getMetadata().isCriticalEvent(64)) {
			// Set just before raiseEvents, so the progress bar for this send follows this
			// control's setting.
			Session.isShowProgress = getMetadata().isShowProgressBar();
			BindingManager.raiseEvents();
		}
	}

	/**
	 * Unchecks the box; a change is sent like a user's.
	 */
	public void clearCheck() {
		view.setChecked(false);
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		super.handlePropertyChangedInternal(e);
		// The server's value is shown without sending it back.
		view.setOnCheckedChangeListener(null);
		view.setChecked(_metadata.isChecked());
		view.setOnCheckedChangeListener(this);
	}
}
