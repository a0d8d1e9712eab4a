/*
 * Shows the child controls of an inner panel as rows of a ListView through VSPListAdapter. The
 * constructor builds that inner PanelBinder from the first child of its state, observes it, and
 * creates the adapter over the panel's child list. It also sets a background image taken from
 * ResourceCache or decoded from the metadata. Rows are drawn in reverse order, and each one is a
 * new FrameLayout holding a control made by BindingManager. A Filter narrows the rows by a numeric
 * threshold or by substring. Phone-call texts are parsed here, and the call runs on a background
 * thread after an optional toast delay.
 */
package com.renletix.common.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renletix.common.cache.ResourceCache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.common.util.Base64;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.R;

import java.util.Vector;

public class VerticalTablePanelBinder extends ContainerBinder {

    public PanelBinder scrolledPanel = null; //scroll panel itself
    int touchX = 0, touchY = 0;
    VSPListAdapter adapter;

    /**
     * One slot for each child control of the inner panel; it is allocated by the adapter's
     * constructor and by setContent, and set to null by clearContent.
     */
    private FrameLayout[] _rows = null;
    Context _context;
    @SuppressLint("HandlerLeak")
    public Handler _handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Util.hideProgress();
        };
    } ;

    public VerticalTablePanelBinder(Handler handler, Context context,
            ControlState controlState) {
        super(handler, new ListView(context), controlState, false, false);
        Logger.log("VerticalTablePanelBinder(bg)->");
        _context = context;
        // The inner panel is created here from the first child state, and this binder registers as
        // its observer.
        scrolledPanel = (PanelBinder) BindingManager.createControl(context,
                (ControlState) controlState.getControls().elementAt(0));
        scrolledPanel.addObserver(this);
        adapter = new VSPListAdapter(context, scrolledPanel.getMetadata());
        ((ListView) _control).setAdapter(adapter);
        ((ListView) _control).setDividerHeight(0);
        ((ListView) _control).setCacheColorHint(0);
        ((ListView) _control).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        scrolledPanel.parentVspNew = this;
        this._control.bringToFront();

        Bitmap bmp = null;
        if (_metadata.isBackgroundImageDefined()) {
            // The cache is tried first, keyed by the "BI" attribute, and the metadata's own image
            // is the fallback when the cache returns null.
            bmp = ResourceCache.get(_metadata.getAttribute("BI"));
            if (bmp == null)
                bmp = _metadata.getBackgroundImage(controlState);

            _control.setBackgroundDrawable(new BitmapDrawable(bmp));
        }
    }

    public void refreshContent() {
        Logger.log("IMListView.refreshContent()->");
        // The list stays hidden while it is rebuilt and is shown again even when setContent
        // throws, because that exception is caught.
        _control.setVisibility(View.GONE);
        if (((ListView) _control).getAdapter() != null)
            ((VSPListAdapter) ((ListView) _control).getAdapter())
                    .clearContent();

        try {
            ((VSPListAdapter) ((ListView) _control).getAdapter())
                    .setContent(scrolledPanel.getMetadata());
        } catch (Exception e) {
            e.printStackTrace();
        }
        _control.setVisibility(View.VISIBLE);
    }

    private boolean clickOnARow(ContainerBinder sender) {
        Logger.log("IMListView.clickOnARow(position)->"
                + sender.getMetadata());
        return false;
    }

    public VSPListAdapter getAdapter() {
        return adapter;
    }

    public class VSPListAdapter extends BaseAdapter implements Filterable {
        Vector _filteredVector = null;
        ControlState _metadata = null;
        Context _context = null;
        public VSPListAdapter(Context context, ControlState controlState) {
            _metadata = controlState;
            // A copy of the child list lets filtering replace the shown rows without changing the
            // metadata's own vector.
            _filteredVector = new Vector(controlState.getControls());
            _context = context;
            // count mirrors the full child count, while getCount reports the filtered size.
            count = _metadata.getControls().size();
            _rows = new FrameLayout[_metadata.getControls().size()];
        }

        public void clearContent() {
            for (int i = 0; i < _rows.length; i++) {
                // Skips empty slots and those whose first child has no binder tag; the others have
                // their binder cleared and their views removed.
                if (null == _rows[i] || _rows[i].getChildAt(0).getTag() == null)
                    continue;
                ((ContainerBinder) _rows[i].getChildAt(0).getTag()).clearIt();
                _rows[i].removeAllViews();
            }
            _rows = null;
        }

        public void setContent(ControlState controlState) {
            _metadata = controlState;
            _filteredVector = new Vector(controlState.getControls());
            count = _metadata.getControls().size();
            _rows = new FrameLayout[_metadata.getControls().size()];

            // Invalidating makes the ListView drop its current views and ask for every row again.
            this.notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return _filteredVector.size();
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            try{
                // rows are shown in reverse order
                int position = _filteredVector.size() - 1 - index;
                if (position < 0) {
                    return new FrameLayout(_context);
                }

                ControlState ui = null;
                ControlState ucDetails = ui = (ControlState) _filteredVector
                        .elementAt(position);
                // convertView is not used, so each call builds a new container and a new control.
                FrameLayout viewContainer = new FrameLayout(_context);
                // The row kind comes from the state's string form: "<P " row panels add their own
                // control, "<UC " wraps its control in its first child, and any other kind gives
                // an empty container.
                if (ui.toString().startsWith("<P ") && ui.isRowPanel()) {
                    Logger.log("VSPListAdapter.getView(p)->" + ui);
                    viewContainer.addView(BindingManager
                            .createControl(_context, ui).getControl());
                }else if (ui.toString().startsWith("<UC ")) {
                        ui = (ControlState) ucDetails.getControls().elementAt(0);
                        Logger.log("VSPListAdapter.getView(uc)->" + ui);
                        viewContainer.addView(BindingManager
                                .createControl(_context, ui).getControl());
                }

                return viewContainer;
            }catch (Exception e) {
                e.printStackTrace();
            }
            return new FrameLayout(_context);
        }

        int count = 0;
        @Override
        public Filter getFilter() {

            Boolean initialized = true;
            // A one-element array lets performFiltering and publishResults share a flag the
            // anonymous class can change; it starts as true.
            final Boolean[] firstTime = new Boolean[1];
            firstTime[0] = initialized;
            return new Filter() {
                @Override
                protected FilterResults performFiltering(
                        CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Once a result has been computed and before it is published, later calls
                    // return the current filtered vector unchanged.
                    if (firstTime[0] == false) {
                        results.values = _filteredVector;
                        results.count = _filteredVector.size();
                        return results;
                    }
                    firstTime[0] = false;
                    Vector filtered;
                    // A null or empty constraint shows every child again.
                    if (null == constraint || constraint.toString().length() <= 0) {
                        filtered = new Vector(_metadata.getControls());
                    } else {
                        filtered = new Vector();
                        for (int i = 0; i < _metadata.getControls().size(); i++) {
                            ControlState ui = (ControlState) _metadata
                                    .getControls().elementAt(i);
                            String filterKey = ui.getFilterKey();
                            try {
                                // The comparison is numeric first: a key of "12" is kept for a
                                // constraint of "20", and "25" is dropped. If either value fails
                                // to parse, the fallback is a case-insensitive substring match, so
                                // "Room A" is kept for "room".
                                if (Double.parseDouble(filterKey) <= Double
                                        .parseDouble(constraint.toString())) {
                                    filtered.add(ui);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (filterKey.toLowerCase().contains(
                                        constraint.toString().toLowerCase())) {
                                    filtered.add(ui);
                                }
                            }
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                        final FilterResults results) {
                    // Filter delivers results on the UI thread, where the adapter switches to them
                    // and resets the flag so the next filtering pass computes again.
                    _filteredVector = (Vector) results.values;
                    notifyDataSetChanged();
                    firstTime[0] = true;
                }
            };
        }
    }

   /**
    * Builds a dialog whose body is an 18sp text view. Its gravity is forced to the right when
    * HebrewSupporter asks for it; otherwise it comes from HebrewSupporter's alignment for the call
    * prompt string.
    */
   private AlertDialog.Builder createAlert(String text, String title) {
        FrameLayout frame = new FrameLayout(_context);
        TextView tv = new IdeoTextView(_context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setPadding(0, 0, 5, 0);
        try {
            if (HebrewSupporter.shouldFixAlignmentInAlert) {
                tv.setGravity(Gravity.RIGHT);
            } else {
                tv.setGravity(HebrewSupporter.getComponentAlignment(
                        ComponentState.getAlignment(Gravity.RIGHT),
                        _context.getString(R.string.to_call_or_not_to_call)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        frame.addView(tv);

        AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
        if (_metadata.getHint() != null &&
                _metadata.getHint().length() > 0){
            try {
                new String(Base64.decode(text), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both branches set the same title.
            dialog.setTitle(title);
        }else{
            dialog.setTitle(title);

        }
        dialog.setView(frame);
        return dialog;
    }

    /**
     * Only texts starting with "tel" are handled. The number is the part after the last
     * underscore, so "tel_abc_42" gives "42". The method returns true once the call thread is
     * started, even if the call later fails.
     */
    private boolean processIsCallButton(String text) {
        if (text != null && !text.equals(""))
            Logger.log("processIsCallButton-->" + text);
        if (text.startsWith("tel")) {
            // process IsCall only 
            String tel = text.substring(text.lastIndexOf('_')+1);
            Logger.log("tel::::" + tel);

            try{
                // A NumberFormatException from parsing the delay resource lands in the catch
                // below, and no call thread is started.
                final int time = handlePhoneToastMessage(tel);
                final String telStr = tel;
                new Thread(new Runnable() {
                    public void run() {
                        try{
                            // Waits for the toast delay, hides the progress indicator, then starts
                            // the call.
                            Thread.sleep(time);
                            _handler.sendEmptyMessage(0);
                            ButtonListener.invokeCall(telStr);
                        }catch (Exception e){
                            e.printStackTrace();
                            Logger.log("Failed to invoke call: " + e.getMessage());
                        }
                    }
                }).start();


            }catch (Exception e){
                e.printStackTrace();
                Logger.log("Failed to invoke call: " + e.getMessage());

            }

            return true;
        }
        return false;
    }

    /**
     * A number containing a comma makes this method post a SessionEvent with code -103 and the
     * toast text to the session's observers. It then returns the delay parsed from the delay
     * resource. Otherwise the delay is 0.
     */
    private int handlePhoneToastMessage(String numberPart) {
        if (numberPart.contains(",")) {
            SessionEvent event = new SessionEvent(
                    Session.getInstance(), -103, _context.getString(R.string.ivr_call_toast));
            Session.getInstance().notifyObserver(event);
            return Integer.parseInt(_context.getString(R.string.ivr_call_toast_delay));
        }
        return 0;
    }
}
