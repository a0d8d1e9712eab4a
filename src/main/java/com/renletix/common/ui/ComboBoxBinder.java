/*
 * Binds a ControlState-described combo box to a tappable Android view that opens a choice list and
 * writes the user's pick back into that state. The constructor builds the nested ComboBox view and
 * wires its click to the dialog picker (openCbxOld) or the popup picker (openCbxNew), chosen by
 * newCBX, then calls refresh to draw the label. Both pickers build their rows from getItems and
 * send a tap to itemSelected or itemSelectedNew. Those set the VLB and TX attributes, create a
 * ValueChange event through BindingManager, close the picker and call refresh again.
 * handlePropertyChanged updates the view on Enabled, ForeColor and Visible changes, and
 * showHeaderTextInLabel links the pickers to refresh's hint display.
 */
package com.renletix.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.common.util.Base64;
import com.renletix.common.util.Font;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.util.Enumeration;
import java.util.Vector;

public class ComboBoxBinder extends ControlBinder {
	/**
	 * While true and VLB is "-1", refresh treats the combo as unselected and paints the label
	 * light gray; every option tap sets it to false, and nothing in this class sets it back.
	 */
	private boolean showHeaderTextInLabel = true;
	/**
	 * Nothing in this class assigns it, so clicks open the dialog picker unless other code flips
	 * it.
	 */
	boolean newCBX = false;
	/**
	 * Computed once in the constructor by getDesiredGravity, then used by refresh as the base
	 * alignment for the label.
	 */
	int desiredCbxHorizontalGravity = Gravity.CENTER_HORIZONTAL;
	Context _context;
	/**
	 * Full-screen dimming window shown behind the popup picker; the popup's dismiss listener
	 * closes it again.
	 */
	PopupWindow ppp;
	/**
	 * Panel command from the metadata; when it begins with onChange_Message_, choosing a different
	 * option in the dialog picker first asks for confirmation.
	 */
	String cbxCommand;

	public ComboBoxBinder(Handler handler, Context context, ControlState metadata) {
		super(handler, new ComboBox(context, metadata), metadata, true, false);

		_context = context;
		final ComboBox combo = (ComboBox) getControl();
		// Read once here, so later alignment changes in the metadata do not move the label until a
		// new binder is built.
		desiredCbxHorizontalGravity = getDesiredGravity();
		combo.setEnabled(metadata.isEnabled());
		this.cbxCommand = metadata.getPanelCommand();

		// Only the first control that asks to store its scroll location claims the shared activity
		// field, because it is written only while still empty.
		if (_metadata.storeScrollbarLocation() && TextUtils.isEmpty(ActivityBase.getInstance().mViewIdToScroll)) {
			ActivityBase.getInstance().mViewIdToScroll = _metadata.getId();
		}

		combo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any exception while building a picker is printed and swallowed, so a tap never
				// propagates an error.
				try {
					if (newCBX) {
						openCbxNew();
					} else {
						openCbxOld();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		// Draws the initial label text, color and size before the user interacts.
		refresh();
	}


	/**
	 * Maps ComboBoxAlignment 0 to 8 onto its column: 0, 3 and 6 give LEFT, 1, 4 and 7 give
	 * CENTER_HORIZONTAL, 2, 5 and 8 give RIGHT. For example 4 yields CENTER_HORIZONTAL and 8
	 * yields RIGHT, while values outside 0 to 8 yield 0. With a background image or text-box
	 * background, or if a metadata read throws before the reset to 0, the result stays
	 * CENTER_HORIZONTAL.
	 */
	public int getDesiredGravity() {
		int desiredCbxHorizontalGravity = Gravity.CENTER_HORIZONTAL;

		try {
			if (!_metadata.isBackgroundImageDefined() && !_metadata.isTextBoxBackground()) {
				int cbxGravity = _metadata.getComboBoxAlignment();
				// unknown alignments get no horizontal gravity
				desiredCbxHorizontalGravity = 0;

				// Each switch tests one column, so at most one of the three can overwrite the
				// zero.
				switch (cbxGravity) {
					case 0:
					case 3:
					case 6:
						desiredCbxHorizontalGravity = Gravity.LEFT;
						break;
				}

				switch (cbxGravity) {
					case 1:
					case 4:
					case 7:
						desiredCbxHorizontalGravity = Gravity.CENTER_HORIZONTAL;
						break;
				}

				switch (cbxGravity) {
					case 2:
					case 5:
					case 8:
						desiredCbxHorizontalGravity = Gravity.RIGHT;
						break;
				}
			}
		} catch (Exception e) {

		}

		return desiredCbxHorizontalGravity;
	}

	/**
	 * Dialog picker: an optional header, one Button per option inside a RadioGroup, and a Cancel
	 * button, all wrapped in a ScrollView. Each tap goes through the command check below before
	 * itemSelected.
	 */
	public void openCbxOld() {
		Vector options = getItems();

		// With no options with a non-negative index, no dialog is shown.
		if (options.size() == 0) {
			return;
		}

		final Dialog dlg = new Dialog(getControl().getContext());
		IdeoTextView header = null;

		// Both branches remove the window title; only a non-empty header adds the custom white
		// header view on top.
		if ("".equals(_metadata.getComboboxHeader())) {
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

			header = new IdeoTextView(_context);
			header.setText(_metadata.getComboboxHeader());
			header.setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(Gravity.RIGHT), header.getText().toString()) | Gravity.CENTER_VERTICAL);

			header.setTypeface(App.font);
			header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
			header.setPadding(10, 0, 10, 0);
			header.setMinimumWidth(410);
			header.setTextColor(Color.WHITE);
		}

		dlg.setCancelable(true);
		RadioGroup group = new RadioGroup(getControl().getContext());
		// Matched by label text against the options, so -1 when the current text equals no option.
		int selected = getSelectedIndex();

		for (int i = 0; i < options.size(); i++) {
			final Item option = (Item) options.elementAt(i);
			OnClickListener optionClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showHeaderTextInLabel = false;
						// Confirmation applies only when the command has the onChange_Message_
						// prefix, and reselecting the option already in the value skips it.
						if (cbxCommand.length() > 0) {
							if (cbxCommand.startsWith("onChange_Message_")) {
								try {
									if (_metadata.getValue().equals(String.valueOf(option.getIndex()))) {
										itemSelected(option, dlg);
										return;
									}

									// show popup
									String[] c = cbxCommand.split("_");
									// The command is split on underscores, so onChange_Message_A_B
									// gives title A in c[2] and message B in c[3]. A command with
									// fewer than four parts throws here, and the catch below
									// leaves the dialog open with nothing selected.
									String btnTitle = c[2];
									String msg = c[3];

									try {
										// Each part is Base64-decoded; if decoding throws, the raw
										// part is shown as is.
										btnTitle = new String(Base64.decode(btnTitle));
									} catch (Exception e) {
										e.printStackTrace();
									}

									try {
										msg = new String(Base64.decode(msg));
									} catch (Exception e) {
										e.printStackTrace();
									}
									createAreYouSureAlert(msg, btnTitle, option, dlg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								itemSelected(option, dlg);
							}
						} else {
							itemSelected(option, dlg);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			Button radio = new Button(getControl().getContext());
			// The id is the row position i, which group.check later compares with the index from
			// getSelectedIndex.
			radio.setId(i);
			radio.setPadding(0, 0, 0, 0);
			radio.setText("   " + option.getData() + "   ");
			if ("".equals(_metadata.getComboboxHeader())) {
				radio.setTextColor(Color.rgb(61, 78, 157));
			} else {
				int vlb = -1;

				try {
					// VLB holds the selected option index; a missing or non-numeric value leaves
					// -1, so no row is highlighted orange.
					vlb = Integer.parseInt(_metadata.getAttribute("VLB", "-1"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (vlb == i) {
					radio.setTextColor(ActivityBase.getInstance().getResources().getColor(R.color.orange));
				} else {
					radio.setTextColor(Color.WHITE);
				}
			}
			radio.setBackgroundResource(R.drawable.popup_row);
			radio.setTypeface(App.fontBold);
			radio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			radio.setMinimumWidth(410);


			try {
				radio.setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(Gravity.RIGHT), radio.getText().toString()) | Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				e.printStackTrace();
			}

			group.addView(radio);

			// Swaps the row background while pressed; returning false leaves the event unconsumed
			// so the click listener still fires.
			radio.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.popup_row_select);
					} else {
						v.setBackgroundResource(R.drawable.popup_row);
					}

					return false;
				}
			});

			radio.setOnClickListener(optionClickListener);
		}

		group.setGravity(Gravity.RIGHT);

		LinearLayout cancelBtnLayout;
		LinearLayout.LayoutParams cancelBtnParams;
		Button cancelBtn = new Button(getControl().getContext());
		cancelBtn.setText(R.string.cancel);
		cancelBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelBtnParams.setMargins(20, 10, 20, 10);
		cancelBtn.setLayoutParams(cancelBtnParams);
		cancelBtn.setGravity(Gravity.CENTER);
		cancelBtn.setTextColor(Color.BLACK);

		// With a header the Cancel button keeps the default style; without one it gets padding,
		// the cancel_btn background and white text.
		if (!"".equals(_metadata.getComboboxHeader())) {
			cancelBtnLayout = new LinearLayout(getControl().getContext());
			cancelBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					0.0f));
			cancelBtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			int btnPaddings = Util.convertDpToPx(ActivityBase.getInstance(), 10);
			cancelBtn.setPadding(btnPaddings, btnPaddings, btnPaddings, btnPaddings);
			cancelBtnLayout = new LinearLayout(getControl().getContext());
			cancelBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					0.0f));
			cancelBtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			cancelBtnLayout.setPadding(3, 10, 3, 10);

			cancelBtn.setBackgroundResource(R.drawable.cancel_btn);
			cancelBtn.setTextColor(Color.WHITE);
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

		cancelBtnLayout.addView(cancelBtn);
		group.addView(cancelBtnLayout);

		// Skipped when nothing matches, so no row is checked.
		if (selected >= 0) {
			group.check(selected);
		}

		// The scroll view keeps long option lists reachable inside the dialog.
		ScrollView sc = new ScrollView(getControl().getContext());
		sc.addView(group, new ScrollView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));

		LinearLayout wrapper = new LinearLayout(getControl().getContext());
		wrapper.setOrientation(LinearLayout.VERTICAL);
		if (header != null) {
			wrapper.addView(header);
		}

		wrapper.addView(sc);

		if ("".equals(_metadata.getComboboxHeader())) {
			wrapper.setBackgroundColor(Color.argb(255, 250, 250, 250));
		}

		dlg.setContentView(wrapper);

		dlg.show();
	}

	/**
	 * Confirmation alert titled with the decoded button title. OK commits through itemSelected,
	 * which also dismisses the picker; Cancel dismisses the picker dialog without changing the
	 * value.
	 */
	private void createAreYouSureAlert(String msg, String btnTitle, final Item option, final Dialog dlg) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getControl().getContext());
		FrameLayout wrap = new FrameLayout(getControl().getContext());
		IdeoTextView IDmsg = new IdeoTextView(getControl().getContext());
		IDmsg.setText(msg);
		IDmsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		IDmsg.setPadding(5, 5, 5, 5);

		try {
			IDmsg.setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(Gravity.RIGHT), msg));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		wrap.addView(IDmsg);
		builder.setView(wrap);
		builder.setTitle(btnTitle);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				itemSelected(option, dlg);
			}
		});

		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dlg.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Writes the choice only when it differs from the current value or the metadata asks to
	 * refresh on the same index. VLB gets the option index and TX the option text. With
	 * shouldAttachHeader and header "Shift", option "Night" gives TX "Shift Night". The scroll
	 * store, dismiss and refresh run even when nothing changed.
	 */
	public void itemSelected(Item option, Dialog dlg) {
		boolean refreshForSameIndexSelected = _metadata.refreshForSameIndexSelected();

		if (refreshForSameIndexSelected || !_metadata.getValue().equals(String.valueOf(option.getIndex()))) {
			getMetadata().setAttribute("VLB", String.valueOf(option.getIndex()));

			if (_metadata.shouldAttachHeader()) {
				String cbxHeader = "";

				if (!"".equals(_metadata.getComboboxHeader())) {
					cbxHeader = _metadata.getComboboxHeader() + " ";
				}

				getMetadata().setAttribute("TX", cbxHeader + String.valueOf(option.getData()));
			} else {
				getMetadata().setAttribute("TX", String.valueOf(String.valueOf(option.getData())));
			}

			// The new event carries the updated VLB; raiseEvents runs right away only when event 8
			// is marked critical, with the progress flag taken from the metadata.
			BindingManager.createEvent(getMetadata(), "ValueChange", true).setProperty("VLB", getMetadata().getAttribute("VLB"));

			if (getMetadata().isCriticalEvent(8)) {
				Session.isShowProgress = getMetadata().isShowProgressBar();
				BindingManager.raiseEvents();
			}
		}

		// Captured before dismiss and refresh, while the control still reports its current
		// position.
		if (_metadata.storeScrollbarLocation()) {
			Util.StoreScrollbarLocation(Util.GetCurrentScrollPositionY(getControl()));
		}

		dlg.dismiss();
		refresh();
	}

	/**
	 * Popup picker: a full-screen dim window, then a focusable popup sized 80% of screen width by
	 * 70% of the height left after the status bar. On a 1080 by 1920 screen with a 60 px status
	 * bar that is 864 by 1302 px, with the casts truncating fractions. Rows are inflated from
	 * combo_box_item into scrollView_ll.
	 */
	public void openCbxNew() {
		Vector options = getItems();

		if (options.size() == 0) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getControl().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.cbx_layout, null, false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(50, 100, 50, 100);
		final int statusBarSize = Util.getStatusBarHeight(ActivityBase.getInstance());
		final int devWidth = App.screenWidth;
		final int devHeight = App.screenHeight - statusBarSize;

		LinearLayout root = new LinearLayout(getControl().getContext());
		root.setBackgroundResource(R.drawable.semi_trans_rect);
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Shown before the picker popup so the picker appears above the dimmed layer.
		ppp = new PopupWindow(root, App.screenWidth, App.screenHeight);
		ppp.showAtLocation(root, Gravity.CENTER, 0, 0);

		final PopupWindow popupWindow = new PopupWindow(layout, (int) ((double) devWidth * 0.8), (int) ((double) devHeight * 0.7), true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable is set together with outside-touchable so taps outside the popup
		// can close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		// Runs on every close path, whether Cancel, a pick or an outside tap, so the dimming
		// window never outlives the picker.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (ppp != null) {
					ppp.dismiss();
				}
			}
		});

		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

		TextView title = (TextView) layout.findViewById(android.support.v4.R.id.title);
		LinearLayout scrollViewLl = (LinearLayout) layout.findViewById(R.id.scrollView_ll);
		Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
		title.setText(_metadata.getComboboxHeader());

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		final int selected = getSelectedIndex();

		for (int i = 0; i < options.size(); i++) {
			final Item option = (Item) options.elementAt(i);
			OnClickListener optionClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showHeaderTextInLabel = false;
						itemSelectedNew(option, popupWindow);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = li.inflate(R.layout.combo_box_item, null, false);
			TextView itemTitle = (TextView) vi.findViewById(R.id.item_title);
			RadioButton radioButton = (RadioButton) vi.findViewById(R.id.radio_button);
			LinearLayout itemLl = (LinearLayout) vi.findViewById(R.id.item_ll);

			// Checked by comparing the stored value with the option index, whereas the dialog
			// picker matches by label text.
			radioButton.setChecked(_metadata.getValue().equals(String.valueOf(option.getIndex())));

			itemTitle.setText(String.valueOf(option.getData()));
			HebrewSupporter.fixTextViewAlignment(itemTitle);
			// The row and its radio button share one listener, so tapping either selects the
			// option.
			itemLl.setOnClickListener(optionClickListener);
			radioButton.setOnClickListener(optionClickListener);
			scrollViewLl.addView(vi);
		}

	}

	/**
	 * Like itemSelected, but always skips an unchanged option and neither stores the scroll
	 * location nor checks the confirmation command. TX is first set to the plain option text and
	 * is overwritten with the header-prefixed text only when shouldAttachHeader is set.
	 */
	public void itemSelectedNew(Item option, PopupWindow popupWindow) {
		if (!_metadata.getValue().equals(String.valueOf(option.getIndex()))) {
			getMetadata().setAttribute("VLB", String.valueOf(option.getIndex()));

			getMetadata().setAttribute("TX", String.valueOf(String.valueOf(option.getData())));

			if (_metadata.shouldAttachHeader()) {
				String cbxHeader = "";

				if (!"".equals(_metadata.getComboboxHeader())) {
					cbxHeader = _metadata.getComboboxHeader() + " ";
				}

				getMetadata().setAttribute("TX", cbxHeader + String.valueOf(option.getData()));
			}

			BindingManager.createEvent(getMetadata(), "ValueChange", true).setProperty("VLB", getMetadata().getAttribute("VLB"));

			if (getMetadata().isCriticalEvent(8)) {
				Session.isShowProgress = getMetadata().isShowProgressBar();
				BindingManager.raiseEvents();
			}
		}

		popupWindow.dismiss();
		refresh();
	}

	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {
		// Ignored unless the parent is visible and the control belongs to the activity now shown.
		// Enabled and ForeColor updates are posted through the handler, while Visible is applied
		// directly.
		if (isParentVisible(_metadata.getParent()) && ActivityBase._this == _control.getContext()) {
			if ("Enabled".equals(e.getProperty())) {
				try {
					_handler.post(new Runnable() {
						public void run() {
							ComboBox c = (ComboBox) getControl();

							c.setEnabled(_metadata.isEnabled());

							// The caps are null for image or text-box backgrounds, where only the
							// middle piece exists.
							if (c.right != null) {
								c.right.setBackgroundResource(getRightImage(_metadata));
							}

							if (c.left != null) {
								c.left.setBackgroundResource(getLeftImage(_metadata));
							}

							if (c.middle != null) {
								c.middle.setBackgroundResource(getCenterImage(_metadata));
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if ("ForeColor".equals(e.getProperty())) {
				try {
					_handler.post(new Runnable() {
						public void run() {
							final ComboBox c = (ComboBox) getControl();

							int foregroundColor = _metadata.getForegroundColor();

							// Opaque white means no explicit color and falls back to a plain
							// Button's default text color.
							if (foregroundColor != 0xFFFFFFFF) {
								c._label.setTextColor(foregroundColor);
							} else {
								c._label.setTextColor(new Button(_context).getTextColors().getDefaultColor());
							}

							c.setEnabled(_metadata.isEnabled());
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if ("Visible".equals(e.getProperty())) {
				// INVISIBLE rather than GONE keeps the control's space in the absolute layout.
				_control.setVisibility(_metadata.isVisible() ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * Chooses among four drawables by translucent design and enabled state; getCenterImage and
	 * getRightImage follow the same pattern for their pieces.
	 */
	public static int getLeftImage(ControlState metadata) {
		if (metadata.isTranslucentDesign()) {
			return metadata.isEnabled() ? R.drawable.combobox_left_translucent : R.drawable.combobox_left_disable_translucent;
		} else {
			return metadata.isEnabled() ? R.drawable.combobox_left : R.drawable.combobox_left_disable;
		}
	}

	public static int getCenterImage(ControlState metadata) {
		if (metadata.isTranslucentDesign()) {
			return metadata.isEnabled() ? R.drawable.combobox_middle_translucent : R.drawable.combobox_middle_disable_translucent;
		} else {
			return metadata.isEnabled() ? R.drawable.combobox_middle : R.drawable.combobox_middle_disable;
		}
	}

	public static int getRightImage(ControlState metadata) {
		if (metadata.isTranslucentDesign()) {
			return metadata.isEnabled() ? R.drawable.combobox_right_translucent : R.drawable.combobox_right_disable_translucent;
		} else {
			return metadata.isEnabled() ? R.drawable.combobox_right : R.drawable.combobox_right_disable;
		}
	}

	@Override
	public void refresh() {
		Font font = getMetadata().getFont();
		ComboBox c = (ComboBox) getControl();
		c.getLabel().setTypeface(App.font);

		if (!_metadata.getComboText().equals("בוקר")) {
			Log.d("", "לא בוקר");
		}

		String text = "";

		// With no pick yet, the hint is shown first and text stays empty; otherwise the metadata
		// text is kept for the final setText.
		if (showHeaderTextInLabel && _metadata.getAttribute("VLB").equalsIgnoreCase("-1")) {
			c.getLabel().setText(_metadata.getComboBoxHint());
		} else {
			text = getMetadata().getText();
		}

		try {
			// Aligned against whatever text the label now holds; alignment is computed again at
			// the end once the final text is set.
			c.getLabel().setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(desiredCbxHorizontalGravity), c.getLabel().getText().toString()) | Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			e.printStackTrace();
			c.getLabel().setGravity(Gravity.CENTER);
		}

		// A size of zero or less leaves the label's current text size unchanged here.
		final int size1 = font.getSize();

		if (size1 > 0) {
			if (Build.MODEL.equals("P01Y")) {
				// reduce text size on this device model
				c.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1 / 2);
			} else {
				c.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);
			}
		}

		Rect bounds = new Rect();
		Paint textPaint = new Paint();
		textPaint.setTypeface(App.font);
		// The paint measures in pixels, so the dip size is converted before the bounds are taken.
		double textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size1, ActivityBase.getInstance().getResources().getDisplayMetrics());
		textPaint.setTextSize((int) textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.getTextBounds(c.getLabel().getText().toString(), 0, c.getLabel().getText().length(), bounds);

		final int height = _metadata.getComboBoxHeight() > 0 ? _metadata.getComboBoxHeight() : _metadata.getHeight();

		int size = size1;

		if (Build.MODEL.equals("P01Y")) {
			// reduce text size on this device model
			size = size1 / 2;
		}

		// find better font size to fit combo box
		while (c._labelWidth > 0 && c._labelWidth < (bounds.width() + 10)) {
			// Stops once the paint's pixel size falls to the minimal font size or below, even if
			// the text still overflows.
			if (getMetadata().getMinimalTextFontSize() >= textPaint.getTextSize()) {
				break;
			}

			// Each pass applies the current size and then measures one dip smaller. For example,
			// with a label 200 px wide and text 230 px wide, it steps down until the measured text
			// plus 10 px fits or the minimum is reached.
			c.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			size--;
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, ActivityBase.getInstance().getResources().getDisplayMetrics());
			textPaint.setTextSize((int) textSize);
			textPaint.getTextBounds(c.getLabel().getText().toString(), 0, c.getLabel().getText().length(), bounds);
		}

		// Applies the size reached by the loop, or the starting size when no shrinking was needed
		// or _labelWidth is 0.
		c.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        /*
         * check foreground color
         */

		final int foregroundColor = _metadata.getForegroundColor();

		// Opaque white, in either form, falls back to a plain Button's default text color; any
		// other value is used as is.
		if (Integer.toHexString(foregroundColor).equalsIgnoreCase("ffffffff")) {
			c.getLabel().setTextColor(new Button(c.getContext()).getTextColors().getDefaultColor());
		} else if (foregroundColor != 0xFFFFFFFF) {
			c.getLabel().setTextColor(foregroundColor);
		} else {
			c.getLabel().setTextColor(new Button(c.getContext()).getTextColors().getDefaultColor());
		}
		// Overrides the color chosen above while the combo is still unselected.
		if (showHeaderTextInLabel && _metadata.getAttribute("VLB").equalsIgnoreCase("-1")) {
			c.getLabel().setTextColor(Color.LTGRAY);
		}
		// An empty text, including the hint case where text was never set, falls back to
		// getComboText and replaces what the label showed.
		if (TextUtils.isEmpty(text)) {
			text = _metadata.getComboText();
		}

		c.getLabel().setText(text);

		try {
			// Realigned because the label text may have changed since the first alignment.
			c.getLabel().setGravity(HebrewSupporter.getComponentAlignment(ComponentState.getAlignment(desiredCbxHorizontalGravity), c.getLabel().getText().toString()) | Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			e.printStackTrace();
			c.getLabel().setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Linear search comparing the current text with each option's text; returns that option's
	 * index, not its position. The first match wins among duplicates, and empty text or no match
	 * gives -1.
	 */
	public int getSelectedIndex() {
		if (getMetadata().getText().length() == 0) {
			return -1;
		}

		Vector options = getMetadata().getOptions();

		Enumeration elementsEnum = options.elements();

		while (true) {
			if (!elementsEnum.hasMoreElements()) {
				break;
			}

			ElementState entry = (ElementState) elementsEnum.nextElement();

			if (entry.getText().equals(getMetadata().getText())) {
				return entry.getIndex();
			}
		}

		return -1;
	}

	/**
	 * Counts every option, including those with a negative index that getItems leaves out.
	 */
	public int getCount() {
		return getMetadata().getOptions().size();
	}

	/**
	 * Returns a new Item for the first option whose index equals the argument, wrapping its text,
	 * or null if none does.
	 */
	public Item getItem(int index) {
		Vector options = getMetadata().getOptions();
		Enumeration elementsEnum = options.elements();

		while (true) {
			if (!elementsEnum.hasMoreElements()) {
				break;
			}

			ElementState option = (ElementState) elementsEnum.nextElement();

			if (option.getIndex() == index) {
				return new Item(index, option.getText());
			}
		}

		return null;
	}

	/**
	 * Builds a new Vector of Items in option order, skipping options with a negative index; both
	 * pickers draw their rows from it.
	 */
	public Vector getItems() {
		Vector elements = getMetadata().getOptions();
		Vector result = new Vector();
		Enumeration elementsEnum = elements.elements();

		while (true) {
			if (!elementsEnum.hasMoreElements()) {
				return result;
			}

			ElementState option = (ElementState) elementsEnum.nextElement();

			if (option.getIndex() >= 0) {
				result.addElement(new Item(option.getIndex(), option.getText()));
			}
		}
	}

    /*
     * combo box UI implementation
     */

	static class ComboBox extends AbsoluteLayout {
		/**
		 * Single-line text view placed over the background pieces; refresh and the ForeColor
		 * handler style it.
		 */
		private TextView _label = null;

        public ComboBox(Context context, ControlState metadata) {
            super(context);
    		setComboBoxData(context, metadata);
		}

		/**
		 * Builds one of two layouts in absolute coordinates: a single middle image for image or
		 * text-box backgrounds, or left, middle and right images for the default look. The label
		 * is sized to match and placed over them.
		 */
		private void setComboBoxData(Context context,ControlState metadata) {
			setFocusable(true);
			setClickable(true);

			_label = new IdeoTextView(context);
			_label.setSingleLine();

			// The x offset comes from metadata.getRight() and the y offset from getBottom(), used
			// as they stand.
			final int leftPos = metadata.getRight();
			final int top = metadata.getBottom();
			int boxWidth = 0;
			int boxHeight = 0;
			LayoutParams p;

			if (metadata.isBackgroundImageDefined() || metadata.isTextBoxBackground()) {
				// Stays 0 by 0 unless a background image loads or the text-box background is
				// chosen, which leaves nothing visible to tap.
				boxWidth = 0;
				boxHeight = 0;
				_label.setGravity(Gravity.CENTER);
				middle = new ImageView(context);

				Bitmap backgroundImage = metadata.getBackgroundImage(false, metadata);

				if (backgroundImage != null) {
					// Cached under the image path, then read back from the cache for the drawable.
					ResourceCache.put(metadata.getBackgroundImagePath(), backgroundImage);
					boxWidth = metadata.getWidth();
					boxHeight = metadata.getComboBoxHeight();
					middle.setScaleType(ScaleType.FIT_CENTER);

					BitmapDrawable bd = new BitmapDrawable(ResourceCache.get(metadata.getBackgroundImagePath()));
					middle.setBackgroundDrawable(bd);
				}

				if (metadata.isTextBoxBackground()) {
					// A text-box background overrides any image size, using the combo box height
					// when positive and the control height otherwise.
					boxHeight = metadata.getComboBoxHeight() > 0 ? metadata.getComboBoxHeight() : metadata.getHeight();
					boxWidth = metadata.getWidth();
					middle.setBackgroundResource(android.R.drawable.editbox_background);
				}
			} else {
				left = new ImageView(context);
				right = new ImageView(context);
				middle = new ImageView(context);
				right.setBackgroundResource(getRightImage(metadata));
				left.setBackgroundResource(getLeftImage(metadata));
				middle.setBackgroundResource(getCenterImage(metadata));
				boxHeight = metadata.getComboBoxHeight() > 0 ? metadata.getComboBoxHeight() : metadata.getHeight();
				// The caps are boxHeight squares. With width 300 and height 40, left sits at x,
				// the 220-wide middle at x+40, right at x+260, and the 260-wide label at x+35.
				boxWidth = metadata.getWidth() - 2 * boxHeight;

				try {
					_label.setGravity(HebrewSupporter.getComponentAlignment(metadata.getTextAlignment(), metadata.getText()));
				} catch (Exception e) {
					e.printStackTrace();
					_label.setGravity(Gravity.RIGHT | Gravity.CENTER);
				}
			}

			_label.setTypeface(App.font);
			_label.setPadding(2, 0, 2, 0);

			int foregroundColor = metadata.getForegroundColor();

			if (foregroundColor != 0xFFFFFFFF) {
				_label.setTextColor(foregroundColor);
			} else {
				_label.setTextColor(new Button(context).getTextColors().getDefaultColor());
			}

			if (left != null && right != null) {
				p = new LayoutParams(boxHeight, boxHeight, leftPos, top);
				addView(left, p);
				p = new LayoutParams(boxWidth, boxHeight, leftPos + boxHeight, top);
				addView(middle, p);
				p = new LayoutParams(boxHeight, boxHeight, leftPos + boxHeight + boxWidth, top);
				addView(right, p);
				// refresh reads this width to decide when the text must shrink.
				_labelWidth = boxWidth + boxHeight;
				p = new LayoutParams(_labelWidth, boxHeight, leftPos + boxHeight - 5, top);
				addView(_label, p);
			} else if (middle != null) {
				p = new LayoutParams(boxWidth, boxHeight, leftPos, top);
				addView(middle, p);
				_labelWidth = boxWidth;
				p = new LayoutParams(_labelWidth, boxHeight, leftPos, top);
				addView(_label, p);
			}
		}

		/**
		 * Only the three-piece layout sets left and right; they stay null otherwise, which callers
		 * check before use.
		 */
		ImageView left = null;
		ImageView right = null;
		ImageView middle = null;
		/**
		 * Zero when no layout was built, which turns off the shrinking loop in refresh.
		 */
		public int _labelWidth = 0;

		public TextView getLabel() {
			return _label;
		}
	}

	/**
	 * Pairs an option index with its display data, as used by the pickers and the selection
	 * methods.
	 */
	static class Item {
		protected int _index = -1;
		protected Object _data = null;

		public Item(int index, Object data) {
			_index = index;
			_data = data;
		}

		public int getIndex() {
			return _index;
		}

		public Object getData() {
			return _data;
		}

		public void setData(Object data) {
			// A null argument is ignored, so the previous data stays.
			if (data != null) {
				_data = data;
			}
		}

		@Override
		public String toString() {
			// Shows the data through String.valueOf, so null data prints as "null".
			return String.valueOf(getData());
		}
	}
}
