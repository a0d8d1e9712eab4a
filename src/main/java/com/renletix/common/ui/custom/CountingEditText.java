/*
 * An EditText that adds a character counter and a keyboard action key that moves to the next
 * field. The binder sets the next id, the action label, the max length, the counter font and
 * whether the counter is drawn. setNextFocusBtnText must come after setNextFocusableId, because
 * the id picks the action. Every editor action goes to EditableTextAreaBinder.handleNextBtn with
 * the stored id. onDraw paints the counter at the bottom of the visible part of the field. A
 * static field tracks the last focused instance so the keyboard watcher can redraw it.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.renletix.common.ui.EditableTextAreaBinder;

/**
 * Editable text area that can draw a "typed/max" character counter in its bottom left corner and
 * whose keyboard action key reads "next" or "finish" and moves on to the field with the next
 * focusable id (-1 finishes).
 */
public class CountingEditText extends EditText {

	/**
	 * The instance that last took focus. The keyboard watcher redraws it when the keyboard opens
	 * or closes, because the counter follows the bottom of the part of the field on screen.
	 */
	public static CountingEditText _instance = null;

	/**
	 * -1 means no next field, so the action key reads done.
	 */
	private int nextFocusableId = -1;
	private boolean shouldDrawCounter = false;
	/**
	 * Should be set before the counter is drawn. With the default 0, an empty field already shows
	 * "0/0" in red.
	 */
	private int maxLength = 0;
	private Paint counterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CountingEditText(Context context) {
		super(context);
	}

	public void setNextFocusableId(int nextFocusableId) {
		this.nextFocusableId = nextFocusableId;
	}

	/**
	 * Set after setNextFocusableId, which picks the action: done for -1, next otherwise.
	 */
	public void setNextFocusBtnText(String text) {
		setImeActionLabel(text, nextFocusableId == -1 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
	}

	public void setShouldDrawCounter(boolean shouldDrawCounter) {
		this.shouldDrawCounter = shouldDrawCounter;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * The size is in dip, like the control's text size.
	 */
	public void setCounterFont(Typeface typeface, float size) {
		counterPaint.setTypeface(typeface);
		// Converted to pixels with the screen density so the counter scales like the field's own
		// text.
		counterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				getResources().getDisplayMetrics()));
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// A multi-line field would get an enter key; clearing this flag puts the next/finish
		// action there instead.
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return connection;
	}

	@Override
	public void onEditorAction(int actionCode) {
		// Every action code ends here, super is never called, and the binder decides whether to
		// move focus or finish.
		EditableTextAreaBinder.handleNextBtn(this, nextFocusableId);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			// Set only on gaining focus, never cleared on loss, so it keeps the last field that
			// had focus.
			_instance = this;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shouldDrawCounter) {
			int length = getText().length();
			String counter = length + "/" + maxLength;
			// Red when the text is at the max (the length filter stops it there), grey before.
			counterPaint.setColor(length == maxLength ? Color.RED : Color.GRAY);
			Rect visible = new Rect(0, 0, getWidth(), getHeight());
			// Narrows the rectangle to the part on screen. If the keyboard covers the field's
			// lower part, visible.bottom moves up.
			getLocalVisibleRect(visible);
			// The canvas is scrolled with the text, so the scroll is added to stay in the corner.
			float x = getScrollX() + getPaddingLeft();
			// Padding and the font descent are taken off so descenders stay inside the field. With
			// visible bottom 250, padding 10 and descent 5, the baseline is 235 plus the scroll.
			float y = getScrollY() + visible.bottom - getPaddingBottom() - counterPaint.descent();
			canvas.drawText(counter, x, y, counterPaint);
		}
	}
}
