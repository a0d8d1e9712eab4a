/*
 * A paging container that measures every child to its own full size and lays the visible ones in a
 * row. It pages between them by scrolling itself horizontally. Touches go to the children until a
 * mostly sideways move passes the touch slop; after that onTouchEvent drags the pages. On release
 * a fast fling moves one page and a slow release settles on the nearest page. The settle runs
 * through a Scroller driven by computeScroll. mNextScreen holds the target until the scroll ends,
 * and then it becomes mCurrentScreen and the listener is told.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen each, and swipes between them horizontally. The
 * listener hears the new screen index once a swipe settles.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	/** A fling faster than this (pixels per second) moves on one screen. */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Marks that no settle is pending, so computeScroll notifies only once per snap.
	 */
	private static final int INVALID_SCREEN = -1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mCurrentScreen = 0;
	/**
	 * The target of a running snap. mCurrentScreen keeps the old page until the animation ends.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;
	private OnScreenSwitchListener mOnScreenSwitchListener;

	public HorizontalPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}

	/**
	 * Without animation the screen is shown at once; before the first layout the position is
	 * applied when the pager is laid out.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		// Clamped to the children that exist. With no children the result is 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (animate) {
			snapToScreen(screen);
		} else {
			mCurrentScreen = screen;
			// Before the first layout the width is 0, so this scrolls to 0. onLayout later scrolls
			// to mCurrentScreen times the real width.
			scrollTo(mCurrentScreen * getWidth(), 0);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// every screen is as large as the pager
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Each child fills the pager's height and is placed one width right of the last;
				// GONE children take no slot.
				child.layout(left, 0, left + width, b - t);
				left += width;
			}
		}
		// Keeps the current screen in view when the size changes, unless a swipe is under way.
		if (!mIsBeingDragged && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls to its current position and asks for another
		// frame. The first frame after it ends commits the pending screen.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			if (mOnScreenSwitchListener != null) {
				mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
			}
		}
	}

	/**
	 * Takes the touch from the children once it moves sideways more than the slop and more than
	 * it moves up or down, so taps and vertical scrolls still reach them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch that lands while a settle is still running is taken at once, so the user can
			// catch the moving page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				float xDiff = Math.abs(x - mLastMotionX);
				float yDiff = Math.abs(y - mLastMotionY);
				// Example: with a slop of 16 px, a move of 20 px sideways and 30 px down stays
				// with the child, while 20 px sideways and 5 px down starts a drag.
				if (xDiff > mTouchSlop && xDiff > yDiff) {
					mIsBeingDragged = true;
					// Restarting from here keeps the slop distance from making the page jump when
					// the drag begins.
					mLastMotionX = x;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A tracker is taken lazily and given back on UP or CANCEL, so each gesture measures its
		// own velocity.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping a running settle leaves mNextScreen set, so the next snap replaces it.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			mIsBeingDragged = true;
			// A finger moving left gives a positive delta and scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// With three children 1000 px wide the scroll is held between 0 and 2000, so the drag
			// never shows past the first or last page.
			int maxX = (getChildCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
			break;
		case MotionEvent.ACTION_UP:
			// 1000 asks for pixels per second, the unit SNAP_VELOCITY is in.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A fling only moves one page from mCurrentScreen, not from where the drag left the
			// scroll.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				// fling to the right: the screen to the left
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}

	/** Settles on the screen that shows the most. */
	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width rounds to the nearest page. Width 1080 and scroll 1700 give (1700 +
		// 540) / 1080 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		mNextScreen = screen;
		int delta = screen * getWidth() - getScrollX();
		// Starts from the current scroll, so a half-dragged page moves only the remaining
		// distance.
		mScroller.startScroll(getScrollX(), 0, delta, 0);
		invalidate();
	}
}
