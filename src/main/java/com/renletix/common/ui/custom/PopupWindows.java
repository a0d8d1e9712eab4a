/*
 * Wraps one PopupWindow that is created in the constructor, so preShow, setContentView,
 * setOnDismissListener and dismiss all act on the same window. A subclass calls preShow, which
 * runs the onShow hook and then applies the wrap-content size, touch and focus settings, before it
 * sets the content and shows mWindow. The last three methods pass straight through to that window.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the custom popups: wraps one PopupWindow. The subclass inflates mRootView, calls
 * preShow and then sets its content and shows mWindow itself.
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Called before the content is set: runs onShow, then sizes the window to its content and
	 * lets it take focus and outside touches. The transparent background is what makes an
	 * outside touch dismiss the window.
	 */
	protected void preShow() {
		// The hook runs before the settings below, so anything onShow sets on the background,
		// size, touch or focus is overwritten by them.
		onShow();

		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * Hook for subclasses, run first in preShow.
	 */
	protected void onShow() {
	}

	public void setContentView(View root) {
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
