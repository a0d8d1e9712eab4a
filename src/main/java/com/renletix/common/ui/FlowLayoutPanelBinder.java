/*
 * Binds a container state to an AbsoluteLayout-based view and sets a LinearLayout's orientation
 * and gravity from the state's flow direction. Directions 1 and 3 are horizontal, all others
 * vertical, and directions 2, 4 and unknown values put content on the right instead of the left
 * when the "RTL" environment flag is on. The other constructors use a TemLayout or an existing
 * parent instead. Each child added through addControl is anchored by anchor2LinearLayout after the
 * base class adds it.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.renletix.common.state.ControlState;
import com.renletix.common.util.Environment;

public class FlowLayoutPanelBinder extends ContainerBinder {

	public FlowLayoutPanelBinder(Handler handler, Context context, ControlState state, boolean addToParent,
			boolean filterControls) {
		super(handler, new AbsoluteLayout(context), state, addToParent, filterControls);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0));
		// Every switch branch below sets the gravity again, replacing this centred value.
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		if (state.getFlowDirection() == 1 || state.getFlowDirection() == 3) {
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			linearLayout.setOrientation(LinearLayout.VERTICAL);
		}

		// Examples: direction 4 with RTL on gives RIGHT|BOTTOM, direction 3 gives RIGHT, and 0
		// falls to the default, LEFT|TOP or RIGHT|TOP.
		switch (state.getFlowDirection()) {
		case 1:
			linearLayout.setGravity(Gravity.LEFT);
			break;
		case 2:
			if (Environment.getValue("RTL", false))
				linearLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
			else
				linearLayout.setGravity(Gravity.LEFT | Gravity.TOP);
			break;
		case 3:
			linearLayout.setGravity(Gravity.RIGHT);
			break;
		case 4:
			if (Environment.getValue("RTL", false))
				linearLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			else
				linearLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			break;
		default:
			if (Environment.getValue("RTL", false))
				linearLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
			else
				linearLayout.setGravity(Gravity.LEFT | Gravity.TOP);
			break;
		}
	}

	public FlowLayoutPanelBinder(Handler handler, Context context, ControlState state, boolean addToParent) {
		// Uses a TemLayout as the container view and skips the flow-direction setup.
		super(handler, new TemLayout(context), state, addToParent);
	}

	public FlowLayoutPanelBinder(Handler handler, Context context, ControlState state) {
		super(handler, new TemLayout(context), state);
	}

	public FlowLayoutPanelBinder(Handler handler, ViewGroup parent, ControlState state, boolean addToParent,
			boolean filterControls) {
		// Wraps an existing parent view group rather than creating a new layout.
		super(handler, parent, state, addToParent, filterControls);
	}

	@Override
	protected void addControl(ControlState state) {
		// The base class adds the child first, so anchor2LinearLayout works on a control already
		// in the container.
		super.addControl(state);
		anchor2LinearLayout(state);
	}

	/**
	 * An AbsoluteLayout whose touch dispatch only delegates to the base class, giving one place to
	 * change touch handling.
	 */
	public static class TemLayout extends AbsoluteLayout {
		public TemLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}
	}

}
