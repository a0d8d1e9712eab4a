/*
 * A ListView for repeater rows with transparent styling and a static switch that stops it from
 * taking touch gestures from its children.
 */
package com.renletix.lib.ui.repeater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renletix.common.ui.ControlBinder;
import com.renletix.doctorportal.R;

public class RepeaterListView extends ListView{
     ControlBinder binder;
    RepeaterListView _this;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        //stop parent scrollview
        if (NeedToStop)
        {
            // While the flag is set, the list never claims a gesture, so its children receive the
            // touches.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Static, so one flag covers every instance, and each new list resets it to false.
     */
    public static boolean NeedToStop = false;


    public RepeaterListView(Context context, ControlBinder binder) {
        super(context);
        this.binder  = binder;
        _this = this;
        NeedToStop = false;

        this.setVerticalScrollBarEnabled(false);
        this.setDividerHeight(2);
        this.setDivider(new ColorDrawable(Color.TRANSPARENT));
        this.setFadingEdgeLength(0);
         this.setBackgroundResource(R.drawable.trans);
        this.setCacheColorHint(android.R.color.transparent);
        this.setScrollingCacheEnabled(false);
        // The 20px top and bottom padding and the transparent 2px dividers space the rows without
        // a visible line.
        this.setPadding(0, 20, 0, 20);
         if (Build.VERSION.SDK_INT >= 16) {

             this.setScrollBarFadeDuration(1000);

         }

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY );
        this.setVerticalScrollBarEnabled(true);


    }

    public void notifyDataChange()
    {
    }

}
