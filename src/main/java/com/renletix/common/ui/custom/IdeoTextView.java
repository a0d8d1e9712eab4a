/*
 * Gives every text change the app-wide fonts held in App.font and App.fontBold. Each setText call
 * reapplies the regular or bold face, based on the style of the current typeface. The two-argument
 * setTypeface ignores the typeface it is given and chooses one of the two fonts from the style.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renletix.app.App;

public class IdeoTextView extends TextView {
	
	public IdeoTextView(Context context) {
		
		super(context);
	}

	public IdeoTextView(Context context, AttributeSet attrs) {
		
		super(context, attrs);		
	}

	public IdeoTextView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);		
	}

	@Override
	public void setTypeface(Typeface tf) {
		
		super.setTypeface(tf);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {

		super.setText(text, type);
		
		if (!this.isInEditMode()) {

			Typeface tf = App.font;

			// Only a style of exactly BOLD keeps the bold font; ITALIC and BOLD_ITALIC get the
			// regular font.
			if (this.getTypeface().getStyle() == Typeface.BOLD) {

				tf = App.fontBold;
			}

			this.setTypeface(tf);
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {

		// The incoming tf is always replaced, and style is still passed to super along with the
		// chosen font.
		if (style == Typeface.BOLD) {

			tf = App.fontBold;
		}
		else {

			tf = App.font;		
		}

		super.setTypeface(tf, style);
	}

}
