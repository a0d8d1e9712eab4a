/*
 * Wraps the first child panel of its control state in a NestedScrollView, placed at the absolute
 * position and size given by that state. The constructor adds the child and swaps the inner
 * panel's view for a LinearLayout sized from the panel's own metadata. It then attaches this
 * binder as touch listener and restores a saved scroll offset after the first layout. Scroll
 * offsets are kept in Environment under "scrollPosition_" plus the control id. Touch tracking
 * records whether a gesture moved between down and up, and the inner panel receives that flag on
 * release.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.util.Environment;

import java.util.ArrayList;

public class VerticalScrollPanelBinder extends ContainerBinder implements View.OnTouchListener {

    /**
     * Set by every touch event other than down or up, and cleared on down, so at up it tells
     * whether any movement happened in between.
     */
    private boolean _isscrolled = false;
    PanelBinder scrolledPanel = null; //scroll panel itself  
    /**
     * Holds the most recently constructed binder; each constructor call overwrites it.
     */
    public static VerticalScrollPanelBinder instance;
    public static Bitmap DRILL_DOWN_BUTTON_IMAGE = null;

    public VerticalScrollPanelBinder(Handler handler, Context context,
            ControlState controlState) {
        super(handler, new NestedScrollView(context), controlState, true, true);
        instance = this;
        int w = controlState.getWidth();
        int h = controlState.getHeight();
        int x = controlState.getLeft();
        int y = controlState.getTop();
        // reinit adds the first child control from the metadata before the tag of that same child
        // is read below as the inner PanelBinder.
        reinit();
        getControl().setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x,
                y));
        getControl().setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);

        scrolledPanel = (PanelBinder) ((ElementState) controlState
                .getControls().elementAt(0)).getTag();
        scrolledPanel.setVerticalScrollPanel(true);
        // The inner panel's view is replaced here, so the layout params and listeners set below
        // apply to this new LinearLayout and not to the panel's earlier view.
        scrolledPanel._control = new ScrollPanelControl(
                scrolledPanel.getControl().getContext(), scrolledPanel.getMetadata());

        w = scrolledPanel.getMetadata().getWidth();
        h = scrolledPanel.getMetadata().getHeight();
        x = scrolledPanel.getMetadata().getLeft();
        y = scrolledPanel.getMetadata().getTop();
        scrolledPanel._control.setLayoutParams(new LinearLayout.LayoutParams(w,
                h));
        scrolledPanel.parentVsp = this;
        // Must follow the replacement above, since it walks the touchables of the new inner view.
        resetTouchables();
        refreshBackground();
        setScrollPosition();
        getControl().setScrollContainer(false);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // Replaces the outer view's listener, so the touch tracking installed by resetTouchables
        // stops running on that view.
        _control.setOnTouchListener(listener);
        scrolledPanel.setOnTouchListener(listener);
    }
    
    public void updateInnerPanelHeight(final int pix) {
        try {
            ControlState controlState = scrolledPanel.getMetadata();
            if(controlState == null) {
                return;
            }
            // Height is read now and the posted runnable adds pix to it; for example, with a
            // height of 400 and pix of 250, the child is laid out with its bottom at top plus 650.
            final int h = scrolledPanel.getMetadata().getHeight();
            
            // The layout is posted so that it runs on the UI thread after the pending work in the
            // view's queue.
            _control.post(new Runnable() {
                @Override
                public void run() {
                  if(_control != null && _control instanceof NestedScrollView && ((NestedScrollView) _control).getChildCount() > 0) {
                      View dp = ((NestedScrollView) _control).getChildAt(0);
                      
                      if(dp != null) {
                          Rect r = new Rect(scrolledPanel.getMetadata().getLeft(), scrolledPanel.getMetadata().getTop(),
                                            scrolledPanel.getMetadata().getLeft() + scrolledPanel.getMetadata().getWidth(), 
                                            scrolledPanel.getMetadata().getTop() + scrolledPanel.getMetadata().getHeight());
                          // Only the bottom edge uses the adjusted height; left, top and right
                          // come straight from the panel metadata.
                          dp.layout(r.left, r.top, r.right, r.top + h + pix);
                          Logger.log("KeyboardWatchThread==>inner panel h updated to " + (h+pix));
                      }
                  }
                }
            });  
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing is stored or when reading the value throws.
     */
    public int getLastScroll() {
        int result = 0;
        try {
            result = Environment.getValue("scrollPosition_" + _metadata.getId(),
                    0);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;

    }

    public void setLastScroll(int pos) {
        Environment.setValue("scrollPosition_" + _metadata.getId(), pos);
        Logger.log("setLastScroll:" + getLastScroll());
    }

    public void setScrollPosition() {
        // Waiting for a global layout lets the child have its measured height before scrolling, so
        // the stored offset is not clamped to zero; the listener removes itself so the offset is
        // restored only once per call.
        _control.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            ((NestedScrollView) _control).scrollTo(0, getLastScroll());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                    // API levels below 16 only offer removeGlobalOnLayoutListener;
                                    // later levels use removeOnGlobalLayoutListener.
                                    if (Build.VERSION.SDK_INT < 16)
                                        _control.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    else
                                        _control.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }catch (Exception e){
                            }
                        }
                    }
                });

    }

    static class ScrollPanelControl extends LinearLayout {

        public ScrollPanelControl(Context context, ControlState controlState) {
            super(context);
        }
    }

    

    /**
     * Only element 0 of the child list is added, matching the single inner panel that the
     * constructor reads.
     */
    public void reinit() {
        addControl((ControlState) _metadata.getControls().elementAt(0));
        refreshBackground();
    }

    /**
     * After any property change, whichever property it is, the view is refreshed and scrolled back
     * to the top.
     */
    @Override
    protected void handlePropertyChangedInternal(PropertyChangedEvent event) {
        downloadResources();
        if ("Visible".equals(event.getProperty())) {
            _control.setVisibility(_metadata.isVisible() ? View.VISIBLE
                    : View.INVISIBLE);
        }
        refresh();
        try
        {
            ((NestedScrollView)_control).fullScroll(View.FOCUS_UP);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * getTouchables is read once here, so views added to the inner panel later do not get this
     * listener.
     */
    private void resetTouchables() {
        _control.setOnTouchListener(this);
        scrolledPanel._control.setOnTouchListener(this);
        ArrayList<View> touchables = scrolledPanel._control.getTouchables();
        for (int i = 0; i < touchables.size(); i++)
            touchables.get(i).setOnTouchListener(this);
    }

    /**
     * Always returns false, so the event still reaches the view's own handling and scrolling is
     * not blocked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _isscrolled = false;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrolledPanel != null)
                scrolledPanel.clearFocus(_isscrolled);
            return false;
        }

        _isscrolled = true;
        return false;
    }
}
