/*
 * Binds one server-described text field to an Android EditText and keeps the two in step in both
 * directions. The constructor reads the field's metadata, then parses "@CMD@"-separated commands
 * from the button command that wire this box to other controls (list filtering, copying, clearing,
 * enabling a button, unchecking check boxes). It then calls initTextBox for look, layout, key
 * filtering and validation, and only at the end sets finishedInitialization, which the copy and
 * clear watchers check. User edits flow into the "VLB" attribute and a "ValueChange" event
 * carrying "TX". Server updates arrive through handlePropertyChanged and are applied on the
 * handler thread by handlePropertyChangedInternal.
 */
package com.renletix.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.custom.DatePickerBinder;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.common.ui.custom.ListPickerBinder;
import com.renletix.common.ui.custom.TimePickerBinder;
import com.renletix.common.util.Base64;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextBoxBinder is responsible for binding of TextBox with id, metadata
 * received from server and TextBox component properties ( font size ,
 * foreground color , background color , enable etc.. )
 * 
 * It's also responsible for real-time changes in the UI , for example text
 * change, visibility etc.
 * 
 * It also support two modes : TextBox and TextView
 */
public class TextBoxBinder extends ControlBinder {

	/**
	 * Set by the main text watcher when the typed text differs from the stored "VLB" attribute,
	 * and cleared on focus loss once a ValueChange event has been raised for it.
	 */
	private boolean isValueChanged = false;

	/** Valid characters for textbox. */
	private static String DIGITS_CHARACTERS = "1234567890";
	/**
	 * Replaced in initTextBox by the Base64-decoded, UTF-8 valid-character list from metadata, or
	 * by null when metadata has none; the literal here only lasts until then.
	 */
	private String VALID_CHARACTERS = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890. ";
	/**
	 * Accepted-character set for the type 6 branch of setTextBoxValidations.
	 */
	private static String NO_HEBREW_CHARACTERS = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890. ";
	/**
	 * Accepted-character set for the type 5 branch of setTextBoxValidations; the trailing space is
	 * also accepted.
	 */
	private static String HEBREW_CHARACTERS = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea-\u05e3\u05da\u05e5\u05df\u05dd ";

	/** Valid characters for Email */
	private static String EMAIL_CHARACTERS = "@abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&'*+-/=?^_`{|}~.";
	/**
	 * Accepted characters for the decimal branch: digits, the dot and the minus sign.
	 */
	private static String NUMBERS_CHARACTERS = ".-1234567890";

	/**
	 * Here is the minimum and maximum length validation for textbox. If we
	 * define length to be -1 , that means, there is no minimum or maximum
	 * length validation.
	 */
	private int minLengthValidation;
	/**
	 * Both limits are copied from metadata in initTextBox and read by the focus-loss length dialog
	 * and by the key filters.
	 */
	private int maxLengthValidation;

	/**
	 * Text of the dialog shown on focus loss when the length is out of range; initTextBox builds a
	 * default when metadata gives none.
	 */
	private String minLengthMessage;

	/**
	 * Parsed from an "enablebutton_" command: element 0 is the button id and the rest are text box
	 * ids that must all be filled (see checkBindedTextBoxes).
	 */
	private String[] bindIdListToEnable = null;
	private String[] bindIdListToClear = null;
	private String[] bindIdListToCopy = null;
	/**
	 * Lowered on a target box while another box copies into it, so the target's own copy watcher
	 * returns early instead of copying back.
	 */
	public boolean canCopyValue = true;
	private String[] bindedCheckBoxIdList = null;

	String[] commands = null;

	private String currentEditTextValue = "";
	/**
	 * Stays false while the constructor and initTextBox set the initial text, so the copy and
	 * clear watchers ignore those changes.
	 */
	public boolean finishedInitialization = false;

	/**
	 * Hint size in SP found by getMaximumHintFontSize; 0 means not computed, and setFontSizeOnView
	 * then falls back to fontSize.
	 */
	int hintFontSize = 0;
	float fontSize;
	Context _context;
	private String fieldName;

	public enum EnumTextboxStyle {
		DEFAULT, ROUNDED
	}
	
	/**
	 * @param handler
	 * @param context
	 * @param c
	 */
	public TextBoxBinder(final Handler handler, Context context, ControlState c) {
		
		// The EditText is created here and handed to the parent binder, so getControl() returns it
		// from this point on.
		super(handler, new EditText(context), c);
		try {
			_metadata = c;
			_context = context;
			
			// The trimmed field name decides whether this box feeds App.userId or App.userPassword
			// (see checkLoginButtonDetails); the matching static is reset so no value from an
			// earlier screen remains.
			fieldName = _metadata.getTextBoxFieldName().trim();
			if(fieldName.startsWith("userId")) {
				App.userId = "";
			} else if(fieldName.startsWith("userPassword")) {
				App.userPassword = "";
			}
			final EditText view = (EditText) getControl();

			// Software layering is requested only where setLayerType exists, on HONEYCOMB and
			// later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, view.getPaint());				
			}
			
			// Records the starting colour so that re-enabling in handlePropertyChanged can restore
			// it.
			lastUsedColor = c.getForegroundColor();
			view.setTextColor(c.getForegroundColor());

			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				private EditText focusedView;

				public void onFocusChange(View currentFocusedView, boolean hasFocus) {
					
					focusedView = (EditText) currentFocusedView;

					// Focus lost: raise a pending value change, hide the keyboard, then check the
					// length range.
					if (!hasFocus) {
						try {
							// Events are raised here only when the metadata flags the critical
							// event and the text has changed since the last raise; isValueChanged
							// is cleared first so the event is raised once.
							if (_metadata != null
									&& _metadata.isCriticalEvent(8)
									&& isValueChanged) {
								isValueChanged = false;
								BindingManager.createEvent(_metadata,
										"ValueChange", true)
										.setProperty("TX",
												_metadata.getAttribute("VLB"));

								Session.isShowProgress = getMetadata()
										.isShowProgressBar();
								BindingManager.raiseEvents();
							}

							// Hides the soft keyboard for the window that owns this box.
							InputMethodManager imm = (InputMethodManager) focusedView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}

						try{
							currentEditTextValue = focusedView.getText().toString();
							// The dialog is shown only if the text differs from the snapshot taken
							// on focus gain, checking is not turned off by the clear-icon handler,
							// and the length is outside an active bound; a bound of -1 is skipped.
							// Example: min 6, max -1, text "abc" leads to the dialog.
							if (currentEditTextValue != null && 
									!changed.equals(((EditText)currentFocusedView).getText().toString()) &&
									 	shoulCheckMinMax & (
										(minLengthValidation != -1 && currentEditTextValue
												.length() < minLengthValidation)
										
										|| (maxLengthValidation != -1 && currentEditTextValue
												.length() > maxLengthValidation)
										)) {
									FrameLayout frameLayout = new FrameLayout(
											getControl().getContext());
									TextView textViewMessage = new IdeoTextView(
											getControl().getContext());
									textViewMessage.setText(minLengthMessage);
									textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

									textViewMessage.setPadding(5, 5, 5, 5);
									
									try {
										// Alignment of the message follows its own text direction.
										textViewMessage.setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(5), minLengthMessage));
									}  catch(Exception e) {
										e.printStackTrace();
									}
									
									frameLayout.addView(textViewMessage);

									AlertDialog.Builder alert = new AlertDialog.Builder(
											getControl().getContext());
									alert.setView(frameLayout);
									// A null listener means OK only closes the dialog.
									alert.setPositiveButton(R.string.ok, null);
									
									alert.show();
	
								}
						} catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						// Focus gained: record the view globally and take a snapshot of the text
						// for the change check on focus loss.
						ActivityBase.currentFocusedView = currentFocusedView;
						changed = focusedView.getText().toString();
						
						// The keyboard is shown on focus except for keyboard type 2.
						if (_metadata.getTextBoxKeyboardType() != 2) {
							try {
								InputMethodManager imm = (InputMethodManager) getControl().getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(focusedView, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						}
					}
				}
			});

			
			view.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void afterTextChanged(Editable s) {

					try{
						// Shows the clear icon at the right edge only while the box is enabled and
						// not empty; the touch listener removes text when this icon is tapped.
						Drawable icon = _context.getResources().getDrawable(android.R.drawable.presence_offline);
						icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
						((EditText)getControl()).setCompoundDrawables(null, null, ( ((EditText)getControl()).isEnabled() && s.toString().length() != 0 ) ? icon : null, null);
	
						isValueChanged = false;
						currentEditTextValue = s.toString();
						// Compares the new text with the stored "VLB" attribute; only a real
						// difference counts as a change.
						if (!currentEditTextValue
								.equals(_metadata
										.getAttribute("VLB"))) {
							isValueChanged = true;
						} else {
							isValueChanged = false;
						}
	
						// Runs for every edit, so the login button state follows each keystroke.
						checkLoginButtonDetails(currentEditTextValue);
	
						// Writes the new text into "VLB" between setSuspended(true) and
						// setSuspended(false), the same pattern clearTextBox and the clear icon
						// use, and creates a ValueChange event carrying it; nothing is written
						// while the metadata is already suspended.
						if (!_metadata.isSuspended() && isValueChanged) {
							_metadata.setSuspended(true);
	
							_metadata.setAttribute("VLB",
									currentEditTextValue);
	
							_metadata.setSuspended(false);
	
							BindingManager
									.createEvent(_metadata,
											"ValueChange",
											true)
									.setProperty(
											"TX",
											_metadata
													.getAttribute("VLB"));
						}
	
						// Re-evaluates the button bound by an "enablebutton_" command, with this
						// box's current text.
						checkBindedTextBoxes(bindIdListToEnable, currentEditTextValue);
					}catch(Exception e) {
						e.printStackTrace();
					}

					// Runs only when a button command exists and the text changed; "enabletb_"
					// entries are still read from the panel command list.
					if (_metadata.getButtonCommand() != null
							&& _metadata.getButtonCommand().trim().length() > 0
							&& isValueChanged && commands != null && commands.length > 0) {

						for (String command : commands) {
							if (command.toLowerCase().startsWith("enabletb_")) {
								// Format "enabletb_<textBoxId>_<buttonId>". The button is enabled
								// once this box's length reaches the min length of that text box;
								// for example, min 4 with "abcd" enables it and "abc" disables it.
								String s1 = command.substring(command
										.indexOf("_") + 1);
								String[] ids = s1.split("_");

								ComponentState tb = (ComponentState) Session
										.getInstance().getStateById(ids[0]);
								ComponentState btn = (ComponentState) Session
										.getInstance().getStateById(ids[1]);
								// Entries naming an unknown id are skipped.
								if (tb == null || btn == null)
									continue;
								if (s.length() >= tb.getTextBoxMinLength()) {
									((ButtonBinder) btn.getTag())
											.getControl().setEnabled(true);
								} else {
									((ButtonBinder) btn.getTag())
											.getControl().setEnabled(false);
								}
							}
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

			});

			// Parses the button command on "@CMD@"; each entry is matched by a lower-cased prefix
			// and the id lists after "_" are split on "#".
			if (getMetadata().getButtonCommand() != null
					&& getMetadata().getButtonCommand().trim().length() > 0) {
				
				String[] txtCommandList = Util.split(getMetadata().getButtonCommand(),
						"@CMD@");
				
				for (int cnt = 0; cnt < txtCommandList.length; cnt++) {

					String txtCommand = txtCommandList[cnt];

					// "filter_<tableId>": each typed change is passed to that table's adapter
					// filter. The table must already be in the session, or the cast fails and the
					// constructor's catch skips everything after it.
					if (txtCommand.toLowerCase().startsWith("filter_")) {
						String tableID = txtCommand.split("_")[1];
						ComponentState table = (ComponentState) Session
								.getInstance().getStateById(tableID);

						final VerticalTablePanelBinder vsp = ((VerticalTablePanelBinder) table
								.getTag());

						view.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
								vsp.getAdapter().getFilter().filter(s);
							}

							public void afterTextChanged(Editable arg0) {
							}

							public void beforeTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {
							}
						});
					}

					// "copyvaluetoothertextbox_<id#id...>": mirrors this box's text into every
					// listed text box after each edit.
					if (txtCommand.toLowerCase().startsWith(
							"copyvaluetoothertextbox_")) {
						bindIdListToCopy = Util.split(txtCommand.split("_")[1],
								"#");

						if (bindIdListToCopy.length > 0) {
							view.addTextChangedListener(new TextWatcher() {
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
								}

								public void afterTextChanged(Editable s) {
									try {
										if (!canCopyValue
												|| !finishedInitialization)
											return;
										for (int j = 0; j < bindIdListToCopy.length; j++) {
											TextBoxBinder bind = (TextBoxBinder) Session
													.getInstance()
													.getStateById(
															bindIdListToCopy[j])
													.getTag();

											// The target's canCopyValue is lowered around setText,
											// so its own watcher does not copy the text back and
											// cause an endless loop.
											bind.canCopyValue = false;
											((EditText) bind.getControl())
													.setText(view.getText());
											bind.canCopyValue = true;
										}
									} catch(Exception e) {
										e.printStackTrace();
									}
								}

								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {
								}
							});
						}

					} else if (txtCommand.toLowerCase().startsWith("clearonedit_") ||
								txtCommand.toLowerCase().startsWith("clearoneditsavevalue_"))
						{
							// "clearonedit_" and "clearoneditsavevalue_" both clear the listed
							// boxes when this box is edited; the "savevalue" form also makes the
							// targets skip clears that come back from this box.
							bindIdListToClear = Util.split(txtCommand.split("_")[1],"#");

						 clearBindedTBWatcher = new TextWatcher() {
								String valueBefore = "";
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
								}

								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {
									// Snapshot of the text before the edit, so afterTextChanged
									// can ignore edits that change nothing.
									valueBefore = view.getText().toString();
								}

								public void afterTextChanged(Editable s) {
									
									try {
									
									String EVENT_SOURCE_TO_IGNORE = "";
									 // For the "savevalue" form this box's own id is passed on as
									 // the source to ignore; otherwise the id that
									 // clearBindedTextBoxes stored on this binder is used.
									 if (txtCommand.toLowerCase().startsWith("clearoneditsavevalue_"))
										 EVENT_SOURCE_TO_IGNORE = _metadata.getId();
									
									 if (EVENT_SOURCE_TO_IGNORE.length() == 0)
										 EVENT_SOURCE_TO_IGNORE = clearOnEditIgnoreId;
									
									if(!finishedInitialization) return; 
									if(!valueBefore.equals(view.getText().toString()))
									{
										// Changes coming from server updates must not clear the bound text boxes
										boolean ignoreChange = false;
										
										// Server-driven changes come through
										// handlePropertyChangedInternal, so finding that method
										// anywhere on the current call stack marks the change as
										// not made by the user.
										StackTraceElement[] stack = Thread.currentThread().getStackTrace();
										for(int i = 0 ; i< stack.length; i++)
										{
											if(stack[i].getMethodName().startsWith("handlePropertyChangedInternal"))
											{
												ignoreChange = true;
												break;
											}
										}
										
										if(!ignoreChange)
											clearBindedTextBoxes(_metadata, bindIdListToClear,EVENT_SOURCE_TO_IGNORE,
													txtCommand.toLowerCase().startsWith("clearoneditsavevalue_") );
									}
									
									} catch(Exception e) {
										e.printStackTrace();
									}
								}
							};
							
							view.addTextChangedListener(clearBindedTBWatcher);
							

					} else if (txtCommand.toLowerCase()
							.startsWith("enablebutton_")) {
						// "enablebutton_<buttonId#tbId...>": the list is kept for later checks and
						// the button state is computed once now, while the text is still empty.
						bindIdListToEnable = Util.split(txtCommand.split("_")[1], "#"); 

						checkBindedTextBoxes(bindIdListToEnable, currentEditTextValue);
					}else if (txtCommand.toLowerCase().startsWith("toggleontexttyped_")) {
							// "toggleontexttyped_<checkBoxId#...>": each non-empty edit clears the
							// listed check boxes.
							bindedCheckBoxIdList = Util.split(txtCommand.split("_")[1], "#");
							
							
							view.addTextChangedListener(new TextWatcher() {
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
								}

								public void afterTextChanged(Editable s) {
									try {
										
										if (s.toString().length() > 0)
											for (int j = 0; j < bindedCheckBoxIdList.length; j++) {
												ComponentState comp = (ComponentState) Session
														.getInstance()
														.getStateById(
																bindedCheckBoxIdList[j]); 
	
												// Ids without a state or a binder are skipped.
												if (comp == null || comp.getTag() == null)
													continue;
	
												CheckBoxBinder cb = (CheckBoxBinder) comp.getTag();
												cb.clearCheck();
	
											}
									} catch(Exception e) {
										e.printStackTrace();
									}

								}

								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {
								}
							});

						}


				}
			}

			// Runs after the command watchers are added, so they already see the initial text that
			// initTextBox sets, although they ignore it until finishedInitialization is true.
			initTextBox(); 
			
			

			view.setCursorVisible(true);

			// Same icon as the main watcher; its intrinsic width defines the tap zone at the right
			// edge.
			final Drawable icon = _context.getResources().getDrawable(android.R.drawable.presence_offline);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			
			view.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					try {
						// A press on a non-empty box counts as a tap on the clear icon when x lies
						// right of width - paddingRight - iconWidth. Example: width 300, padding
						// 10, icon 24 means x > 266.
						if (event.getAction() == MotionEvent.ACTION_DOWN && view.getText().length() > 0) {
						    if (event.getX() > view.getWidth() - view.getPaddingRight() - icon.getIntrinsicWidth()) {
						    	// The stored value is cleared under suspension before setText, so
						    	// the main watcher sees equal text and VLB and does not mark a
						    	// change.
						    	_metadata.setSuspended(true);
								_metadata.setAttribute(
										"VLB", "");
								_metadata.setSuspended(false);

								view.setText("");
	
								BindingManager.createEvent(_metadata,
										"ValueChange", true)
										.setProperty(
												"TX",
												_metadata
														.getAttribute("VLB"));
	
								// By now setText("") has run the watchers synchronously, so
								// currentEditTextValue is already empty and the bound button is
								// disabled.
								checkBindedTextBoxes(bindIdListToEnable, currentEditTextValue);
	
								view.setCompoundDrawables(null, null, null, null);
	
								// Turns off the length dialog while focus is removed, because a
								// cleared box would fail a minimum length.
								shoulCheckMinMax = false;
								ActivityBase.removeFocusFromAll();
								shoulCheckMinMax = true;
	
								updateEditTextGravity("", view);
	
						        return true;
						    }
						}
						// If no icon is showing, or for any event other than ACTION_UP, the event
						// is passed on to the EditText.
						if ( ((EditText) view).getCompoundDrawables()[2] == null ) return false;
						
						if (event.getAction() != MotionEvent.ACTION_UP)	return false;
						
					}catch(Exception e) {
						e.printStackTrace();
					}

					return false;
				}
			});

			view.setFocusable(true);
			view.setFocusableInTouchMode(true);

			printGravityData();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set even when setup threw, so the copy and clear watchers are always active after
		// construction.
		finishedInitialization = true;
	}	

	/**
	 * Last colour applied by a validator or the constructor; handlePropertyChanged restores it
	 * when the box is enabled again.
	 */
	int lastUsedColor = Color.BLACK;
	/**
	 * Get maximum possible hint font size according to TB width.
	 */
	public void getMaximumHintFontSize()
	{
		// Starts from the metadata font size and lowers it 1 SP at a time until the hint, plus
		// padding and a 10 px margin, fits in the metadata width. Example: width 200, padding 20,
		// hint 185 px wide at 16 SP; 185+20+10 = 215 > 200, so the size drops until the measured
		// width is at most 170. Nothing shrinks when the width or start size is not positive.
		String hint = getHint();
		hintFontSize = (int)_metadata.getFont().getSize();
		
		int maxWidth = _metadata.getWidth();
		
		Rect stringBounds =  new Rect();
		
		Paint paint1 = new Paint();
		paint1.setTypeface(App.font);
		paint1.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, hintFontSize, ActivityBase.getInstance().getResources().getDisplayMetrics()));
		paint1.setTextAlign(Paint.Align.CENTER);
		
		paint1.getTextBounds(hint, 0, hint.length(), stringBounds);
		
		int correction = getControl().getPaddingLeft() + getControl().getPaddingRight(); 
		
		while(maxWidth > 0 && hintFontSize > 0 && maxWidth < stringBounds.width() + correction + 10)
		{
			hintFontSize--;
			paint1.setTextSize((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, hintFontSize, ActivityBase.getInstance().getResources().getDisplayMetrics()));
			paint1.getTextBounds(hint,0, hint.length(), stringBounds);
		}
		
		EditText view = (EditText)getControl();
		// Applies the new size at once if the box is empty and the hint is what is showing.
		setFontSizeOnView(view, view.getText().toString());
		
	}
	
	/**
	 * Get textbox hint
	 */
	public String getHint()
	{
		// Returns "" when metadata has no "IMHINT" attribute.
		return _metadata.getAttribute("IMHINT", "");
	}
	
	/**
	 * Initialize all necessary TextBox properties including properties ,
	 * visibility , location etc.
	 */
	@SuppressWarnings("deprecation")
	private void initTextBox() {

		try {
			final EditText view = (EditText) getControl();
		
			// Ellipsizing is set only before API 11.
			if (Build.VERSION.SDK_INT < 11) {
				view.setEllipsize(TextUtils.TruncateAt.END);
			}

			// Read-only or disabled metadata leaves the view disabled; disabled text is drawn
			// light gray.
			view.setEnabled(_metadata.isEnabled() && !_metadata.isReadOnly());
			
			view.setHint(getHint());
			
			getMaximumHintFontSize();
			
			view.setHintTextColor(Color.LTGRAY);
			
			view.setMaxLines(1);
			
			if (!view.isEnabled()) {
				view.setTextColor(Color.LTGRAY);
			}

			
			String txtCommand = _metadata.getPanelCommand();

			// Saved for the main watcher's "enabletb_" scan; a command starting with "DISABLE"
			// locks the view fully, even when the metadata says it is enabled.
			commands = txtCommand.split("@CMD@");

			Logger.log("txtCommand()->" + txtCommand);
			
			if (!_metadata.isEnabled() || txtCommand.startsWith("DISABLE") ) {
				view.setEnabled(false);
				view.setClickable(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			}

			// Editor actions and key validation are set up only for editable boxes.
			if (_metadata.isEnabled() && !_metadata.isReadOnly()) {

				view.setImeOptions(_metadata.getTextBoxAction());
				view.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						try {
							// A next-focus id of -1 ends the chain: focus is dropped, the keyboard
							// is hidden and the action is consumed.
							if (_metadata.getNextFocusableId() == -1) {

								ActivityBase.removeFocusFromAll();

								InputMethodManager imm = (InputMethodManager) v
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);

								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);

								return true;
							}

							// Looks up the control whose tab index equals the next-focus id.
							ComponentState csnes = (ComponentState) Session
									.getInstance().getStateByTabIndex(null,
											_metadata.getNextFocusableId());

							// Pickers open on touch, so a down event (action 0) is dispatched and
							// then an up event (action 1) 150 ms later, which acts as a tap.
							if (csnes != null
									&& (csnes.getTag() instanceof DatePickerBinder
											|| csnes.getTag() instanceof TimePickerBinder
									|| csnes.getTag() instanceof ListPickerBinder)) {
								view.clearFocus();
								ActivityBase.removeFocusFromAll();

								// Simulate a tap on the picker to open it
								long downTime = SystemClock.uptimeMillis();
								long eventTime = SystemClock.uptimeMillis() + 100;

								MotionEvent event1 = MotionEvent.obtain(
										downTime,
										eventTime, 0,
										0.0f, 0.0f, 0);

								if (csnes.getTag() instanceof DatePickerBinder) {
									((DatePickerBinder) csnes.getTag())
											.getControl().dispatchTouchEvent(
													event1);

									MotionEvent event2 = MotionEvent.obtain(
											downTime + 150,
											eventTime + 150,
											1, 0.0f, 0.0f, 0);

									((DatePickerBinder) csnes.getTag())
											.getControl().dispatchTouchEvent(
													event2);

								}
								if (csnes.getTag() instanceof TimePickerBinder) {
									((TimePickerBinder) csnes.getTag())
											.getControl().dispatchTouchEvent(
													event1);

									MotionEvent event2 = MotionEvent.obtain(
											downTime + 150,
											eventTime + 150,
											1, 0.0f, 0.0f, 0);

									((TimePickerBinder) csnes.getTag())
											.getControl().dispatchTouchEvent(
													event2);

								}

								if (csnes.getTag() instanceof ListPickerBinder) {
									((ListPickerBinder) csnes.getTag())
											.getControl().dispatchTouchEvent(
													event1);

									MotionEvent event2 = MotionEvent.obtain(
											downTime + 150,
											eventTime + 150, 1,
											0.0f, 0.0f, 0);

									((ListPickerBinder) csnes.getTag())
											.getControl().dispatchTouchEvent(
													event2);
								}


								return true;
							}

							// A state whose string form starts with "<B " is treated as a button
							// and clicked, but only if its control is enabled.
							if (csnes != null
									&& csnes.toString().startsWith("<B ")) {
								view.clearFocus();
								ActivityBase.removeFocusFromAll();

								if (((ControlBinder) csnes.getTag())
										.getControl().isEnabled())
									((IClickListener) csnes.getTag())
											.onClick();

								return true;
							}

							// Any other control gets focus and a click, and the keyboard is shown
							// for it.
							if (csnes != null && csnes.getTag() != null) {

								View control = ((ControlBinder) csnes.getTag())
										.getControl();

								if (control != null) {
									view.clearFocus();
									control.requestFocus();
									control.performClick();

									InputMethodManager imm = (InputMethodManager) control
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);

									imm.showSoftInput(control, 0);
								}
							}

						}  catch(Exception e) {
							e.printStackTrace();
						}

						// Returning false lets the EditText run its default handling for the
						// action.
						return false;
					}

				});

			} else {
				// Non-editable boxes are removed from the focus order.
				view.setFocusable(false);
			}

			setPassword(view);

			if (_metadata.isSelectAllOnFocus()) {
				view.setSelectAllOnFocus(true);
				Logger.log(" initTextBox()- >setSelectAllOnFocus(true);"); 
			}

			minLengthValidation = _metadata.getTextBoxMinLength();
			maxLengthValidation = _metadata.getTextBoxMaxLength();

			// Decoded from Base64 as UTF-8; used by the type 21 key listener.
			VALID_CHARACTERS = _metadata.getTextBoxValidCharsArray();

			if (VALID_CHARACTERS != null)
				VALID_CHARACTERS = new String(Base64.decode(VALID_CHARACTERS),
						"UTF-8");

			Logger.log("VALID_CHARACTERS==>" + VALID_CHARACTERS);

			minLengthMessage = _metadata.getTextBoxErrorMessage();

			// Default message, example: min 6 gives "<first part> 6 <second part>" from the two
			// string resources.
			if (minLengthMessage == null || minLengthMessage.equals("")) {
				String s1, s2 = "";
				s1 = getControl().getContext().getText(R.string.min_validation_first_part).toString();
				s1 += " " + minLengthValidation + " ";
				s2 = getControl().getContext().getText(R.string.min_validation_second_part).toString();

				minLengthMessage = s1 + s2;
			}

			int width = _metadata.getWidth();
			int height = _metadata.getHeight();
			int left = _metadata.getLeft();
			int top = _metadata.getTop();

			String text = _metadata.getValue();

			Logger.log("TextBoxBinder==>text=" + text);
			
			// A value starting with "_DELETEME_" means an empty box; a value starting with
			// "IMSERVEREVENT_" leaves the current text untouched.
			if (text.startsWith("_DELETEME_"))
				text = "";

			if(!text.startsWith("IMSERVEREVENT_")) view.setText(text);

			try {
				// Starting gravity ignores content; tablets pass alignment 4 instead of the
				// metadata alignment.
				view.setGravity(HebrewSupporter.getComponentAlignment(ActivityBase.isForTablet() ? 4 : _metadata.getTextAlignment(), "") | Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the ROUNDED style gets rounded corners; any other or missing style gets the
			// transparent background.
			if (!TextUtils.isEmpty(_metadata.getTextBoxStyle())) {
				if (_metadata.getTextBoxStyle().equals(EnumTextboxStyle.ROUNDED.toString())) {
					view.setBackgroundResource(R.drawable.textbox_rounded_corners);
				} else {
					view.setBackgroundResource(R.drawable.trans);
				}
			} else {
				view.setBackgroundResource(R.drawable.trans);
			}

			view.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
					height, left, top));

			if (txtCommand.startsWith("DISABLE")) {
				view.setEnabled(false);
				view.setClickable(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			}
			
			// Gravity is then chosen from the text's direction, or from the hint's direction when
			// the box is empty.
			if (view.getText().length() > 0) {
				try {
					view.setGravity(HebrewSupporter.getComponentAlignment(!ActivityBase.isForTablet() ? _metadata
							.getTextAlignment() : 4, view.getText().toString())
							| Gravity.CENTER_VERTICAL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {	
				try {
					view.setGravity(HebrewSupporter.getComponentAlignment(!ActivityBase.isForTablet() ? _metadata
							.getTextAlignment() : 4, _metadata.getHint()) | Gravity.CENTER_VERTICAL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Key filtering and validation are installed only for editable boxes.
			if (_metadata.isEnabled() && !_metadata.isReadOnly())
				setTextBoxValidations(view);

			fontSize = (float)_metadata.getFont().getSize();		
			// changing font size for prime 
			if(android.os.Build.MODEL.equals("P01Y")) {
				fontSize = fontSize / 2;
			}
			
			// -1 means size by height: for example, height 40 gives 20 SP (integer division).
			if (fontSize == -1) {
				fontSize = ((height) / 2);
			}
			view.setTypeface(App.font);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			
			view.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Switches between hint size and text size as the box goes between empty and
					// non-empty.
					setFontSizeOnView(view, s.toString());
				}

				public void afterTextChanged(Editable s) {
					// Alignment is recomputed from the hint once the box becomes empty.
					if(s.toString().length() == 0) {
						updateEditTextGravity(s.toString(), view);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty text shows the hint, so it uses hintFontSize when one was computed; otherwise the
	 * metadata font size is used.
	 */
	public void setFontSizeOnView(EditText view, String s) {
		if(s.length() == 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintFontSize != 0 ? hintFontSize : fontSize);		
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
	}
	
	/**
	 * 
	 * @param view
	 * @throws UnsupportedEncodingException
	 */
	private void setTextBoxValidations(final EditText view)
			throws UnsupportedEncodingException {
		// A positive max adds a length filter; this replaces any filters set earlier on the view.
		if (maxLengthValidation > 0) {
			view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLengthValidation) });
		}

		// e-mail
		if (_metadata.getTextBoxType() == 4) {

			// E-mail: only EMAIL_CHARACTERS are accepted, and after each edit the text turns red
			// when isEmailValid fails.
			view.setHorizontallyScrolling(true);

			view.setInputType(getPasswordInputType()
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {

					return getPasswordInputType()
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				}

				protected char[] getAcceptedChars() {
					return EMAIL_CHARACTERS.toCharArray();
				}

			});

			view.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void afterTextChanged(Editable s) {
					try {
						String string = s.toString();
						validateViewEmail(string, view);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
			});

			// Validated once now, so an initial value gets its colour right away.
			validateViewEmail(view.getText().toString(), view);

		// zip code
		} else if (_metadata.getTextBoxType() == 9) {

			// Zip code: digits only; the text turns red unless its length is exactly 5 or 7.
			view.setInputType(InputType.TYPE_CLASS_NUMBER
					| getPasswordInputType());
			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER | getPasswordInputType();
				}

				protected char[] getAcceptedChars() {
					return DIGITS_CHARACTERS.toCharArray();
				}

			});

			view.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					try {
						String string = s.toString();
						validateViewZipCode(string, view);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

			});

			validateViewZipCode(view.getText().toString(), view);

		// phone number
		} else if (_metadata.getTextBoxType() == 10) {

			// Phone: digits only; the text is checked against the Base64 area code list and the
			// bound button is refreshed.
			view.setInputType(InputType.TYPE_CLASS_NUMBER	| getPasswordInputType());

			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER
							| getPasswordInputType();
				}

				protected char[] getAcceptedChars() {
					return DIGITS_CHARACTERS.toCharArray();
				}

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend)
				{
					int charPosition = -1;
					try {
						// Takes the last character of the inserted text; an empty insertion
						// throws, and the catch then accepts it unchanged.
						char typedKey = source.toString().toCharArray()[source.toString().length() - 1];
						// Input is refused only once the existing text is already longer than the
						// max, and a max of -1 sets no limit.
						if (maxLengthValidation != -1 && dest.toString().length() > maxLengthValidation) {
							return "";
						}

						charPosition = DIGITS_CHARACTERS.indexOf(typedKey);
						
					} catch(Exception e) {
						e.printStackTrace();
						return source;
					}
					
					if (charPosition < 0) {
						return "";
					}

					return source;
				}
			});

			String areaCodesStringArray = _metadata.getTextBoxValidCharsArray();
			if (areaCodesStringArray != null)
				areaCodesStringArray = new String(Base64.decode(areaCodesStringArray), "UTF-8");

			// The decoded area code list is comma-separated, for example "02,03,050".
			final String[] areaCodesArray = areaCodesStringArray.split(",");

			if (areaCodesArray.length > 0) {
				view.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					public void afterTextChanged(Editable s) {
						try {
							String string = s.toString();
							validateViewPhoneNumber(string, areaCodesArray, view);
	
							// The red colour set by the validator is read back as isValid, and the
							// button check gets "" whenever the number is invalid.
							boolean autoAllowFlag = checkForValidation(view);
	
							checkBindedTextBoxes(bindIdListToEnable, view.getText().toString(), autoAllowFlag);
	
						} catch(Exception e) {
							e.printStackTrace();
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
				});

				validateViewPhoneNumber(view.getText().toString(), areaCodesArray, view);

				boolean autoAllowFlag = checkForValidation(view);

				checkBindedTextBoxes(bindIdListToEnable, view.getText().toString(), autoAllowFlag);
			}

		// restricted to the server-provided characters
		} else if (_metadata.getTextBoxType() == 21 && VALID_CHARACTERS != null) {

			// Restricted set: input type is numeric when the decoded list is only digits, text
			// otherwise, and each typed character must be in VALID_CHARACTERS.
			view.setInputType(InputType.TYPE_CLASS_TEXT
					| getPasswordInputType());

			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {
					if (isNumeric(VALID_CHARACTERS))
						return InputType.TYPE_CLASS_NUMBER
								| getPasswordInputType();
					else
						return InputType.TYPE_CLASS_TEXT
								| getPasswordInputType();
				}

				protected char[] getAcceptedChars() {
					return VALID_CHARACTERS.toCharArray();
				}

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					
					int charPosition = -1;
					
					try {
						char typedKey = source.toString()
								.toCharArray()[source.toString().length() - 1];

						if (maxLengthValidation != -1 && dest.toString().length() > maxLengthValidation) {
							return "";
						}

						charPosition = VALID_CHARACTERS.indexOf(typedKey);
					} catch(Exception e) {
						e.printStackTrace();
						return source;
					}
					
					if (charPosition < 0) {
						return "";
					}

					return source;
				}

			});

		// integer or price
		} else if (_metadata.getTextBoxType() == 1
				|| _metadata.getTextBoxType() == 22) {

			view.setInputType(InputType.TYPE_CLASS_NUMBER
					| getPasswordInputType());

			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER | getPasswordInputType();
				}

				protected char[] getAcceptedChars() {
					return DIGITS_CHARACTERS.toCharArray();
				}

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					
					try {
					
					
					// Here >= is used, so integer and price boxes stop at exactly
					// maxLengthValidation characters; a maximum of -1 sets no limit and 0 rejects every input.
					if (maxLengthValidation != -1 && dest.toString().length() >= maxLengthValidation) {
						return "";
					}
					
					
					int charPosition = DIGITS_CHARACTERS.indexOf(source.toString());
					
					if (charPosition < 0) {
						return "";
					}

					// a price must not start with zero
					if ((_metadata.getTextBoxType() == 22)
							&& dstart == 0 && source.length() > 0 && source.charAt(0) == '0') {
						return "";
					}

					} catch(Exception e) {
						e.printStackTrace();
						return source;
					}
					
					return source;
				}

			});

		// decimal number
		} else if (_metadata.getTextBoxType() == 7) {

			// Decimal: the phone keypad is used so '.' and '-' can be typed.
			view.setInputType(InputType.TYPE_CLASS_PHONE
					| getPasswordInputType());

			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE
							| getPasswordInputType();
				}

				protected char[] getAcceptedChars() {
					return NUMBERS_CHARACTERS.toCharArray();
				}

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {

					int dotPosition = dest.toString().indexOf(".");

					// A dot is refused at the start of the text, or when the text already has a
					// dot after position 0.
					if (source.equals(".") && dest.toString().length() == 0) {
						return "";
					}

					if (source.equals(".") && dotPosition > 0) {
						return "";
					}

					// Allows at most two digits after the dot: dest "12.34" has dot at 2 and
					// length 5, 5-2 = 3 > 2, so the next character is refused; "12.3" gives 2, not
					// > 2, so it is accepted.
					if (dotPosition > 0
							&& dest.toString().length() - 2 > dotPosition) {
						return "";
					}

					return source;
				}

			});
		// no Hebrew letters
		} else if (_metadata.getTextBoxType() == 6) {

			// Text type with only the NO_HEBREW_CHARACTERS set accepted.
			view.setInputType(InputType.TYPE_CLASS_TEXT|getPasswordInputType());

			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT |getPasswordInputType();
				}

				protected char[] getAcceptedChars() {
					return NO_HEBREW_CHARACTERS.toCharArray();
				}

			});
		// Hebrew letters only
		} else if (_metadata.getTextBoxType() == 5)
		{
			// Text type with only the HEBREW_CHARACTERS set accepted.
			view.setInputType(InputType.TYPE_CLASS_TEXT|getPasswordInputType());

			view.setKeyListener(new NumberKeyListener() {

				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT |getPasswordInputType();
				}

				protected char[] getAcceptedChars() {
					return HEBREW_CHARACTERS.toCharArray();
				}

			});
		} else {
			// Any other type gets free text, with the password flag when needed.
			view.setInputType(InputType.TYPE_CLASS_TEXT
					| getPasswordInputType());
		}
	}

	private boolean checkForValidation(EditText view) {

		// Validity is taken from the text colour, since validators mark failures in red; the field
		// is what checkBindedTextBoxes reads on other boxes.
		isValid = view.getCurrentTextColor() != Color.RED;
		return isValid;
	}

	/**
	 * validateViewPhoneNumber : this part gives the validation to the
	 * phonenumber.users should enter the validphone number.
	 * 
	 * @param string
	 * @param areaCodesArray
	 * @param view
	 */
	private void validateViewPhoneNumber(String string, String[] areaCodesArray, EditText view) {

		// Red marks failure, and lastUsedColor keeps it so re-enabling shows the same colour.
		if (!isPhoneNumberValid(areaCodesArray, string)) {
			view.setTextColor(Color.RED);
			lastUsedColor = Color.RED;
		} else {
			view.setTextColor(_metadata.getForegroundColor());
			lastUsedColor = _metadata.getForegroundColor();
		}
	}

	/**
	 * validateViewZipCode : this part gives the validation to the zipcode.users
	 * should enter the valid zipcode.
	 * 
	 * @param string
	 * @param view
	 */

	private void validateViewZipCode(String string, EditText view) {
		// Same colour rule as the phone validator, using the zip length check.
		if (!isZipCodeValid(string)) {
			view.setTextColor(Color.RED);
			lastUsedColor = Color.RED;
		} else {
			view.setTextColor(_metadata.getForegroundColor());
			lastUsedColor = _metadata.getForegroundColor();
		}
	}

	/**
	 * validateViewEmail : this part gives the validation to the Emailaddress.
	 * users should enter the valid emailaddress.
	 * 
	 * @param string
	 * @param view
	 */
	private void validateViewEmail(String string, EditText view) {
		// Same colour rule, using isEmailValid.
		if (!isEmailValid(string)) {
			view.setTextColor(Color.RED);
			lastUsedColor = Color.RED;
		} else {
			view.setTextColor(_metadata.getForegroundColor());
			lastUsedColor = _metadata.getForegroundColor();
		}
	}

	/**
	 * 
	 * @return
	 */
	public int getPasswordInputType() {
		// Suggestions are always turned off; password boxes also get the password variation.
		// Callers OR this with an input class.
		if (_metadata.isPassword()) {
			return InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD;

		} else {
			return InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
	}

	/**
	 * 
	 * @param view
	 */
	private void setPassword(EditText view) {
		// Masks the shown characters for password fields; the stored text is left as typed.
		if (_metadata.isPassword()) {
			view.setTransformationMethod(new PasswordTransformationMethod());
		}
	}

	private void checkLogic() {
		/*
		 * ClientManagedControl_{id}
		 */

		// notifyParentLogic

		if (getMetadata().getButtonCommand() != null
				&& getMetadata().getButtonCommand().trim().length() > 0) {
			// Entries "clientmanagedcontrol_<id>" notify the ancestor with that id, if it has
			// logic, using this control's id.
			String[] txtCommandList = Util.split(getMetadata().getButtonCommand(),
					"@CMD@");
			for (int cnt = 0; cnt < txtCommandList.length; cnt++) {

				String txtCommand = txtCommandList[cnt];

				if (txtCommand.toLowerCase().startsWith(
						"clientmanagedcontrol_")) {
					try {
						String id = txtCommand.split("_")[1];

						ControlState control = getParent(_metadata, id);

						if (control != null) {
							if (control.isWithLogic()) {
								control.notifyLogic(_metadata.getId());
							}
						}

						Logger.log("ClientManagedControl_" + id);
					} catch (Exception e) {
						// A missing id after "_" ends up here and is only logged.
						Logger.log("ClientManagedControl error parsing id");
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param state
	 * @param id
	 * @return
	 */
	private ControlState getParent(ControlState state, String id) {
		// Walks up the parent chain until a state with the given id is found; reaching a null
		// parent returns null.
		ControlState parent = (ControlState) state.getParent();

		if (parent == null)
			return null;
		else if (parent.getId().equals(id)) {
			return parent;
		} else
			return getParent(parent, id);
	}
	
	/**
	 * This method gets the details from application to enable the login button.
	 * This method will be called while User typed the values for username and password.
	 * @param string 
	 */
	private void checkLoginButtonDetails(String string) {
		
		try {
			// Throws ClassNotFoundException when that class cannot be loaded, and the catch then
			// skips the login logic.
			Class.forName("com.renletix.app.PreloginHelper");
			
			
			if(fieldName != null && fieldName.length() > 0 ) {
				
				if(fieldName.startsWith("userId")) {
					// One leading "0" is stripped from the user id: "0521" becomes "521".
					App.userId = string.startsWith("0") ? string.substring(1) : string;
				} else if(fieldName.startsWith("userPassword")) {
					App.userPassword = string;
				}
	
				// The shared login button is enabled only while both stored values are non-empty.
				if (!Util.isNullOrEmpty(App.userId) && !Util.isNullOrEmpty(App.userPassword)) {
					if (ImageButtonBinder.loginButton != null)
						ImageButtonBinder.loginButton.getControl().setEnabled(true);
				} else {
					if (ImageButtonBinder.loginButton != null)
						ImageButtonBinder.loginButton.getControl().setEnabled(false);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void printGravityData() {
		
		// Logging only; nothing runs unless debug is on.
		if (!Logger.isDebug)
			return;

		EditText view = ((EditText) getControl());
		// Only the horizontal part of the gravity is compared, so the vertical flags do not affect
		// which name is logged.
		int gravityHorizontal = view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		String strGrav = "";
		
		if (gravityHorizontal == Gravity.LEFT) {
			strGrav += " || LEFT";
		}
		if (gravityHorizontal == Gravity.RIGHT) {
			strGrav += " || RIGHT";
		}
		if (gravityHorizontal == Gravity.CENTER_HORIZONTAL) {
			strGrav += " || CENTER_HORIZONTAL";
		}
		
		Logger.log("setTBGravity==>"
				+ " view.getText()" + ": " + view
						.getText()
				+ "||" + "view.getHint()" + ":"
				+ view.getHint() + "||| "
				+ "view.getGravity():"
				+ view.getGravity() + "   ("
				+ strGrav + ")");

	}
	
	public static String printArray(String[] arr) {
		// Returns "NULL" for null, "" for an empty array, otherwise the elements joined by "|||".
		if (arr == null) {
			return "NULL";
		}

		String str = "";

		int length = arr.length;
		for (int i = 0; i < length; i++) {
			str += arr[i];
			if (i != length - 1) {
				str += "|||";
			}
		}
		return str;
	}
	
	/**
	 * 
	 * @param selfListener
	 * @param bindIdListToClear
	 */
	public static void clearBindedTextBoxes(ControlState selfListener, String[] bindIdListToClear, String EVENT_SOURCE_TO_IGNORE, boolean performSave) {
		
		Logger.log("clearBindedTextBoxes==>bindIdListToClear: " + printArray(bindIdListToClear));
		
		// For each listed id the stored "VLB" is emptied and a ValueChange event with empty "TX"
		// is created. Targets using "clearoneditsavevalue_" remember the source id, so their own
		// clear watcher skips it. The source's ignore id is reset afterwards.
		if ( bindIdListToClear == null ) return;
		
		try {
			if (bindIdListToClear != null && bindIdListToClear.length > 0) {
				for (int o = 0; o < bindIdListToClear.length; o++) {
					// An id with no state throws here, and the catch stops the rest of the list.
					ComponentState comp = (ComponentState) Session.getInstance().getStateById(bindIdListToClear[o]);

					boolean performSaveNow = comp.getPanelCommand().toLowerCase().contains("clearoneditsavevalue_");
					
					ControlBinder c = (ControlBinder) comp.getTag();
					EditText view = (EditText)c.getControl(); 
					if (comp.getPanelCommand().toLowerCase().contains("clearoneditsavevalue_")) {
						c.clearOnEditIgnoreId = EVENT_SOURCE_TO_IGNORE;
					}

					comp.setAttribute("VLB", "");

					BindingManager.createEvent(comp, "ValueChange", true).setProperty("TX", comp.getAttribute("VLB"));

				} 
				
				((ControlBinder)selfListener.getTag()).clearOnEditIgnoreId = "";
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Function to check all the Bind textboxes.
	 * @param bindIdListToEnable
	 * @param string
	 * @param b
	 */
	public static void checkBindedTextBoxes(String[] bindIdListToEnable,String string, boolean b)
	{
		// Passing "" when b is false makes the check below always disable the button.
		if(b)
			checkBindedTextBoxes(bindIdListToEnable, string);
		else checkBindedTextBoxes(bindIdListToEnable, "");
	}
	
	/* 
	 * If length > 0 -> enable Login Button
	 */
	/**
	 * 
	 * @param bindIdListToEnable
	 * @param string
	 */
	public static void checkBindedTextBoxes(String[] bindIdListToEnable, String string) {

		// The list needs at least two entries: the button id first, then the text boxes it depends
		// on.
		if ( bindIdListToEnable == null ) return;
		if (string == null)
			string = "";

		try {

			if (bindIdListToEnable != null && bindIdListToEnable.length > 1) {
				ComponentState comp1 = (ComponentState) Session.getInstance().getStateById(bindIdListToEnable[0]);

				boolean isFilled = true;
				

				// Stops at the first text box whose value is empty or whose binder is marked
				// invalid; other kinds of controls only need a value.
				for (int i = 1; i < bindIdListToEnable.length; i++) {

					ComponentState compi = (ComponentState) Session.getInstance().getStateById(bindIdListToEnable[i]);
					
					boolean isValid = true;
					
					if (compi.getTag() != null
							&& compi.getTag() instanceof TextBoxBinder)
						isValid = ((TextBoxBinder)compi.getTag()).isValid;

					if (compi.getValue() == null || compi.getValue().length() <= 0	|| !isValid) {
						isFilled = false;
						break;
					}
					else
						isFilled = true;
				}
				
				Logger.log("checkBindedTextBoxes==>isFilled:" + isFilled);

				if (comp1.getTag() != null) {
					// The button is enabled only if the text passed in is non-empty and every
					// listed box is filled.
					if (string != null && string.length() > 0 && isFilled) {
						((ImageButtonBinder) comp1.getTag()).setMeEnabled(true);
					} else {
						((ImageButtonBinder) comp1.getTag()).setMeEnabled(false);
					}
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 */
	@Override
	public void refresh() {
		// Refreshes only the hint, its colour and its fitted size; the text is not touched.
		final EditText view = (EditText) getControl();
		view.setHint(getHint());
		
		getMaximumHintFontSize();
		
		view.setHintTextColor(Color.LTGRAY);
	} 

	/**
	 * 
	 */
	public void rerefresh() {
		
		try {
			// Reloads the text from metadata into the box and recomputes alignment and login
			// state.
			String text = _metadata.getValue();
			if (getControl() instanceof EditText) {
				final EditText view = (EditText) getControl();

				view.setHint(getHint());
				
				
				getMaximumHintFontSize();
				
				view.setHintTextColor(Color.LTGRAY);
				
				view.setText(text);

				updateEditTextGravity(text, view);
			} else {
				TextView view = (TextView) getControl();
				try {
					// For a TextView control the value is Base64-decoded as UTF-8 first; if
					// decoding fails, the raw value is shown.
					text = new String(Base64.decode(text), "UTF-8");

					view.setGravity(HebrewSupporter.getComponentAlignment(ActivityBase.isForTablet() ? 4 : _metadata.getTextAlignment(), "") | Gravity.CENTER_VERTICAL);

				} catch(Exception e) {
					e.printStackTrace();
				}

				view.setText(text);

				view.postInvalidate();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updating EditText Gravity based on content type.
	 * @param text
	 * @param view
	 */
	private void updateEditTextGravity(String text, final EditText view) {
		// Alignment follows the direction of the text, or of the hint when the box is empty;
		// tablets use alignment 4.
		if (view.getText().length() > 0) {
			try {
				view.setGravity(HebrewSupporter.getComponentAlignment(!ActivityBase.isForTablet() ? _metadata
								.getTextAlignment() : 4, view.getText().toString()) | Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				view.setGravity(HebrewSupporter.getComponentAlignment(!ActivityBase.isForTablet() ? _metadata
						.getTextAlignment() : 4, _metadata.getHint()) | Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Also updates the login button from the given text.
		checkLoginButtonDetails(text);
		
		view.postInvalidate();
	}

	/**
	 * handlePropertyChanged for real time updates from server: Text, Value,
	 * Visible and Enabled.
	 */
	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {

		try {
			// Updates are dropped when a parent is hidden or the control belongs to an activity
			// other than the current one.
			if (!isParentVisible(_metadata.getParent()) || ActivityBase._this != _control.getContext())
				return;
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		try {
			if ("Text".equals(e.getProperty())
					|| "Value".equals(e.getProperty())
					|| "Visible".equals(e.getProperty())) {
				try  {
					// Text, Value and Visible changes touch the view, so they are run through the
					// handler.
					_handler.post(new Runnable() {
						public void run() {
							handlePropertyChangedInternal(e);
						}						
					});
					
				} catch(Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch(Exception e1) {
			e1.printStackTrace();
		}

		try {
			// Enabled is applied at once: focus is dropped when disabling, and re-enabling
			// restores lastUsedColor, which may be the red validation colour.
			if ("Enabled".equals(e.getProperty())) {
				((TextView) getControl()).setEnabled(_metadata.isEnabled());
				if(_metadata.isEnabled()== false)
					((TextView) getControl()).clearFocus();
				((TextView) getControl())
						.setTextColor(_metadata.isEnabled() ?  lastUsedColor : Color.LTGRAY);
			}
		} catch(Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Handle property change internally
	 * 
	 * @param e
	 *            PropertyChangedEvent
	 */
	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		
		try {
			// Hidden boxes use INVISIBLE, so they still take their layout space.
			if ("Visible".equals(e.getProperty()))
				_control.setVisibility(_metadata.isVisible() ? View.VISIBLE : View.INVISIBLE);

			if ("Text".equals(e.getProperty()) || "Value".equals(e.getProperty())) {

				// A value starting with "IMSERVEREVENT_" runs the full setup again; any other
				// value only reloads the text.
				if(!_metadata.getValue().startsWith("IMSERVEREVENT_")) {
					rerefresh();
				} else {
					initTextBox();
				}

					// The trimmed value is then written to the box, and "_DELETEME_" becomes
					// empty; the clear-on-edit watcher sees this method on the stack and does not
					// clear its targets.
					String text = _metadata.getValue().trim();
					Logger.log("TextBoxBinder==>text=" + text);
					
					if (text.startsWith("_DELETEME_"))
						text = "";
				
				((EditText) getControl()).setText(text);

			}

			// Locks the box again when the button command starts with "DISABLE".
			if (getMetadata().getButtonCommand().startsWith("DISABLE")) {
				TextView view = (TextView) getControl();
				view.setEnabled(false);
				view.setClickable(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			}
		} catch(Exception e1) {
			e1.printStackTrace();
		}
			
	}

	/**
	 * Set text.
	 * 
	 * @param _text
	 *            the new text
	 */
	public void setText(String _text) {
		
		// The regex matches a backslash followed by 'b', so each such pair becomes a space: "a\bc"
		// becomes "a c".
		String text = _text.replaceAll("\\\\b", " ");
		
		final EditText view = (EditText) getControl();
		view.setText(text);
		// Drops focus after setting the text, so the focus-loss handling runs if the box had
		// focus.
		view.clearFocus();
	}

	/**
	 * Clear text box.
	 */
	@Override
	public void clearTextBox() {
		// The watchers run on setText first; the stored value is then emptied under suspension, so
		// no change event is created for it.
		final EditText view = (EditText) getControl();
		view.setText("");
		view.clearFocus();

		_metadata.setSuspended(true);

		_metadata.setAttribute(
				"VLB", "");
		_metadata.setSuspended(false);

	}

	/**
	 * isEmailValid : This part checks whether the email is valid or not.
	 * 
	 * @param email
	 * @return boolean
	 */
	public static boolean isEmailValid(final String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches()) {
			isValid = true;

		}
		return isValid;

	}

	private boolean isPhoneNumberValid(String[] areaCodesArray, String phoneNumberString) {

		// The last matching area code in the list wins, and its length sets the total length rule:
		// 2 gives 9 digits, 3 gives 10, and other lengths skip the length check.
		String areaCode = "";
		boolean isAreaCodesValid = false;
		int number = 2;
		for (String validAreaCodes : areaCodesArray) {
			if (phoneNumberString.startsWith(validAreaCodes)) {
				isAreaCodesValid = true;
				areaCode = String.valueOf(validAreaCodes);
				number = areaCode.length();
			}
		}
		if (!isAreaCodesValid) {
			return false;
		}

		if (number == 2)
			if (phoneNumberString.length() != 9)
				return false;
		if (number == 3)
			if (phoneNumberString.length() != 10)
				return false;
		// The digit after the area code may not be 0 or 1. With codes {"03"}, "032345678" passes
		// and "031234567" fails.
		if (phoneNumberString.substring(number).startsWith("0")
		|| phoneNumberString.substring(number).startsWith("1")) {
			return false;
		}
		return true;
	}

	/**
	 * isZipCodeValid : This part checks whether the zipcode is valid or not.
	 * 
	 * @param zipCode
	 * @return boolean
	 */
	public static boolean isZipCodeValid(final String zipCode) {
		boolean isValid = false;
		// Only the length is checked: 5 or 7 characters.
		isValid = ((zipCode.length() == 5) || (zipCode.length() == 7));
		return isValid;

	}

	/**
	 * isNumeric : This part checks whether the value is numeric or not.
	 * 
	 * @param str
	 * @return boolean
	 */
	public boolean isNumeric(String str) {

		// Every character must be '0' to '9'; an empty string counts as numeric.
		int sz = str.length();

		for (int i = 0; i < sz; i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {

				return false;

			}
		}
		return true;

	}
	
	
	 public boolean getValidationState() {
	        // Returns mValidationState as it is held in the field.
	        return mValidationState;
	    }
	 
	 private String mRegexCondition = "";
	 private boolean mValidationState = false;
	 
	 private boolean checkCondition(String s) {
	        // An empty condition yields false; otherwise the result is true when s does not match
	        // the pattern, and an invalid pattern yields false.
	        if ( mRegexCondition.isEmpty()) {
	            return false;
	        }

	        try {
	            return !s.matches(mRegexCondition);
	        } catch(Exception e) {
	        	return false;
	        }
	    }
	 
	 		/**
	 		 * Validity from the text colour, written by checkForValidation and read by
	 		 * checkBindedTextBoxes on other boxes.
	 		 */
	 		boolean isValid = true;
			/**
			 * Text at the moment focus was gained; the focus-loss check skips the length dialog if
			 * the text is unchanged.
			 */
			String changed = "";
			/**
			 * Lowered only while the clear icon removes focus, so clearing does not trigger the
			 * length dialog.
			 */
			private boolean shoulCheckMinMax = true;
}
