package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.common.state.ControlState;
import com.renletix.common.util.Util;

import java.util.Vector;

/**
 * Binder that lays child panels side by side and lets a horizontal drag slide them, snapping on
 * release to the panel that shows more than half its width.
 */
public class HorizontalScrolPanelBinder extends PanelBinder implements View.OnTouchListener {
	ScrollPanelView downPanel = null;
    private PanelBinder[] _panels = null;
    private int width, height,x, y,currentPanelX;
    public final static boolean isScrollFromRTL =true;
    private int[] landscapeSupportedList;
	boolean isLRM = false;
	private VerticalLineBetweenPanels[]  verticalLineBetweenPanels;  

	public HorizontalScrolPanelBinder(Handler handler,Context context, ControlState panelState){
	super(handler, context, panelState);
	
	try{
		if(getMetadata().getMultiPanelLandscapeSupport()!=null){
		String[] ls = Util.split(getMetadata().getMultiPanelLandscapeSupport(), ",");
		landscapeSupportedList = new int[ls.length];
		for (int j = 0; j < ls.length;j++){
			landscapeSupportedList[j] =  Integer.parseInt(ls[j]);
		}
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	
	Vector panels = panelState.getControls();
    _panels = new PanelBinder[panels.size()];

    for (int pi=0;pi < panels.size();pi++){
        ControlState p = (ControlState)panels.elementAt(pi);
        Object tag = p.getTag();

        if (tag instanceof PanelBinder)
        {
            PanelBinder panel = (PanelBinder)tag;
            int index = panel.getMetadata().getScrollOrder();
            if (index>-1 && index<panels.size()){
            	// Slots fill in reverse scroll order, so scroll order 0 lands in the last slot; an
            	// order outside 0..size-1 leaves its slot null.
            	_panels[panels.size()-1-index] = panel;
            	
            }
           
        }

    }
    
    width = panelState.getWidth();
    height = panelState.getHeight();
	x = panelState.getRight();
	y = panelState.getBottom();

		
    // Only the last slot, scroll order 0, is placed at the origin before any touch; the others
    // keep their own layout until the first release or drag.
    _panels[panels.size()-1]._control.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x,
			y));
    resetTouchables();
    
    // The indicator starts on the last panel, index length-1, which matches the panel placed
    // above.
    downPanel = new ScrollPanelView(this.getControl().getContext(), width,height, _panels.length-1);
    // Offset of the current panel; with x=0, width=480 and three panels this starts at 960.
    currentPanelX =x+width*downPanel.getPanelNumber() ; 

	this.getContainer().addView(downPanel);

	addVerticalLineBetweenPanels();
	setVerticalLineBetweenPanelsInvisible();
}

	private void setVerticalLineBetweenPanelsVisible() {
		// Lines exist only for indexes 1..length-1 and are stored at panelNumber-1, so slot 0
		// never gets one.
		for (int panelNumber = _panels.length-1; panelNumber >0; panelNumber--){
			verticalLineBetweenPanels[panelNumber-1].setVisibility(View.VISIBLE);
		}

	}
	
	private void setVerticalLineBetweenPanelsInvisible() {
		for (int panelNumber = _panels.length-1; panelNumber >0; panelNumber--){
			verticalLineBetweenPanels[panelNumber-1].setVisibility(View.INVISIBLE);
		}

	}

	private void addVerticalLineBetweenPanels() {
		// Sized to length but only length-1 entries are filled; the last entry stays null.
		verticalLineBetweenPanels = new VerticalLineBetweenPanels[_panels.length];
		  for (int panelNumber = _panels.length-1; panelNumber >0; panelNumber--){

			  VerticalLineBetweenPanels line= new VerticalLineBetweenPanels(this.getControl().getContext());
			  verticalLineBetweenPanels[panelNumber-1] = line;
			  // Each line is added inside the panel to its right, so it draws at that panel's
			  // edge.
			  _panels[panelNumber].getContainer().addView(line);
		  }
	}
    @Override
    public void refresh(){
    }
    
    
    /**
     * Both the binder and every panel route touches here, so a drag that starts on any panel moves
     * the whole set.
     */
    private void resetTouchables() {
        _control.setOnTouchListener(this);
        
        if (_panels != null)
        {
        	
            for (int i = 0; i < _panels.length; i++)
            {
                _panels[i]._control.setOnTouchListener(this);
                _panels[i].setOnTouchListener(this);
          
            }
        }
    
    }
   
    
    public boolean onTouch(View v, MotionEvent event) {
		int xPiont = 0, yPoint = 0, xPointHistorical = 0, yPointHistorical = 0;

		int action = event.getAction(); // the touch action being performed.

		xPiont = (int) event.getX(); // get the current view x coordinate
										// where the event occurred.
		yPoint = (int) event.getY(); // get the current view y coordinate
										// where the event occurred.

		xPointHistorical = event.getHistorySize() > 0 ? (int) event.getHistoricalX(0) : xPiont; // get the previous x
															// coordinate where
															// the event
															// occurred.
		yPointHistorical = event.getHistorySize() > 0 ? (int) event.getHistoricalY(0) : yPoint; // get the previous y
															// coordinate where
															// the event
															// occurred.

		int xScrolLine = xPiont - xPointHistorical; // get the offset of the x
													// between the current and
													// previous points.
		int scroll_line_x = Math.abs(xScrolLine); // get the absolute value of
													// the x offset.

		int yScrolLine = yPoint - yPointHistorical; // get the offset of the y
													// between the current and
													// previous points.
		int scroll_line_y = Math.abs(yScrolLine); // get the absolute value of
													// the y offset.
		switch (action) { // determine the type of the touch to receive the
							// ability of identify gestures

		case MotionEvent.ACTION_DOWN: // if the user touches a view.
			// Re-derives the drag offset from the current panel so a new drag starts from its
			// snapped position.
			currentPanelX  =width*downPanel.getPanelNumber() ; 
			isLRM=false;
			return true;

		case MotionEvent.ACTION_UP: // if the user stop touch a view.
			// Kept to detect a horizontal drag too short to change which panel is mostly visible.
			int fromPanelNum = downPanel.getPanelNumber();
			calculatePanel(); 
			if(isLRM){
				isLRM=false;
				// A horizontal drag that left the same panel in view still steps one panel, in the
				// direction of the last movement.
				if(fromPanelNum == downPanel.getPanelNumber()){
					if(xPointHistorical > xPiont)
						downPanel.prev();
					else
						downPanel.next();
				}
			}
			// redraw all the panels according to the position of
			// the current panel.

			for (int panelIndex = 0; panelIndex < _panels.length; panelIndex++) {
				// Panel i sits (current - i) widths from x, so the current panel lands exactly at
				// x and lower indexes lie to its right.
				_panels[panelIndex]._control
						.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height,
								x
										+ ((downPanel.getPanelNumber() - panelIndex) * width),
								y));
			}
			setVerticalLineBetweenPanelsInvisible();
				
			return true;

		case MotionEvent.ACTION_MOVE: // if the user change position of the
										// view.

			// check only the movements at the horizontal line.
			if (scroll_line_x > scroll_line_y) {
				isLRM=true;
				setVerticalLineBetweenPanelsVisible();
				// Moving right raises the offset, and every panel follows by the same amount.
				currentPanelX+= xScrolLine;

				// Clamped to 0..width*(length-1), the offsets of the first and last panel, so no
				// drag shows space past either end.
				if(currentPanelX<0){
					currentPanelX=0;
				}else if(currentPanelX>width*(_panels.length-1)){
					currentPanelX=(width*(_panels.length-1));
				}
		
				for (int i = 0; i < _panels.length; i++) {
					_panels[i]._control
							.setLayoutParams(new AbsoluteLayout.LayoutParams(
									width,  height,
									x+currentPanelX-(width*i), y));
				}
	
			}else{
				isLRM=false;
			}

			// Returning false leaves a move unconsumed.
			return false;
		}
		
		return false;

	}
   
	// calculate the number of panel on the scroll window
	private void calculatePanel() {
		int currentPanelNumber = downPanel.getPanelNumber();
		// The binder's own width is the threshold, so a panel needs more than half the window
		// visible to become current.
		int panelWidth = this.getControl().getWidth();
		for (int i = 0; i < _panels.length; i++) {
			Rect r = new Rect();

			// get the part of the panel which is visible in the window
			if (_panels[i]._control.getLocalVisibleRect(r)) {
				// get the visible part of the view and define it as the current
				// panel
				if (r.width() > (panelWidth / 2))
					currentPanelNumber = i;
			}

		}

		downPanel.sepPanelNumber(currentPanelNumber);

		
	}

	// define the ScrollPanelView class which build the circle on the base
	// and track the number of major panel.
	public class ScrollPanelView extends View {
		private int panelNumber = 0;
		private float width, height;

		public ScrollPanelView(Context context,int width ,int height, int currentPanelNumber) {
			super(context);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.width = width;
			this.height = height;
			this.panelNumber = currentPanelNumber;
		}

		public int getPanelNumber() {
			return this.panelNumber;
		}

		public void next() {
			if (panelNumber < (_panels.length - 1))
				panelNumber++;
		}

		public void prev() {
			if (panelNumber > 0)
				panelNumber--;
		}

		public void sepPanelNumber(int panelNumber) {
			this.panelNumber = panelNumber;
		}

		
		@Override
		protected void onDraw(Canvas c) {
			drawRectangle(c);
			drawCircles(c);
		}

		private void drawCircles(Canvas c) {

			// Dot spacing is one twentieth of the width; 480 wide gives 24 pixels.
			int pantinLocation = (int) (this.width / 20);

			Paint currentPaint = new Paint();
			Paint restPaint = new Paint();

			currentPaint.setColor(Color.WHITE);
			restPaint.setColor(Color.GRAY);
			// The current panel's dot is always centred; lower indexes go right of it and higher
			// ones left, matching the panel layout.
			c.drawCircle((int) (this.width / 2),
					(int) (this.height * (0.93)), (float) (this.height * 0.015), currentPaint);
			if (panelNumber >0) {
				for (int i = 0; i < panelNumber; i++) {
					int x_grey_position = (int) (this.width / 2 + ((i+1) * pantinLocation));
					int y_grey_position = (int) (this.height * (0.93));

					c.drawCircle(
							x_grey_position,
							y_grey_position,
							(float) (this.height * 0.015), restPaint);
				}
			}
			if (panelNumber < (_panels.length - 1)) {
				for (int i = panelNumber + 1; i < _panels.length; i++) {

					int x_grey_right_position = (int) (this.width / 2 - (i - panelNumber) * pantinLocation);
					int y_grey_right_position = (int) (this.height * (0.93));

					c.drawCircle(
							x_grey_right_position,
							y_grey_right_position,(float) (this.height * 0.015), restPaint);
				}
			}

		}

		private void drawRectangle(Canvas c) {
			Paint p = new Paint();
			int resolutionWidth = (int) this.width;
			int resolutionHeight = (int) this.height;
			p.setColor(Color.BLACK);

			// Black band from 88% to 98% of the height behind the dots at 93%.
			c.drawRect(0, (int) (resolutionHeight * (0.88)),
					resolutionWidth,
					(int) (resolutionHeight * (0.98)), p);
		}

	}
	

	public class VerticalLineBetweenPanels extends View {
		Paint lineColor;
		public VerticalLineBetweenPanels(Context context) {
			super(context);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			lineColor = new Paint();
			lineColor.setColor(Color.BLACK);
		}

		
		@Override
		protected void onDraw(Canvas c) {
			// Draws a 5 pixel strip starting at the outer binder's width, so it only shows when
			// the host panel is shifted or wider than that.
			c.drawRect(width,0,width+5,height -20,lineColor);
		}

	}
}
