/*
 * A SeekBar that remembers the last thumb drawable given to setThumb, so callers can read it back.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

	Drawable mThumb;
	
	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * mThumb has no initializer, so a value stored here during the superclass constructor is kept
	 * afterwards.
	 */
	@Override
	public void setThumb(Drawable thumb) {
		
		super.setThumb(thumb);
		
		mThumb = thumb;		
	}

	/**
	 * Returns null until setThumb has been called.
	 */
	public Drawable getSeekBarThumb() {
		
		return mThumb;
	}
}
