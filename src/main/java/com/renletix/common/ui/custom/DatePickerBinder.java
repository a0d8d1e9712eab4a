/*
 * Binds a read-only text box to a date-picker dialog and keeps the chosen date in step with the
 * component's metadata. Touching the box either clears it, when the touch lands on the trailing
 * clear icon, or opens an AlertDialog holding a DatePicker. Confirming the dialog formats the date
 * with the format's separator, checks it against the metadata's minimum and maximum, and then
 * writes it to the control and to the "VLB" attribute and raises a "ValueChange" event. Property
 * changes from the session are posted to the binder's handler and reapplied to the box. Focus can
 * then move on to the next component by tab index.
 */
package com.renletix.common.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.IClickListener;
import com.renletix.common.ui.TextBoxBinder;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class DatePickerBinder extends ControlBinder implements OnTouchListener 
{	
	/**
	 * Values returned by the metadata's date picker format. Dash formats use "-" as the separator
	 * and slash formats use "/", as chosen in findMinMaxAndSplitter.
	 */
	public static final int FORMAT_ddMMyyyy_Dash = 0;
	public static final int FORMAT_ddMMyy_Dash = 1;
	public static final int FORMAT_ddMMyyyy_Slash = 2;
	public static final int FORMAT_ddMMyy_Slash = 3;
	
	EditText myView;
	public static int Stupid_Java_Date_Year_Const= 1900;
	public static String datePickerTitleFormat = "EEE, d MMM, yyyy";
	Vector<EditText> list;
	Context _context;
	/**
	 * Bounds and the picked date as yyyymmdd numbers, so comparing dates becomes comparing longs.
	 * When no maximum is set, maxToCheck is Long.MAX_VALUE.
	 */
	long minToCheck = 0;
	long maxToCheck = 0;
	long currToCheck = 0;	
	private String[] bindIdListToEnable;
	/**
	 * Mirror of the box text, passed to TextBoxBinder.checkBindedTextBoxes for the ids in
	 * bindIdListToEnable.
	 */
	private String currentEditTextValue = "";
	/**
	 * Separator used both to split dates and to join them. It defaults to "-" until
	 * findMinMaxAndSplitter reads the format.
	 */
	String splitChar = "-";
	
	/**
	 * Set on the first text change and left null before that. onTouch tests only its width for
	 * clear-icon hits.
	 */
	Drawable clearIcon = null;
	PopupWindow pw = null;
	
	/**
	 * Handler created with the binder, so it is bound to the constructing thread's looper. Code
	 * there uses arg1 1 for a date below the minimum and 2 for one above the maximum, and each
	 * sends session event -102 with the matching metadata message. Any other value is only logged.
	 */
	public Handler _handler = new Handler() {

		@Override
		public void handleMessage( Message msg ) 
		{
			Logger.log("Dana: Message Payload: " + msg.arg1);
			switch (msg.arg1) 
			{
				case 1:
				{
					Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -102, _metadata.getDatePickerMinMessage()));
					Logger.log("Dana: To Check --> Min Detected 1");
					break;
				}
				case 2:
				{
					Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -102, _metadata.getDatePickerMaxMessage()));
					Logger.log("Dana: To Check --> Max Detected 1");
					break;
				}
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	public DatePickerBinder( Handler handler, Context context, ControlState metadata ) 
	{
		// The binder always owns a fresh EditText. Every later step reads it back through
		// getControl(), and any exception thrown during setup is printed and swallowed, which
		// leaves the binder partly configured.
		super( handler, new EditText(context), metadata, false, false );
		try
		{
			_context = context;
			_metadata = metadata;
			this.fieldName = this._metadata.getTextBoxFieldName().trim();
			
			EditText tb = (EditText) getControl();
			tb.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
				tb.setEllipsize( TextUtils.TruncateAt.END );
			
			if (Build.VERSION.SDK_INT >= 11)
			{
				// Returning false from onCreateActionMode stops the text selection menu from
				// appearing. Turning off long-click as well means the box offers no copy or paste.
				tb.setCustomSelectionActionModeCallback(new ActionMode.Callback()
				{
					public boolean onActionItemClicked(ActionMode mode, MenuItem item)
					{
						return false;
					}
		
					public boolean onCreateActionMode(ActionMode mode, Menu menu)
					{
						return false;
					}
		
					public void onDestroyActionMode(ActionMode mode)
					{
					}
		
					public boolean onPrepareActionMode(ActionMode mode, Menu menu)
					{
						return false;
					}
		
				});
				tb.setLongClickable(false);
			}
			
			// On each text change the clear icon is rebuilt. It shows only when the text is
			// non-empty, deletion is allowed and the box is enabled. Linked boxes are re-checked
			// unless the metadata is suspended.
			tb.addTextChangedListener(new TextWatcher() 
			{
                @Override
                public void afterTextChanged(Editable s)
                {
                	clearIcon = _context.getResources().getDrawable(android.R.drawable.presence_offline );
                	clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
                	((EditText)getControl()).setCompoundDrawables(null, null, s.toString().length()==0||!_metadata.isAllowDelete()||!((EditText)getControl()).isEnabled() ? null : clearIcon, null);
                	currentEditTextValue = s.toString();
                	if(!_metadata.isSuspended())
                		TextBoxBinder.checkBindedTextBoxes(bindIdListToEnable, currentEditTextValue);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
			
			// A command such as "enablebutton_a#b" takes the segment after the first underscore
			// and splits it on "#" through Util.split. A segment after a second underscore is
			// ignored. The linked ids are checked right away against the starting text.
			if(getMetadata().getButtonCommand()!=null && getMetadata().getButtonCommand().trim().length()>0 )
			{
				String data = getMetadata().getButtonCommand();
				if(data.toLowerCase().startsWith("enablebutton_"))
				{
					bindIdListToEnable = Util.split(data.split("_")[1],"#");
					TextBoxBinder.checkBindedTextBoxes(bindIdListToEnable, currentEditTextValue);
				}
			}
			
			// initEditText runs before findMinMaxAndSplitter, so any date text set here is not
			// affected by the separator.
			initEditText();
			findMinMaxAndSplitter();
			setTBGravity((EditText) getControl());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Picks the date separator from the format and parses the minimum and maximum dates (dd-mm-yyyy) into yyyymmdd numbers
	 */
	private void findMinMaxAndSplitter() 
	{
		switch (this._metadata.getDatePickerFormat()) 
		{
			case FORMAT_ddMMyyyy_Dash:
			case FORMAT_ddMMyy_Dash:
			{
				splitChar = "-";
				break;
			}
			case FORMAT_ddMMyyyy_Slash:
			case FORMAT_ddMMyy_Slash:
			{
				splitChar = "/";
				break;
			}
		}
		// A bound that does not split into at least three parts is treated as unset. A non-numeric
		// part still throws here, and the constructor's catch swallows it.
		String[] tempMin = this._metadata.getDatePickerMin().split(splitChar);
		String[] tempMax = this._metadata.getDatePickerMax().split(splitChar);
		StringBuilder sb = new StringBuilder();
		minToCheck = 0;
		maxToCheck = Long.MAX_VALUE;
		if (tempMin.length >= 3)
		{
			sb.append(tempMin[2]);
			sb.append(tempMin[1]);
			sb.append(tempMin[0]);
			minToCheck = Long.parseLong(sb.toString());
		}
		sb.delete(0, sb.length());
		if (tempMax.length >= 3)
		{
			sb.append(tempMax[2]);
			sb.append(tempMax[1]);
			sb.append(tempMax[0]);
			maxToCheck = Long.parseLong(sb.toString());
		}
		Logger.log("Dana: Max To Check --> " + this.maxToCheck);
		Logger.log("Dana: Min To Check --> " + this.minToCheck);
	}

	/**
	 * Applies the metadata's colours, font, value or hint, enabled state and background to the
	 * box. It is called again on every Text or Value property change.
	 */
	private void initEditText()
	{
		try 
		{
			final EditText view = (EditText) getControl();
			view.setSingleLine();
			// Because the box cannot take focus, a touch goes to onTouch and opens the picker
			// instead of bringing up the soft keyboard.
			view.setFocusable(false);
			
			final int foregroundColor = _metadata.getForegroundColor();
			if ( foregroundColor != -1 ) 
			{
				view.setTextColor(foregroundColor);
			}
			_metadata.getWidth();
			_metadata.getHeight();
			_metadata.getLeft();
			_metadata.getTop();
			_metadata.getWidth();
			final int height = _metadata.getHeight();
			_metadata.getLeft();
			_metadata.getTop();
			float defaultFontSize = _metadata.getFont().getSize();
			if(android.os.Build.MODEL.equals("P01Y"))
			{
				defaultFontSize = defaultFontSize/2;
			}
			// A font size of -1 falls back to half the control height, using integer division. For
			// example, a height of 41 gives 20.
			float baseFontSize = defaultFontSize == -1 ? (height / 2) : defaultFontSize;
			view.setTypeface(App.font);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseFontSize );
	
			String width1 = _metadata.getValue().trim();
	
			view.addTextChangedListener(new TextWatcher() 
			{
				public void afterTextChanged(Editable s) { 
					setTextSize( view ); 
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
		
			});
	
			// A non-empty metadata value becomes the text. Otherwise, when there is a hint, the
			// text is cleared so the hint shows.
			if ( width1.length() > 0 ) 
			{
				if ( foregroundColor != -1 ) {
					view.setTextColor(foregroundColor);
				}
				view.setText(width1);
				currentEditTextValue = view.getText().toString();
			}
			else 
			{
				if ( (_metadata.getHint().length() > 0) ) {
					view.setHint( _metadata.getHint() );
					view.setHintTextColor(Color.LTGRAY);
					view.setText("");
					currentEditTextValue = "";
				}
			}
				
			view.setHint( _metadata.getHint() );
			view.setHintTextColor(Color.LTGRAY);
			
			view.setMaxLines(1); // not Multiline...
			view.setEnabled( _metadata.isEnabled() );
			setTBGravity((EditText) getControl());
			
			view.setOnTouchListener( this );
			
			// The edit box background is set first, and a plain metadata colour replaces it unless
			// a background image is used. A negative colour becomes 0, which is fully transparent.
			view.setBackgroundResource(android.R.drawable.editbox_background);
			
			if(!getMetadata().isTextBoxBackGroundImageUse())
			{
				if(_metadata.getBackgroundColor() > -1)
					view.setBackgroundColor(_metadata.getBackgroundColor());
				else
					view.setBackgroundColor(0);
			}
			
			if ( !view.isEnabled() ) {
				view.setTextColor(Color.LTGRAY);
			}
			setTextSize( view );
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.log("Dana: To Check --> Exception");
		}
	}
	
	/**
	 * Measures the text, or the hint when the text is empty, at the metadata font size, then steps
	 * the size down one unit at a time while the metadata width is too small. For example, with a
	 * width of 100, padding of 5 and 5, and text 90 pixels wide, 90+10+10=110 is more than 100, so
	 * it shrinks. It stops at the minimal font size, and it does no shrinking when the width is 0
	 * or less.
	 */
	private void setTextSize(final EditText view)
	{
		String foodToMeasure = "";
		if(view.getText().length() > 0)
			foodToMeasure = view.getText().toString();
		else
			foodToMeasure = view.getHint().toString();
		Rect boundsRect = new Rect();
		Paint textPaint = new Paint();
		textPaint.setTypeface(App.font);
		int dipSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _metadata.getFont().getSize(), ActivityBase.getInstance().getResources().getDisplayMetrics());
		textPaint.setTextSize( dipSize );
		textPaint.setTextAlign(Align.CENTER);
		textPaint.getTextBounds(foodToMeasure, 0, foodToMeasure.length(), boundsRect);
		int defaultTextSize = _metadata.getFont().getSize();
		// shrink the font until the text fits the control width or the minimal size is reached
		while( _metadata.getWidth()>0 && _metadata.getWidth() < boundsRect.width() + 10 + view.getPaddingLeft() + view.getPaddingRight()  && _metadata.getMinimalTextFontSize() < (float)defaultTextSize  )
		{
			view.setTextSize( TypedValue.COMPLEX_UNIT_DIP,defaultTextSize );
			defaultTextSize--;
			dipSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize, ActivityBase.getInstance().getResources().getDisplayMetrics());
			textPaint.setTextSize(dipSize);
			textPaint.getTextBounds(foodToMeasure, 0, foodToMeasure.length(), boundsRect);
		}
		view.setTextSize( TypedValue.COMPLEX_UNIT_DIP,defaultTextSize );
	}
	
	/**
	 * Reads a DatePicker part's number by reflection from an inner text field of that part. It
	 * tries the field names first with "mText", then the spinner names with "mInputText". It
	 * returns -1 for an unknown part name, a missing field or text that is not a number.
	 */
	private int getPrivateValue(DatePicker datepicker, String fieldname) 
	{
		try 
		{
			Field f = DatePicker.class.getDeclaredField(fieldname);
			f.setAccessible(true);
			LinearLayout linearlayout = (LinearLayout) f.get(datepicker);
			Field a = linearlayout.getClass().getDeclaredField("mText");
			a.setAccessible(true);
			EditText b =(EditText) a.get(linearlayout);
			int result = Integer.valueOf(b.getText().toString());
			return result;
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			try 
			{
				Field f1;
				if(fieldname.equalsIgnoreCase("mDayPicker"))
					f1 = DatePicker.class.getDeclaredField("mDaySpinner");
				else if(fieldname.equalsIgnoreCase("mMonthPicker"))
					f1 = DatePicker.class.getDeclaredField("mMonthSpinner");
				else if(fieldname.equalsIgnoreCase("mYearPicker"))
					f1 = DatePicker.class.getDeclaredField("mYearSpinner");
				else
					return -1;
				f1.setAccessible(true);
				LinearLayout l1 = (LinearLayout) f1.get(datepicker);

				Field a1 = l1.getClass().getDeclaredField("mInputText");
				a1.setAccessible(true);
				EditText b1 =(EditText) a1.get(l1);
				return Integer.valueOf(b1.getText().toString());
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Sets the enabled state of one DatePicker part's inner text field through the same reflection
	 * lookup as getPrivateValue, with the "...Edit" field names as the fallback. Failures are only
	 * printed.
	 */
	private void setPrivateFieldEnable(DatePicker datepicker, String fieldname, boolean enabled)
	{
		try
		{
			Field f = DatePicker.class.getDeclaredField(fieldname);
			f.setAccessible(true);
			LinearLayout linearlayout = (LinearLayout) f.get(datepicker);
			Field a = linearlayout.getClass().getDeclaredField("mText");
			a.setAccessible(true);
			((EditText)a.get(linearlayout)).setEnabled(enabled);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			try
			{
				Field f1;
				if(fieldname.equalsIgnoreCase("mDayPicker"))
					f1 = DatePicker.class.getDeclaredField("mDayEdit");
				else if(fieldname.equalsIgnoreCase("mMonthPicker"))
					f1 = DatePicker.class.getDeclaredField("mMonthEdit");
				else if(fieldname.equalsIgnoreCase("mYearPicker"))
					f1 = DatePicker.class.getDeclaredField("mYearEdit");
				else
					return;
				
				f1.setAccessible(true);
				LinearLayout l1 = (LinearLayout) f1.get(datepicker);

				Field a1 = l1.getClass().getDeclaredField("mInputText");
				a1.setAccessible(true);
				EditText b1 =(EditText) a1.get(l1);
				b1.setEnabled(enabled);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
	}

	private String fieldName;
	public AlertDialog.Builder alert;
	public android.app.AlertDialog alertDialog;
	
	/**
	 * Consumes every touch, so after an ACTION_DOWN the ACTION_UP is still delivered. An UP on the
	 * clear icon clears the value, and any other UP opens the picker.
	 */
	public boolean onTouch(final View v, MotionEvent e) 
	{
		Logger.log("DatePickerBinder.onTouch()->" + e);
		myView = (EditText)v;
		boolean res = false;
		try 
		{
			boolean clearButtonClicked = false;

			// A touch counts as on the icon when x is past width minus right padding minus icon
			// width. For example, with 300, 10 and 24, any x above 266 counts.
			if(clearIcon != null)
				clearButtonClicked = e.getX() > ((v.getWidth()) - myView.getPaddingRight() - (clearIcon == null ? 0 : clearIcon.getIntrinsicWidth()));
			// Determine if the event was on a drawable (using the logic above)
			if(e.getAction() == MotionEvent.ACTION_UP &&
					!myView.getText().toString().trim().equals("") &&
					!myView.getText().toString().equals(_metadata.getHint()) &&
					_metadata.isAllowDelete() && clearButtonClicked )
			{
				// The attribute is cleared while the metadata is suspended. setText then runs the
				// text watcher unsuspended, so linked boxes are re-checked against the empty
				// value.
				_metadata.setSuspended(true);
				_metadata.setAttribute("VLB","");
				_metadata.setSuspended(false);
				myView.setText("");
				BindingManager.createEvent(_metadata, "ValueChange", true).setProperty("TX",_metadata.getAttribute("VLB"));
				myView.setCompoundDrawables(null, null, null, null);
				if( _metadata.isCriticalEvent( 8 ) ) {
					BindingManager.raiseEvents();
				}
				ActivityBase.removeFocusFromAll();
				return true;
			}
			
			if ( e.getAction() == MotionEvent.ACTION_UP ) 
			{
				// show the DatePicker
				res = true;
				showDatePickerPopup(((EditText)v));
				return res;
			}
		}
		catch (Exception ex)
		{
			// If anything failed before the UP branch set res, the picker is still shown for the
			// last touched view.
			ex.printStackTrace();
			if (!res)
			{
				showDatePickerPopup(myView);
			}
		}
		return true;
	}

	private void showDatePickerPopup(EditText view)
	{
		FrameLayout l = new FrameLayout(getControl().getContext());
		final DatePicker dp = new DatePicker( getControl().getContext() );
		
		try 
		{
			// Collects the picker's inner text fields into list, which the OK handler later clears
			// of focus.
			setAllEditTextsInDatePicker(dp);
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		
		String[] fromCurrent1 = view.getText().toString().split(splitChar);

		// In calendar-view mode the picker starts at today's date and posts a weekday title update
		// on each change, but only once alertDialog has been assigned.
		if(_metadata.isCalendarView()){
		int year;
    	int month;
    	int day;
    	Calendar c = Calendar.getInstance();        
	       year =  c.get(Calendar.YEAR);        
	       month = c.get(Calendar.MONTH);        
	       day = c.get(Calendar.DAY_OF_MONTH);
    	try{
    		dp.init(year, month, day, 
    				new DatePicker.OnDateChangedListener() {
    		 
    		    @Override
    		    public void onDateChanged(DatePicker view, int year, 
    		      int monthOfYear, int dayOfMonth) {
    		    	if(alertDialog!=null)
    		    	{
    		    		_handler.post(new Runnable() 
    		    	    {
    		    			@Override
    		    			public void run() {
    		    				handleDateChanged(dp);
    		    			}
    		    		});
    		    	}
    		    }
    		   }); 
    	}catch(Exception ex2){ex2.printStackTrace();}
		}
		
    	// Existing text is read as day, month, year, and the month is turned into the picker's
    	// zero-based month by subtracting 1. Without three parts, the metadata's default open date
    	// is used when it is set. Otherwise the picker keeps today's date.
    	if (fromCurrent1.length == 3)
		{
    		dp.updateDate(Integer.valueOf(fromCurrent1[2].trim()), Integer.valueOf(fromCurrent1[1].trim())-1, Integer.valueOf(fromCurrent1[0].trim()));
		}
    	else
    	{
    		if (_metadata.getDatePickerDefaultOpenDate().length()>0)
    		{
	    		try 
	    		{
	    			String[] dateParts = _metadata.getDatePickerDefaultOpenDate().split(splitChar);
	    			int year = Integer.parseInt(dateParts[2]);
	    			int month = Integer.parseInt(dateParts[1])-1;
	    			int day = Integer.parseInt(dateParts[0]);
	    			dp.updateDate(year, month, day);
	    		}
	    		catch(Exception ex2) {ex2.printStackTrace();}
    		}
    	}
		
		// The month part's text field is disabled, so the month can be changed only through the
		// picker's own controls.
		setPrivateFieldEnable(dp, "mMonthPicker", false);
		
		l.addView(dp);

		alert = new AlertDialog.Builder(getControl().getContext());
		if(_metadata.isCalendarView())
		{
			setDatePickerAlertTitle(dp);	
		}
		else
			alert.setTitle(_metadata.getDatePickerTitle());
	    alert.setView(l);
	    alert.setCancelable(true);
	    alert.setIcon(android.R.drawable.ic_menu_my_calendar);
	    // The negative button carries the OK label and acts as the confirm action. Dismissing the
	    // dialog by going back or cancelling leaves the value unchanged.
	    alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) 
	    	{
	    		for(EditText e : list)
					e.clearFocus();
				
	    		String date;
				final EditText control = ((EditText)getControl());
				// Day and year are read from the digits shown in the picker's inner text fields
				// where reflection can reach them, and from the picker's getters otherwise. The
				// month always comes from getMonth() and is zero-based, and getCurrentDate adds 1
				// to it.
				if(getPrivateValue(dp, "mYearPicker")==-1)
					date = getCurrentDate(new DateTime(dp.getDayOfMonth(), dp.getMonth(),dp.getYear()));
				else
					date = getCurrentDate(new DateTime(getPrivateValue(dp, "mDayPicker"), dp.getMonth(),getPrivateValue(dp, "mYearPicker")));
		    	boolean inRange = true;
		    	try
		    	{
					// Bounds are parsed again so they reflect the current metadata. For example,
					// "07-09-2021" becomes 20210907. A date outside the bounds sends handler
					// message 1 or 2 and leaves the box unchanged. If parsing fails, the date
					// counts as in range.
					findMinMaxAndSplitter();
		    		String[] dateParts = date.split(splitChar);
		    		String dPart = dateParts[0];
		    		String mPart = dateParts[1];
		    		String yPart = dateParts[2];
			    	StringBuilder sb = new StringBuilder();
			    	sb.append( yPart );
					sb.append( mPart );
					sb.append( dPart );
					currToCheck = Long.parseLong(sb.toString());
			    	if (minToCheck > currToCheck)
			    	{
			    		Message msg = Message.obtain();
			    		msg.arg1 = 1;
			    		_handler.sendMessage(msg);
			    		inRange = false;
			    	}
			    	else if (maxToCheck < currToCheck)
			    	{
			    		Message msg = Message.obtain();
			    		msg.arg1 = 2;
			    		_handler.sendMessage(msg);
			    		inRange = false;
			    	}
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    	if (inRange)
				{
					int foregroundColor = _metadata.getForegroundColor();
					if ( foregroundColor != -1 ) {
						control.setTextColor(foregroundColor);
					}
					control.setText(date);
					currentEditTextValue = control.getText().toString();
					setTBGravity((EditText) getControl());
					alert.setTitle(date);
					// The attribute is written and the event raised only when the metadata was not
					// already suspended. Critical event 8 makes the events go out at once, and
					// then focus moves on.
					if(!_metadata.isSuspended())
					{
						_metadata.setSuspended(true);
						_metadata.setAttribute("VLB" , date );
						_metadata.setSuspended(false);
						BindingManager.createEvent(_metadata, "ValueChange", true).setProperty("TX",_metadata.getAttribute("VLB"));
						if( _metadata.isCriticalEvent( 8 ) ) {
							BindingManager.raiseEvents();
						}
						FocusNextComponentAfterOK();
					}
				}
			}
	    });
	    // alertDialog is assigned only after the dialog has been shown. The calendar listener
	    // checks it before it updates the title.
	    alertDialog = alert.show();
	    alertDialog.setCanceledOnTouchOutside(false);// no hide messagebox when touch outside.
	}
	
	/**
	 * Sets the shown dialog's title to the weekday name. DAY_OF_WEEK runs from 1 to 7 and indexes
	 * days_array from 0, so the array needs at least seven entries.
	 */
	private void handleDateChanged(DatePicker dp) 
	{
		try
		{
			GregorianCalendar cal = new GregorianCalendar(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
	    	int day = cal.get(Calendar.DAY_OF_WEEK);
	    	Resources res = ActivityBase.getInstance().getResources();
	    	String[] weekDays = res.getStringArray(R.array.days_array);
	    	String weekDay = weekDays[day-1];
	    	alertDialog.setTitle(weekDay);
	    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same weekday lookup as handleDateChanged, but it sets the title on the builder before the
	 * dialog exists.
	 */
	private void setDatePickerAlertTitle(DatePicker dp) 
	{
		try
		{
			GregorianCalendar cal = new GregorianCalendar(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
	    	int day = cal.get(Calendar.DAY_OF_WEEK);
	    	Resources res = ActivityBase.getInstance().getResources();
	    	String[] weekDays = res.getStringArray(R.array.days_array);
	    	String weekDay = weekDays[day-1];
	    	alert.setTitle(weekDay);
	    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Walks the view tree depth-first and appends every EditText it finds. Nested ViewGroups are
	 * searched recursively.
	 */
	private void addEditTextToList( ViewGroup layout, Vector<EditText> l )
	{
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof EditText) {
				l.add((EditText)layout.getChildAt(i));
			} else if (layout.getChildAt(i) instanceof ViewGroup) {
				addEditTextToList( (ViewGroup)layout.getChildAt(i), l);
			}
        }
	}

	private void setAllEditTextsInDatePicker( DatePicker dp )
	{
		list = new Vector<EditText>();
		addEditTextToList( dp, list );
        
        for (EditText edTex : list)
        {
        	edTex.setSelectAllOnFocus(true);
        	// Each inner field refocuses when touched, which, with select-all-on-focus, selects
        	// its text. Returning false lets the field still handle the touch itself.
        	edTex.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					v.clearFocus();
					v.requestFocus();
					return false;
				}
			});
        	
        	if (ActivityBase.isForTablet()) 
        	{
    			edTex.setTextScaleX(0.8f);
    		}
        }
	}
	
	/**
	 * Moves on to the component whose tab index is the metadata's next focusable id, where -1
	 * means none. Picker binders get a synthetic DOWN and then UP at (0,0), 150 ms apart, to open
	 * their popups. A component whose state string starts with "<B " is clicked if it is enabled.
	 * Any other bound view gets focus, a click and the soft keyboard.
	 */
	private void FocusNextComponentAfterOK()
	{
		if(_metadata.getNextFocusableId()!=-1)
		{
		    final ComponentState classComponentState = Session.getInstance().getStateByTabIndex(null, _metadata.getNextFocusableId());
		    if(classComponentState!=null && 
		      (classComponentState.getTag() instanceof DatePickerBinder ||
		       classComponentState.getTag() instanceof TimePickerBinder	||
		       classComponentState.getTag() instanceof ListPickerBinder))
		    {
		    	long down1= SystemClock.uptimeMillis(); 
		    	long eventTime1 = SystemClock.uptimeMillis() + 100; 
		    	long loc1 = 0,loc2 = 0;
		    	MotionEvent motionEvent = MotionEvent.obtain(down1, eventTime1, MotionEvent.ACTION_DOWN, loc1, loc2, 0); 
				ActivityBase.removeFocusFromAll();
		    	if(classComponentState.getTag() instanceof DatePickerBinder)
		    	{
		    		((DatePickerBinder)classComponentState.getTag()).getControl().dispatchTouchEvent(motionEvent);
			    	MotionEvent upEvent = MotionEvent.obtain(down1+150, eventTime1+150, MotionEvent.ACTION_UP, loc1, loc2, 0);
			    	((DatePickerBinder)classComponentState.getTag()).getControl().dispatchTouchEvent(upEvent);
		    	}
		    	if(classComponentState.getTag() instanceof TimePickerBinder)
		    	{
		    		((TimePickerBinder)classComponentState.getTag()).getControl().dispatchTouchEvent(motionEvent);
			    	MotionEvent upEvent = MotionEvent.obtain(down1+150, eventTime1+150, MotionEvent.ACTION_UP, loc1, loc2, 0);
			    	((TimePickerBinder)classComponentState.getTag()).getControl().dispatchTouchEvent(upEvent);
		    	}
		    	if(classComponentState.getTag() instanceof ListPickerBinder)
		    	{
		    		((ListPickerBinder)classComponentState.getTag()).getControl().dispatchTouchEvent(motionEvent);
			    	MotionEvent upEvent = MotionEvent.obtain(down1+150, eventTime1+150, MotionEvent.ACTION_UP, loc1, loc2, 0);
			    	((ListPickerBinder)classComponentState.getTag()).getControl().dispatchTouchEvent(upEvent);
		    	}
		    	
		    }
		    else if (classComponentState!=null && classComponentState.toString().startsWith("<B "))
		    {
		    	ActivityBase.removeFocusFromAll();
		    	if (((ControlBinder)classComponentState.getTag()).getControl().isEnabled())
		    		((IClickListener)classComponentState.getTag()).onClick();
		    }
		    else
		    if (classComponentState!=null && classComponentState.getTag() != null)
		    {
		    	ControlBinder binder = (ControlBinder)classComponentState.getTag();
		    	View view = binder.getControl();
		    	if (view != null)
		    	{
		    		view.requestFocus();
		    		view.performClick();
		    		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.showSoftInput(view, 0);
		    	}
		    }
		}
	}
	
	/**
	 * Builds the current local time with a leading space as " dd/MM/yyyyHH:mm", with no separator
	 * between year and hour. Day, month, hour and minute are zero-padded, and the month comes from
	 * Calendar's zero-based value plus 1.
	 */
	public static String getCurrentDate()
    {
        Calendar c= Calendar.getInstance();
    	int year,month,day,day_week,hour,min;
    	year =  c.get(Calendar.YEAR);
    	month=c.get(Calendar.MONTH);
    	month = month + 1;
    	day=c.get(Calendar.DAY_OF_MONTH);
    	day_week=c.get(Calendar.DAY_OF_WEEK);
    	hour = c.get(Calendar.HOUR_OF_DAY);
    	min = c.get(Calendar.MINUTE);
    	StringBuilder sb = new StringBuilder();
    	sb.append(" ");
    	if (day < 10) sb.append("0");
    	sb.append(day);
    	sb.append("/");
    	if (month < 10) sb.append("0");
    	sb.append(month);
    	sb.append("/");
    	sb.append(year);
    	if (hour < 10) sb.append("0");
    	sb.append(hour);
    	sb.append(":");
    	if (min < 10) sb.append("0");
    	sb.append(min);
        return sb.toString();
    }
	
	/**
	 * Expects a zero-based month, as DatePicker gives, and adds 1. For example, day 7, month 8 and
	 * year 2021 with "-" give "07-09-2021". Day-of-week, hour and minute are read but not used in
	 * the result.
	 */
	public String getCurrentDate(DateTime dt)
	{
		int year=dt.getYear();
    	int month=dt.getMonth();
    	month = month + 1;
    	int day=dt.getDayOfMonth();
    	@SuppressWarnings("unused")
		int day_week=dt.getDayOfWeek();
    	@SuppressWarnings("unused")
		int hour = dt.getHour();
    	@SuppressWarnings("unused")
		int min = dt.getMinute();
    	StringBuilder sb = new StringBuilder();
    	if (day < 10) sb.append("0");
    	sb.append(day);
    	sb.append(splitChar);
    	if (month < 10) sb.append("0");
    	sb.append(month);
    	sb.append(splitChar);
    	sb.append(year);
        return sb.toString();
	}
	
	/**
	 * Month is zero-based, as Calendar.set expects. The hour, minute and second fields keep their
	 * current time-of-day values, so the result is not midnight.
	 */
	public static long getDataTimeInMilliseconds(int year, int month, int day)
	{
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		return c.getTimeInMillis();
    }
	
	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e )
	{
		// Changes are taken only while the parent is visible and the control belongs to the
		// current ActivityBase instance. Text, Value and Enabled changes are posted to _handler,
		// so the view updates happen on its thread.
		if( isParentVisible(_metadata.getParent()) && ActivityBase._this == _control.getContext() )
		{
			if( "Text".equals( e.getProperty() ) || "Value".equals( e.getProperty() ) || "Enabled".equals( e.getProperty() ) ) {
				try {
					_handler.post( new Runnable() {
						@Override
						public void run() {
							handlePropertyChangedInternal( e );
						}
					} );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void handlePropertyChangedInternal( PropertyChangedEvent event ) 
	{
		// Text and Value changes rerun the whole of initEditText, which reloads the value or hint
		// from the metadata. Enabled changes only toggle the control.
		if( "Text".equals( event.getProperty() ) || "Value".equals( event.getProperty() ) )
		{
			_metadata.getValue();
			initEditText();
		}
		else if( "Enabled".equals( event.getProperty() ) ) 
		{
			_control.setEnabled(_metadata.isEnabled());
		}
		setTBGravity((EditText) getControl());
	}
	
	/**
	 * Picks horizontal alignment from the text, or from the hint when the text is empty, through
	 * HebrewSupporter, and always centres vertically. Tablets pass the fixed code 4 instead of the
	 * metadata alignment. The rest only builds a log line.
	 */
	public void setTBGravity(EditText view)
	{
		if(view.getText().length() > 0)
		{
			try 
			{
				view.setGravity(HebrewSupporter.getComponentAlignment(ActivityBase.isForTablet()?4:_metadata.getTextAlignment(), view.getText().toString())|Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else 
		{
			try 
			{
				view.setGravity(HebrewSupporter.getComponentAlignment(ActivityBase.isForTablet()?4:_metadata.getTextAlignment(), _metadata.getHint())|Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String s = "";
		if((view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT)	{s += " || LEFT";}
		if((view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)	{s += " || RIGHT";}
		if((view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL)	{s += " || CENTER_HORIZONTAL";}
		Logger.log("setTBGravity==> view.getText(): " + view.getText() + "||| view.getGravity():" + view.getGravity() + "   (" + s + ")");
	}
	
	/**
	 * Mutable date holder. The base of Month depends on the constructor: the milliseconds
	 * constructor stores a one-based month, while the Calendar constructor stores Calendar's
	 * zero-based month.
	 */
	public static class DateTime 
	{
		public int DayOfMonth;

		public int DayOfWeek;
		
		public int Month;
		
		public int Year;
		
		public int Hour;
		
		public int Minute;
		
		/**
		 * Leaves Hour and Minute at 0.
		 */
		public DateTime(long milliseconds) 
		{
			Calendar mycal = Calendar.getInstance();
			mycal.setTimeInMillis(milliseconds);
			this.Year = mycal.get(Calendar.YEAR);
			this.Month = mycal.get(Calendar.MONTH) + 1;
			this.DayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);
			this.DayOfWeek = mycal.get(Calendar.DAY_OF_WEEK);
		}

		public DateTime( Calendar c ) {
			this.Year = c.get(Calendar.YEAR);
			this.Month = c.get(Calendar.MONTH);
			this.DayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			this.DayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			this.Hour = c.get(Calendar.HOUR_OF_DAY);
			this.Minute = c.get(Calendar.MINUTE);
		}
		
		public DateTime(int dayOfMonth, int dayOfWeek, int month, int year, int hour, int minute) {
			this.DayOfMonth = dayOfMonth;
			this.DayOfWeek = dayOfWeek;
			this.Month = month;
			this.Year = year;
			this.Hour = hour;
			this.Minute = minute;
		}
		
		/**
		 * Leaves day of week, hour and minute at 0. The OK handler uses this constructor with the
		 * picker's zero-based month.
		 */
		public DateTime( int dayOfMonth, int month, int year ) 
		{
			this.DayOfMonth = dayOfMonth;
			this.Month = month;
			this.Year = year;
		}

		public int getDayOfWeek() {return DayOfWeek;}
		public int getDayOfMonth() {return DayOfMonth;}
		public int getMonth() {return Month;}
		public int getYear() {return Year;}
		public int getHour() {return Hour;}
		public int getMinute() {return Minute;}

		public void setDayOfMonth(int dayOfMonth) {this.DayOfMonth = dayOfMonth;}
		public void setDayOfWeek(int dayOfWeek) {this.DayOfWeek = dayOfWeek;}
		public void setMonth(int month) {this.Month = month;}
		public void setYear(int year) {this.Year = year;}
		public void setHour(int hour) {this.Hour = hour;}
		public void setMinute(int minute) {this.Minute = minute;}
		
	}
	
	/**
	 * Copies the metadata value straight into the control, which also runs its text watchers, then
	 * recomputes alignment. Unlike initEditText, it does not fall back to the hint or re-style the
	 * box.
	 */
	public void rerefresh()
	{
		try 
		{
			String value = _metadata.getValue();
			if( getControl() instanceof EditText )
			{
				EditText picker = (EditText)getControl();
				picker.setText(value);
				currentEditTextValue = picker.getText().toString();
				picker.postInvalidate();
			}
			else
			{
				TextView picker = (TextView)getControl();
				picker.setText(value);
				currentEditTextValue = picker.getText().toString();
				picker.postInvalidate();
			}
		} 
		catch ( Exception e) {
			e.printStackTrace();
		}
		setTBGravity((EditText) getControl());
	}

}
