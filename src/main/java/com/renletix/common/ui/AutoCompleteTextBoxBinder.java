/*
 * Binds a ControlState's metadata to an AutoCompleteTextView. The constructor builds the view,
 * calls initEditText to configure it, then adds focus handling and any button-command watchers.
 * Edits go from the view into the metadata's VLB attribute and out as ValueChange events through
 * BindingManager. Property changes come back through handlePropertyChanged, which can reset the
 * text or rerun initEditText. Suggestions come from an inline '#'-separated string or from a URL
 * fetched by an AsyncTask, and per-type key listeners limit what can be typed.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.app.PreloginHelper;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.custom.AutoCompleteCustomAdapter;
import com.renletix.common.util.Base64;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.BuildConfig;
import com.renletix.doctorportal.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listeners created in the constructor and in initEditText read these fields when an event fires,
 * not when the listener is made, so later writes such as finishedInitialization or the length
 * limits are what they see.
 */
public class AutoCompleteTextBoxBinder extends ControlBinder {
	private String fieldName;
	/**
	 * Set by the text watcher in initEditText when the latest edit differs from the stored VLB
	 * value, and reset by the focus-loss handler once it has raised its event.
	 */
	private boolean isValueChanged = false;
	/**
	 * Minimum length from metadata, used here to build the default minLengthMessage.
	 */
	private int minLengthValidation;
	/**
	 * Maximum length from metadata; at 0 or less no length filter is installed and the type 21 and
	 * type 1/22 filters skip their length check.
	 */
	private int maxLengthValidation;
	private String minLengthMessage;
	private static String DIGITS_CHARACTERS = "1234567890";
	/**
	 * Characters accepted by the key listener of type 4 (email) boxes.
	 */
	private static String EMAIL_CHARACTERS = "@abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&'*+-/=?^_`{|}~.";
	/**
	 * Letters, digits, dot and space accepted by type 6 boxes; also the starting value of
	 * VALID_CHARACTERS.
	 */
	private static String NO_HEBREW_CHARACTERS = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890. ";
	/**
	 * Characters accepted by type 7 boxes; that box's filter adds the rules for the dot.
	 */
	private static String NUMBERS_CHARACTERS = ".-1234567890";
	/**
	 * Bind ids parsed from a clearOnEdit or clearOnEditSaveValue command; the watcher reads this
	 * field each time the text changes.
	 */
	private String[] bindIdListToClear = null;
	/**
	 * Bind ids parsed from an enableButton command and passed once to
	 * TextBoxBinder.checkBindedTextBoxes.
	 */
	private String[] bindIdListToEnable = null;
	/**
	 * False while the constructor runs, so the clearOnEdit watcher ignores text set during
	 * construction; it becomes true after the constructor's try block even when that block threw.
	 */
	private boolean finishedInitialization = false;
	/**
	 * initEditText overwrites this with the Base64-decoded metadata value, which may be null; type
	 * 21 filtering is set up only when it is not null.
	 */
	private String VALID_CHARACTERS = NO_HEBREW_CHARACTERS;
	/**
	 * True only when the metadata's auto-complete type is the string "0"; passed to every
	 * AutoCompleteCustomAdapter built here.
	 */
	public boolean _isContains = true;
	/**
	 * When true, picking a suggestion calls handleNext to move on to the next field.
	 */
	public boolean _isInvokeNext = true;
	Context _context;

	public AutoCompleteTextBoxBinder(final Handler handler, Context context,
			ControlState metaMeta) {
		// _metadata and _context are assigned before initEditText because it reads both.
		super(handler, new AutoCompleteTextView(context), metaMeta, true, false);
		try {

			this._metadata = metaMeta;
			this._context = context;
			// initEditText sets the initial text before the clearOnEdit watcher below is added, so
			// that text never reaches it.
			initEditText();
			final AutoCompleteTextView view = (AutoCompleteTextView) this
					.getControl();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, view.getPaint());
			}
			view.setBackgroundResource(android.R.drawable.editbox_background);

			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				private AutoCompleteTextView focusedView;

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						focusedView = (AutoCompleteTextView) v;
						if (!hasFocus) {
							// update model
							if (_metadata.isCriticalEvent(8)) {
								// The pending change is raised on focus loss only for metadata
								// flagged with critical event 8; BindingManager.raiseEvents sends
								// it with TX set to the current VLB value.
								if (isValueChanged) {
									isValueChanged = false;
									BindingManager
											.createEvent(_metadata, "ValueChange", true).setProperty("TX",
													_metadata.getAttribute("VLB"));
									BindingManager.raiseEvents();
								}
							}

							// Hiding the soft keyboard runs on every focus loss, whether or not an
							// event was raised, and its failure is caught on its own.
							try {
								InputMethodManager imm1 = (InputMethodManager) focusedView
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm1.hideSoftInputFromWindow(
										focusedView.getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// Recorded so ActivityBase knows which view holds focus.
							ActivityBase.currentFocusedView = v;
							// **meta meta, start
							if (_metadata.getPanelCommand().startsWith(
									"clear")) {
								Logger.log("textBoxMetaMeta 1");
								// A panel command such as clear_OnEnter_12 splits on '_' into
								// clear, OnEnter and 12, and the TextBoxBinder with bind id 12 is
								// cleared when this box gains focus. A missing part, a non-numeric
								// id or a tag of another type throws and is only printed.
								if (_metadata.getPanelCommand().indexOf(
										"OnEnter") > 0) {
									Logger.log("textBoxMetaMeta 2");
									try {
										Logger.log("textBoxMetaMeta Command: "
												+ _metadata.getPanelCommand());
										String[] args = _metadata
												.getPanelCommand().split("_");
										Logger.log("textBoxMetaMeta bindId: "
												+ args[2]);

										ComponentState state = BindingManager
												.getStateById(Integer
														.parseInt(args[2]));
										if (state != null) {
											((TextBoxBinder) state.getTag())
													.clearTextBox();
										}

									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
							// **meta meta, end
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// handle button events
			if (getMetadata().getButtonCommand() != null
					&& getMetadata().getButtonCommand().trim().length() > 0) {
				// Commands are separated by @CMD@ and matched case-insensitively by prefix; a
				// command with any other prefix is only logged.
				String[] listOfCommands = Util.split(getMetadata()
						.getButtonCommand(), "@CMD@");
				for (int i = 0; i < listOfCommands.length; i++) {
					final String command = listOfCommands[i];
					Logger.log("AutoCompleteTextBoxBinder has command:"
							+ command);

					// 1. clearOnEdit
					if (command.toLowerCase().startsWith("clearonedit_")
							|| command.toLowerCase().startsWith("clearoneditsavevalue_")) {
						// Command form is "clearOnEdit_<id>#<id>..." or "clearOnEditSaveValue_<id>#<id>...":
						// the part after the first underscore is split on '#' into the bind ids to clear.
						this.bindIdListToClear = Util.split(
								command.split("_")[1], "#");
						// Compares the text captured before each change with the text after it, so
						// a change that leaves the text equal clears nothing; the final argument
						// is true only for the SaveValue form.
						clearBindedTBWatcher = new TextWatcher() {
							String valueBefore = "";

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {

							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								valueBefore = view.getText().toString();
							}

							@Override
							public void afterTextChanged(Editable s) {
								if (finishedInitialization) {
									if (!valueBefore.equals(view.getText()
											.toString())) {
										// clear all binded textboxes
										TextBoxBinder.clearBindedTextBoxes(
												_metadata, bindIdListToClear,
												"",
												command.toLowerCase()
														.startsWith(
																"clearoneditsavevalue_"));
									}
								}
							}

						};
						view.addTextChangedListener(clearBindedTBWatcher);
					}
					// 2. enableButton
					else if (command.toLowerCase().startsWith("enablebutton_")) {
						// Uses the same id format as clearOnEdit, but the ids are checked once
						// here and no watcher is installed.
						this.bindIdListToEnable = Util.split(
								command.split("_")[1], "#");
						TextBoxBinder.checkBindedTextBoxes(bindIdListToEnable,
								view.toString());
					}
				}
			}

		} catch (Exception ex) {
			// A failure here is printed and construction goes on, leaving the view partly
			// configured.
			ex.printStackTrace();
		}
		finishedInitialization = true;
	}

	/**
	 * Configures the view from the current metadata: enablement, suggestion source, clear icon,
	 * colors, font, listeners, text, input limits and alignment. It runs from the constructor and
	 * again, posted to the handler, whenever autoCompleteKey changes. Any exception stops the
	 * setup silently at that point.
	 */
	private void initEditText() {
		try {
			final AutoCompleteTextView view = (AutoCompleteTextView) this.getControl();
			// Read-only boxes are disabled too, and later steps check view.isEnabled() to gray the
			// text.
			view.setEnabled(_metadata.isEnabled() && !_metadata.isReadOnly());

				Logger.log(" Branches(this)- >" +_metadata.getAutoCompleteText());
			
				this._isContains = _metadata.isAutoCompleteType().equals("0") ? true:false;
				this._isInvokeNext = _metadata.isAutoCompleteInvokeNext();
				
				// The request URL is the base URL, then a service path from resources, then after
				// login a slash, security token and port, then the auto-complete key and
				// "&processId=".
				String serverUrl = Session.getInstance().getBaseURL();
				String hardCodedUrl = _context.getResources().getString(R.string.maccabi_service);

	            StringBuilder state = new StringBuilder();
	            
	            String autoCompleteKey= _metadata.getAutoCompleteKey();;    
	            state.append(serverUrl).append(hardCodedUrl);
	            
	            //if got token
	            if (Session.isPostLogin) {
	                    state.append("/").append(PreloginHelper.GetSecurityToken()).append(PreloginHelper.GetPort());
	            }
	            
	            state.append(autoCompleteKey).append("&processId=");
	            
	            // An empty key gives an adapter with one empty entry and no download; any other
	            // key starts BackgroundDownloadAutoCompleteText, which sets the adapter later.
	            if(autoCompleteKey.length()==0)
				{	
					int res = R.layout.listitem;
					if(ActivityBase.isForTablet())
						 res = R.layout.listitem_tablet;
					
					
					view.setAdapter(new AutoCompleteCustomAdapter(_context, res, this._isContains,
							new String[] { "" }));
				}
				else 
				{
					     Logger.log("AutoCompleteTextBoxBinder==>key.length>0");
						new BackgroundDownloadAutoCompleteText().execute(view, _context, state);			
				}

			view.setFocusable(true);
			// The clear icon goes in the right compound drawable slot, shown only when the
			// metadata text is non-empty and the box is enabled. Its bounds must be set first
			// because setCompoundDrawables uses the drawable's existing bounds.
			final Drawable clearIcon = _context.getResources().getDrawable(
					android.R.drawable.presence_offline);
			clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
					clearIcon.getIntrinsicHeight());
			view.setCompoundDrawables(
					null,
					null,
					_metadata.getText().equals("") || !_metadata.isEnabled() ? null
							: clearIcon, null); // 2. cross icon
			if (_metadata.isSelectAllOnFocus()) {
				view.setSelectAllOnFocus(true); // 3. selectAllOnFocus
			}

			// foregroundColor
			int foregroundColor = _metadata.getForegroundColor();
			// -1 means no color is configured; a disabled box is forced to light gray either way.
			if (foregroundColor != -1)
				view.setTextColor(foregroundColor);
			if (!view.isEnabled()) {
				view.setTextColor(Color.LTGRAY); // disabled
			}
			
			int wWidth = _metadata.getWidth();
			int wHeight = _metadata.getHeight();
			int wLeft = _metadata.getLeft();
			int wTop = _metadata.getTop();

			// fontType+Size
			float fontSize = _metadata.getFont().getSize();
			
	        // A size of -1 is taken from the height, and the division is integer, so a height of
	        // 41 gives 20; the size is applied in dip.
	        if (fontSize == -1) {
	            fontSize = (int) (wHeight / 2);
	        }

			view.setTypeface(App.font);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press counts as a tap on the clear icon when x falls in the icon-wide
					// strip inside the right padding: width 400, padding 10 and icon 48 give x >
					// 342. It empties the text, writes an empty VLB, creates a ValueChange event,
					// hides the icon and drops focus. Returning true keeps the view from handling
					// the press itself.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							        && view.getText().length() > 0) {
					    if (event.getX() > view.getWidth()
					        - view.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
					            view.setText("");
					            if (!_metadata.isSuspended()) {
					            	_metadata.setSuspended(true);
					            	_metadata.setAttribute("VLB", "");
									_metadata.setSuspended(false);
									BindingManager.createEvent(_metadata,
											"ValueChange", true).setProperty(
											"TX", _metadata.getAttribute("VLB"));
                                }
                           view.setHintTextColor(Color.LTGRAY);
                           view.setCompoundDrawables(null, null, null, null);
                           ActivityBase.removeFocusFromAll();
                           return true;
                       }
					} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					}
					// All other touches return false so the view handles them normally.
					if (view.getCompoundDrawables()[2] == null) {
					    return false;
					}
					if (event.getAction() != MotionEvent.ACTION_UP) {
					}
					return false;
				}

			});
			// On each change this watcher toggles the clear icon and compares the text with VLB.
			// When they differ and the metadata is not suspended, it stores the text as VLB and
			// creates a ValueChange event. It does not call BindingManager.raiseEvents; the
			// focus-loss handler does that for critical event 8.
			view.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (view.getText().toString().equals("")
                            || !_metadata.isEnabled()) {
						view.setCompoundDrawables(null, null, null, null);
						view.setHintTextColor(Color.LTGRAY);
					} else
						view.setCompoundDrawables(null, null, clearIcon, null);
		               
					isValueChanged = false;
					String value = s.toString();
					if (!value.equals(_metadata.getAttribute("VLB"))) {
						isValueChanged = true;
					} else {
						isValueChanged = false;
					}
					if (!_metadata.isSuspended()) {
						if (isValueChanged) {
							_metadata.setSuspended(true);
							_metadata.setAttribute("VLB", value);
							_metadata.setSuspended(false);
							BindingManager.createEvent(_metadata,
									"ValueChange", true).setProperty("TX",
									_metadata.getAttribute("VLB"));
						}
					}
				}
			});

			// A stored value starting with _DELETEME_ shows as empty text, otherwise the trimmed
			// value is shown. Setting it passes through the watcher above, which updates VLB if it
			// differs.
			String val = _metadata.getValue().trim();
			Logger.log("AutoCompleteTextBoxBinder==>text=" +val);

			if (val.startsWith("_DELETEME_")){
				val =  "";	
			}
						
			view.setText(val);
			view.setHintTextColor(Color.LTGRAY);
			if (_metadata.getHint().length() > 0) {
				view.setHint(_metadata.getHint());
			}

			if (getMetadata().isTextBoxBackGroundImageUse())// textbox blank image
				view.setBackgroundResource(android.R.drawable.editbox_background);

			// Enter or the IME action goes to the field with the next tab index. A state whose
			// string starts with "<B " is clicked if enabled, and the action is consumed. Any
			// other state with a tag gets focus, a click and the soft keyboard, and false lets the
			// view run its default action too. With no next id (-1) the box is the last field, so
			// focus is removed and the keyboard hidden.
			view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (_metadata.getNextFocusableId() != -1) {
						ComponentState state = Session.getInstance().getStateByTabIndex(
								null, _metadata.getNextFocusableId());
						if (state != null) {

							if (state.toString().startsWith("<B ")) { // like
																		// button

								v.clearFocus();
								ActivityBase.removeFocusFromAll();
								if (((ControlBinder) state.getTag())
										.getControl().isEnabled()) {
									((IClickListener) state.getTag())
											.onClick();
								}
								return true;
							} else if (state.getTag() != null) {
								// next textBox
								View control = ((ControlBinder) state.getTag())
										.getControl();
								if (control != null) {
									v.clearFocus();
									control.requestFocus();
                                    control.performClick();
                                    InputMethodManager mgr = (InputMethodManager) control
                                            .getContext().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                    mgr.showSoftInput(control, 0);
                                    
								}
							}
						}
						return false;
					} else {
                        //i.e.  if not next textbox then its the last Element so hide softInput
                        ActivityBase.removeFocusFromAll();
                        InputMethodManager imm = (InputMethodManager) v
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        return true;
					}
				}
			});

			// @ textBox minimum length validation
			this.minLengthValidation = _metadata.getTextBoxMinLength();
			this.maxLengthValidation = _metadata.getTextBoxMaxLength();

			// The allowed characters arrive Base64 encoded and are decoded as UTF-8; a null value
			// leaves VALID_CHARACTERS null.
			this.VALID_CHARACTERS = _metadata.getTextBoxValidCharsArray();
			// 1. from Base64 to String
			if (this.VALID_CHARACTERS != null) {
				this.VALID_CHARACTERS = new String(Base64.decode(this.VALID_CHARACTERS), "UTF-8");
			}

			// With no custom message, the default is the first resource string, a space, the
			// minimum, a space and the second resource string.
			this.minLengthMessage = _metadata.getTextBoxErrorMessage();
			if (this.minLengthMessage != null && !this.minLengthMessage.equals("")) {
				// nothing
			} else {
				// get default message from resources
				this.minLengthMessage = this.getControl().getContext().getText(R.string.min_validation_first_part)
						.toString()
						+ " "
						+ this.minLengthValidation
						+ " "
						+ this.getControl().getContext().getText(R.string.min_validation_second_part).toString();

			}

			// Set maximum length , for all text types
			if (_metadata.isEnabled() && !_metadata.isReadOnly()) {
				if (this.maxLengthValidation > 0) {
					// Input limits are set up only for editable boxes. setFilters replaces any
					// filters already on the view with this single length filter.
					view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLengthValidation) });
				}
				// ////////////////////////////////////////////////////////////////////////

				
				if (_metadata.getTextBoxType() == 4) { // email
					// Type 4 accepts EMAIL_CHARACTERS and recolors the text after each change: red
					// while isEmailValid fails, otherwise the metadata color or the colors
					// captured just before this watcher was added.
					view.setKeyListener(new NumberKeyListener() {
						@Override
						protected char[] getAcceptedChars() {
							return EMAIL_CHARACTERS.toCharArray();
						}

						@Override
						public int getInputType() {
							return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
						}
					});

					// / Set validation of email
					final ColorStateList defaultTextColors = view.getTextColors();
					view.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
						}

						public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable editable) {
							if (!isEmailValid(editable.toString())) {
								view.setTextColor(Color.RED);
							} else if (_metadata.getForegroundColor() != -1) {
								view.setTextColor(_metadata.getForegroundColor());
							} else {
								view.setTextColor(defaultTextColors);
							}
						}
					});
				} else if (_metadata.getTextBoxType() == 21 && VALID_CHARACTERS != null) { // restricted chars
					view.setKeyListener(new NumberKeyListener() {
						@Override
						public int getInputType() {
							return (isNumeric(VALID_CHARACTERS)) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
						}

						@Override
						protected char[] getAcceptedChars() {
							return VALID_CHARACTERS.toCharArray();
						}

						@Override
						public CharSequence filter(CharSequence source, int start, int length, Spanned dest,
                                int dstart, int dend) {
							// Only the last character of the inserted text is checked against
							// VALID_CHARACTERS, and input is refused once the current text is
							// longer than a positive maximum. An empty source, as in a deletion,
							// makes keys[keys.length - 1] throw, and the catch then accepts the
							// source.
							try {
								char[] keys = source.toString().toCharArray();
								char key = keys[keys.length - 1];
								String value = dest.toString();
								if (maxLengthValidation > 0 && value.toString().length() > maxLengthValidation) {
									return ""; // do not allow submit more than
                                    // max length chars
								} else if (VALID_CHARACTERS.indexOf(key) < 0) {
                                    // do not allow typing chars that are not in VALID_CHARACTERS
                                    return "";
								}

							} catch (Exception ex) {
							}
							return (source);
						}
					});
				} else if ((_metadata.getTextBoxType() == 1)
						|| (_metadata.getTextBoxType() == 22)) { // x2  Number Pad
					view.setKeyListener(new NumberKeyListener() {
						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_NUMBER;
						}

						@Override
						protected char[] getAcceptedChars() {
							return DIGITS_CHARACTERS.toCharArray();
						}

						@Override
						public CharSequence filter(CharSequence source, int start, int length, Spanned dest,
                                int dstart, int dend) {
							// The digit check tests the whole inserted text as a substring of
							// "1234567890": "5" and "12" pass, "21" and "a" fail, and an empty
							// source passes with index 0.
							try {
								// Input is refused once the current text has reached a positive
								// maximum. A maximum of 0 or less sets no limit here.
								if (maxLengthValidation > 0 && dest.toString().length() >= maxLengthValidation) {
									return ""; // do not allow submit more than
                                    // max length chars
								} else if (DIGITS_CHARACTERS.indexOf(source
										.toString()) < 0) { // do not allow typing chars that are not digits
									return "";
								} else if (_metadata.getTextBoxType() == 22) { // do not submit 0 as first char
									// Type 22 also refuses a '0' inserted at position 0.
									if (dstart == 0 && source.length() > 0
											&& source.charAt(0) == '0') {
										return "";
									}
								}
							} catch (Exception ex) {
							}
							return (source);
						}
					});
				} else if (_metadata.getTextBoxType() == 6) { // restricted
                    // to
                    // english
                    // specific
                    // chars
                    view.setKeyListener(new NumberKeyListener() {
						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_TEXT;
						}

						@Override
						protected char[] getAcceptedChars() {
							return NO_HEBREW_CHARACTERS.toCharArray();
						}
					});
				} else if (_metadata.getTextBoxType() == 7) { // decimal
					// Type 7 uses the phone keypad and accepts digits, '-' and '.'.
					view.setKeyListener(new NumberKeyListener() {
						@Override
						public int getInputType() {
							return android.text.InputType.TYPE_CLASS_PHONE; // Phone
                                                                            // pad
						}

						@Override
						protected char[] getAcceptedChars() {
                            return NUMBERS_CHARACTERS.toCharArray();
						}

						@Override
						public CharSequence filter(CharSequence source, int start, int length, Spanned dest,
                                int dstart, int dend) {
							// A dot is refused into empty text or when a dot already sits past
							// index 0. Once two characters follow the dot, every insertion is
							// refused: "12.3" accepts one more to become "12.34", because the
							// count uses the whole length, not the insertion point.
							int dotPosition = dest.toString().indexOf(".");
                            if (source.equals(".") && dest.toString().length() == 0) {
                                return ""; // first input is dot => not
                                // allowed
                            } else if (source.equals(".") && dotPosition > 0) {
                                return "";
                            } else if (dotPosition > 0
                                    && dest.toString().length() - 2 > dotPosition) {
                                return ""; // do not allow more than 2 chars
                                // after '.'
							}
							return (source);
						}
					});
				} else {
                    // Editable boxes of any other type get plain text input.
                    view.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}

			// Alignment comes from HebrewSupporter given the configured alignment and the text, or
			// the hint when the text is empty; the watcher below repeats this after each change,
			// so alignment follows the content.
			if (view.getText().length() > 0)
				try {
					view.setGravity(Gravity.CENTER_VERTICAL
									| HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(),
											view.getText().toString()));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			else
				try {
					view.setGravity(Gravity.CENTER_VERTICAL
									| HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(),
											_metadata.getHint()));
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			view.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (view.getText().length() > 0)
						try {
							view.setGravity(Gravity.CENTER_VERTICAL
											| HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(),
													view.getText().toString()));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					else
						try {
							view.setGravity(Gravity.CENTER_VERTICAL
											| HebrewSupporter.getComponentAlignment(_metadata.getTextAlignment(),
													_metadata.getHint()));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Needs a local part of word characters, dots or hyphens, an '@', one or more labels each
	 * followed by a dot, and a final label of two to four letters. CASE_INSENSITIVE lets that
	 * label be any case, and a final label of six letters fails.
	 */
	public static boolean isEmailValid(String prospectiveEmailAddress) {
		String EMAIL_ADDRESS_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(EMAIL_ADDRESS_PATTERN,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(prospectiveEmailAddress);
		return matcher.matches();
	}

	/**
	 * Takes the view, a context and the URL builder as params, in that order. When the metadata's
	 * auto-complete text is empty, it downloads the list from the URL off the UI thread; otherwise
	 * that text is the list. onPostExecute splits the result on '#' into the adapter's entries.
	 */
	private class BackgroundDownloadAutoCompleteText extends
			AsyncTask<Object, Object, Object> {
		String result;
		AutoCompleteTextView view;
		Context context;
		@Override
		protected Object doInBackground(Object... params) {
			view = (AutoCompleteTextView) params[0];
			String key = _metadata.getAutoCompleteText();
			// the adapter needs the context for the inline list too
			context = (Context) params[1];
            if (key.length() == 0) {
                result = Util.downloadFromURL(
                        ((StringBuilder) params[2]).toString(), true,
                        getControl().getContext(), BuildConfig.IS_GET_REQUEST);
            } else {
                result = key;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			// A null result, or the string nan in any case, gives an empty adapter and no
			// item-click listener.
			if (result != null && !result.equalsIgnoreCase("nan")) {

				int res = R.layout.listitem;
				
				// For example, "A#B#C" gives three suggestions.
				final String[] s =  result.split("#");
				
				if(ActivityBase.isForTablet())
					 res = R.layout.listitem_tablet;
				
				AutoCompleteCustomAdapter ad = new AutoCompleteCustomAdapter(context, res, _isContains, s);
				view.setAdapter(ad);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView,
                        View itemView, int pos, long l) {
					// The picked text is read from the adapter's arrayListString at the clicked
					// position, then handleNext runs when _isInvokeNext is set.
					AutoCompleteTextView me = BackgroundDownloadAutoCompleteText.this.view;
					me.setText(((AutoCompleteCustomAdapter)me.getAdapter()).arrayListString.get(pos));
					if(_isInvokeNext)
					handleNext(me);
				}
            });
			} else {// redraw with an empty array
				int res = R.layout.listitem;
				
				if(ActivityBase.isForTablet())
					 res = R.layout.listitem_tablet;
				
				AutoCompleteCustomAdapter ad = new AutoCompleteCustomAdapter(context, res, _isContains, new String[]{});
				view.setAdapter(ad);

			}

		}
	}

	@Override
	public void handlePropertyChanged(PropertyChangedEvent event) {
		// Events are handled only while the parent is visible and this control belongs to the
		// activity held in ActivityBase._this; other events are ignored.
		if (isParentVisible(_metadata.getParent()) && ActivityBase._this == _control.getContext()) {
			handlePropertyChangedInternal(event);
		}
	}
	
	@Override
	protected void handlePropertyChangedInternal(final PropertyChangedEvent event) {
		if ("Visible".equals(event.getProperty())) {
			// INVISIBLE keeps the view's layout space.
			_control.setVisibility(this._metadata.isVisible() ? View.VISIBLE
					: View.INVISIBLE);
		}
		
		if ("Text".equals(event.getProperty()) || "Value".equals(event.getProperty())) {
			    String val = _metadata.getValue().trim();
			    Logger.log("AutoCompleteTextBoxBinder==>text=" +val);

			    // Same _DELETEME_ rule as in initEditText.
			    if (val.startsWith("_DELETEME_")){
	                val =  "";  
			    }
			    ((AutoCompleteTextView)getControl()).setText(val);
		}
		
		if ("autoCompleteKey".equals(event.getProperty()) ) {
			try {
				// initEditText is posted to the handler, not run inline, so the view is rebuilt
				// with the new key after this event call returns.
				_handler.post(new Runnable() {
					@Override
					public void run() {
						initEditText();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Handle processing for next field
	 */
	public boolean handleNext(TextView v) {
        // Follows the same tab-index path as the editor action listener in initEditText, but
        // without the click and soft keyboard on the next field. It returns true when a button was
        // reached or this was the last field, and false when focus moved to another control or no
        // state was found.
        if (_metadata.getNextFocusableId() != -1) {
            ComponentState state = Session.getInstance().getStateByTabIndex(null, _metadata.getNextFocusableId());
            if (state != null)
            {
                if (state.toString().startsWith("<B ")){ //like button
                    v.clearFocus();
                    ActivityBase.removeFocusFromAll();
                    if (((ControlBinder)state.getTag()).getControl().isEnabled())
                        ((IClickListener)state.getTag()).onClick();
                    return true;
                } else if (state.getTag() != null) {   //next textBox
                    View control = ((ControlBinder)state.getTag()).getControl();
                    if (control != null){
                        v.clearFocus();
                        control.requestFocus();                                         
                    }
                }
            }
            return false;
        }else {
        	 //i.e.  if not next textbox then its the last Element so hide softInput
            v.clearFocus();
            ActivityBase.removeFocusFromAll();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }

	}
	
	/**
	 * True when every character is between '0' and '9', so an empty string counts as numeric;
	 * "123" gives true and "1.5" gives false.
	 */
	public boolean isNumeric(String str)
	{
	  int length = str.length();
	  for (int i=0;i < length;i++) {
		  char c = str.charAt(i);
	    if (c < '0' || c > '9') {
	      return false;
	    }
	  }
	  return true;
	}
}
