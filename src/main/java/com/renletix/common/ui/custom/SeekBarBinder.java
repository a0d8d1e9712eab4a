/*
 * Binds a ControlState to a seek bar inflated into its own AbsoluteLayout at the metadata's
 * position and size, either fixed or as a foldable panel that slides horizontally. initSeekBar
 * maps the metadata range onto a zero-based progress and runs again on each "SeekBar" property
 * change. While the thumb moves, a popup callout shows the metadata formula evaluated with the
 * progress as X and the minimum as Y. A filter_ button command swaps in a listener that feeds that
 * value to the target repeater's filter, throttled while dragging. On release it stores a 0 to 100
 * percentage in VLB and creates a ValueChange event.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;
import com.renletix.lib.ui.repeater.RepeaterListViewBinder;
import com.renletix.tools.MathEval;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SeekBarBinder extends ControlBinder {

    /**
     * Read from metadata once. When true, the panel starts shifted left by the metadata width, the
     * open button slides it in, and a click on the content slides it back out.
     */
    boolean isFoldable = false;
    MySeekBar _seekBar;
    TextView _maxLabel;
    TextView _minLabel;
    /**
     * Evaluated by getCurrentThreshold with X bound to the progress and Y to min.
     */
    String valueFormula;
    double dValue;
    /**
     * Parsed from the LEN attribute by initSeekBar, so a missing or non-numeric LEN makes parsing
     * throw.
     */
    float jump;
    /**
     * Raw metadata range and current value. The bar itself runs from 0 to max - min, so progress p
     * stands for min + p. The filter listener overwrites originalProgress on touch start and on
     * every change.
     */
    int max, min, curVal, originalProgress;

    /**
     * A single popup reused across thumb moves. It is set to null whenever it is dismissed, so the
     * next show builds a new one.
     */
    PopupWindow calloutDialog = null;
    Context _context;

    /**
     * Milliseconds that must pass between two filter calls while the thumb is dragged.
     */
    public static final int ProgressChangeTimeInterval = 300;

    public SeekBarBinder(Handler handler, Context context, final ControlState metadata) {
        // The base control is a fresh AbsoluteLayout, so the inflated bar can be placed at
        // absolute coordinates taken from the metadata.
        super(handler, new AbsoluteLayout(context), metadata, false, false);
        _context = context;
        _metadata = metadata;
        isFoldable = _metadata.isFoldable();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View seekBarLayout = inflater.inflate(R.layout.seek_bar_view, null, false);

        // Without folding, the open button is removed and the main layout's weight sum is fixed at
        // 10.
        if (!isFoldable) {

            ((LinearLayout) seekBarLayout.findViewById(R.id.slide_panel_main_layout)).setWeightSum(10);
            ((LinearLayout) seekBarLayout.findViewById(R.id.button_open_ll)).setVisibility(View.GONE);
        }


        _seekBar = (MySeekBar) seekBarLayout.findViewById(R.id.seekbar);
        _maxLabel = (TextView) seekBarLayout.findViewById(R.id.max_value);
        _minLabel = (TextView) seekBarLayout.findViewById(R.id.min_value);
        TextView seekBarTitle = (TextView) seekBarLayout.findViewById(android.support.v4.R.id.title);


        boolean enabled = _metadata.isEnabled();
        _seekBar.setEnabled(enabled);
        // A disabled bar also grays its labels and title. initSeekBar separately picks disabled
        // drawables for the track and thumb.
        if (!enabled) {
            _maxLabel.setTextColor(ActivityBase.getInstance().getResources().getColor(R.color.seek_bar_disabled));
            _minLabel.setTextColor(ActivityBase.getInstance().getResources().getColor(R.color.seek_bar_disabled));
            seekBarTitle.setTextColor(ActivityBase.getInstance().getResources().getColor(R.color.seek_bar_disabled));
        }
        AbsoluteLayout control = (AbsoluteLayout) getControl();

        // Foldable panels are 10 percent wider than the metadata width, truncated: a width of 205
        // gives 225.
        int width = isFoldable ? (int) (metadata.getWidth() * 1.1) : metadata.getWidth();
        int height = metadata.getHeight();
        int left = metadata.getLeft();
        int top = metadata.getTop();


        if (isFoldable) {
            ((ImageButton) seekBarLayout.findViewById(R.id.button_open)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int width = (int) (metadata.getWidth() * 1.1);
                    int height = metadata.getHeight();
                    int left = metadata.getLeft();
                    int top = metadata.getTop();

                    // Opening first puts the panel back at the metadata left, then animates it
                    // with x deltas from left minus width to left over one second. Without
                    // fill-after, the view returns to its layout position when the animation ends.
                    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, left, top);
                    seekBarLayout.setLayoutParams(layoutParams);

                    TranslateAnimation animation = new TranslateAnimation(left - metadata.getWidth(), left, top, top);
                    animation.setDuration(1000);


                    seekBarLayout.startAnimation(animation);


                }
            });

            // A click on the content area closes the panel. It animates with x deltas from left to
            // left minus width and holds the final frame, then moves the layout itself to the
            // hidden position.
            View.OnClickListener c = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final int width = (int) (metadata.getWidth() * 1.1);
                    final int originalWidth = metadata.getWidth();

                    final int height = metadata.getHeight();
                    final int left = metadata.getLeft();
                    final int top = metadata.getTop();




                    int layoutLeft = seekBarLayout.getLeft();
                    TranslateAnimation animation = new TranslateAnimation(left, left - metadata.getWidth(), top, top);
                    animation.setDuration(1000);
                    animation.setFillBefore(true);
                    animation.setFillAfter(true);

                    seekBarLayout.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // At the start, the panel is reset to its open position so the deltas
                            // apply from there.
                            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, left, top);
                            seekBarLayout.setLayoutParams(layoutParams);
                            Logger.log("SeekBarBinder==>close START event left:" + seekBarLayout.getLeft());
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The held animation is cleared before the layout moves; otherwise the
                            // kept translation would be applied again on top of the new position.
                            seekBarLayout.clearAnimation();
                            // This hidden position matches the initial placement. With left 50 and
                            // width 200, a 220-wide panel sits at x -150, leaving 70 units
                            // visible.
                            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, left - originalWidth, top);
                            seekBarLayout.setLayoutParams(layoutParams);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                }
            };

            seekBarLayout.findViewById(R.id.content_ll).setOnClickListener(c);
        }
        // A foldable panel starts at left minus the metadata width, the same hidden position the
        // close animation ends at.
        if (!isFoldable) {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, left, top);
            control.addView(seekBarLayout, params);
        } else {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, left - metadata.getWidth(), top);
            control.addView(seekBarLayout, params);
        }

        // This must run before setControlCommand, whose filter listener captures the current
        // progress as its last filtered value.
        initSeekBar();

        // Default listener: it shows the callout on every progress change, programmatic ones
        // included, and hides it when the touch ends.
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            long time = 1;

            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                setCalloutVisible((MySeekBar) seek, false);
            }

            public void onStopTrackingTouch(SeekBar seek) {
                setCalloutInvisible();
            }

            public void onStartTrackingTouch(SeekBar seek) {
            }
        });

        // Runs last, so that a filter command's listener replaces the default one above.
        setControlCommand();
    }

    private void setControlCommand() {

        if (getMetadata().getButtonCommand() != null && getMetadata().getButtonCommand().trim().length() > 0) {

            String[] commands = Util.split(getMetadata().getButtonCommand(), "@CMD@");

            for (int i = 0; i < commands.length; i++) {
                String cmd = commands[i];
                Logger.log("SeekBarBinder==>Binder has command:" + cmd);

                if (cmd.toLowerCase().startsWith("filter_")) {
                    String vspControlId = cmd.split("_")[1];
                    setVspFilterCommand(vspControlId);
                }

            }
        }

    }

    /**
     * Looks up the target state in the Session, takes its tag as the repeater binder, and replaces
     * the seek bar listener with one that filters that repeater.
     */
    private void setVspFilterCommand(String vspControlId) {

        final ControlState filteredListControl = (ControlState) Session.getInstance().getStateById(vspControlId);

        final RepeaterListViewBinder finalFilteredListControl = (RepeaterListViewBinder) filteredListControl.getTag();

        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // time starts at 1, so the first change always passes the 300 ms check.
            // lastProgressFiltered starts from the progress that initSeekBar set.
            long time = 1;
            int lastProgressFiltered = _seekBar.getProgress();

            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

                originalProgress = progress;

                if (fromUser) { // only if user changed the value... manually
                    setCalloutVisible((MySeekBar) seek, false);
                }

                // PERFORMANCE!!! MUST AVOID FREQUENT FILTERING to vsp list control!!!
                long currentTimeMillis = System.currentTimeMillis();

                Logger.log("SeekBarBinder==>currentTimeMillis:" + currentTimeMillis);
                Logger.log("SeekBarBinder==>time between presses:" + (currentTimeMillis-time));
                //if vsp control was not found
                if (finalFilteredListControl == null)
                    return;

                //only filter if more than 300 milliseconds passed since the last filtering
                if (currentTimeMillis - time > ProgressChangeTimeInterval ) {

                    time = currentTimeMillis; // store the time of this filtering

                    // Example: after a filter at time t, a change at t + 200 is skipped and one at
                    // t + 400 filters. The value sent is the truncated formula result, as text.
                    final int fieldValue = getCurrentThreshold(seek);

                    // only if adapter has finished filtering
                    if (finalFilteredListControl.getAdapter().didFinishFilter) {
                        finalFilteredListControl.getAdapter().getFilter().filter("" + fieldValue);
                        // Recording the progress lets onStopTrackingTouch skip a final filter when
                        // the last drag value was already applied. A change dropped while the
                        // adapter was busy leaves this stale, so the release refilters.
                        lastProgressFiltered = progress;
                    }
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress at touch start; onProgressChanged overwrites it on every later change.
                originalProgress = seekBar.getProgress();
            }

            public void onStopTrackingTouch(final SeekBar seek) {


                // The bar is disabled while the release is handled and re-enabled after the value
                // update below.
                seek.setEnabled(false);
                setCalloutInvisible();

                // if user has finished moving the seekbar, and the seekbar progress is different than when last "filtered" it
                if (lastProgressFiltered != seek.getProgress()) {
                    // The value is taken now, so a later thumb move cannot change what the final
                    // filter uses.
                    final int fieldValue = getCurrentThreshold(seek);
                    // The posted task polls didFinishFilter every 50 ms on the handler's thread.
                    // It then runs the filter and records the filtered progress on the UI thread.
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            while (!finalFilteredListControl.getAdapter().didFinishFilter) {//wait until the running filter has finished
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }


                            }
                            ActivityBase.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finalFilteredListControl.getAdapter().getFilter().filter("" + fieldValue);
                                    lastProgressFiltered = _seekBar.getProgress();
                                }
                            });

                        }
                    });


                }

                // The stored value is a percentage of the range: progress 10 of a 0 to 40 range
                // gives "25". Comparing as doubles treats "25" and "25.0" as equal, and the
                // metadata value must parse as a number.
                String gizmoxValue = getGizmoxValue(seek);
                Logger.log("SeekBarBinder==>onStopTrackingTouch::::gizmoxValue=" + gizmoxValue);
                Logger.log("SeekBarBinder==>onStopTrackingTouch::::_metadata.getValue=" + _metadata.getValue());
                boolean valueChanged = Double.parseDouble(_metadata.getValue()) != Double.parseDouble(gizmoxValue);
                try {
                    if (!_metadata.isSuspended() && valueChanged) {
                        Logger.log("SeekBarBinder==>value was changed....");
                        // The attribute is written while the metadata is marked suspended, and the
                        // suspension is lifted before the event is created.
                        _metadata.setSuspended(true);
                        _metadata.setAttribute("VLB", "" + gizmoxValue);
                        _metadata.setSuspended(false);

                        // The event carries the new VLB. raiseEvents is called here only when
                        // isCriticalEvent(8) holds. Any exception in this block is printed and
                        // swallowed.
                        BindingManager.createEvent(_metadata, "ValueChange", true)
                                .setProperty("VLB", _metadata.getAttribute("VLB"));

                        if (_metadata.isCriticalEvent(8)) {
                            Logger.log("SeekBarBinder==>event is critical...raising it");
                            BindingManager.raiseEvents();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                seek.setEnabled(true);
            }
        });
    }


    /**
     * Rereads all bar settings from metadata. The value and LEN must be numeric strings, or
     * parsing throws.
     */
    public void initSeekBar() {

        _maxLabel.setText(_metadata.getMaxLabelText());
        _minLabel.setText(_metadata.getMinLabelText());

        valueFormula = _metadata.getValueCalculationFormula();
        dValue = Double.parseDouble(_metadata.getValue());
        jump = Float.parseFloat(_metadata.getAttribute("LEN"));
        max = _metadata.getSeekBarMaximum();
        min = _metadata.getSeekBarMinimum();
        curVal = _metadata.getSeekBarCurrentValue();


        Logger.log("SeekBarBinder==>metadata.getValueCalculationFormula()=" + valueFormula);
        Logger.log("SeekBarBinder==>metadata.getValue()=" + dValue);
        Logger.log("SeekBarBinder==>metadata.LEN()=" + jump);
        Logger.log("SeekBarBinder==>metadata.getSeekBarMaximum()=" + max);
        Logger.log("SeekBarBinder==>metadata.getSeekBarMinimum()=" + min);
        Logger.log("SeekBarBinder==>metadata.getSeekBarCurrentValue()=" + curVal);

        // Example: min 5, max 25 and current 10 give setMax(20) and setProgress(5).
        _seekBar.setMax(max - min);
        _seekBar.setProgress(curVal - min);


        // The track and thumb drawables follow the metadata's enabled flag.
        _seekBar.setProgressDrawable(ActivityBase.getInstance().getResources().getDrawable(
                _metadata.isEnabled() ? R.drawable.seekbar_progress : R.drawable.seekbar_progress_dis));
        _seekBar.setThumb(ActivityBase.getInstance().getResources().getDrawable(
                _metadata.isEnabled() ? R.drawable.seek_bar_thumb_normal : R.drawable.seek_bar_thumb_disabled));


    }

    @Override
    public void handlePropertyChanged(final PropertyChangedEvent e) {

        // Changes are ignored while the parent is hidden. They are applied only when
        // ActivityBase._this is the control's context.
        if (!isParentVisible(_metadata.getParent())) {
            return;
        }


        if (ActivityBase._this == _control.getContext()) {
            handlePropertyChangedInternal(e);
        }

    }

    @Override
    protected void handlePropertyChangedInternal(final PropertyChangedEvent e) {
        super.handlePropertyChangedInternal(e);

        // A "SeekBar" property rereads the range, value and formula from metadata; other
        // properties get only the base handling.
        if ("SeekBar".equals(e.getProperty())) {
            initSeekBar();
        }

    }


    /**
     * Returns a percentage of the range with at most two decimals. Locale.US always gives a dot
     * separator, so parseDouble can read it back. Progress 10 with min 0 and max 30 gives "33.33".
     */
    public String getGizmoxValue(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        double gizmoxValue = (double) progress / (max - min) * 100.0;   //current_gizmox_value_slide / resolution * 100

        DecimalFormat dfLocal = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        return dfLocal.format(gizmoxValue);
    }

    /**
     * Binds X to the zero-based progress and Y to min, so a formula such as X+Y yields the real
     * value: min 5 and progress 7 give 12. The double result is truncated toward zero, so 12.9
     * becomes 12.
     */
    public int getCurrentThreshold(SeekBar seek) {

        int dVal;
        dVal = seek.getProgress();

        Logger.log("SeekBarBinder==>seekBar progress = " + dVal);
        Logger.log("SeekBarBinder==>GizmoxValue = " + getGizmoxValue(seek));

        MathEval me = new MathEval();
        me.setVariable("X", dVal);
        me.setVariable("Y", min);

        double result = me.evaluate(valueFormula);
        int res = (int) (result);
        return res;
    }

    /**
     * The callout text is the threshold, with a fixed suffix appended only when isConfirm is true.
     */
    private String getcalloutText(SeekBar seek, boolean isConfirm) {
        int res = getCurrentThreshold(seek);
        Logger.log("SeekBarBinder==>result of value calculation = " + res);

        String text = res + (isConfirm ? " קילומטרים" : "");

        return text;

    }

    /**
     * Computes the thumb centre in the bar's own coordinates, dismisses any open callout, then
     * inflates the normal or inverted balloon. The normal one is lifted above the bar by the bar's
     * height plus its own: bar 40 and callout 60 give an offset of -100.
     */
    private void setCalloutVisible(MySeekBar seek, final boolean isConfirm) {
        String text = getcalloutText(seek, false);

        int x, y;
        int[] location = new int[2];
        seek.getLocationOnScreen(location);
        x = location[0];
        y = location[1];
        Logger.log("SeekBarBinder==>seekBar location on screen: " + x + "," + y);

        x = seek.getSeekBarThumb().getBounds().centerX();
        Logger.log("SeekBarBinder==>seekBar thumb Bounds:" + seek.getSeekBarThumb().getBounds());
        Logger.log("SeekBarBinder==>seekBar thumb offset(center of thumb):" + x);

        setCalloutInvisible();

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View calloutLayout = inflater.inflate(isConfirm ? R.layout.balloon_callout_inverted : R.layout.balloon_callout, null, false);

        // A popup still held but not showing is reused and receives the new layout at
        // setContentView below.
        if (calloutDialog == null)
            calloutDialog = new PopupWindow(calloutLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView txt = (TextView) calloutDialog.getContentView().findViewById(R.id.callout_value);
        txt.setText(text);

        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        calloutLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int calloutWidth = calloutLayout.getMeasuredWidth();
        int calloutHeight = calloutLayout.getMeasuredHeight();
        int vOffset = isConfirm ? 0 : (seek.getHeight() + calloutHeight) * -1;

        Logger.log("SeekBarBinder==>callout popup wrapping size: " + calloutWidth + "x" + calloutHeight);
        Logger.log("SeekBarBinder==>calloutHeight = " + calloutHeight);

        // When the bar's screen y is less than the callout height plus the status bar, there is no
        // room above. The method then retries once as the inverted callout with offset 0, which
        // drops below the bar. The retry cannot recurse again, because isConfirm skips this check.
        boolean isCalloutOutOfScreen = (!isConfirm) && (y < calloutHeight + Util.getStatusBarHeight(_context));
        if (isCalloutOutOfScreen) {
            //setup confirm callout, calloutDialog will either be null or filled with the old dialog - so we need to initialise it
            calloutDialog = null;
            setCalloutVisible(seek, true);
            return;
        }


        calloutDialog.setContentView(calloutLayout);
        // The callout is shown only once the bar has a positive screen x or y.
        if (location[0] > 0 || y > 0) {

            //popup supposed location, just for debug
            Logger.log("SeekBarBinder==>popup supposed location:" + (x + location[0] - (calloutWidth / 2) + (seek.getThumbOffset() / 2)) + "," + (y - calloutHeight));
            // The x offset centres the callout on the thumb: a thumb centre of 120 and a callout
            // width of 80 give 80.
            calloutDialog.showAsDropDown(seek, x - (calloutWidth / 2), vOffset);


        }
    }

    /**
     * The popup is nulled only if it was showing; a hidden one stays held for reuse.
     */
    private void setCalloutInvisible() {
        if (calloutDialog != null && calloutDialog.isShowing()) {
            calloutDialog.dismiss();
            calloutDialog = null;
        }
    }

}
