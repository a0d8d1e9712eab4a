/*
 * Links a start and an end time picker found among a panel's child controls, so that the start
 * time sets the end picker's minimum and the end time sets the start picker's maximum. The
 * constructor finds the pickers and an optional clear button by field name and seeds the bounds
 * from any times already shown. It then installs listeners that keep the bounds and the button's
 * visibility up to date.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.renletix.common.state.ControlState;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.FlowLayoutPanelBinder;

import java.util.Enumeration;

public class PeriodBindedTimePicker extends FlowLayoutPanelBinder {

	private ControlState fromTimePicker = null;
	private ControlState toTimePicker = null;
	private ControlState clearAllButton = null;
	
	private TimePickerBinder fromTime = null;
	private TimePickerBinder toTime = null;
	private ImageButton clearButton = null;
	
	public PeriodBindedTimePicker(Handler uiHandler, Context ctx, ControlState c) {
		super(uiHandler, ctx, c);

		// Names are matched ignoring case, and a later control with the same name replaces an
		// earlier one. Both pickers must be present, because their tags are cast without a null
		// check.
		Enumeration controls = getMetadata().getControls().elements();
		while (controls.hasMoreElements()){
			ControlState aControl = (ControlState) controls.nextElement();
			
			if (aControl.getTextBoxFieldName() != null){
				if (aControl.getTextBoxFieldName().equalsIgnoreCase("fromTimePicker")){
					
					fromTimePicker = aControl;
					
				}else if (aControl.getTextBoxFieldName().equalsIgnoreCase("toTimePicker")){
					
					toTimePicker = aControl;
					
				}else if (aControl.getTextBoxFieldName().equalsIgnoreCase("clearButton")){
					
					clearAllButton = aControl;
					
				}
			}			
		}
		
		fromTime = (TimePickerBinder)fromTimePicker.getTag();
		toTime = (TimePickerBinder)toTimePicker.getTag();
		
		if (clearAllButton != null){
			clearButton = (ImageButton)((ControlBinder)clearAllButton.getTag()).getControl();
			
			// The clear button is shown only once a start time is set, so it starts hidden when
			// none is present.
			if (!fromTime.hasTime()){
				clearButton.setVisibility(View.INVISIBLE);
			}
			
			// Clearing resets both bounds to the same default pairs used below when a shown time
			// does not split into two parts.
			clearButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toTime.clearText();
					fromTime.clearText();
					toTime.setMin(7,-1);
					fromTime.setMax(23,60);
					clearButton.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		// A shown start time such as 09:30 splits into 9 and 30, which become the end picker's
		// minimum. Text with more than one colon keeps 7 and -1, and non-numeric parts make
		// Integer.valueOf throw.
		if (fromTime.getText().contains(":")){
			int maxHour = 7;
			int maxMinute = -1;
			String[] temp = fromTime.getText().split(":");
			if (temp.length == 2){
				maxHour = Integer.valueOf(temp[0]);
				maxMinute = Integer.valueOf(temp[1]);
			}
			toTime.setMin(maxHour, maxMinute);
		}
		
		if (toTime.getText().contains(":")){
			int maxHour = 23;
			int maxMinute = 60;
			String[] temp = toTime.getText().split(":");
			if (temp.length == 2){
				maxHour = Integer.valueOf(temp[0]);
				maxMinute = Integer.valueOf(temp[1]);
			}
			fromTime.setMax(maxHour, maxMinute);
		}

		// Each selection shows the clear button and moves the other picker's bound; for example,
		// picking an end of 17:15 caps the start picker at 17 and 15.
		fromTime.setTimeListener(new TimePickerBinder.TimeListener() {
			public void OnTimeSelected(int hours, int minutes) {
				if (clearAllButton != null){
					clearButton.setVisibility(View.VISIBLE);
				}
				toTime.setMin(hours,minutes);
			}
		});
		toTime.setTimeListener(new TimePickerBinder.TimeListener() {
			public void OnTimeSelected(int hours, int minutes) {
				if (clearAllButton != null){
					clearButton.setVisibility(View.VISIBLE);
				}
				fromTime.setMax(hours, minutes);
			}
		});
	}
}
