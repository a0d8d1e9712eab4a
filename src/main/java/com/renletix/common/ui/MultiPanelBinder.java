/*
 * Lays out a panel's child panels side by side and slides them horizontally as the user drags,
 * with a dot indicator drawn over the bottom. The constructor sorts the child PanelBinders by
 * reversed scroll order, places the last one at the origin, and registers this object as touch
 * listener on the container, every panel and their touchable views. onTouch turns
 * horizontal-dominant moves into a shared offset, currentPanelX, and lays out every panel again
 * from it. ScrollPanelView reads _panels and its own panelNumber to draw the indicator.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.util.Util;

import java.util.ArrayList;
import java.util.Vector;

public class MultiPanelBinder extends PanelBinder implements
        View.OnTouchListener {

    ScrollPanelView downPanel = null;
    private boolean _isscrolled = false;
    private PanelBinder[] _panels = null;
    private int width, height, x, y;
    private int currentPanelX;
    boolean isLTR = false;
    private int initialMotionX1;
    /**
     * Filled from the comma-separated landscape-support text. A parse error is caught, which
     * leaves the array partly filled, or null if the text is absent.
     */
    private int[] landscapeSupportedList;


    public MultiPanelBinder(Handler handler, Context context,
                            ControlState metadata) {
        super(handler, context, metadata);

        try {
            if (getMetadata().getMultiPanelLandscapeSupport() != null) {
                String supportedIndex = getMetadata().getMultiPanelLandscapeSupport();
                String[] bb = Util.split(supportedIndex, ",");
                landscapeSupportedList = new int[bb.length];
                for (int i = 0; i < bb.length; i++) {
                    landscapeSupportedList[i] = Integer.parseInt(bb[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Vector controls = metadata.getControls();

        // The array has one slot per child control. Slots stay null for children that are not
        // PanelBinders or whose scroll order is -1.
        _panels = new PanelBinder[controls.size()];

        // reverse the scrollOrder
        for (int i = 0; i < controls.size(); i++) {
            Object o = ((ControlState) controls.elementAt(i)).getTag();
            if (o instanceof PanelBinder) {
                PanelBinder binder = (PanelBinder) o;
                int scrollOrder = binder.getMetadata().getScrollOrder();

                // Scroll orders are reversed. With three children whose orders are 0, 1 and 2,
                // they land in slots 2, 1 and 0, so order 0 ends up last.
                if (scrollOrder > -1)
                    _panels[controls.size() - 1 - scrollOrder] = binder;
            }
        }

        width = metadata.getWidth();
        height = metadata.getHeight();
        // The right and bottom values serve as the x and y origin for every panel layout in
        // onTouch.
        x = metadata.getRight();
        y = metadata.getBottom();

        // align the last panel should go first
        _panels[controls.size() - 1]._control
                .setLayoutParams(new AbsoluteLayout.LayoutParams(width, height,
                        x, y));

        resetTouchables();

        currentPanelX = 0;


        // The indicator starts at panel number n-1, the slot that was placed at the origin above.
        downPanel = new ScrollPanelView(getControl().getContext(), width, height, controls.size() - 1);
        getContainer().addView(downPanel);
    }

    /**
     * Registering on each panel's touchable views lets a drag that starts on a child still reach
     * onTouch. Only the views that are touchable at the time of this call are registered.
     */
    private void resetTouchables() {

        _control.setOnTouchListener(this);

        if (_panels == null)
            return;

        for (int i = 0; i < _panels.length; i++) {
            _panels[i]._control.setOnTouchListener(this);
            ArrayList<View> touchables = _panels[i]._control.getTouchables();
            for (int j = 0; j < touchables.size(); j++)
                touchables.get(j).setOnTouchListener(this);
        }

    }

    /**
     * Overridden to do nothing, so a refresh of this binder does not run PanelBinder's refresh.
     */
    @Override
    public void refresh()
    {

    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // These locals hide the x and y fields; the field origin is reached through this.x and
        // this.y below.
        int x = 0, y = 0;
        int eventCode = motionEvent.getAction(); // check for event
        x = (int) motionEvent.getX();
        y = (int) motionEvent.getY();
        // events without history (e.g. ACTION_DOWN) use the current position
        boolean hasHistory = motionEvent.getHistorySize() > 0;
        // Historical index 0 is the oldest batched sample, so dx and dy measure movement since
        // that sample within this event.
        int _x = hasHistory ? (int) motionEvent.getHistoricalX(0) : x;
        int _y = hasHistory ? (int) motionEvent.getHistoricalY(0) : y;
        int dx = Math.abs(x - _x);
        int dy = Math.abs(y - _y);
        if (eventCode == MotionEvent.ACTION_DOWN) {
            _isscrolled = true;
            // Claim the gesture on non-clickable views so later move events still reach onTouch.
            return !view.isClickable();

        } else if (eventCode == MotionEvent.ACTION_UP) {
            _isscrolled = false;
            Logger.log("ACTION_UP Multipanel" + "; moveToNext:" + (float) (width * (_panels.length - downPanel.getPanelNumber()) / 2 - _panels[downPanel.getPanelNumber()]._control.getLeft()));

        } else if (eventCode == MotionEvent.ACTION_MOVE) {
            Logger.log("in Multipanel; getLeft:" + _panels[downPanel.getPanelNumber()]._control.getLeft());
            Logger.log("in Multipanel; currentX:" + x);
            Logger.log("in Multipanel; currentPanelX:" + currentPanelX);
            Logger.log("in Multipanel; _x:" + _x + "; _y=" + _y);
            Logger.log("in Multipanel; dx:" + dx + "; dy=" + dy);
            Logger.log("in Multipanel; width:" + width);

            // Only moves that are more horizontal than vertical shift the panels.
            if (Math.abs(dx) > Math.abs(dy)) {
                isLTR = x > _x;

                // The offset is clamped to between 0 and width*(n-1). For example, with width 300,
                // three panels, an offset of 250 and a drag of +80, the offset becomes 330. The
                // panels' left edges are then x+330, x+30 and x-270.
                currentPanelX = currentPanelX + (x - _x);

                if (currentPanelX < 0) {
                    currentPanelX = 0;
                } else if (currentPanelX > (width * (_panels.length - 1))) {
                    currentPanelX = width * (_panels.length - 1);
                }

                for (int i = 0; i < _panels.length; i++) {
                    _panels[i]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, this.x + currentPanelX - width * i, this.y));
                }

                // Returning false leaves the move event to the view's own handling as well.
                return false;
            }
        }
        return false;
    }

    /**
     * Draws a page indicator for the panel at panelNumber. nextPanel and prevPanel keep that
     * number within 0 to n-1.
     */
    public class ScrollPanelView extends View {

        private int panelNumber = 0;
        private float width, height;

        public ScrollPanelView(Context context, int width, int height, int panelNumber) {
            super(context);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.width = width;
            this.height = height;
            this.panelNumber = panelNumber;
        }

        public int getPanelNumber() {
            return panelNumber;
        }

        public void nextPanel() {
            if (panelNumber < _panels.length - 1) {
                panelNumber++;
            }
        }

        public void prevPanel() {
            if (panelNumber > 0) {
                panelNumber--;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawRectangle(canvas);
            drawCircles(canvas);
        }

        /**
         * The white dot sits at the centre. panelNumber grey dots are drawn to its right and
         * n-1-panelNumber to its left, spaced width/20 apart, at 93% of the height with a radius
         * of 1.5% of the height. For example, with width 400, three panels and panelNumber 2, the
         * white dot is at 200, grey dots are at 220 and 240, and there are none on the left.
         */
        private void drawCircles(Canvas canvas) {
            int x, y, delta;
            y = (int) (0.93 * height);
            delta = (int) (width / 20);

            Paint partA = new Paint();
            Paint partB = new Paint();
            partA.setColor(Color.WHITE);
            partB.setColor(Color.GRAY);
            canvas.drawCircle((int) (width / 2), y, (float) (0.015 * height), partA);

            for (int i = 0; i < panelNumber; i++) {
                x = (int) (width / 2 + (i + 1) * delta);
                canvas.drawCircle(x, y, (float) (0.015 * height), partB);
            }

            for (int i = panelNumber + 1; i < _panels.length; i++) {
                x = (int) (width / 2 - (i - panelNumber) * delta);
                canvas.drawCircle(x, y, (float) (0.015 * height), partB);
            }
        }

        /**
         * Draws a black strip across the full width from 88% to 98% of the height. It is drawn
         * before the dots, so it sits behind them.
         */
        private void drawRectangle(Canvas canvas) {
            int x = 0;
            int y = (int) (0.88 * height);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawRect(x, y, width, (int) (0.98 * height), paint);
        }
    }
}
