/*
 * Dialog that picks an hour and a minute with two NumberPickers, keeping the time between a
 * minimum and a maximum and offering minutes in fixed steps. The minutes picker holds an index,
 * not minutes: the minute is the index times mStep, so bounds and values are divided by mStep when
 * written and multiplied when read. The full constructor loads the layout, configures both pickers
 * from its arguments, then attaches listeners that enforce the bounds. Every change rewrites the
 * H:MM label, and GetPickerTime turns the selection into a calendar.
 */
package com.renletix.common.ui.custom;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renletix.doctorportal.R;

import java.util.GregorianCalendar;

public class TimePickerVer2 extends Dialog {

    public Button mOkButton;
    private NumberPicker mHoursNumberPicker;
    private NumberPicker mMinutesNumberPicker;
    private TextView mTimeTextview;
    private Context mContext;
    private int mHour = 0;
    private int mMinutes = 0;
    private int mMinHour = 0;
    private int mMaxHour = 0;
    private int mMinMinute = 0;
    private int mMaxMinute = 0;
    /**
     * Minute step. It divides 60 to give the number of minute entries, so it must not be 0.
     */
    private int mStep = 1;
    /**
     * Chooses whether the initial minute is rounded up or down to a step.
     */
    private boolean mRoundUp = true;

    /**
     * This constructor only calls Dialog; no layout is set and the picker fields stay null.
     */
    public TimePickerVer2(final Context context) {
        super(context);
    }

    public TimePickerVer2(final Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute, int minHour, int maxHour, int minMinute, int maxMinute, int step) {
        super(context);
        setContentView(R.layout.time_picker);
        mContext = context;
        mHour = hour;
        mMinutes = minute;
        mMinHour = minHour;
        mMaxHour = maxHour;

        mMinMinute = minMinute;
        mMaxMinute = maxMinute;
        mStep = step;


        // SetControls must run first, because SetStep, SetPicker and SetEvents all use the views
        // it looks up.
        SetControls();
        SetStep();
        SetPicker();

        SetEvents();
    }

    /**
     * Set the minutes number picker step
     **/
    private void SetStep() {
        // Maps an index to its minute; with a step of 15, index 3 formats as "45".
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return i * mStep + "";
            }
        };
        mMinutesNumberPicker.setFormatter(formatter);
    }

    /**
     * Only the hour and minute carry the picked time; the date fields passed in are placeholders.
     */
    public GregorianCalendar GetPickerTime() {
        int min = getmMinutesNumberPickerWithStep();
        int hour = getmHoursNumberPicker();
        // The minute field here is the picker index times the step; with a step of 15, index 3
        // arrives as 45 minutes.
        GregorianCalendar c = new GregorianCalendar(0, 0, 0, hour, min, 0);
        return c;

    }


    /**
     * Add events to the picks on time changed
     */
    private void SetEvents() {
        mHoursNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // i is the old hour and i1 the new one. With bounds 8 and 17, scrolling past 17
                // would wrap to 8; the picker is set back to 17. If the range is only two hours,
                // such as 8 to 9, the move is an ordinary step and is accepted.
                if (i1 == mMinHour && i == mMaxHour) {
                    if (i != mMinHour + 1) {
                        numberPicker.setValue(i);
                    } else {
                        numberPicker.setValue(i1);
                        i = i1;
                    }
                } else if (i1 == mMaxHour && i == mMinHour) {
                    if (i != mMaxHour - 1) {
                        numberPicker.setValue(i);
                    } else {
                        numberPicker.setValue(i1);
                        i = i1;
                    }
                } else {
                    // Ordinary move; after every branch, i holds the hour actually shown.
                    i = i1;
                }

                // At the first hour the minute may not fall below the minimum; minMinute 30 with
                // step 15 gives index 2.
                if (i == mMinHour && mMinutesNumberPicker.getValue() < mMinMinute / mStep) {
                    mMinutesNumberPicker.setValue(mMinMinute / mStep);
                }
                if (i == mMaxHour && mMinutesNumberPicker.getValue() > mMaxMinute / mStep) {
                    mMinutesNumberPicker.setValue(mMaxMinute / mStep);
                }

                SetTimeOnTextView();
            }
        });
        mMinutesNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Clamps the minute index at the boundary hours. With step 5 and maxMinute 30, the
                // limit is index 6, so index 7 is set back to 6.
                if (getmHoursNumberPicker() == mMaxHour && i1 > mMaxMinute / mStep) {
                    numberPicker.setValue(mMaxMinute / mStep);
                } else if (getmHoursNumberPicker() == mMinHour && i1 < mMinMinute / mStep) {
                    numberPicker.setValue(mMinMinute / mStep);
                }
                SetTimeOnTextView();
            }
        });

        // This replaces the step formatter set in SetStep with one that zero-pads the raw index,
        // so 3 becomes "03".
        mMinutesNumberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
    }

    /**
     * Set the hours and minutes on textView
     **/
    private void SetTimeOnTextView() {
        // The hour is unpadded and the minute is padded after scaling by the step, so hour 9 and
        // minute index 1 with step 5 give "9:05".
        String time = mHoursNumberPicker.getValue() +
                ":" + String.format("%02d", getmMinutesNumberPickerWithStep());
        mTimeTextview.setText(time);
    }

    private void SetControls() {
        mOkButton = (Button) findViewById(R.id.button_ok);
        mHoursNumberPicker = (NumberPicker) findViewById(R.id.hours);
        mMinutesNumberPicker = (NumberPicker) findViewById(R.id.minutes);
        mTimeTextview = (TextView) findViewById(R.id.time_textview);
    }

    private void SetPicker() {
        mHoursNumberPicker.setMinValue(mMinHour);
        mHoursNumberPicker.setMaxValue(mMaxHour);
        mHoursNumberPicker.setValue(mHour);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values cannot be typed in.
        mHoursNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The displayed values must exist before the max is set, because the max index comes from
        // their count; step 15 gives 4 entries, indices 0 to 3.
        SetMinutesNumberPickerValues();
        mMinutesNumberPicker.setMinValue(0);
        mMinutesNumberPicker.setMaxValue(mMinutesNumberPicker.getDisplayedValues().length - 1);
        if (mRoundUp) {
            mMinutes = RoundUp(mMinutes, mStep);
        } else {
            mMinutes = RoundDown(mMinutes, mStep);
        }
        // The stored minute is converted to a picker index by dividing by the step.
        mMinutesNumberPicker.setValue(mMinutes / mStep);
        mMinutesNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        SetTimeOnTextView();
    }


    private void SetMinutesNumberPickerValues() {
        // Step 15 yields "00", "15", "30", "45". A step that does not divide 60 truncates the
        // count; step 7 gives 8 entries, from 0 to 49.
        String[] arr = new String[60 / mStep];
        for (int i = 0; i < arr.length; i++) {
            String tmp = Integer.toString(i * mStep);
            // Pads single-digit minutes so that every entry has two characters.
            if (tmp.length() < 2) {
                tmp = "0" + tmp;
            }
            arr[i] = tmp;
        }
        mMinutesNumberPicker.setDisplayedValues(arr);
    }

    public int getmHoursNumberPicker() {
        return mHoursNumberPicker.getValue();
    }

    /**
     * Converts the index to minutes; index 2 with step 15 returns 30.
     */
    public int getmMinutesNumberPickerWithStep() {
        return mMinutesNumberPicker.getValue() * mStep;
    }

    /**
     * Returns the raw picker index, not minutes.
     */
    public int getmMinutesNumberPicker() {
        return mMinutesNumberPicker.getValue();
    }


    private int RoundUp(int number, int mod) {
        return (int) (mod * Math.ceil(Math.abs(number / mod)));
    }

    private int RoundDown(int number, int mod) {
        return (int) (mod * Math.floor(Math.abs(number / mod)));
    }
}
