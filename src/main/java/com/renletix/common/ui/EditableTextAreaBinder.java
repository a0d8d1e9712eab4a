/*
 * Binds a CountingEditText to a ControlState and keeps the two in step. The constructor copies
 * layout, hint, colours, font, the initial value and the background from the state, adds a length
 * filter, and registers text watchers. Values are turned from the state's stored form, which uses
 * "\r\n", "@BR@" and a space marker, into display form with "\n" and double spaces, and edits are
 * turned back. The last watcher writes user edits to the state's "VLB" attribute and raises a
 * "ValueChange" event. Text or Value property changes are posted to the handler and redraw the
 * text through rerefresh. Prefixes in the panel command add a linked button, a character-count
 * label or a list of text boxes to check.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.custom.CountingEditText;
import com.renletix.common.ui.custom.DatePickerBinder;
import com.renletix.common.ui.custom.ListPickerBinder;
import com.renletix.common.ui.custom.TimePickerBinder;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

/**
 * This is a binder for editable text area
 */
public class EditableTextAreaBinder extends ControlBinder {

	/**
	 * The same object as getControl(), held as an EditText; every watcher below reads the current
	 * text from it.
	 */
	EditText textView = null;
	/**
	 * Set by the last text watcher on each edit: true only when the new text differs from the
	 * stored value in display form.
	 */
	private boolean isValueChanged = false;
	
	/**
	 * Line-break form that can appear in the stored value; it is turned into andEndLine before the
	 * text is shown.
	 */
	public static final String endLine = "\r\n";
	public static final String andEndLine = "\n";
	/**
	 * Stored marker for a double space: space, backslash, b. Display code replaces it with two
	 * spaces, and the edit watcher writes it back for each pair of spaces.
	 */
	public static final String spaceChar = " \\b";
	/**
	 * Line-break marker used in stored values and hints; shown as "\n".
	 */
	public static final String VWG_BR = "@BR@";
	/**
	 * Ids taken from an "enablebutton_" panel command, split on "#", and passed to
	 * TextBoxBinder.checkBindedTextBoxes on every edit.
	 */
	private String[] bindIdListToEnable = null;
	/**
	 * The word-count label's last colour that was not red; restored once the count drops below the
	 * maximum.
	 */
	public int defaultColor = Color.BLACK;
	/**
	 * Any exception in setup is printed and ends construction early, so later steps such as the
	 * value-sync watcher are then not registered.
	 */
	public EditableTextAreaBinder(Handler handler, Context context,
			final ControlState state, boolean addToParent) {
		super(handler, new CountingEditText(context), state);
		try {
			final CountingEditText control = (CountingEditText) getControl();
			control.setNextFocusableId(_metadata.getNextFocusableId());
			// A next-focusable id of -1 means no following field, so the keyboard button reads
			// "finish"; handleNextBtn treats -1 the same way by hiding the keyboard.
			String nextBtnText = _metadata.getNextFocusableId()==-1 ? 
			ActivityBase.getInstance().getResources().getString(R.string.finish) : ActivityBase.getInstance().getResources().getString(R.string.next);
			control.setNextFocusBtnText(nextBtnText);
			textView = (EditText) this.getControl();
			// setTextIsSelectable exists only from API level 11, hence the version check.
			if(Build.VERSION.SDK_INT >= 11)
			textView.setTextIsSelectable(false);
			// Records the focused view in the static ActivityBase.currentFocusedView; losing focus
			// leaves the field unchanged.
			textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						ActivityBase.currentFocusedView = v;
					}
				}
			});

			// From here on _metadata is the state passed to this constructor.
			_metadata = state;
			this.getControl().setLayoutParams(
					new AbsoluteLayout.LayoutParams(
							getMetadata().getWidth(),
							getMetadata().getHeight(),
							getMetadata().getLeft(),
							getMetadata().getTop()));
			textView.setEnabled(true);
			// The hint may carry "@BR@" markers, which become real line breaks, e.g.
			// "Name@BR@Surname" shows on two lines.
			String hintValue = Util.replaceSubstring(_metadata.getHint(), VWG_BR, andEndLine); 
			textView.setHintTextColor(Color.LTGRAY);
			textView.setHint(hintValue);
			int foreColor = _metadata.getForegroundColor(); 
			// -1 means no foreground colour is set, so the widget keeps its default text colour.
			if (foreColor != -1) {
			textView.setTextColor(foreColor);
			}
			textView.setTypeface(App.font);
			float fontSize = _metadata.getFont().getSize();
			float actualTextSize = fontSize;
			// On this model the size is halved, e.g. a 16 font is set as 8 dip.
			if (Build.MODEL.equals("P01Y")) {
				// this device model gets half the font size
				actualTextSize = fontSize/2;
			} 
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actualTextSize);
			String componentId;
			// Three steps in order: "\r\n" to "\n", then "@BR@" to "\n", then the space marker to
			// two spaces, so "a@BR@b" shows as two lines.
			String value = Util.replaceSubstring(
	                Util.replaceSubstring(_metadata.getValue(), 
	                		endLine, andEndLine), VWG_BR, andEndLine).replace(spaceChar, "  ");
			textView.setText(value);
			// The text is top-aligned whether the value is empty or not.
			if (textView.getText().length() > 0) {
				try {
					textView.setGravity(Gravity.TOP);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
			try {
					textView.setGravity(Gravity.TOP);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			}
			//HERE WE ENABLE OR DISABLE MULTIBUTTON
			
			String panelCommand = _metadata.getPanelCommand();
			final ComponentState finalComponent;
			
			if(panelCommand.startsWith("bindedButton_")) {
				componentId = panelCommand.replace("bindedButton_", "");
				finalComponent = Session.getInstance().getStateById(componentId);
				
			} else {
				finalComponent = null;
			}
			// At start the linked button is only switched on, when there is initial text; an empty
			// field leaves it as it was.
			if(finalComponent != null && !textView.getText().toString().isEmpty()) {
				((ImageButtonBinder)finalComponent.getTag()).getControl().setEnabled(true);
				finalComponent.setEnabled(true);
				}
			// Keeps the linked button's view and its state enabled exactly while the text is not
			// empty, and redraws the button after each change.
			textView.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if(finalComponent == null) {
						return;
					}
					if(null != s && s.length() > 0) {
						((ImageButtonBinder)finalComponent.getTag()).getControl().setEnabled(true);
						finalComponent.setEnabled(true);
					}
					else {
						((ImageButtonBinder)finalComponent.getTag()).getControl().setEnabled(false);
						finalComponent.setEnabled(false);
					}
					((ImageButtonBinder)finalComponent.getTag()).getControl().invalidate();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable editable) {
					if (textView.getText().length() > 0) {
						try {
							textView.setGravity(Gravity.TOP);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
					try {
							textView.setGravity(Gravity.TOP);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					}
				}
			});
			
			// The stock edit-box background is the default; it is replaced only when the state
			// does not ask for its text-box background image.
			textView.setBackgroundResource(android.R.drawable.editbox_background);			
			if (!getMetadata().isTextBoxBackGroundImageUse()) { 
				// A background colour above -1 wins; otherwise the background image path is tried,
				// and with no path the field is transparent.
				if (_metadata.getBackgroundColor() > -1) {
					textView.setBackgroundColor(_metadata.getBackgroundColor());
				} else if (state.getBackgroundImagePath() != null) {
					String backgroundPath = state.getBackgroundImagePath();
					if (backgroundPath != null) {
						// The bitmap is taken from ResourceCache by path; on a miss it is built
						// from the "BI" attribute and cached only when not null.
						Bitmap backgroundImg = ResourceCache.get(backgroundPath);
						if (backgroundImg == null) {
							backgroundImg = 
								state.getAttributeAsImage("BI", _metadata);
							if (backgroundImg != null) {
								ResourceCache.put(backgroundPath, backgroundImg);
							}
						}
						textView.setBackgroundDrawable(new BitmapDrawable(
								backgroundImg));
					} else {
						textView.setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					textView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		
			// A positive maximum installs a LengthFilter that replaces the widget's filters; zero
			// or less leaves the length open.
			final int maxLengthValidation = _metadata.getTextBoxMaxLength();
			if(maxLengthValidation > 0) {
				InputFilter[] FilterArray = new InputFilter[1];
            	FilterArray[0] = new InputFilter.LengthFilter(maxLengthValidation);
            	textView.setFilters(FilterArray);			
			}
			// The panel command may hold several commands joined by "@CMD@", e.g.
			// "wordcount_lbl@CMD@enablebutton_a#b" gives two parts, each handled below.
			String[] panelCommandArrayWCCommand = Util.split(getMetadata().getPanelCommand(), "@CMD@");
			String panelCommandWC;
			for(int i = 0; i < panelCommandArrayWCCommand.length ; i++) {
				panelCommandWC = panelCommandArrayWCCommand[i];
				// The prefix is matched case-insensitively, but the id keeps its case and is the
				// text between the first and second underscore, so "wordcount_lbl_2" gives "lbl".
				if(maxLengthValidation >0 && panelCommandWC.toLowerCase().
				startsWith("wordcount_")) {
					String id = panelCommandWC.split("_")[1];
					final ComponentState state1 = Session.getInstance().getStateById(id);
					textView.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							setLWordCountLabelText(s.toString(), maxLengthValidation, state1);
						}
					});
					// Fills the count label once for the initial text; the watcher above refreshes
					// it after every edit.
					setLWordCountLabelText(textView.getText().toString(), maxLengthValidation, state1);
				} else if(panelCommandWC.toLowerCase().
				startsWith("enablebutton_")) {
					// For "enablebutton_a#b" the ids are "a" and "b"; they are checked against the
					// current text now and after each edit.
					String bindIdEnableListTemp = panelCommandWC.split("_")[1];
					bindIdListToEnable = Util.split(bindIdEnableListTemp, "#");
					TextBoxBinder.checkBindedTextBoxes(bindIdListToEnable, textView.getText().toString());
					
					textView.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						TextBoxBinder.checkBindedTextBoxes(bindIdListToEnable, textView.getText().toString());
					}
					});
				}
				
			}
			
			// Writes user edits back to the state; it runs after the watchers registered above on
			// each change.
			textView.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					isValueChanged = false;
					 String newText = s.toString();
		               // Text equal to the stored value in display form is not written back, so a
		               // text set from the state itself does not raise an event.
		               if (!newText.equals(
		                    Util.replaceSubstring(_metadata.getValue(), VWG_BR, andEndLine).replace(spaceChar, "  "))){
		                   isValueChanged = true;
		            }
		               else{
		                isValueChanged = false;
		            }
		               // Runs only when the state is not already suspended; it is suspended only
		               // around setAttribute and released before the event is created.
		               if (!_metadata.isSuspended() && isValueChanged) {
		                   _metadata.setSuspended(true);
		                   // The order matters: "\n" becomes "@BR@", then double spaces become "
		                   // \b", then quotes become "&quot;".
		                   newText = newText.replace(andEndLine, VWG_BR);
		                   newText = newText.replace("  ", spaceChar);
		                   // Example: a text reading say "hi" is stored as say &quot;hi&quot;.
		                   newText = newText.replace("\"", "&quot;");
		                   _metadata.setAttribute("VLB", newText);
		                   _metadata.setSuspended(false);
		
		                   // The event carries the state's value read after the write as its "TX"
		                   // property.
		                   BindingManager.createEvent(_metadata, "ValueChange", true)
		                           .setProperty("TX", _metadata.getValue());
		               }
				}
			});
			
			// The counter gets the same maximum as the filter, including zero or less when there
			// is no limit.
			control.setShouldDrawCounter(_metadata.shouldCountChars());
			control.setMaxLength(maxLengthValidation);
			// Tablets and phones scale the counter font size through different ElementState
			// helpers.
			if(ActivityBase.isForTablet()) {
			control.setCounterFont(App.font, ElementState.getScaledSizeForTablet(_metadata.getCharCounterFontSize(), false));
			} else {
			control.setCounterFont(App.font, ElementState.getScaledSize(_metadata.getCharCounterFontSize(), false));
			}
			// Redraws the whole main form after each change; postInvalidate may be called off the
			// UI thread, which the thread started in afterTextChanged relies on.
			control.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					ActivityBase.mainForm.getControl().postInvalidate();
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				public void afterTextChanged(Editable s) {
					new Thread(new Runnable() {
						
						public void run() {
							ActivityBase.mainForm.getControl().postInvalidate();
						}
					}).start();
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * setText fires all the watchers, so a field that held text also clears the state's "VLB"
	 * value through the sync watcher.
	 */
	public void clearText(){
		textView.setText("");
	}
	
	/**
	 * Builds "count/max" plus the localized "chars" word, e.g. 120 characters with a maximum of
	 * 500 gives "120/500 " and that word. The label turns red when the count equals the maximum,
	 * which the LengthFilter makes the highest count possible. A state with no tag leaves the
	 * label untouched, and errors such as a null state are printed.
	 */
	private void setLWordCountLabelText(String s,int maxLength,ComponentState state1) {
		try {
    		String labelText = s.length() + "/" + maxLength + " "+
        	ActivityBase.getInstance().getResources().getString(R.string.chars);
    		if(state1.getTag() != null) {
    		TextView controlLabel = (TextView)((LabelBinder)state1.getTag()).getControl();
        	controlLabel.setText(labelText);
        	if(controlLabel.getCurrentTextColor() != Color.RED) {
        		defaultColor = controlLabel.getCurrentTextColor();
        	}
        	if(maxLength == s.length()) {
        		controlLabel.setTextColor(Color.RED);
        	} else {
        		controlLabel.setTextColor(defaultColor);
        	}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the text from the state with the same three conversions as the constructor; setText
	 * then runs the watchers, and the sync watcher writes back only when the text differs from the
	 * stored value.
	 */
	public void rerefresh()
	{
		try
		{
			String value = Util.replaceSubstring(
                            Util.replaceSubstring(_metadata.getValue(), 
                            endLine, andEndLine), VWG_BR, andEndLine).replace(spaceChar, "  ");
			textView.setText(value); 
			textView.postInvalidate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	 /**
	  * Acts only while the parent is visible and the control belongs to the current
	  * ActivityBase._this; Text and Value changes are posted to the handler rather than applied on
	  * the calling thread.
	  */
	 @Override
	    public void handlePropertyChanged(final PropertyChangedEvent e) {
	        if (isParentVisible(_metadata.getParent())){
	            if(ActivityBase._this == _control.getContext()){
	            
	            String property = e.getProperty();
	            if ("Text".equals(property) || "Value".equals(property)) {
	                try {
	                    _handler.post(new Runnable() {
	
	                        public void run() {
	                            handlePropertyChangedInternal(e);
	                        }
	                    });
	                } catch (Exception ex) {
	                    ex.printStackTrace();
	                }
	            }
	            }
	        }
	    }
	    
	    /**
	     * Both Text and Value changes reload the whole text through rerefresh.
	     */
	    @Override
	    protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
	        String property = e.getProperty();

	        if ("Text".equals(property) || "Value".equals(property)) {
	            rerefresh();
	        }
	    }

	    /**
	     * The view is cleared only for multi-line states, while the stored "VLB" value is always
	     * emptied under suspension; no ValueChange event is raised here.
	     */
	    @Override
		public void clearTextBox() {
			
			if(_metadata.isMultiLine()){
				((EditText)getControl()).setText("");
			}
			_metadata.setSuspended(true);
			_metadata.setAttribute("VLB", "");
			_metadata.setSuspended(false);
		}
	    
	/**
	 * Left empty on purpose here; text updates go through rerefresh.
	 */
	@Override
	public void refresh() {
		
	}

	/**
	 * Moves on from a text box when its next/finish button is pressed. -1 removes focus everywhere
	 * and hides the soft keyboard. Otherwise the state at that tab index is looked up: date, time
	 * and list pickers are opened by a synthetic touch, enabled button-like states are clicked,
	 * and any other bound control gets focus, a click and the keyboard.
	 */
	public static void handleNextBtn(EditText textBox, int nextFocusableId) {
		try {
			if(nextFocusableId == -1) {
				ActivityBase.removeFocusFromAll();
				InputMethodManager mgr = (InputMethodManager) textBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(textBox.getWindowToken(), 0);
			} else { 
				final ComponentState state1 = Session.getInstance().getStateByTabIndex(null, nextFocusableId);
				if(state1 != null && (state1.getTag() instanceof DatePickerBinder || 
						state1.getTag() instanceof TimePickerBinder || 
						state1.getTag() instanceof ListPickerBinder)) {
					textBox.clearFocus();
					ActivityBase.removeFocusFromAll();
					long downTime = SystemClock.uptimeMillis();
					long eventTime = SystemClock.uptimeMillis() + 100;
					// The down event is stamped now, with an event time 100 ms later; the matching
					// up event follows 150 ms after each, at point (0, 0) of the picker.
					MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
					if(state1.getTag() instanceof DatePickerBinder) {
						((DatePickerBinder)state1.getTag()).getControl().dispatchTouchEvent(motionEvent);
						motionEvent = MotionEvent.obtain(
		                      downTime+150, 
		                      eventTime+150, 
		                      MotionEvent.ACTION_UP,
		                      0, 0, 0
		            	);
						((DatePickerBinder)state1.getTag()).getControl().dispatchTouchEvent(motionEvent);
					}
					
					if(state1.getTag() instanceof TimePickerBinder) {
						((TimePickerBinder)state1.getTag()).getControl().dispatchTouchEvent(motionEvent);
						motionEvent = MotionEvent.obtain(
			                      downTime+150, 
			                      eventTime+150, 
			                      MotionEvent.ACTION_UP,
			                      0, 0, 0
			            	);
						((TimePickerBinder)state1.getTag()).getControl().dispatchTouchEvent(motionEvent);
					}
					if(state1.getTag() instanceof ListPickerBinder) {
						((ListPickerBinder)state1.getTag()).getControl().dispatchTouchEvent(motionEvent);
						motionEvent = MotionEvent.obtain(
			                      downTime+150, 
			                      eventTime+150, 
			                      MotionEvent.ACTION_UP,
			                      0, 0, 0
			            	);
						((ListPickerBinder)state1.getTag()).getControl().dispatchTouchEvent(motionEvent);
					}
				} else if(state1 != null && state1.toString().startsWith("<B ")) {
					textBox.clearFocus();
					ActivityBase.removeFocusFromAll();
					if(((ControlBinder)state1.getTag()).getControl().isEnabled()) {
					((IClickListener)state1.getTag()).onClick();
					}
				} else if(state1 != null && state1.getTag() != null) {
					// Any other state with a tag is treated as a ControlBinder; if its view is not
					// null it gets focus, a click and the soft keyboard.
					View v = (View) ((ControlBinder)state1.getTag()).getControl();
					if(null != v) {
						textBox.clearFocus();
						v.requestFocus();	
						v.performClick();
						InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(v, 0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
