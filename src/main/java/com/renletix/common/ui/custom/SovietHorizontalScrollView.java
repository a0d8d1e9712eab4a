/*
 * Horizontal scroll view that, after each measure pass, adjusts the gravity of its first child
 * when that child is a ViewGroup with FrameLayout params. It remembers across passes whether it
 * has cleared the gravity, and sets right gravity again whenever the child is narrower than the
 * view.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class SovietHorizontalScrollView extends HorizontalScrollView {

    /**
     * Gravity seen before the first change; once didHack is set, it stops being updated.
     */
    int originalGravity = 0;
    /**
     * Set when the gravity is cleared and never reset, so the restore branch keeps running on
     * later passes.
     */
    boolean didHack = false;

    public SovietHorizontalScrollView(Context context) {
        super(context);
    }

    public SovietHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SovietHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // a right-aligned first ViewGroup that is wider than this view loses its gravity so it can be scrolled,
        // and gets right gravity back once it is narrower again
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup v = ((ViewGroup) getChildAt(0));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

            int gravity = lp.gravity;
            if (!didHack) {
                originalGravity = gravity;
            }

            // Only an exact RIGHT value matches; combined gravities, such as right plus vertical
            // centring, are left alone.
            if (gravity == Gravity.RIGHT) {
                if (v.getMeasuredWidth() > getMeasuredWidth()) {
                    lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                    // The new params keep width and height but use gravity 0, and any margins of
                    // the old params are not carried over. setLayoutParams requests another layout
                    // pass.
                    v.setLayoutParams(new FrameLayout.LayoutParams(lp.width, lp.height, 0));
                    didHack = true;
                }
            }

            // Equal widths change nothing in either direction.
            if (didHack && v.getMeasuredWidth() < getMeasuredWidth()) {
                lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                v.setLayoutParams(new FrameLayout.LayoutParams(lp.width, lp.height, Gravity.RIGHT));
            }
        }
    }
}
