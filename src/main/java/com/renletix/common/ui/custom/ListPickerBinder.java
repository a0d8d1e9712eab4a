/*
 * Binds a ControlState to a read-only EditText that works as a list picker: the box shows the
 * names of the chosen items, and a short tap posts a message to _handler, which opens a popup
 * listing favorites first and then data-set items. The popup is searchable and works in
 * multi-choice mode (check boxes plus confirm) or single-choice mode (a row tap confirms at once).
 * On confirm, the item codes are joined with ';' and sent as a ValueChange "TX" event, while the
 * names are joined with displaySeperator into the box. Cancel restores the snapshot taken when the
 * popup opened. A value of "-1" stands for the special button choice. The static pw is shared by
 * every instance, so only one popup can be open at a time.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.IClickListener;
import com.renletix.common.ui.TextAreaBinder;
import com.renletix.common.ui.TextBoxBinder;
import com.renletix.common.util.Base64;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

public class ListPickerBinder extends ControlBinder {

	/**
	 * right-to-left mark added around the item names in the list rows
	 */
	private static final String RTL_COMTROL_CHARACTER = "\u200f";

	/**
	 * Static and shared across all binders: null means no popup is open. The handler refuses to
	 * open a second popup while this is set, and the dismiss listener, cancel and confirm all set
	 * it back to null.
	 */
	public static PopupWindow pw;

	/**
	 * Set in initiatePopupWindow to 90% of the screen width; for example, a 1080 px screen gives
	 * (int)(1080 * 0.9) = 972.
	 */
	static int pwW; // Pop up window width

	/**
	 * Set to 95% of the screen height minus the status bar, and used by ResizePopUpWindow as the
	 * base height before it adds its offset.
	 */
	static int pwH; // Pop up window Height

	/**
	 * The confirm listener reads isChecked() on this box whenever includeSpecialBtn is true, so it
	 * has to be assigned before confirm runs in that case.
	 */
	public CheckBox headerCb;
	/**
	 * Creates the list picker binder on top of a non editable EditText.
	 * 
	 * @param h
	 * @param ctx
	 * @param state
	 */
	public ListPickerBinder(Handler h, Context ctx, ControlState state) {
		// The binder creates its own EditText, and getControl() returns that view; it is cast back
		// to EditText throughout.
		super(h, new EditText(ctx), state, false, false);

		// Any exception during setup is printed and swallowed, and finishedInitialization is still
		// set afterwards, so a half-configured control stays in use.
		try {
			// Both fields are assigned before initTextView because that method reads _metadata and
			// _context right away.
			_metadata = state;
			_context = ctx;
			this.initTextView();
			EditText val = (EditText) getControl();
			// End ellipsizing is set only below API 11; from API 11 on, initTextView blocks the
			// text selection bar instead.
			if (Build.VERSION.SDK_INT < 11) { // Honey Comb
				val.setEllipsize(TextUtils.TruncateAt.END);
			}
			
			// The command string holds several commands separated by "@CMD@", each made of a
			// keyword prefix, an underscore and an argument. For example,
			// "clearonedit_a#b@CMD@appendtext_c" yields two commands, and the first sets
			// bindIdListToClear to {"a","b"}. Prefixes are matched case-insensitively through
			// toLowerCase.
			String buttonCommand = getMetadata().getButtonCommand();
			if (buttonCommand != null && buttonCommand.trim().length() > 0) {
				String[] cmdArr = Util.split(getMetadata().getButtonCommand(),
						"@CMD@");

				for (int cmdCounter = 0; cmdCounter < cmdArr.length; cmdCounter++) {

					final String txtCommand = cmdArr[cmdCounter];
					if (txtCommand.toLowerCase().startsWith(
							"clearonedit_") ||
							txtCommand.toLowerCase().startsWith(
									"clearoneditsavevalue_")) {
						// Only the text between the first and second underscore is kept, and it is
						// split on '#' into the ids of the boxes to clear.
						this.bindIdListToClear = Util.split(txtCommand
								.split("_")[1], "#");
						val.addTextChangedListener(new TextWatcher() {

							// Captured in beforeTextChanged so that afterTextChanged can skip
							// setText calls that leave the text unchanged.
							String valueBefore = "";

							public void afterTextChanged(Editable s) {
								String valueNow = val.getText().toString();

								// Changes made before the constructor finishes are ignored because
								// finishedInitialization is still false then.
								if (finishedInitialization
										&& !valueBefore.equals(val.getText()
												.toString())) {
									// check if it's comming from
									// handlePropertyChangedInternal

									boolean found = false;
									// The watcher walks the current call stack for a method whose
									// name starts with handlePropertyChangedInternal. When a value
									// arrives through a property update, the linked boxes keep
									// their contents; only changes made in this control, such as
									// confirm or the X tap, clear them.
									StackTraceElement[] arr = Thread
											.currentThread().getStackTrace();

									for (int i = 0; i < arr.length; i++) {

										if (arr[i].getMethodName()
												.startsWith(
														"handlePropertyChangedInternal")) {
											found = true;
											break;
										}
									}
									// dont clear value if comming from
									// handlePropertyChangedInternal
									if (!found)
										TextBoxBinder.clearBindedTextBoxes(
												_metadata,
												bindIdListToClear,
												"",
												txtCommand.toLowerCase()
														.startsWith(
																"clearoneditsavevalue_"));
								}

							}

							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								valueBefore = val.getText().toString();
							}

							public void onTextChanged(CharSequence s,
									int start, int before, int count) {

							}

						});

					} else if (txtCommand.toLowerCase().startsWith(
							"enablebutton_")) {
						// The ids after "enablebutton_" are stored, and checkBindedTextBoxes runs
						// once here during construction.
						this.bindIdListToEnable = Util.split(txtCommand
								.split("_")[1], "#");

						TextBoxBinder.checkBindedTextBoxes(this.bindIdListToEnable, val
								.toString());

					} else if (txtCommand.toLowerCase().startsWith(
							"appendtext_")) {
						// The whole command is stored; invokeAppendCommand splits it on confirm to
						// find the target box id.
						this.allowAppendInvokeCommand = txtCommand;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set last, so the clear-on-edit watcher treats every later text change as real.
		this.finishedInitialization = true;
	}

	/**
	 * Initializes EditText control and attaches event listeners
	 */
	private void initTextView() {
		try {
			// Runs from the constructor and again on each "DataSet" property change. Each run
			// rereads all picker metadata, rebuilds the item lists, parses the current value into
			// selectedVector and resets the text, colors and X icon.
			final EditText view = (EditText) getControl();
			view.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			// From API 11 on, an action mode callback whose onCreateActionMode returns false stops
			// the copy/select bar, and long clicks are disabled, so the box cannot be used as a
			// text field.
			if (Build.VERSION.SDK_INT >= 11) {
				view.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					public void onDestroyActionMode(ActionMode mode) {

					}

					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}

					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}
				});
				view.setLongClickable(false);
			}

			view.setEnabled(_metadata.isEnabled());
			int align = _metadata.getTextAlignment();

			view
					.setGravity(HebrewSupporter.getComponentAlignment(align,
							"") | 0x10);

			// Because the box is not focusable, tapping it never brings up the keyboard; the touch
			// listener is the only way in.
			view.setFocusable(false);

			// -1 means no color is set, and the view keeps its default text color.
			final int foreColor = _metadata.getForegroundColor();
			if (foreColor != -1)
				view.setTextColor(foreColor);

			includeSpecialBtn = _metadata.isIncludeSpecialBtn();
			specialBtnText = _metadata.getSpecialBtnText();
			isDataSetTypeCities = _metadata
					.isDataSetTypeCities();
			dataSet = _metadata.getDataSet();
			pickerFavorites = _metadata.getPickerFavorites();
			displaySeperator = _metadata.getDisplaySeperator();

			supportMultiPick = _metadata.isSupportMultiPick();
			pickerTitle = _metadata.getPickerTitle();
			pickerSubHeaderComment = _metadata
					.getPickerSubHeaderComment();

			// A cities data set takes its items from App.citiesVector instead of parsing the
			// dataSet string. removeDuplicatesFromArrays clones the list before removing anything,
			// so the shared list keeps its size.
			if (isDataSetTypeCities) {
				this.dataSetArray = App.citiesVector;
			} else {
				this.dataSetArray = this.getArrayFromData(dataSet, false);
			}

			// Favorites are built with isFavorite true, which gives their rows the favoriteColor
			// background in the multi-choice list.
			this.favoritesArray = this.getArrayFromData(pickerFavorites, true);

			// remove favorite items from the dataset:
			this.dataSetArray = this.removeDuplicatesFromArrays(
					this.dataSetArray, this.favoritesArray);

			Logger.log(" ListPickerBinder:  --> includeSpecialBtn:"
					+ includeSpecialBtn);
			Logger
					.log(" ListPickerBinder:  --> specialBtnText:"
							+ specialBtnText);
			Logger.log(" ListPickerBinder:  --> isDataSetTypeCities:"
					+ isDataSetTypeCities);
			Logger.log(" ListPickerBinder:  --> dataSet:" + dataSet);
			Logger.log(" ListPickerBinder:  --> pickerFavorites:"
					+ pickerFavorites);
			Logger.log(" ListPickerBinder:  --> displaySeperator:"
					+ displaySeperator);
			Logger.log(" ListPickerBinder:  --> supportMultiPick:"
					+ supportMultiPick);
			Logger.log(" ListPickerBinder:  --> pickerTitle:" + pickerTitle);
			Logger.log(" ListPickerBinder:  --> pickerSubHeaderComment:"
					+ pickerSubHeaderComment);

			int width = _metadata.getWidth();
			int height = _metadata.getHeight();
			int xLocation = _metadata.getLeft();
			int yLocation = _metadata.getTop();

			int currentWidth = _metadata.getWidth();
			int currentHeight = _metadata.getHeight();
			int currentXLocation = _metadata.getLeft();
			int currentYLocation = _metadata.getTop();

			float fontSize = _metadata.getFont().getSize();

			// -1 means the font size is unset, so half the control height is used with integer
			// division; a height of 41 gives 20 dip.
			if (fontSize == -1) {
				fontSize = currentHeight / 2;
			}

			view.setTypeface(App.font);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			// "-1" marks the special button choice. Any other value is first tried as one code:
			// ';' is trimmed from both ends and inner ';' become ','. For example, "12;34;"
			// becomes "12,34", which matches a stored code "12,34,". If nothing matches, the raw
			// value is split on ';' and each part is looked up alone, and unknown codes are
			// dropped.
			String text = _metadata.getValue().trim();
			// initiate the selectedVector:
			this.selectedVector = new Vector<ListPickerItem>();

			Logger.log("TextBoxBinder==>text=" + text);

			if (text.length() > 0) {

				if ("-1".equals(text)) {
					isNearbySelected = true;
				} else {

					isNearbySelected = false;

					// in case that the string contains the ";"
					// It is single value which end with ";", or the start of a
					// multi values
					// replace it by ","
					String trimmedItemCode = trimChar(text, ";");
					trimmedItemCode = trimmedItemCode.replace(";", ",");
					ListPickerItem item = getItemFromDataSetByItemCode(trimmedItemCode);

					if (item != null) {
						// it's a single value
						this.selectedVector.add(item);
					} else {
						// it's multi values
						String[] itemCodes = text.split(";");
						for (int i = 0; i < itemCodes.length; i++) {
							item = getItemFromDataSetByItemCode(itemCodes[i]);
							if (item != null)
								this.selectedVector.add(item);
						}
					}
				}
			}

			// setCompoundDrawables does not size the drawable itself, so the bounds are set here
			// to the intrinsic size; the X hit test in OnTouchEvent uses the same intrinsic width.
			clearIcon = _context.getResources().getDrawable(
					android.R.drawable.presence_offline);
			clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
					clearIcon.getIntrinsicHeight());

			// The special button text shows for "-1", and the joined item names show otherwise. An
			// empty value leaves the text as it is, and the hint step below covers that case.
			if (text.length() > 0) {

				if (foreColor != -1)
					view.setTextColor(foreColor);

				if ("-1".equals(text)) {
					view.setText(specialBtnText);
				} else {
					view.setText(getSelectedItemsNamesString());
				}
			}

			// The hint is written as real text in light gray, not as an EditText hint. For that
			// reason, every check of the form "has a value" in this class also compares the text
			// against getHint().
			if (view.getText().toString().equals("")
					&& _metadata.getHint().length() > 0) {
				view.setTextColor(Color.LTGRAY);
				view.setText(_metadata.getHint());
			}
			if (!view.isEnabled()) {
				view.setTextColor(Color.LTGRAY);
			}

			// The X shows only for non-hint text on an enabled control, and hasX mirrors whether
			// the drawable is present. OnTouchEvent clears the value only while hasX is true.
			if (view.getText().toString().equals("") == false
					&& !view.getText().toString().equals(_metadata.getHint())
					&& _metadata.isEnabled()) {
				hasX = true;
				view.setCompoundDrawables(null, null, clearIcon, null);

			} else {
				hasX = false;
				view.setCompoundDrawables(null, null, null, null);
			}

			view.setMaxLines(1);

			// Setting a listener makes the view clickable; the click itself does nothing, and all
			// handling happens in the touch listener.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});

			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The down time is recorded so that ACTION_UP can measure how long the
						// press lasted.
						touchDownTime = SystemClock.elapsedRealtime();
						break;
					case MotionEvent.ACTION_UP:
						{
							long timeElapsed = SystemClock.elapsedRealtime()
									- touchDownTime;
							// A press held longer than one
							// second counts as a long press and does not open the picker or clear
							// the value.
							if (timeElapsed > 1000) { // touch is too long
								return false;
							} else {
								try {
									// OnTouchEvent returns true only when the tap hit the X and
									// cleared the value; for other taps it posts the open message
									// and returns false.
									return OnTouchEvent(event, view, clearIcon);
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
							}
						}
					}
					return false;
				}
			});

			// After every text change, including setText from this class, the gravity is
			// recomputed from the text content and the X icon is added or removed by the same rule
			// used above.
			view.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {

					// On tablets, a fixed alignment code is passed instead of the metadata
					// alignment.
					int alignment = ActivityBase.isForTablet() ? 4
							: _metadata.getTextAlignment();

					view.setGravity(HebrewSupporter.getComponentAlignment(
							alignment, view.getText().toString()) | 0x10);

					if (view.getText().toString().equals("") == false
							&& !view.getText().toString().equals(
									_metadata.getHint())
							&& _metadata.isEnabled()) {

						hasX = true;
						view.setCompoundDrawables(null, null, clearIcon, null);
					} else {
						hasX = false;
						view.setCompoundDrawables(null, null, null, null);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			// Backgrounds in priority order: the platform edit box drawable when the metadata asks
			// for it, then the metadata color when above -1, and otherwise transparent.
			if (getMetadata().isTextBoxBackGroundImageUse()) {
				view
						.setBackgroundResource(android.R.drawable.editbox_background);
			} else {
				if (_metadata.getBackgroundColor() > -1) {
					view.setBackgroundColor(_metadata.getBackgroundColor());
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a copy of the data set without the items that also appear in the
	 * favorites.
	 */
	private ArrayList<ListPickerItem> removeDuplicatesFromArrays(
			ArrayList<ListPickerItem> dataSetArray,
			ArrayList<ListPickerItem> favoritesArray) {
		// The loops iterate the original list while removals go to the shallow clone, which avoids
		// modifying the list being iterated. One trailing ',' is dropped from both codes before
		// comparing, so a data item "5," matches a favorite "5". The removal then looks up the
		// untrimmed data code in the clone.
		ArrayList<ListPickerItem> result = (ArrayList<ListPickerItem>) dataSetArray
				.clone();

		for (ListPickerItem item : dataSetArray) {
			for (ListPickerItem itemFV : favoritesArray) {

				String itemCodeFV = itemFV.itemCode;

				// remove the trailing ','
				if (itemCodeFV.endsWith(","))
					itemCodeFV = itemCodeFV.substring(0, itemCodeFV.length() - 1);

				String itemCode = item.itemCode;
				if (itemCode.endsWith(","))
					itemCode = itemCode.substring(0, itemCode.length() - 1);

				if (itemCode.equals(itemCodeFV)) {
					// remove item from the result
					result = this.removeByCode(result, item.itemCode);
				}

			}
		}
		return result;
	}

	/**
	 * Removes the first item with the given code.
	 * 
	 * @param codeToFind
	 */
	private ArrayList<ListPickerItem> removeByCode(
			ArrayList<ListPickerItem> items, String codeToFind) {

		// Only the first match is removed, and the same list instance is changed and returned.
		int removeAtIndex = -1;

		for (int i = 0; i < items.size(); i++) {

			if (items.get(i).itemCode.equals(codeToFind)) {
				removeAtIndex = i;
				break;
			}
		}

		if (removeAtIndex >= 0) {
			items.remove(removeAtIndex);
		}

		return items;
	}

	/**
	 * Looks up an item by its code, first in the data set and then in the
	 * favorites.
	 * 
	 * @param itemCode
	 * @return the item, or null if not found
	 */
	private ListPickerItem getItemFromDataSetByItemCode(String itemCode) {

		// The data set is searched before the favorites. Stored codes have every leading and
		// trailing ',' trimmed before comparing, while the argument is compared as given.
		for (int i = 0; i < this.dataSetArray.size(); i++) {
			String otherItemCode = this.dataSetArray.get(i).itemCode;

			otherItemCode = trimChar(otherItemCode, ",");

			if (otherItemCode.equals(itemCode)) {
				return this.dataSetArray.get(i);
			}
		}

		for (int i = 0; i < this.favoritesArray.size(); i++) {

			String otherItemCode = this.favoritesArray.get(i).itemCode;

			otherItemCode = trimChar(otherItemCode, ",");

			if (otherItemCode.equals(itemCode)) {
				return this.favoritesArray.get(i);
			}
		}
		return null;
	}

	/**
	 * @param value
	 *            - the string that needs to get cleared the char from.
	 * @param stringToTrim
	 *            - the char to remove.
	 */
	public static String trimChar(String value, String stringToTrim) {
		// Repeated occurrences are removed at both ends, for example trimChar(";;12;", ";")
		// returns "12". Each loop step drops one character, so stringToTrim is expected to be a
		// single character; null passes through as null.
		value = trimStartChar(value, stringToTrim);
		value = trimEndChar(value, stringToTrim);
		return value;
	}

	/**
	 * @param value
	 *            - the string that needs to get cleared the char from.
	 * @param stringToTrim
	 *            - the char to remove.
	 */
	public static String trimEndChar(String value, String stringToTrim) {

		if (value == null)
			return null;

		while (value.endsWith(stringToTrim)) {
			value = value.substring(0, value.length() - 1);
		}

		return value;
	}

	/**
	 * @param value
	 *            - the string that needs to get cleared the char from.
	 * @param stringToTrim
	 *            - the char to remove.
	 */
	public static String trimStartChar(String value, String stringToTrim) {

		if (value == null)
			return null;

		// The length check ends the loop once the string is empty.
		while (value.startsWith(stringToTrim) && value.length() > 0) {
			value = value.substring(1);
		}

		return value;
	}

	/**
	 * Checks if the user touched the X image inside the text area in order to
	 * clear the text
	 * 
	 * @param event
	 * @param view
	 * @param clearIcon
	 * @return true if the event was consumed
	 */
	private boolean OnTouchEvent(MotionEvent event, EditText view,
			Drawable clearIcon) {

		// A disabled control neither clears nor opens the popup, and the event is left unconsumed.
		if (_metadata.isEnabled() == false)
			return false;

		try {
			// The X is hit when the touch is inside the icon's strip at the right end of the view.
			// For example, with a width of 300, right padding of 10 and an icon 24 wide, only x >
			// 266 counts.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// if it has a value, and the x icon displays, then clear the
				// value
				if (view.getText().toString().trim().equals("") == false
						&& !view.getText().toString().equals(
								_metadata.getHint())
						&& hasX
						&& event.getX() > view.getWidth()
								- view.getPaddingRight()
								- clearIcon.getIntrinsicWidth()) {

					// may be highlighted => need to fix to grey:
					view.setTextColor(Color.LTGRAY);
					view.setText(_metadata.getHint());

					// Clearing resets the selection and the special flag and sends an empty "TX",
					// so the server value and the local state both end up empty.
					this.selectedVector = new Vector<ListPickerItem>();

					BindingManager.createEvent(_metadata, "ValueChange", true)
							.setProperty("TX", "");

					this.isNearbySelected = false;

					if (_metadata.isCriticalEvent(8)) {
						BindingManager.raiseEvents();
					}
					hasX = false;
					view.setCompoundDrawables(null, null, null, null);
					// After a clear, focus is removed from every control and the popup is not
					// opened.
					ActivityBase.removeFocusFromAll();
					return true;

				} else {
					// Any other tap first takes focus and the keyboard away from the focused view,
					// then posts message 0 to _handler. The handler opens the popup later on its
					// own looper, after this touch has finished.
					try {
						View currentFocus = ActivityBase.getInstance()
								.getWindow().getCurrentFocus();
						if (currentFocus != null) {
							currentFocus.clearFocus();
							InputMethodManager imm = (InputMethodManager) currentFocus
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(currentFocus
									.getWindowToken(), 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					_handler.sendEmptyMessage(0);
				}
			}

			// Every path below returns false, so the event is consumed only when the X was hit
			// above.
			if (view.getCompoundDrawables()[2] == null) {
				return false;
			}

			if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * increase / decrease the size of the listpicker popup window
	 * 
	 * @param add
	 */
	public static void ResizePopUpWindow(final int add) {
		// Static, so it acts on whichever binder's popup is open. The work runs on the UI thread,
		// and pw is checked again inside the Runnable because the popup may be dismissed before it
		// runs. Only the height changes: with pwH 1700 and add -400, the popup becomes 1300 high.
		if (pw == null)
			return;
		ActivityBase.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (pw != null) {
					pw.update(pwW, pwH + add);
					ActivityBase.mainForm.getControl().postInvalidate();
				}
			}
		});
	}

	/**
	 * Parses a ';' separated list of code and name pairs.
	 * 
	 * @param data
	 * @return the parsed items
	 */
	private ArrayList<ListPickerItem> getArrayFromData(String data,
			boolean isFavorite) {
		// The data is a flat ';' list of code and name pairs. The loop stops before a last
		// unpaired entry, so "1;A;2;B;3" gives (1,A) and (2,B). One trailing ',' is removed from
		// each name.
		ArrayList<ListPickerItem> result = new ArrayList<ListPickerItem>();

		// The entities are decoded one after another, with "&amp;" before "&lt;", so "&amp;lt;"
		// becomes "<" here.
		data = data.replace("&apos;", "'");
		data = data.replace("&amp;", "&");
		data = data.replace("&lt;", "<");
		data = data.replace("&gt;", ">");
		data = data.replace("&quot;", "\"");

		String[] valuesArr = data.split(";");
		for (int i = 0; i < (valuesArr.length - 1); i += 2) {
			String itemCode = valuesArr[i];
			try {
				String itemName = valuesArr[i + 1];

				// won't show the last ',' in multiuple city selected
				if (itemName.endsWith(",")) {
					itemName = itemName.substring(0, itemName.length() - 1);
				}

				result.add(new ListPickerItem(itemCode, itemName, isFavorite));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Creates and shows the listpicker popup window.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Because pw is static, a tap on any picker is ignored while any popup is open.
			if (pw != null)
				return;

			// clone the "original" array so the showing selections will be
			// saved when the popup will open again:
			ListPickerBinder.this.originalSelectedVector = (Vector<ListPickerItem>) ListPickerBinder.this.selectedVector
					.clone();

			initiatePopupWindow(ListPickerBinder.this.supportMultiPick,
					ListPickerBinder.this.pickerTitle,
					ListPickerBinder.this.includeSpecialBtn,
					ListPickerBinder.this.specialBtnText,
					ListPickerBinder.this.isNearbySelected,
					ListPickerBinder.this.dataSetArray,
					ListPickerBinder.this.favoritesArray,
					ListPickerBinder.this.confirm_button_click_listener,
					ListPickerBinder.this.pickerSubHeaderComment);
		}
	};

	/**
	 * color to be set for the favorite items in listpicker DB
	 */

	private final int favoriteColor = Color.rgb(237, 246, 255);

	long touchDownTime;

	Context _context;

	private String textBeforeInflate = "";

	private boolean includeSpecialBtn = false;

	private String specialBtnText = "";

	private boolean isDataSetTypeCities = false;

	private String dataSet = "";

	private String pickerFavorites = "";

	private String displaySeperator = "";

	private boolean supportMultiPick = true;

	private String pickerTitle = "";

	private String pickerSubHeaderComment = "";

	public Vector<ListPickerItem> selectedVector = new Vector<ListPickerItem>(),
			originalSelectedVector = new Vector<ListPickerItem>();

	private ArrayAdapter<String> adapter;

	private EditText etFreeSearch;

	public Button btnComfirm;

	private ArrayList<ListPickerItem> dataSetArray;

	private ArrayList<ListPickerItem> favoritesArray;

	public boolean isNearbySelected = false;

	Drawable clearIcon = null;

	boolean hasX = false;

	private String[] bindIdListToClear = null;

	private String[] bindIdListToEnable = null;

	private boolean finishedInitialization = false;

	/**
	 * initiates the listpicker popup window.
	 */
	private void initiatePopupWindow(final boolean supportMultiPick,
			final String pickerTitle, final boolean includeSpecialBtn,
			final String specialBtnText, final boolean isNearbySelected,
			final ArrayList<ListPickerItem> dataSetArray,
			final ArrayList<ListPickerItem> favoritesArray,
			OnClickListener confirm_button_click_listener,
			String pickerSubHeaderComment) {

		try {

			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Tablets use their own popup layout, and the row layouts below are chosen the same
			// way.
			int layoutId = ActivityBase.isForTablet() ? R.layout.list_picker_popup_tablet
					: R.layout.list_picker_popup;
			View pwlayout = inflater.inflate(layoutId, null, false);

			final View popUpLayout = pwlayout;

			int statusBarHeight = Util.getStatusBarHeight(ActivityBase
					.getInstance());

			pwW = (int) (App.screenWidth * 0.9);
			pwH = (int) ((App.screenHeight - statusBarHeight) * 0.95);

			// The popup is focusable so its search box can take keyboard input. Outside touches
			// dismiss it, which relies on a background drawable being set on the PopupWindow.
			pw = new PopupWindow(popUpLayout, pwW, pwH, true);

			pw.setFocusable(true);
			pw.setOutsideTouchable(true);

			pw.setBackgroundDrawable(ActivityBase.getInstance().getResources()
					.getDrawable(R.drawable.trans));

			// The dismiss listener runs for every way of closing, including cancel and confirm. It
			// clears the static pw and then moves on to the next component, so cancel also
			// advances focus.
			pw.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					ListPickerBinder.pw = null;
					FocusNextComponentAfterOK();
				}
			});
			pw.showAtLocation(popUpLayout, Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL, 0,
					statusBarHeight);

			Button cancelB = (Button) popUpLayout.findViewById(R.id.btnCancel);
			cancelB.setTypeface(App.font);
			cancelB.setOnClickListener(this.cancel_button_click_listener);
			// The confirm button is kept in btnComfirm even when hidden, because single-choice
			// rows confirm by calling performClick on it.
			Button ok = (Button) popUpLayout.findViewById(R.id.btnComfirm);
			ok.setTypeface(App.font);
			ok.setOnClickListener(confirm_button_click_listener);
			// INVISIBLE keeps the button's space in the layout while hiding it in single-choice
			// mode.
			int confirmVisibility = (supportMultiPick) ? View.VISIBLE
					: View.INVISIBLE;
			ok.setVisibility(confirmVisibility);
			this.btnComfirm = ok;

			this.etFreeSearch = (EditText) popUpLayout
					.findViewById(R.id.etFreeSearch);
			this.etFreeSearch.setTypeface(App.font);
			this.etFreeSearch.setMaxLines(1);
			this.etFreeSearch.setImeOptions(EditorInfo.IME_ACTION_DONE); // DoneButton
			this.etFreeSearch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			// Each keystroke in the search box runs the adapter's filter through
			// filterTextWatcher.
			this.etFreeSearch.addTextChangedListener(filterTextWatcher);

			try {

				this.etFreeSearch.setGravity(HebrewSupporter
						.getComponentAlignment(4, this.etFreeSearch.getHint()
								.toString())
						| Gravity.CENTER_VERTICAL);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// When the search box gains focus, the list jumps back to its first row if it has any
			// rows.
			this.etFreeSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					try {
						if (hasFocus == true && lv.getCount() > 0)
							lv.setSelection(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			TextView title = (TextView) popUpLayout.findViewById(R.id.tvTitle);
			title.setText(pickerTitle);

			// set the list of the picker:
			this.listPickerItemsList = this.getCompleteDataSet(dataSetArray,
					favoritesArray);

			lv = (ListView) popUpLayout.findViewById(R.id.lvValues);
			lv.setTextFilterEnabled(true);

			View headerLayout = pwlayout.findViewById(R.id.headerLayout);
			headerLayout.setVisibility(View.GONE);

			View headerCommentLayout = pwlayout
					.findViewById(R.id.header_comment_layout);

			// The comment row shows only when pickerSubHeaderComment has text.
			if (Util.isNullOrEmpty(pickerSubHeaderComment)) {
				headerCommentLayout.setVisibility(View.GONE);
			} else {
				headerCommentLayout.setVisibility(View.VISIBLE);

				IdeoTextView commentLabel = (IdeoTextView) popUpLayout
						.findViewById(R.id.comment_view);
				commentLabel.setText(pickerSubHeaderComment);
			}

			lv.setCacheColorHint(0xFFFFFFFF);

			// Multi-choice mode uses check-box rows with CustomAdapater, and single-choice mode
			// uses plain rows with CustomAdapaterSingle. In both cases the adapter is attached on
			// the UI thread.
			if (supportMultiPick) {

				lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				layoutId = R.layout.list_picker_multi_row;
				if (ActivityBase.isForTablet()) {
					layoutId = R.layout.list_picker_multi_row_tablet;
				}

				adapter = new CustomAdapater(_context, layoutId, R.id.label,
						getListPickerItemsList(), popUpLayout);

				ActivityBase.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						lv.setAdapter(adapter);
					}
				});

			} else {
				layoutId = R.layout.list_picker_single_row;
				if (ActivityBase.isForTablet()) {
					layoutId = R.layout.list_picker_single_row_tablet;
				}
				adapter = new CustomAdapaterSingle(_context, layoutId,
						R.id.label, getListPickerItemsList(), popUpLayout);

				lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				ActivityBase.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						lv.setAdapter(adapter);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * user CLICK the cancel button. clear the selected items and close the
	 * listpicker popup window.
	 */
	private android.view.View.OnClickListener cancel_button_click_listener = new OnClickListener() {
		// The snapshot taken at opening is restored, so checks made in the popup are undone.
		// dismiss() already runs the listener that nulls pw, so setting it to null again here has
		// no further effect.
		public void onClick(View v) {

			/*
			 * in case of clicking on cancel, we restore the "original" values
			 * to the selectedVector array:
			 */
			ListPickerBinder.this.selectedVector = (Vector<ListPickerItem>) ListPickerBinder.this.originalSelectedVector
					.clone();

			pw.dismiss();
			pw = null;
		}
	};

	public ArrayList<ListPickerItem> listPickerItemsList;

	private ListView lv;

	/**
	 * user CLICK the confirm button. the selected items displays in the
	 * listpickerEditview, and the listpicker popup window closes.
	 */
	private android.view.View.OnClickListener confirm_button_click_listener = new OnClickListener() {
		// Confirm publishes the choice. When the special header box is checked, it sends "-1" and
		// shows specialBtnText. Otherwise it shows the joined names, sends the ';'-joined codes,
		// and runs the append command. Either way it refreshes the snapshot and closes the popup.
		public void onClick(View v) {
			EditText listpickerEditView = (EditText) getControl();

			int foreColor = _metadata.getForegroundColor();
			if (foreColor != -1)
				listpickerEditView.setTextColor(foreColor);

			if (includeSpecialBtn && headerCb.isChecked()) {

				listpickerEditView.setText(specialBtnText);

				BindingManager.createEvent(_metadata, "ValueChange", true)
						.setProperty("TX", "-1");
				if (_metadata.isCriticalEvent(8)) {
					BindingManager.raiseEvents();
				}
				isNearbySelected = true;

			} else {
				isNearbySelected = false;

				listpickerEditView.setText(getSelectedItemsNamesString());

				// The X is set before the hint is written below, so an empty choice never shows an
				// X next to the hint.
				if (listpickerEditView.getText().toString().trim().equals("") == false
						&& !listpickerEditView.getText().toString().equals(
								_metadata.getHint())) {
					hasX = true;
					listpickerEditView.setCompoundDrawables(null, null,
							clearIcon, null);
				} else {
					hasX = false;
					listpickerEditView.setCompoundDrawables(null, null, null,
							null);
				}

				if (listpickerEditView.getText().toString().length() == 0) {
					// need to fix the text and to add a
					// hint...
					listpickerEditView.setTextColor(Color.LTGRAY);
					listpickerEditView.setText(_metadata.getHint());
				}

				// The event is raised at once only when isCriticalEvent(8) holds; otherwise it
				// waits for a later raiseEvents call.
				BindingManager.createEvent(_metadata, "ValueChange", true)
						.setProperty("TX", getSelectedItemsCodesString());
				if (_metadata.isCriticalEvent(8)) {
					BindingManager.raiseEvents();
				}

				// invoke the Append command if exists:
				ListPickerBinder.this.invokeAppendCommand();
			}

			/*
			 * in case of clicking on confirm, we make a copy of the values to
			 * the "original" array:
			 */
			ListPickerBinder.this.originalSelectedVector = (Vector<ListPickerItem>) ListPickerBinder.this.selectedVector
					.clone();

			pw.dismiss();
			pw = null;
		}
	};

	String allowAppendInvokeCommand = "";

	/**
	 * Appends the names of the selected items to the text box named in the
	 * "appendtext_" command.
	 */
	private void invokeAppendCommand() {

		// Nothing happens unless an "appendtext_" command was given; the target box id is the text
		// after the first underscore.
		if (Util.isNullOrEmpty(this.allowAppendInvokeCommand))
			return;

		String[] cmdArr = this.allowAppendInvokeCommand.split("_");

		String textBoxId = cmdArr[1];
		ComponentState appendToTextBox = Session.getInstance().getStateById(
				textBoxId);

		EditText listpickerEditView = (EditText) getControl();

		if (appendToTextBox != null)
			try {
				// Each selected name is appended to the target's value followed by a newline; for
				// example, "a\n" with X and Y selected becomes "a\nX\nY\n". A TextArea value is
				// first decoded from base64 as UTF-8.
				String currentText = appendToTextBox.getValue();

				// check if the control is a TextArea => need to convert the
				// base64 text
				// Full Decription: The value of the TextArea came in base64 so
				// we need to change it to UTF-8 in order to read hebrew
				// letters...
				if (appendToTextBox.getTag() instanceof TextAreaBinder) {
					currentText = new String(
							Base64.decode(currentText), "UTF-8");
				}

				String[] itemsSelectedArr = listpickerEditView.getText()
						.toString().split(this.displaySeperator);

				for (ListPickerItem itemSelected : this.selectedVector) {
					currentText = currentText + itemSelected.itemName + "\n";
				}

				// The appended text goes to the target both as its "VLB" attribute and as a
				// ValueChange event.
				appendToTextBox.setAttribute("VLB", currentText);
				BindingManager.createEvent(appendToTextBox, "ValueChange", true)
						.setProperty("TX", currentText);

				// This picker's own value is then emptied and sent, so its choice moves into the
				// target box.
				_metadata.setAttribute("VLB", "");

				BindingManager.createEvent(_metadata, "ValueChange", true)
						.setProperty("TX", _metadata.getAttribute("VLB"));

			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Moves to the next component once the popup is dismissed. Pickers get a
	 * simulated tap so their popup opens.
	 */
	private void FocusNextComponentAfterOK() {

		// -1 means no next component is configured.
		if (_metadata.getNextFocusableId() == -1)
			return;

		ComponentState nextState = Session.getInstance().getStateByTabIndex(
				null, _metadata.getNextFocusableId());

		// Pickers get a synthetic down and up at (0,0), 150 ms apart in event time. At x = 0 the X
		// hit test fails, so the next picker opens instead of clearing. Both events are dispatched
		// one after the other, so the one-second long-press check in a ListPickerBinder passes.
		if (nextState != null
				&& (nextState.getTag() instanceof DatePickerBinder
						|| nextState.getTag() instanceof TimePickerBinder
						|| nextState.getTag() instanceof ListPickerBinder)) {

			long downTime = SystemClock.uptimeMillis();
			long eventTime = SystemClock.uptimeMillis() + 100;
			MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime,
					MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);

			ActivityBase.removeFocusFromAll();

			if (nextState.getTag() instanceof DatePickerBinder) {
				((DatePickerBinder) nextState.getTag()).getControl()
						.dispatchTouchEvent(downEvent);
				MotionEvent upEvent = MotionEvent.obtain(downTime + 150,
						eventTime + 150, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
				((DatePickerBinder) nextState.getTag()).getControl()
						.dispatchTouchEvent(upEvent);
			}

			if (nextState.getTag() instanceof TimePickerBinder) {
				((TimePickerBinder) nextState.getTag()).getControl()
						.dispatchTouchEvent(downEvent);
				MotionEvent upEvent = MotionEvent.obtain(downTime + 150,
						eventTime + 150, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
				((TimePickerBinder) nextState.getTag()).getControl()
						.dispatchTouchEvent(upEvent);
			}

			if (nextState.getTag() instanceof ListPickerBinder) {
				((ListPickerBinder) nextState.getTag()).getControl()
						.dispatchTouchEvent(downEvent);
				MotionEvent upEvent = MotionEvent.obtain(downTime + 150,
						eventTime + 150, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
				((ListPickerBinder) nextState.getTag()).getControl()
						.dispatchTouchEvent(upEvent);
			}

		} else if (nextState != null
				&& nextState.toString().startsWith("<B ")) {
			// a button: click it if enabled
			ActivityBase.removeFocusFromAll();
			if (((ControlBinder) nextState.getTag()).getControl().isEnabled()) {
				((IClickListener) nextState.getTag()).onClick();
			}
		} else if (nextState != null && nextState.getTag() != null) {
			// Other controls take focus, get a click and show the soft keyboard.
			View nextControl = ((ControlBinder) nextState.getTag())
					.getControl();
			if (nextControl != null) {
				nextControl.requestFocus();
				nextControl.performClick();
				InputMethodManager imm = (InputMethodManager) nextControl
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nextControl, 0);
			}
		}
	}

	/**
	 * Filter in the listPicker popup
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

			// The search box is realigned from its text, or from its hint when empty.
			if (ListPickerBinder.this.etFreeSearch.getText().length() > 0) {
				try {

					ListPickerBinder.this.etFreeSearch
							.setGravity(HebrewSupporter.getComponentAlignment(
									4,
									ListPickerBinder.this.etFreeSearch
											.getText().toString())
									| Gravity.CENTER_VERTICAL);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					ListPickerBinder.this.etFreeSearch.setGravity(HebrewSupporter
							.getComponentAlignment(4,
									ListPickerBinder.this.etFreeSearch.getHint()
											.toString())
							| Gravity.CENTER_VERTICAL);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// getFilter() returns a new Filter on each call, and it filters against the adapter's
			// original list, not the previous result.
			ListPickerBinder.this.adapter.getFilter().filter(s);
		}

	};

	/**
	 * Concats the selected items to one string.
	 * 
	 * @return a one string with all the selected items.
	 */
	private String getSelectedItemsNamesString() {

		// The LinkedHashSet keeps first-seen order and drops items that are equal under
		// ListPickerItem's equality. The names are then joined with displaySeperator, split again
		// on it, cleared of duplicates and joined once more. String.split treats the separator as
		// a regular expression. With "," and names "A,B" and "B": "A,B,B" gives A, B, B, which
		// reduces to "A,B". An empty selection returns "".
		String tempArrString = "";
		Vector<ListPickerItem> selectedItems = new Vector<ListPickerItem>(
				new LinkedHashSet<ListPickerItem>(this.selectedVector));

		for (int i = 0; i < selectedItems.size(); i++) {
			if (i == selectedItems.size() - 1) {
				// the last item in vector
				tempArrString += selectedItems.elementAt(i).itemName;
			} else {
				tempArrString += selectedItems.elementAt(i).itemName
						+ this.displaySeperator;
			}
		}

		// One trailing ';' is stripped, which matters when the separator or a last name ends with
		// ';'.
		if (tempArrString.endsWith(";")) {
			// Remove the ";" in the end:
			tempArrString = tempArrString.substring(0,
					tempArrString.length() - 1);
		}

		// split the items that had self separator in them
		String[] strArr = tempArrString.split(this.displaySeperator);

		Vector<String> vec = new Vector<String>();
		Collections.addAll(vec, strArr);

		// after settle the selected items in a vector, remove duplicated items
		// and build the string
		Vector<String> selected2Items = new Vector<String>(
				new LinkedHashSet<String>(vec));

		String returnString = "";

		for (int i = 0; i < selected2Items.size(); i++) {
			if (i == selected2Items.size() - 1) {
				// the last item in vector
				returnString += selected2Items.elementAt(i);
			} else {
				returnString += selected2Items.elementAt(i)
						+ this.displaySeperator;
			}
		}

		if (returnString.endsWith(";")) {
			// Remove the ";" in the end:
			returnString = returnString
					.substring(0, returnString.length() - 1);
		}

		return returnString;
	}

	/**
	 * Concats the codes of the selected items to one string.
	 * 
	 * @return a one string with all the selected item codes.
	 */
	private String getSelectedItemsCodesString() {

		// The codes are joined with ';' and nothing trails, so "1" and "2" give "1;2". This is the
		// form the value parser in initTextView and handlePropertyChangedInternal reads back.
		String tempArrString = "";
		Vector<ListPickerItem> selectedItems = new Vector<ListPickerItem>(
				new LinkedHashSet<ListPickerItem>(this.selectedVector));

		for (int i = 0; i < selectedItems.size(); i++) {
			if (i == selectedItems.size() - 1) {
				// the last item in vector
				tempArrString += selectedItems.elementAt(i).itemCode;
			} else {
				tempArrString += selectedItems.elementAt(i).itemCode + ";";
			}
		}

		if (tempArrString.endsWith(";")) {
			// Remove the ";" in the end:
			tempArrString = tempArrString.substring(0,
					tempArrString.length() - 1);
		}

		return tempArrString;
	}

	/**
	 * Bind the data to the subclass of arrayAdapter
	 * 
	 * @return the items shown in the popup
	 */
	private ArrayList<ListPickerItem> getListPickerItemsList() {
		return this.listPickerItemsList;
	}

	/**
	 * Builds the popup list: the favorites first, then the data set.
	 * 
	 * @return the combined list
	 */
	private ArrayList<ListPickerItem> getCompleteDataSet(
			ArrayList<ListPickerItem> dataSetArray,
			ArrayList<ListPickerItem> favoritesArray) {

		// Null arrays are skipped, so the result may be empty but is never null.
		ArrayList<ListPickerItem> result = new ArrayList<ListPickerItem>();

		if (favoritesArray != null) {
			for (int i = 0; i < favoritesArray.size(); i++) {
				// first add the favoritesArray
				result.add(favoritesArray.get(i));
			}
		}

		if (dataSetArray != null) {
			for (int i = 0; i < dataSetArray.size(); i++) {
				// Add the actual dataSet AFTER the favoritesArray
				result.add(dataSetArray.get(i));
			}
		}

		return result;
	}

	/**
	 * Multi-choice adapter. suggestions is the list on screen, and orig is the full list that each
	 * filter pass starts from.
	 */
	public class CustomAdapater extends ArrayAdapter implements Filterable {

		LayoutInflater inflater;

		private ArrayList<ListPickerItem> mData;
		private ArrayList<ListPickerItem> orig;
		private ArrayList<ListPickerItem> suggestions;
		public ArrayList<ListPickerItem> itemsList;

		public View popUpLayout;

		public CustomAdapater(Context context, int resource,
				int textViewResourceId, ArrayList<ListPickerItem> mData,
				View popUpLayout) {
			super(context, resource, textViewResourceId, mData);

			inflater = LayoutInflater.from(context);

			// on create we need to bring the selected items:
			if (ListPickerBinder.this.selectedVector.size() > 0) {
				// Items whose code is in selectedVector get selected = true. The list items are
				// the same objects held in dataSetArray and favoritesArray.
				for (int k = 0; k < ListPickerBinder.this.selectedVector.size(); k++) {

					for (int i = 0; i < mData.size(); i++) {
						if (ListPickerBinder.this.selectedVector.get(k).itemCode
								.equals(mData.get(i).itemCode)) {
							mData.get(i).selected = true;
						}
					}
				}
			}

			this.mData = mData;
			// orig is the unfiltered list the filter works from. performFiltering builds a new
			// list, which publishResults makes the new suggestions.
			this.orig = (ArrayList<ListPickerItem>) mData.clone();
			this.suggestions = mData;
			this.itemsList = mData;
			this.popUpLayout = popUpLayout;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				int layoutId = ActivityBase.isForTablet() ? R.layout.list_picker_multi_row_tablet
						: R.layout.list_picker_multi_row;
				convertView = LayoutInflater.from(
						ListPickerBinder.this._context).inflate(layoutId, null,
						false);
			}

			// Whole-row and label taps are forwarded to the check box, so the same change listener
			// handles all three.
			View row2Layout = convertView.findViewById(R.id.row2Layout);

			final CheckBox c = (CheckBox) convertView.findViewById(R.id.check);
			final TextView l = (TextView) convertView.findViewById(R.id.label);

			// remove the listener of a recycled row before setting its state
			c.setOnCheckedChangeListener(null);

			row2Layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					c.performClick();
				}
			});
			l.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					c.performClick();
				}
			});

			// The guard protects against a position beyond the current filtered list.
			if (position < suggestions.size()) {

				ListPickerItem item = suggestions.get(position);

				if (item.isFavorite) {
					row2Layout.setBackgroundColor(favoriteColor);
				} else {
					row2Layout.setBackgroundColor(Color.TRANSPARENT);
				}

				// The checked state is taken from selectedVector on every bind, so checks survive
				// scrolling and filtering.
				boolean selected = CheckForItemSelection(item);
				suggestions.get(position).selected = selected;

				c.setChecked(item.selected);

				l.setText(ListPickerBinder.RTL_COMTROL_CHARACTER + item.itemName
						+ ListPickerBinder.RTL_COMTROL_CHARACTER);
				l.setGravity(21);
				HebrewSupporter.fixTextViewAlignment(l);
				l.setTag(item.itemCode);

				// Checking adds an item built from the label tag (the code) and the label text
				// without RTL marks, and it unchecks the select-all header box. Unchecking finds
				// the entry by name only, since the code "1" is a placeholder, and removes the
				// first match.
				c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {

						if (c.isChecked()) {
							// uncheck "select all"
							CheckBox headerCB = (CheckBox) popUpLayout
									.findViewById(R.id.headercheck);

							headerCB.setChecked(false);

							selectedVector.add(new ListPickerItem(l.getTag()
									.toString(), l.getText().toString()
									.replace(ListPickerBinder.RTL_COMTROL_CHARACTER,
											""), false));
						} else {
							Logger.log("selectedVector.size()="
									+ selectedVector.size());
							Logger.log("l.getText().toString()="
									+ l.getText().toString());
							int selectedItemLocation = getlocation(new ListPickerItem(
									"1", l.getText().toString().replace(
											ListPickerBinder.RTL_COMTROL_CHARACTER, ""), false));
							if (selectedItemLocation >= 0) {
								selectedVector.remove(selectedItemLocation);
							}
						}
					}
				});
			}

			return convertView;
		}

		/**
		 * Check if the supplied list picker item is selected
		 * 
		 * @param item
		 * @return true if an item with the same code is selected
		 */
		private boolean CheckForItemSelection(ListPickerItem item) {

			// The match is by code, so a hand-built item from a check-box tap and the data-set
			// item count as the same.
			for (ListPickerItem tempItem : selectedVector) {
				if (tempItem.itemCode.equals(item.itemCode))
					return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			return suggestions.size();
		}

		@Override
		public Object getItem(int position) {
			return suggestions.get(position);
		}

		@Override
		public Filter getFilter() {

			Boolean filterContains = true;
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();

					if (constraint != null) {
						ArrayList<ListPickerItem> suggestions = new ArrayList<ListPickerItem>();
						for (ListPickerItem o : orig) {
							if (filterContains) {
								if (o.itemName != null
										&& o.itemName.toLowerCase().contains(
												constraint.toString()
														.toLowerCase()))
									suggestions.add(o);
							} else {
								if (o.itemName != null
										&& o.itemName.toLowerCase().startsWith(
												constraint.toString()
														.toLowerCase()))
									suggestions.add(o);
							}
						}
						results.values = suggestions;
						results.count = suggestions.size();
					}
					return results;

				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// suggestions is replaced only when results were produced, so a null result
					// leaves the list on screen as it was.
					if (results.values != null)
						suggestions = (ArrayList<ListPickerItem>) results.values;
					mData = (ArrayList<ListPickerItem>) results.values;
					notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * subclass of arrayAdapter. binding data and filtering single choice
	 * listpicker popup from search
	 */
	public class CustomAdapaterSingle extends ArrayAdapter implements Filterable {

		LayoutInflater inflater;

		private ArrayList<ListPickerItem> mData;
		private ArrayList<ListPickerItem> orig;
		private ArrayList<ListPickerItem> suggestions;
		public List<ListPickerItem> itemsList;

		public View popUpLayout;

		public CustomAdapaterSingle(Context context, int resource,
				int textViewResourceId, ArrayList<ListPickerItem> mData,
				View popUpLayout) {
			super(context, resource, textViewResourceId, mData);

			inflater = LayoutInflater.from(context);

			this.mData = mData;
			this.orig = (ArrayList<ListPickerItem>) mData.clone();
			this.suggestions = mData;
			this.itemsList = mData;
			this.popUpLayout = popUpLayout;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				int layoutId = ActivityBase.isForTablet() ? R.layout.list_picker_single_row_tablet
						: R.layout.list_picker_single_row;

				convertView = LayoutInflater.from(
						ListPickerBinder.this._context).inflate(layoutId, null,
						false);
			}

			final RelativeLayout rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.rowLayout);

			final TextView l = (TextView) convertView.findViewById(R.id.label);

			final ListPickerItem item = suggestions.get(position);

			l.setText(ListPickerBinder.RTL_COMTROL_CHARACTER + item.itemName);
			l.setGravity(21);
			HebrewSupporter.fixTextViewAlignment(l);
			l.setTag(item.itemCode);

			// A row tap replaces the whole selection with this one item, then clicks the hidden
			// confirm button, which publishes the choice and closes the popup.
			rowLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selectedVector = new Vector<ListPickerItem>();
					selectedVector
							.add(new ListPickerItem(l.getTag().toString(), l
									.getText().toString().replace(
											ListPickerBinder.RTL_COMTROL_CHARACTER, ""), false));
					btnComfirm.performClick();
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return suggestions.size();
		}

		@Override
		public Object getItem(int position) {
			return suggestions.get(position);
		}

		@Override
		public Filter getFilter() {

			Boolean filterContains = true;
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();

					if (constraint != null) {
						ArrayList<ListPickerItem> suggestions = new ArrayList<ListPickerItem>();
						for (ListPickerItem o : orig) {
							if (filterContains) {
								if (o.itemName != null
										&& o.itemName.toLowerCase().contains(
												constraint.toString()
														.toLowerCase()))
									suggestions.add(o);
							} else {
								if (o.itemName != null
										&& o.itemName.toLowerCase().startsWith(
												constraint.toString()
														.toLowerCase()))
									suggestions.add(o);
							}
						}
						results.values = suggestions;
						results.count = suggestions.size();
					}
					return results;

				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					if (results.values != null)
						suggestions = (ArrayList<ListPickerItem>) results.values;
					mData = (ArrayList<ListPickerItem>) results.values;
					notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * get the selected item's location.
	 * 
	 * @param item
	 *            -selecteItem.
	 * @return selected items Location
	 */
	public int getlocation(ListPickerItem item) {
		// The search compares names only and returns the first index, or -1 when no entry matches.
		int rtn = -1;

		for (int i = 0; i < selectedVector.size(); i++) {

			Logger.log("getlocation===> string contains space="
					+ item.itemName.contains(" "));
			Logger.log("getlocation===> strings length :"
					+ selectedVector.elementAt(i).itemName.length() + "|||||||"
					+ item.itemName.length());

			// debugging the equal items:
			Logger.log("getlocation===> compare=" + selectedVector.elementAt(i).itemName
					+ "=" + item.itemName + "= the result is: "
					+ item.itemName.equals(selectedVector.elementAt(i).itemName));
			if (item.itemName.equals(selectedVector.elementAt(i).itemName)) {
				rtn = i;
				break;
			}

		}

		return rtn;
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent p) {

		// A new data set rereads all metadata through initTextView, so the item arrays, the
		// selection and the displayed text are all rebuilt.
		if ("DataSet".equals(p.getProperty())) {
			EditText control = (EditText) getControl();

			this.initTextView();

			control.invalidate();
		}

		if ("Visible".equals(p.getProperty())) {
			// INVISIBLE, not GONE, is used, so a hidden picker keeps its place in the layout.
			this._control.setVisibility(this._metadata.isVisible() ? View.VISIBLE
					: View.INVISIBLE);
		}

		// The new value is parsed the same way as in initTextView. Because this method is on the
		// call stack, the clear-on-edit watcher leaves linked boxes alone. The X icon is updated
		// by the text watcher when setText runs.
		if ("Value".equals(p.getProperty())) {

			EditText listpickerEditView = (EditText) getControl();

			int foreColor = this._metadata.getForegroundColor();
			if (foreColor != -1)
				listpickerEditView.setTextColor(foreColor);

			String text = this._metadata.getValue().trim();
			// initiate the selectedVector:
			this.selectedVector = new Vector<ListPickerItem>();

			if (text.length() > 0) {

				if ("-1".equals(text)) {
					this.isNearbySelected = true;
				} else {

					this.isNearbySelected = false;

					// in case that the string contains the ";"
					// It is single value which end with ";", or the start of a
					// multi values
					// replace it by ","
					String trimmedItemCode = trimChar(text, ";");
					trimmedItemCode = trimmedItemCode.replace(";", ",");
					ListPickerItem item = this
							.getItemFromDataSetByItemCode(trimmedItemCode);

					if (item != null) {
						// it's a single value
						this.selectedVector.add(item);
					} else {
						// it's multi values
						String[] itemCodes = text.split(";");
						for (int i = 0; i < itemCodes.length; i++) {
							item = this.getItemFromDataSetByItemCode(itemCodes[i]);
							if (item != null)
								this.selectedVector.add(item);
						}
					}
				}
			}

			if (text.length() > 0) {

				if (foreColor != -1)
					listpickerEditView.setTextColor(foreColor);

				if ("-1".equals(text)) {
					listpickerEditView.setText(this.specialBtnText);
				} else {
					listpickerEditView.setText(this.getSelectedItemsNamesString());
				}
			} else {
				// An empty value shows the hint in light gray.
				listpickerEditView.setTextColor(Color.LTGRAY);
				listpickerEditView.setText(this._metadata.getHint());
			}
			if (!listpickerEditView.isEnabled()) {
				listpickerEditView.setTextColor(Color.LTGRAY);
			}

			listpickerEditView.invalidate();
		}
	}
}
