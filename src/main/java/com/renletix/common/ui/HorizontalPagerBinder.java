/*
 * Builds a horizontally swipeable set of panels from a container's child controls and overlays a
 * row of dots marking the current panel. The constructor and the "Controls" property handler run
 * the same build. Each parses the landscape panel list, creates one PanelBinder per child and
 * orders them by scroll order into a HorizontalPager. It then stacks the pager and a
 * ScrollPanelView in a FrameLayout. A screen-switch listener copies the pager's current screen
 * into the indicator, which recomputes the static isLandscapeSupported flag shared by every
 * instance.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

public class HorizontalPagerBinder extends ContainerBinder {
    
    HorizontalPager realViewSwitcher = null;
    Context _context = null;
    
    /**
     * Static and shared by all binders and indicators: each checkisLandscapeSupport call
     * overwrites it, so it reflects whichever indicator last changed panel.
     */
    public static boolean isLandscapeSupported = true;
    
    private ScrollPanelView downPanel = null;
    
    /**
     * Number of child controls, set anew on each build and read at call time by the indicator's
     * next, prev and drawing code.
     */
    int panelCount = 0;
    public static final boolean isScrollFromRTL = false;

    /**
     * Constructor
     */
    public HorizontalPagerBinder(Handler handler, final Context context, ControlState container) {
        super(handler, new FrameLayout(context), container, false, false);
        _context = context;

        realViewSwitcher = new HorizontalPager(_context);
        
        
        try {
            // A value such as "0,2" becomes {0, 2}; a non-numeric entry makes parseInt throw,
            // which is caught below and leaves the remaining slots at zero.
            if (getMetadata().getMultiPanelLandscapeSupport() != null) {
                String[] panelNumberArray = Util.split(getMetadata().getMultiPanelLandscapeSupport(), ",");
                landscapeSupportedList = new int[panelNumberArray.length];
                for (int i = 0; i < panelNumberArray.length; i++) {
                    landscapeSupportedList[i] = Integer.parseInt(panelNumberArray[i]);
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        // Width and height go to the indicator, which uses them to place its dots.
        int width = _metadata.getWidth();
        int height = _metadata.getHeight();
        
        panelCount = getMetadata().getControls().size();
        // Starts at panel 0 and is moved to the selected panel right after, so the static
        // landscape flag ends up computed for the selected one.
        downPanel = new ScrollPanelView(_context, width, height, 0, _metadata);
        downPanel.setPanelNumber(_metadata.getSelectedPanelIndex());
        
        // Panels are slotted by scroll order, not list position, so scroll orders must be distinct
        // and within 0 to panelCount - 1; an order out of range throws, and a repeated one leaves
        // a null slot that fails in the addView loop below.
        PanelBinder[] panels = new PanelBinder[panelCount];
        for (int i = 0; i < getMetadata().getControls().size(); i++) {
            
            PanelBinder p = (PanelBinder)BindingManager.createControl(context, (ControlState) getMetadata().getControls().elementAt(i));
            int index = p.getMetadata().getScrollOrder();
            panels[index] = p;
        }
        
        // Pages are added in scroll order; afterwards the pager and then the indicator go into the
        // FrameLayout, which draws later children on top, so the dots overlay the panels.
        for (int i = 0; i < panels.length; i++) {
            realViewSwitcher.addView(panels[i].getControl());
        }

        ((FrameLayout) getControl()).addView(realViewSwitcher);
        ((FrameLayout) getControl()).addView(downPanel);

        realViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
        realViewSwitcher.setCurrentScreen(_metadata.getSelectedPanelIndex(), false);
    }

    
    /**
     * Keeps the indicator in step with the pager; the equality check skips re-running the
     * landscape check when the screen number is unchanged.
     */
    private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
        @Override
        public void onScreenSwitched(int screen) {
            if (downPanel.getPanelNumber() != screen) {
                downPanel.setPanelNumber(screen);
            }
        }
    };

    
    @Override
    protected void handlePropertyChangedInternal(final PropertyChangedEvent e) {
        // Rebuilds only for a "Controls" change, and only while the parent is visible and this
        // control's context is the current ActivityBase instance; any other property is ignored
        // here.
        if (isParentVisible(_metadata.getParent())) {
            if (ActivityBase._this == _control.getContext()) {
                if ("Controls".equals(e.getProperty())) {
                    // Old views are cleared and a fresh pager and indicator are built; the
                    // listener reads the downPanel field when it fires, so it updates the new
                    // indicator.
                    getContainer().removeAllViews();

                    if (null != realViewSwitcher) {
                        realViewSwitcher.removeAllViews();
                    }
                    realViewSwitcher = new HorizontalPager(_context);
            
                    
                    try {
                        if (getMetadata().getMultiPanelLandscapeSupport() != null) {
                            String[] panelNumberArray = Util.split(getMetadata().getMultiPanelLandscapeSupport(), ",");
                            landscapeSupportedList = new int[panelNumberArray.length];
                            for (int i = 0; i < panelNumberArray.length; i++) {
                                landscapeSupportedList[i] = Integer.parseInt(panelNumberArray[i]);
                                
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    
                    
                    int width = _metadata.getWidth();
                    int height = _metadata.getHeight();
                    
                    panelCount = getMetadata().getControls().size();
                    downPanel = new ScrollPanelView(_context, width, height, 0, _metadata);
                    downPanel.setPanelNumber(_metadata.getSelectedPanelIndex());
                    downPanel.invalidate();
                    
                    PanelBinder[] panels = new PanelBinder[panelCount];
                    for (int i = 0; i < getMetadata().getControls().size(); i++) {
                        
                        PanelBinder p = (PanelBinder)BindingManager.createControl(_context, (ControlState) getMetadata().getControls().elementAt(i));
                        int index = p.getMetadata().getScrollOrder();
                        panels[index] = p;
                    }
                    
                    for (int i = 0; i < panels.length; i++) {
                        realViewSwitcher.addView(panels[i].getControl());
                    }
                    
                    ((FrameLayout) getControl()).addView(realViewSwitcher);
                    ((FrameLayout) getControl()).addView(downPanel);

                    realViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
                    realViewSwitcher.setCurrentScreen(_metadata.getSelectedPanelIndex(), false);
                }
            }
        }
    }


    /**
     * Decoded on the first indicator's construction and shared by every later instance; only
     * imgWhiteDot is tested because both are set together.
     */
    public static Bitmap imgWhiteDot;
    public static Bitmap imgGrayDot;
    
    public static final int GALLERY_SPACING = 10;
    /**
     * Panel indexes parsed from the landscape support string; the indicator keeps its own copy
     * below.
     */
    private int[] landscapeSupportedList;
    
    /**
     * Draws a centered row of 16-pixel dots near the bottom of the binder's area, with the current
     * panel's dot white and the rest gray, and tracks which panel is current.
     */
    public class ScrollPanelView extends View 
    {
        private int panelNumber = 0;

        private int width;

        private int height;

        /**
         * Parsed from the same state string as the outer list; it stays null when the state has
         * none, which marks every panel as allowing landscape.
         */
        private int[] landscapeSupportedList;

        public ScrollPanelView(Context context, int width, int height, int panelNumber, ControlState state) {
            super(context);

            if (imgWhiteDot == null) {
                imgWhiteDot = BitmapFactory.decodeResource(getResources(), R.drawable.white_dot16);
                imgGrayDot = BitmapFactory.decodeResource(getResources(), R.drawable.grey_dot16);
            }

            setFocusable(true);
            setFocusableInTouchMode(true);
            this.width = width;
            this.height = height;

            this.panelNumber = panelNumber;

            // If parsing throws, checkisLandscapeSupport is skipped and the static flag keeps its
            // previous value.
            try {
                if (state.getMultiPanelLandscapeSupport() != null) {
                    String[] panelNumberArray = Util.split(state.getMultiPanelLandscapeSupport(), ",");
                    landscapeSupportedList = new int[panelNumberArray.length];
                    for (int i = 0; i < panelNumberArray.length; i++) {
                        landscapeSupportedList[i] = Integer.parseInt(panelNumberArray[i]);
                    }
                }
                checkisLandscapeSupport();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Sets the shared flag to true when no list exists or the list contains the current panel,
         * else false; for list {0, 2}, panel 1 gives false and panel 2 gives true.
         */
        public void checkisLandscapeSupport() {
            if (landscapeSupportedList == null) {
                isLandscapeSupported = true;
                return;
            }

            for (int i = 0; i < landscapeSupportedList.length; i++) {
                if (landscapeSupportedList[i] == panelNumber) {
                    isLandscapeSupported = true;
                    return;
                    
                }
            }
            isLandscapeSupported = false;
        }

        public int getPanelNumber() {
            return panelNumber;
        }

        /**
         * Stops at the last panel, panelCount - 1, as prev stops at 0; setPanelNumber below does
         * no range check.
         */
        public void next() {
            if (panelNumber < (panelCount - 1)) {
                panelNumber++;
                checkisLandscapeSupport();
            }
        }

        public void prev() {
            if (panelNumber > 0) {
                --panelNumber;
                checkisLandscapeSupport();
            }
        }
        
        public void setPanelNumber(int index) {
            panelNumber = index;
            checkisLandscapeSupport();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With zero or one panel no dots are drawn.
            if (panelCount > 1) {
                drawCircles(canvas);
            } 
        }

        private void drawCircles(Canvas canvas) {
            // Dots are 16 pixels square centered on y, so they span height - 23 to height - 7,
            // with 32 pixels between left edges.
            int y = height - 15;

            int x;
            // The starting x centers the row on width / 2. Even case, width 480 and 4 panels: 240
            // - 64 + 8 = 184, dots cover 184 to 296, centered at 240. Odd case, 3 panels: 240 - 40
            // = 200, dots cover 200 to 280, the middle one spanning 232 to 248.
            if (panelCount % 2 == 0) {
                // even
                x = width / 2 - 32 * (panelCount / 2) + 8;
            } else {
                // odd
                x = width / 2 - (32 * (panelCount / 2) + 8);
            }
            for (int i = 0; i < panelCount; i++) {
                // Used as the destination rectangle; the null source rectangle draws the whole
                // bitmap scaled into 16 by 16.
                Rect srcRect = new Rect(x, y - 8, x + 16, y + 8);
                if (panelNumber == i) {

                    canvas.drawBitmap(imgWhiteDot, null, srcRect, null);
                } else {
                    canvas.drawBitmap(imgGrayDot, null, srcRect, null);
                }
                x += 32;
            }
        }
        
        
        private void drawRectangle(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawRect(0, height - 30, width, height, paint);
        }
    }
}
