/*
 * Binds an unfocusable, centered EditText to a time value described by control metadata. Touching
 * it opens a stepped time picker dialog, and the chosen time is written back as zero-padded
 * "HH:mm". initTextView reads the font, colors, hint or value, min/max restriction and minute step
 * from the metadata, then installs a touch listener and a text watcher that keeps mHour and
 * mMinute in step with the text. Text or Value property changes are posted to the handler,
 * redisplay the metadata value and notify an optional TimeListener. After a pick, updateDisplay
 * posts the button commands, which keep a paired picker's range ordered and report the slot's
 * times to the web GUI.
 */
package com.renletix.common.ui.custom;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renletix.app.App;
import com.renletix.app.PreloginHelper;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.TextBoxBinder;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.BuildConfig;
import com.renletix.doctorportal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TimePickerBinder extends ControlBinder
{
	public TimePickerBinder(Handler handler, Context context, ControlState metadata)
	{
		// The control is always a fresh EditText, so the later casts of getControl() to EditText
		// hold. Any failure during setup is only printed and leaves a partly configured control.
		super(handler, new EditText(context), metadata, false, false);
		try
		{ 
			_metadata = metadata; 
			_context = context;
			
			this.initTextView();
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	 
	}

	/**
	 * Filled from the metadata during setup.
	 */
	private boolean is24Hours = true;
	/**
	 * Minute step, in minutes, taken from the metadata. It is passed to the picker dialog and used
	 * to shift a paired picker's time when the from/to order must be restored.
	 */
	private int mStep = 1;
	/**
	 * The listener set here is called from refreshDisplay with the parsed hour and minute after
	 * each Text or Value change.
	 */
	public void setTimeListener(TimeListener listener) 
	{
		this.timeListener = listener;
	}
	private TimeListener timeListener;
		
	interface TimeListener{
		void OnTimeSelected(int hourOfDay , int minute);
	}
	
	/**
	 * Set by getTimePickerCustomTitle so that CustomTimePickerDialog.onTimeChanged can rewrite the
	 * title as the time moves.
	 */
	TextView dialogTitleTextView = null;
	Context _context;
	/**
	 * Order matters: the min/max restriction is parsed before the listeners are added, so a
	 * malformed restriction leaves the control without touch or text handling.
	 */
	private void initTextView() {
		try
		{
			final EditText editText = (EditText) getControl();
			editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
		    if (Build.VERSION.SDK_INT < 11) 
		    	editText.setEllipsize(TextUtils.TruncateAt.END);
			// Not focusable, so no keyboard opens. Times are entered only through the dialog
			// opened by the touch listener.
			editText.setFocusable(false);
			editText.setGravity(Gravity.CENTER);
			int fc = _metadata.getForegroundColor();
			// White is treated as "no color set", and the EditText keeps its default text color.
			if(fc != Color.WHITE) { editText.setTextColor(fc); }
			
				
					is24Hours = this._metadata.is24Hours();
					
					int width = _metadata.getWidth();
					int height = _metadata.getHeight();
					
					int left = _metadata.getLeft();
					int top = _metadata.getTop();
					
					float fontSize  = _metadata.getFont().getSize();
					
					// the P01Y model shows the font at double size
					if(Build.MODEL.equals("P01Y") )
					{
						fontSize = fontSize / 2 ;
						
					}
					
				
					if (fontSize == -1) 
					{
						// Integer division: a height of 41 gives a font size of 20.
						fontSize = height / 2;
					}
	
					
					// Parses the restriction as "H:mm" or "HH:mm": "08:30" gives min 8:30. An
					// empty value falls back to 7:00; a colon-less one throws, and the outer
					// catch then skips the rest of setup, including the listeners.
					if(!_metadata.getPickerRestrictionStart().isEmpty())
						setMin(Integer.valueOf(_metadata.getPickerRestrictionStart().split(":")[0]), Integer.valueOf(_metadata.getPickerRestrictionStart().split(":")[1]));
					if(_metadata.getPickerRestrictionStart().isEmpty())
						setMin(07, 0);
					
					// An empty end restriction falls back to 23:59. As with the minimum, a
					// malformed end value throws here and aborts the remaining setup.
					if(!_metadata.getPickerRestrictionEnd().isEmpty())
						setMax(Integer.valueOf(_metadata.getPickerRestrictionEnd().split(":")[0]), Integer.valueOf(_metadata.getPickerRestrictionEnd().split(":")[1]));
					if(_metadata.getPickerRestrictionEnd().isEmpty())
						setMax(23, 59);
					
					mStep  = _metadata.getPickerStep();
					
					editText.setTypeface(App.font);
					editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
					
			
		
					
					// A non-empty hint takes precedence. The value is shown only when no hint is
					// set, so a control with both starts out showing the hint.
					String value = _metadata.getValue().trim();
					String hint = _metadata.getHint();
					if (hint.length() > 0)
					{
						editText.setHint(hint);
					}else if (value.length() > 0) {
						if(fc != Color.WHITE) { editText.setTextColor(fc); }
						editText.setText(value);
					}			
					editText.setSingleLine();
					editText.setEnabled(_metadata.isEnabled());
					if(Build.VERSION.SDK_INT>=11)
					{
						// Returning false from onCreateActionMode stops the text selection menu
						// from appearing. Together with disabling long clicks, this leaves the
						// dialog as the only way to change the text.
						editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
							
							@Override
							public void onDestroyActionMode(ActionMode mode) {
								
		
							}
							
							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu) {
								return false;
							}
							
							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
								return false;
							}
	
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
								return false;
							}
						});
						editText.setLongClickable(false);
					}
						
					editText.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// Only a finger lift opens the dialog. Other touch actions
									// reach the checks below and return false.
									if(event.getAction()==MotionEvent.ACTION_UP) {
										
										try
										{
											
											editText.getText().toString();
											String[] separated = editText.getText().toString().split(":");
											// Text such as "14:30" updates mHour and mMinute. Any
											// other text, including a hint, leaves the last known
											// values in place.
											if(separated.length==2)
											{
												mHour = Integer.valueOf(separated[0]); 
												mMinute = Integer.valueOf(separated[1]);
												
											}
											// An hour of 0 with this field name opens the dialog
											// at the minimum, for example at 7:00 when no start
											// restriction is given.
											if(mHour==0 && _metadata._attributes.get("IMFIELDNAME").toString().equals("fromTimePicker"))
											{
												mHour = minHour ;
												mMinute =  minMinute ;
											}
											// The "to" field opens at the maximum instead, for
											// example 23:59 when no end restriction is given.
											if(mHour==0 && _metadata._attributes.get("IMFIELDNAME").toString().equals("toTimePicker"))
											{
												mHour = maxHour ;
												mMinute =  maxMinute ;
											}
											
											// The dialog gets the current time, the min/max bounds
											// and the step. Only the OK button writes back: it
											// reads the picked hour and stepped minute, formats
											// them through updateDisplay, and closes.
											final TimePickerVer2 tp = new TimePickerVer2(_context, null ,  mHour, mMinute,  minHour, maxHour,  minMinute, maxMinute , mStep);
											
											tp.mOkButton.setOnClickListener(new View.OnClickListener()
											{
					
												@Override
												public void onClick(View v)
												{
													
													
													mHour = tp.getmHoursNumberPicker();
													mMinute = tp.getmMinutesNumberPickerWithStep();
													updateDisplay();
													tp.dismiss();
													
													
												}
			
											});
											tp.show();
											// Consuming the lift stops further handling. If
											// anything above throws, the exception is printed and
											// the event falls through to return false without a
											// dialog.
											return true;
										
											
											
										}catch(Exception ex)
										{
											ex.printStackTrace();
										}
									
									}
									
									
									// no drawable on the right side
									if(editText.getCompoundDrawables()[2] == null) { return false; }
									if(event.getAction() != MotionEvent.ACTION_UP) { return false; }
					              return false;
								}
							});
					
					editText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence sequence, int start, int before, int count) 
						{}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) 
						{}
						
						@Override
						public void afterTextChanged(Editable s)
						{
							String txt = editText.getText().toString();
							// An empty or disabled field drops any right-hand drawable.
							if(txt.equals("") || !_metadata.isEnabled())
								editText.setCompoundDrawables( null, null, null, null );
								
							
							String[] separated = txt.split(":");
							// Text equal to the hint (clearText writes it) holds no time.
							if(separated.length==2 && !txt.equals(_metadata.getHint()))
							{
								// parseInt throws on other non-numeric parts, and the exception
								// propagates out of the text watcher.
								mHour = Integer.parseInt(separated[0]); 
								mMinute = Integer.parseInt(separated[1]);
								
							}
						}
					});
					
					SetColors(editText);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Picks one of three looks. The rounded style tints its drawable by enabled state. Otherwise,
	 * if no background image is used, the metadata background color is applied. If a background
	 * image is used, only the default edit box background stays.
	 */
	private void SetColors(View v)
	{
		EditText editText = (EditText) v;
		
		editText.setBackgroundResource(android.R.drawable.editbox_background);
		
		// rounded style colors
		if (!TextUtils.isEmpty(_metadata.getTextBoxStyle())&&(_metadata.getTextBoxStyle().equals(TextBoxBinder.EnumTextboxStyle.ROUNDED.toString())))
		{
			editText.setBackgroundResource(R.drawable.textbox_rounded_corners);
			
			
			
			if( editText.isEnabled() )
			{
				((GradientDrawable) editText.getBackground()).setColor(_context.getResources().getColor(R.color.timepicker_background_enabled));
				editText.setTextColor(_context.getResources().getColor(R.color.timepicker_text_enabled));
				
			}else
			{
				((GradientDrawable) editText.getBackground()).setColor(_context.getResources().getColor(R.color.timepicker_background_disabled));
				editText.setTextColor(_context.getResources().getColor(R.color.timepicker_text_disabled));
			}
			
		}else if(!getMetadata().isTextBoxBackGroundImageUse())// original colors
		{
			int bc = _metadata.getBackgroundColor();
			// The test is on the signed int, so any color with the top alpha bit set (opaque white
			// is 0xFFFFFFFF, i.e. -1) falls to the transparent background.
			if(bc > -1)
			{
				editText.setBackgroundColor(_metadata.getBackgroundColor());
			}else
			{
				editText.setBackgroundColor(0x00000000);
			}
			
			if (!editText.isEnabled())
			{
				editText.setTextColor(Color.LTGRAY);
			}
				
		}
	}

	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e)   
	{
		
		// Events are ignored unless the parent is visible and the control belongs to the current
		// ActivityBase instance. Text and Value changes are then posted to the handler, which runs
		// them as UI work.
		if(isParentVisible(_metadata.getParent()))
		{
			if(ActivityBase._this == _control.getContext())
			{
				if ("Text".equals(e.getProperty()) || "Value".equals(e.getProperty()))
				{
					try 
					{
						_handler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								handlePropertyChangedInternal(e);			 			
							}
						});
					}catch(Exception ex)
					{
						ex.printStackTrace();
					} 
				} 
			}
		}
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e)
	{
		if ("Text".equals(e.getProperty()) || "Value".equals(e.getProperty()))
		{
			refreshDisplay();
		}
	}


	/**
	 * Inflates the dialog title layout and keeps its text view in dialogTitleTextView for later
	 * updates. The alignment helper is applied to the title.
	 */
	public View getTimePickerCustomTitle(String dialogTitle)
	{

			 LayoutInflater factory = (LayoutInflater)_context.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
		 
		 View view =  factory.inflate(R.layout.dialog_title, null, false);
		 dialogTitleTextView =(TextView) view.findViewById(android.support.v4.R.id.text);
		 TextView titleTextview = dialogTitleTextView;
		 titleTextview.setText(dialogTitle);
		 
		 HebrewSupporter.fixTextViewAlignment(titleTextview);
		
		 return view;
	}
	
	
	@Override
	public void refresh()
	{
		EditText editText = (EditText) getControl();
		
		// Text that equals the hint counts as empty and is shown in light gray, the same rule used
		// by refreshDisplay and updateDisplay.
		if((editText.getText().toString().length()>0) && !editText.getText().toString().equals(_metadata.getHint()) )
		{
			int fc = _metadata.getForegroundColor();
			if(fc != Color.WHITE) { editText.setTextColor(fc); }
		}
		else
		{
			editText.setTextColor(Color.LTGRAY);
		}
		
		SetColors(editText);
	}

	/**
	 * Cleared by CustomTimePickerDialog while it sets its initial time or cancels, so
	 * refreshDisplay skips rewriting the text during those calls.
	 */
	boolean _updateDisplay = true;
	
	/**
	 * 
	 * @return  index 0 =hours ,index 1 = minutes
	 */
	public int[] getDisplayedTime()
	{
		// Defaults to the current hour and minute. A parse failure keeps what was already set, so
		// "12:ab" gives hour 12 with the current minute.
		int[] time = new int[2];
		EditText editText = (EditText) getControl();
		
		final Calendar c = Calendar.getInstance();
		time[0] = c.get(Calendar.HOUR_OF_DAY);
		time[1] = c.get(Calendar.MINUTE);
		
		if(editText.getText().toString().contains(":"))
		{
			try{
				String[] separated = editText.getText().toString().split(":");
				time[0] = Integer.valueOf(separated[0]);
				time[1] = Integer.valueOf(separated[1]);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		
		return time;
	}
	/**
	 * When updates are allowed, copies the metadata value into the text and raises a ValueChange
	 * event carrying it. mHour and mMinute are then re-parsed from the value even when updates are
	 * off, and the listener gets them.
	 */
	private void refreshDisplay()
	{
		if(_updateDisplay)
		{
			EditText editText = (EditText) getControl();
			editText.setText(_metadata.getValue());
			
			if((editText.getText().toString().length()>0) && !editText.getText().toString().equals(_metadata.getHint()) )
			{
				int fc = _metadata.getForegroundColor();
				if(fc != Color.WHITE) { editText.setTextColor(fc); }
			}
			else
			{
				editText.setTextColor(Color.LTGRAY);
			}
			
			com.renletix.common.state.Event pce = BindingManager.createEvent(_metadata, "ValueChange", true);
			pce.setProperty("TX", editText.getText().toString());
			
		}
		
		if(_metadata.getValue().contains(":"))
		{
			String[] separated = _metadata.getValue().split(":");
			if(separated.length==2)
			{
				mHour = Integer.valueOf(separated[0]); 
				mMinute = Integer.valueOf(separated[1]);
				
			}
		}
		
		if(timeListener!=null) timeListener.OnTimeSelected(mHour,mMinute);
		
		
		
	}
	 
    private void updateDisplay() 
    {
    	EditText editText = (EditText) getControl();
    	
    	// pad makes single digits two wide, so hour 9 and minute 5 become "09:05", matching the
    	// "HH:mm" format the command handlers parse.
    	editText.setText(new StringBuilder()
                .append(pad(mHour)).append(":").append(pad(mMinute)));
    	
    	
		
		if((editText.getText().toString().length()>0) && !editText.getText().toString().equals(_metadata.getHint()))
		{
			int fc = _metadata.getForegroundColor();
			if(fc != Color.WHITE) { editText.setTextColor(fc); }
		}
		else
		{
			editText.setTextColor(Color.LTGRAY);
		}
		

	    // The commands read and set the text of EditTexts, so they run on the UI thread.
	    _handler.post(new Runnable() 
	    {
	    	public void run() 
	    	{
				HandlesCmd();
	    	}
	    });
			
		
		
    }
    
    private void HandlesCmd()
    {
    	if(this.getMetadata().getButtonCommand()!=null && this.getMetadata().getButtonCommand().trim().length()>0)
		{
			String commandLine = this.getMetadata().getButtonCommand();
						
			String[] arrCommands = new String[0];
			if(!TextUtils.isEmpty(commandLine) && commandLine.length()>0 )
			{
				arrCommands = commandLine.split("@CMD@");
			}
			
			if(arrCommands!=null && arrCommands.length>0)
			{
				for (String command : arrCommands)
				{
					if(command.startsWith("TimePickerFrom"))
					{
						HandlesCmdTimePickerFrom(command);
						
					}else if(command.startsWith("TimePickerTo"))
					{
						HandlesCmdTimePickerTo(command);
					}
					
				}
				
			}
		}
    }
    
    /**
     * The command splits on "_" into keyword, the state id of the paired "from" picker and a slot
     * id, as in "TimePickerTo_<id>_<slot>". With fewer than three parts nothing happens and null
     * is returned.
     */
    private ComponentState HandlesCmdTimePickerTo(String command) 
    {
    	String[] arrCommandParams = command.split("_");
		if((arrCommandParams.length>=3))
		{
			String slotID = arrCommandParams[2];
			// The state's tag must be the other TimePickerBinder. Setting its text fires that
			// picker's text watcher, which updates its own hour and minute.
			ComponentState stateFrom = Session.getInstance().getStateById(arrCommandParams[1]);
			TimePickerBinder fromTimePickerBinder = (TimePickerBinder) stateFrom.getTag();
		
			EditText editTextFrom   = (EditText) fromTimePickerBinder.getControl();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String timeFrom = editTextFrom.getText().toString();
			String timeTo   = ((EditText) this.getControl()).getText().toString();
			
			String[] separated = timeTo.split(":");
			if(separated.length>=2)
			{
				mHour = Integer.parseInt(separated[0]);
				mMinute = Integer.parseInt(separated[1]);
			}
			
			Date date1;
			Date date2;
			try {
				date1 = sdf.parse(timeTo);
				date2 = sdf.parse(timeFrom);
				

				// keep the "from" time before the "to" time
				if(date1.before(date2) || date1.equals(date2))
				{
					timeFrom = sdf.format(subMinutesToDate(mStep,date1));
					editTextFrom.setText(timeFrom);
					
				}
				Util.RunWebGuiMethod("updateSlotSchedule", String.format("%s@%s@%s",slotID,timeFrom,timeTo));
				
			} catch (ParseException e) 
			{
				Logger.log(e.getMessage());
			}
			
			
			
			return stateFrom;
		}
		
		return null;
	}
	/**
	 * Mirror of the "to" handler: here this picker is the "from" time, and the id in the command
	 * names the "to" picker.
	 */
	private void HandlesCmdTimePickerFrom(String command) 
	{
		String[] arrCommandParams = command.split("_");
		if((arrCommandParams.length>=3))
		{
			ComponentState stateTo = Session.getInstance().getStateById(arrCommandParams[1]);
			String slotID = arrCommandParams[2];
			TimePickerBinder toTimePickerBinder = (TimePickerBinder) stateTo.getTag();
		
			EditText editTextTo   = (EditText) toTimePickerBinder.getControl();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String timeTo = editTextTo.getText().toString();
			
			String timeFrom = ((EditText) this.getControl()).getText().toString();
			
			String[] separated = timeFrom.split(":");
			if(separated.length>=2)
			{
				mHour = Integer.parseInt(separated[0]);
				mMinute = Integer.parseInt(separated[1]);
			}
			
			Date date1;
			Date date2;
			try {
				date1 = sdf.parse(timeFrom);
				date2 = sdf.parse(timeTo);
				

				// keep the "to" time after the "from" time
				if(date2.before(date1) || date2.equals(date1))
				{
					timeTo = sdf.format(addMinutesToDate(mStep,date1));
					editTextTo.setText(timeTo);
					
				}
				Util.RunWebGuiMethod("updateSlotSchedule", String.format("%s@%s@%s",slotID,timeFrom,timeTo));
				
			} catch (ParseException e) 
			{
				Logger.log(e.getMessage());
			}
			
	
			
		}
		
	}
	private String mIndex;
	private String mFromTimeString;
	private String mToTimeString;
	/**
	 * Store the schedule update parameters
	 * 
	 * **/
    private void StoreData(String index,String timeFrom,String timeTo)
    {
    	mIndex = index;
    	mFromTimeString = timeFrom;
    	mToTimeString = timeTo;
    }
    
    
    
    
    /**
	 * Update webGUI for the time change
	 * 
	 * **/
    private void UpdateTimeWebGui(String index,String timeFrom,String timeTo)
    {
    	// Sends the update-schedule URL through Util.downloadFromURL, passing the build's
    	// IS_GET_REQUEST flag along.
    	Util.downloadFromURL(createUpdateScheduleWebGuiUrl(index,timeFrom,timeTo), true, ActivityBase.getInstance(), BuildConfig.IS_GET_REQUEST);
    }
    
    /**
	 * Create the url to the UpdateSchedule request
	 * 
	 *  * **/
    private String createUpdateScheduleWebGuiUrl(String index,String timeFrom,String timeTo) 
	{
		// Built in order: base URL, service path, then (after login) "/", the security token and
		// the port, then the method, "?" and the index, from and to parameters. Each parameter
		// name comes from a string resource and is followed by "=" and the value.
		StringBuffer url = new StringBuffer();
		String baseURL = Session.getInstance().getBaseURL();
		String maccabiService = _context.getResources().getString(R.string.maccabi_service);
		String findIdentityMethod = _context.getResources().getString(R.string.update_schedule_webGui_method);
		
		url.append(baseURL);
		url.append(maccabiService);

		if (Session.isPostLogin) {
			url.append("/");
			url.append(PreloginHelper.GetSecurityToken());
			url.append(PreloginHelper.GetPort());
		}

		url.append(findIdentityMethod);
		url.append("?"+ActivityBase.getInstance().getResources().getString(R.string.update_schedule_webGui_index_parameter) + "=" + index);
		url.append(ActivityBase.getInstance().getResources().getString(R.string.update_schedule_webGui_time_from_parameter) + "=" + timeFrom);
		url.append(ActivityBase.getInstance().getResources().getString(R.string.update_schedule_webGui_time_to_parameter) + "=" + timeTo);

		return url.toString();

	}	
    
	
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	
	
    /**
     * A platform TimePickerDialog that replaces the buttons with a single OK and, while the title
     * view exists, mirrors the selected time into it.
     */
    public class CustomTimePickerDialog extends TimePickerDialog
    {
    	TimePicker myTimePicker = null;
    	public CustomTimePickerDialog(Context context,
                OnTimeSetListener callBack, int hourOfDay, int minute,
                boolean is24HourView)
        {
            super(context, callBack, hourOfDay, minute, is24HourView);
     
            this.setButton(BUTTON_POSITIVE, ActivityBase.getInstance().getText(R.string.ok), this);
            // Passing null text removes the negative button.
            this.setButton(BUTTON_NEGATIVE, null , (DialogInterface.OnClickListener) null);
            final Calendar c = Calendar.getInstance();
            
        
			
			// disable updates 
			_updateDisplay = false;
			
			int[] time = getDisplayedTime();
			
			// The time is first set to 0:00 and then to the displayed time, with _updateDisplay
			// off so refreshDisplay leaves the field's text alone.
			this.updateTime(0, 0);
			this.updateTime(time[0], time[1]);
			
			_updateDisplay=true;// enabling updates
			
        }
     
       @Override
       public void onTimeChanged(TimePicker tp, int hourOfDay, int minute)
       { 
            super.onTimeChanged(tp, hourOfDay, minute);
            
            
            if(this.myTimePicker ==null)
            {
            	myTimePicker = tp;
            }
            
            // For example, 7 and 5 become "07:05", shown after the metadata's picker title.
            String hourStr = pad(hourOfDay), minuteStr = pad(minute);
            String fullStr = hourStr + ":" + minuteStr;
            if(dialogTitleTextView!=null) 
            dialogTitleTextView.setText(_metadata.getPickerTitle() + " " + fullStr);
            
       }
       @Override
       public void cancel() 
       {
    	   // Cancelling runs with updates disabled, so any refresh triggered by it does not
    	   // rewrite the field.
    	   _updateDisplay = false;
    	   super.cancel();
    	   _updateDisplay = true;
       }
       
       @Override
       public void dismiss() 
       {
    	   super.dismiss();
    	   myTimePicker = null;
    	    
       }
  
        
    };

    /**
     * Stores the chosen hour and minute and formats them through updateDisplay, which also posts
     * the paired-picker commands.
     */
    private   TimePickerDialog.OnTimeSetListener mTimeSetListener =  new   TimePickerDialog.OnTimeSetListener()
	{
        public void onTimeSet(TimePicker view, int hourOfDay, int minute )
        {
        	mHour = hourOfDay;
            mMinute = minute;
            updateDisplay();
        }
    }; 

    static final int TIME_DIALOG_ID = 0;

	/**
	 * Bounds passed to the picker dialog, and used as the opening time when the field reads hour
	 * 0. They are set only during setup.
	 */
	public void setMin(int hour, int minute)
	{
		minHour = hour ;
		minMinute = minute; 
	}
	public void setMax(int hour, int minute)
	{
		maxHour= hour;
		maxMinute = minute; 
	}
	
	private int mHour;
	private int mMinute;
	private int minHour;
	private int minMinute;
	private int maxHour;
	private int maxMinute;
			
    
	/**
	 * Finds every EditText nested inside the given TimePicker and makes it select all its text on
	 * focus. Each touch clears and then requests focus so the selection is applied again, and
	 * returns false so the normal touch handling still runs.
	 */
	private void setAllEditTextsInDatePicker(TimePicker datePicker) {
	    Vector<EditText> monthEdits = new Vector<EditText>();
	    addEditTextToList(datePicker, monthEdits);
	    for(EditText et : monthEdits) {
	        et.setSelectAllOnFocus(true);
	        et.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                v.clearFocus();
	                v.requestFocus();
	                return false;
	            }
	        });
	    }
	}

	/**
	 * Depth-first walk of the child views: EditTexts are added in layout order, and other
	 * ViewGroups are searched recursively.
	 */
	private void addEditTextToList(ViewGroup parent, Vector<EditText> list) {
	    for(int pos=0 ; pos<parent.getChildCount() ; pos++) {

	        if(parent.getChildAt(pos) instanceof EditText)
	            list.add((EditText) parent.getChildAt(pos));
	        else if(parent.getChildAt(pos) instanceof ViewGroup)
	            addEditTextToList((ViewGroup) parent.getChildAt(pos), list);
	    }
	}
	
	
	/**
	 * The text is emptied, and if there is a hint, the hint is written as gray text, which the
	 * text watcher does not parse. The ValueChange event carries an empty TX either way.
	 */
	public void clearText()
	{
		EditText editText = (EditText) getControl();
		editText.setText("");
		if (_metadata.getHint().length() > 0) 
		{
			editText.setTextColor(Color.LTGRAY);
			editText.setText(_metadata.getHint());
		}
		com.renletix.common.state.Event pce = BindingManager.createEvent(_metadata, "ValueChange", true);
		pce.setProperty("TX", "");
	}
	
	public String getText()
    {
    	EditText editText = (EditText) getControl();
    	return editText.getText().toString();
    }

	public Boolean hasTime()
    {
    	EditText editText = (EditText) getControl();
    	return (editText.getText().equals("") || editText.getText()==null)?true:(editText.getText().toString().contains(":"))?true:false;
    }
	
	public enum ScheduleLocationEnum
	{
     
         FromTime ,
         
         ToTime ,   
         
	}
	
	
	/**
	 * ONE_MINUTE_IN_MILLIS is a long, so the product is computed in long: a step of 15 adds 900000
	 * ms.
	 */
	private static Date addMinutesToDate(int minutes, Date beforeTime){
	    final long ONE_MINUTE_IN_MILLIS=60000;//millisecs

	    long curTimeInMs=beforeTime.getTime();
	    Date afterAddingMins=new Date(curTimeInMs+(minutes*ONE_MINUTE_IN_MILLIS));
	    return afterAddingMins;
	 }
	/**
	 * Negates the count, so a step of 15 moves the time back 15 minutes.
	 */
	private static Date subMinutesToDate(int minutes, Date date)
	{
		return addMinutesToDate(-1*minutes,date);
	}
}
