/*
 * Wraps a given view as a control, then sizes and places it with absolute layout params from the
 * metadata's width, height, left and top. Its scroll bars are drawn as an overlay at the view's
 * outer edge.
 */
package com.renletix.common.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.common.state.ControlState;

public class VerticalScrollPanel extends ControlBinder {
	public VerticalScrollPanel(Handler handler, View control,
			ControlState metadata) {
		super(handler, control, metadata);
		int width = metadata.getWidth();
		int height = metadata.getHeight();
		int left = metadata.getLeft();
		int top = metadata.getTop();
		getControl().setLayoutParams(
				new AbsoluteLayout.LayoutParams(width, height, left, top));
		getControl().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}
}
