/*
 * Binds a list row: an absolute-positioned RowPanelControl whose tap is passed on to the row's
 * button binder. The constructor lays the row out from its metadata. The row view adds an optional
 * bottom separator and a cell background chosen by row type, and the binder registers itself for
 * clicks and touches. Touches only swap the cell background between its normal and pressed
 * drawables and return false, so the same gesture still reaches onClick, which runs the button
 * action and then records the enclosing scroll position.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.support.v4.widget.NestedScrollView;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.doctorportal.R;

public class RowPanelBinder extends ContainerBinder implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Button whose action a tap on the row triggers; it is taken once from getButton in the
	 * constructor, and when it is null both touch feedback and clicks do nothing.
	 */
	ControlBinder button = null;

	public RowPanelBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new RowPanelControl(context, metadata), metadata);
		int width = metadata.getWidth();
		int height = metadata.getHeight();
		int left = metadata.getLeft();
		int top = metadata.getTop();
		getControl().setLayoutParams(
				new AbsoluteLayout.LayoutParams(width, height, left, top));
		button = getButton();
		// The selector drawable is applied only to plain rows (row type 0) with an enabled,
		// visible button; typed rows get their pressed look from rowBackground in onTouch instead.
		if (button != null && button.getControl().isEnabled()
				&& button.getControl().getVisibility() == View.VISIBLE
				&& metadata.getIdeoRowType() == 0) {
			getControl().setBackgroundResource(R.drawable.im_list_selector);
		}
		getControl().setOnClickListener(this);
		getControl().setOnTouchListener(this);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (button != null && button.getControl() != null && button.getControl().isEnabled() && button.getControl().getVisibility() == View.VISIBLE) {
			// Down shows the pressed drawable resIdH, and up or cancel restores resId, so a
			// cancelled gesture does not leave the row highlighted; other actions such as moves
			// change nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					if (getContainer() != null && ((RowPanelControl) getContainer()).rowBackground != null) {
						((RowPanelControl) getContainer()).rowBackground
						.setBackgroundResource(((RowPanelControl) getContainer()).resIdH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				try {
					if (getContainer() != null && ((RowPanelControl) getContainer()).rowBackground != null) {
						((RowPanelControl) getContainer()).rowBackground
						.setBackgroundResource(((RowPanelControl) getContainer()).resId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Returning false leaves the event unconsumed, so the click listener still fires on
		// release.
		return false;
	}

	/**
	 * Only ImageButtonBinder and ButtonBinder buttons have their action run; a button of any other
	 * binder type skips the action but still has the scroll position saved.
	 */
	public void onClick(View v) {
		if (button != null) {
			if (button instanceof ImageButtonBinder) {
				((ImageButtonBinder) button).onClick();
			} else if (button instanceof ButtonBinder) {
				((ButtonBinder) button).onClick();
			}
			// Save scroll position of parent scroll view.
			saveScrollPosition(v);
		}
	}

	/**
	 * Walks up at most five parents looking for the enclosing NestedScrollView, and stops at the first
	 * one found. If none is found within five levels, nothing is saved.
	 */
	private void saveScrollPosition(View v) {
		ViewParent temp = v.getParent();
		int tries = 0;
		while (tries < 5) {
			if (temp instanceof NestedScrollView) {
				NestedScrollView scrollPanel = (NestedScrollView) temp;
				int scrollY = ((NestedScrollView) temp).getScrollY();
				// This assumes the NestedScrollView has a tag; a NestedScrollView with a null tag would throw
				// here before the instanceof check below.
				Logger.log("found a scrollView, with scrollY:" + scrollY
						+ "  binder class: "
						+ ((NestedScrollView) temp).getTag().getClass());
				if (scrollPanel.getTag() instanceof VerticalScrollPanelBinder) {
					((VerticalScrollPanelBinder) (scrollPanel.getTag()))
					.setLastScroll(scrollY);
				}
				break;
			} else {
				// If a parent chain ends before five steps, temp becomes null and the walk stops.
				if (temp == null) break;
				temp = temp.getParent();
			}
			tries++;
		}
	}

	/**
	 * Children are placed at their metadata position shifted down by 3 pixels after the base class
	 * has added them, e.g. a top of 10 becomes 13.
	 */
	protected void addControl(ControlState control) {
		super.addControl(control);
		int width = control.getWidth();
		int height = control.getHeight();
		int left = control.getLeft();
		int top = control.getTop();
		((ControlBinder) control.getTag()).getControl().setLayoutParams(
				new AbsoluteLayout.LayoutParams(width, height, left,
						top + 3));
	}

	/**
	 * Absolute-layout view for a row; rowBackground, resId and resIdH are read by the binder's
	 * onTouch, so they must stay set after construction.
	 */
	public static class RowPanelControl extends AbsoluteLayout {
		public Bitmap currentDrawable;
		boolean isSelected = false;
		ControlState _metadata;
		RowPanelBinder _rpb = null;
		public View rowBackground = null;
		int resId = R.drawable.cell_center;
		int resIdH = R.drawable.cell_center_h;

		public RowPanelControl(Context context, ControlState metadata) {
			super(context);
			_metadata = metadata;

			String separatorColor = _metadata.getRowSeparatorColor();
			int separatorWidth = _metadata.getRowSeparatorWidth();
			// A separator is drawn only when the color is not "nan" in any letter case and the
			// width is nonzero; Color.parseColor throws for a color string it cannot parse, which
			// ends construction.
			if (!separatorColor.equalsIgnoreCase("nan") && separatorWidth != 0) {
				View view = new View(context);
				view.setBackgroundColor(Color.parseColor(separatorColor));
				int width = _metadata.getWidth();
				int height = _metadata.getHeight();
				int left = _metadata.getLeft();
				int top = _metadata.getTop();
				view.bringToFront();
				// With no children yet the index is -1, which appends; the strip sits at the
				// bottom of the row, e.g. height 50 and separator width 2 put a 2-pixel strip at y
				// 48.
				this.addView(view, getChildCount() - 1,
						new AbsoluteLayout.LayoutParams(width, separatorWidth,
								left, height - separatorWidth));
				view.bringToFront();
			}

			// set background for imode rows inside a list
			int ideoRowType = _metadata.getIdeoRowType();
			// Row type picks the drawable pair: 1 gives cell_top, 3 cell_bottom, 4 cell_only_one,
			// and any other nonzero value keeps cell_center.
			if (ideoRowType != 0) {
				View view = new View(context);

				resId = R.drawable.cell_center;
				resIdH = R.drawable.cell_center_h;
				if (ideoRowType == 3) {
					resId = R.drawable.cell_bottom;
					resIdH = R.drawable.cell_bottom_h;
				} else if (ideoRowType == 1) {
					resId = R.drawable.cell_top;
					resIdH = R.drawable.cell_top_h;
				} else if (ideoRowType == 4) {
					resId = R.drawable.cell_only_one;
					resIdH = R.drawable.cell_only_one_h;
				}

				view.setBackgroundResource(resId);
				int width = _metadata.getWidth();
				int height = _metadata.getHeight();
				rowBackground = view;
				// If a separator was added the index here is 0, so the full-size background goes
				// beneath it; otherwise the index is -1 and the background is appended.
				this.addView(view, getChildCount() - 1,
						new AbsoluteLayout.LayoutParams(width, height, 0, 0));
			}
		}

		/**
		 * Links the view back to its binder so getPanelBinder can return it; the constructor does
		 * not set it, so it stays null until this is called.
		 */
		public void setParent(RowPanelBinder parent) {
			_rpb = parent;
		}

		public RowPanelBinder getPanelBinder() {
			return _rpb;
		}
	}
}
