/*
 * A LinearLayout that saves the width and height measure specs from its first onMeasure call and
 * measures with those saved specs on every later call. The popup wraps its root view in it, so the
 * content is measured with the specs show first gave it.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuickActionWrapperLayout extends LinearLayout {

	int myHeightMeasureSpec = -1;
	int myWidthMeasureSpec = -1;
	/**
	 * Counts onMeasure calls; setting it back to 0 makes the next measure save fresh specs.
	 */
	public int setspec = 0;

	public QuickActionWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickActionWrapperLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the first measure specs are kept and reused afterwards
		if(setspec==0){
			myHeightMeasureSpec = heightMeasureSpec;
			myWidthMeasureSpec = widthMeasureSpec;
		}
		
		super.onMeasure(myWidthMeasureSpec, myHeightMeasureSpec);
		setspec++;
	}

}
