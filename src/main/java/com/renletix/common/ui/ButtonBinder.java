/*
 * Turns a control state into a plain Android button whose clicks go through a ButtonListener
 * carrying the state's command. ButtonControl sizes and styles the view, and while being built it
 * sends session events or activity calls for some command strings. ButtonBinder then places the
 * view, sets its text, font, alignment and color, and keeps the command in btnCommand. During
 * drawing, ButtonControl swaps in a pressed background.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.renletix.app.App;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.util.Font;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

public class ButtonBinder extends ControlBinder implements IClickListener {

    /**
     * Assigned only in the binder constructor, and only for visible states.
     */
    ButtonListener listener = null;
    public static class ButtonControl extends Button {
        private ControlState _metadata;
        
        /**
         * Invisible states are hidden and leave _metadata null. The command checks at the end
         * still run for every state, visible or not.
         */
        public ButtonControl(Context context, ControlState _mstate) {
            super(context);

            if (_mstate.isVisible()) {
                this._metadata = _mstate;

                int _width = _mstate.getWidth();
                int _height = _mstate.getHeight();
                int _left = _mstate.getRight();
                int _top = _mstate.getBottom();
                
                boolean oldStyle;
                oldStyle = ElementState.includeNewFontSizeCalculation;
                // The static flag is switched on only while this font is read and then restored,
                // so other code keeps seeing its previous value.
                ElementState.includeNewFontSizeCalculation = true;
                Font _font = _mstate.getFont();
                ElementState.includeNewFontSizeCalculation = oldStyle;

                this.setTypeface(App.font);

                // With no positive font size, text size falls back to a third of the height, for
                // example height 60 gives 20sp.
                if (_font.getSize() > 0){
                	this.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)_font.getSize());                
                }
                else {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)(_height/3));
                }

                this.setHeight(_height);
                this.setWidth(_width);
                
                // remove background drawable
                this.setBackgroundDrawable(null);
                this.setEnabled(_metadata.isEnabled());
            }
            else {
                this.setVisibility(View.INVISIBLE);
            }
            String buttonCommand = _mstate.getButtonCommand();
            // Command strings are checked by prefix or exact value. A "WebView" prefix sends event
            // 205 with the full command, and "checkWhatsNew" must match exactly.
            if (buttonCommand.startsWith("WebView")){
				Session.getInstance()
						.notifyObserver(
								new SessionEvent(Session.getInstance(), 205,
										buttonCommand));
            }
            else if (buttonCommand.equals("checkWhatsNew")) {
            	ActivityBase.getInstance().HandlesWhatsNew();
            }
            else if (buttonCommand.startsWith("Activity")) {
            	// For example, "Activity_ActivityImpersonating" splits to give
            	// "ActivityImpersonating" at index 1. The equals check behind the hash case means
            	// only that exact name sends event 209.
            	String events[] = buttonCommand.split("_");
            	if (events.length >= 2) {
            		String eventActivity = events[1]; 
            		switch (eventActivity.hashCode()) {
                    case -191513081:        // Activity_ActivityImpersonating
                        if (eventActivity.equals("ActivityImpersonating"))
                                Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), 209, buttonCommand));
                        break;
                	}
            	}
            }
        }


		@Override
		protected void onDraw(Canvas canvas) {
			// Invisible metadata skips drawing entirely. Otherwise the background is chosen on
			// every draw from the pressed state.
			if (!_metadata.isVisible()) {
				return;
			}
	        if (this.isPressed()) {
	        	this.setBackgroundResource(R.drawable.pressed_button);
	        }
	        else {
		    	this.setBackgroundDrawable(null);
	        }
	        super.onDraw(canvas);
		}

    }

    public ButtonBinder(Handler h, Context context, ControlState state) {
        // The view is created and passed to the superclass before any binder setup below runs.
        super(h, new ButtonControl(context, state), state, false, false);
        String strFieldName = state.getTextBoxFieldName();
        boolean bregisterTrueConfButton = strFieldName.equals("RegisterTrueConf");
        if (state.isVisible()) {
            this.getControl().setClickable(true);

            int _width = state.getWidth();
            int _height = state.getHeight();
            int _left = state.getRight();
            int _top = state.getBottom();
           
            ButtonControl buttonControl = (ButtonControl)getControl();
            // The field initializer runs before this line, so visible buttons keep the state's
            // command here and invisible ones keep "".
            btnCommand = state.getButtonCommand();

            listener = new ButtonListener(context, state, btnCommand);
    		buttonControl.setOnClickListener(listener);
            
    		// Any index of zero or more marks the view with the "TitleButton" tag.
    		if (state.getAccordionHeaderButtonIndex() > -1) {
    			buttonControl.setTag("TitleButton");
    		}	
        	
        	//move to position
        	AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(_width, _height, _left, _top);
        	buttonControl.setLayoutParams(lp);

            buttonControl.setGravity(HebrewSupporter.getComponentAlignment(
            		getMetadata().getTextAlignment(),
            		getMetadata().getText()) ); 
        	
        	// These params replace the ones set just above, so the final bounds come from getLeft
        	// and getTop.
        	buttonControl.setLayoutParams(new AbsoluteLayout.LayoutParams(
        			getMetadata().getWidth(), 
        			getMetadata().getHeight(),
        			getMetadata().getLeft(), 
        			getMetadata().getTop()
        			));
        	
        		String text = getMetadata().getText();
        		if (text != null) {
        			getMetadata().setSuspended(true);
        			buttonControl.setText(text);
        			getMetadata().setSuspended(false);
        		
        		boolean oldStyle;
        		oldStyle = ElementState.includeNewFontSizeCalculation;
        		ElementState.includeNewFontSizeCalculation = true;
        		Font _font = state.getFont();
        		ElementState.includeNewFontSizeCalculation = oldStyle;

        		// Only a plain BOLD style uses the bold font; every other style, including italic,
        		// uses the regular font.
        		if (_font.getTypeface().getStyle() == Typeface.BOLD) {
        			buttonControl.setTypeface(App.fontBold);
        		} else {
        			buttonControl.setTypeface(App.font );
        		}

	                // A zero or negative size keeps the height-based size set in ButtonControl.
	                if (_font.getSize() > 0){
	                    buttonControl.setTextSize(TypedValue.COMPLEX_UNIT_SP, _font.getSize() );
	                    } 

						try {
							// Alignment is computed again from the state; a failure is printed and
							// keeps the gravity set earlier.
							buttonControl.setGravity(HebrewSupporter.getComponentAlignment(
									state.getTextAlignment(),
									state.getText()) ); 
						}catch (Exception e) {
							e.printStackTrace();
						}


					int color = state.getForegroundColor();
    				// White is skipped, so a white foreground leaves the button's default text
    				// color in place.
    				if (color!=Color.WHITE) {
    					buttonControl.setTextColor(color);
        			}
    				
        			buttonControl.setPadding(0, 0, 1, 0);
        		
        		}
        }
    }
    
    @Override
    public void onClick() {
    	// Sends a programmatic click through the same listener a tap would use.
    	listener.onClick(getControl());
    }

    public String btnCommand="";
    
}
