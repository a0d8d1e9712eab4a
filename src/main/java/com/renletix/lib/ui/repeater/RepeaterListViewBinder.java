/*
 * Builds a list control inside an AbsoluteLayout from ControlState metadata. It first shows a
 * centered spinner, downloads "#"-separated rows on a background task once the layout has been
 * laid out, and then replaces the spinner with a ListView fed by RowsListAdapter. Each row is a
 * clone of a RepeatedRowPanelBinder template wrapped in a StickyCell and cached per data line. The
 * adapter's Filter compares a numeric constraint with a "filter_" threshold in each row's
 * "action=" extension. A DataSet property change restarts the whole load, and a
 * CurrentSelectedItemIndex change selects that row again.
 */
package com.renletix.lib.ui.repeater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renletix.app.PreloginHelper;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.util.ConcurrentAsyncTask;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.BuildConfig;
import com.renletix.doctorportal.R;
import com.renletix.lib.model.RemoteDataSourceProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RepeaterListViewBinder extends ControlBinder {

    /**
     * Replaced by a new instance on each population, so getAdapter returns null until the first
     * download has been shown.
     */
    RowsListAdapter adapter;
    /**
     * Set during population from a child control whose ideo class matches RepeatedRowPanelBinder;
     * if several match, the last one wins.
     */
    RepeatedRowPanelBinder rowTemplate;

    /**
     * The Activity's context.
     */
    Context context;

    /**
     * Default empty-list text; InitListView overwrites it with the metadata's repeater no-data
     * string.
     */
    String noResultsText="אין תוצאות...";

    TextView emptyViewTV = null;
    public RepeaterListViewBinder _this = this;

    /**
     * Constraint applied to the adapter right after rows are loaded; InitListView reads it again
     * from metadata on each call.
     */
    String initialFilter;
    /**
     * The context is stored before InitListView because the later download and population steps
     * read the field, not the parameter.
     */
    public RepeaterListViewBinder(Handler handler, Context context, ControlState metaData) {
        super(handler, new AbsoluteLayout(context), metaData, false, true);
        this.context = context;

        InitListView(context, metaData);
    }

    /**
     * Called from the constructor and again on each DataSet change. A download starts only when
     * the parent is visible, the context is the current ActivityBase instance and the service URL
     * contains "AsyncData_"; otherwise only the spinner is shown.
     */
    public void InitListView(Context context, ControlState metaData)
    {
        AbsoluteLayout Parent = (AbsoluteLayout) this.getControl();

        int Width=this._metadata.getWidth();
        int Height=this._metadata.getHeight();

        int ParentWidth=Width;
        int ParentHeight=Height;

        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setIndeterminate(true);

        final LinearLayout waitScreen=new LinearLayout(context);
        waitScreen.setGravity(Gravity.CENTER);
        // The wait screen covers the control's whole metadata size at the origin, and its gravity
        // centers the spinner.
        waitScreen.setLayoutParams(new AbsoluteLayout.LayoutParams(ParentWidth,ParentHeight, 0, 0));
        waitScreen.addView(progressBar);

        // The spinner stays until PopulateAsyncStickyList clears all child views of the control.
        Parent.addView(waitScreen);
        initialFilter = metaData.getRepeaterInitialFilter();
        noResultsText=metaData.getRepeaterNoDataString();
        boolean isParentVisible=isParentVisible(this._metadata.getParent());

        // Reference comparison: only the activity held in ActivityBase._this triggers a load.
        if (isParentVisible && ActivityBase._this == context) {
            String MainService = Session.getInstance().getBaseURL();

            if (this.getMetadata().getServiceUrl().contains("AsyncData_")) {
                // "AsyncData_" has 10 characters, so a service URL of "AsyncData_GetRows" gives
                // "GetRows".
                String FunctionName = this.getMetadata().getServiceUrl().substring(10);
                StringBuffer sb = new StringBuffer();
                sb.append(MainService);

                // After login the URL becomes base + "/" + token + port + function name; before
                // login it is base + "/" + function name, for example "B/GetRows".
                if (Session.isPostLogin) {
                    sb.append("/");
                    sb.append(PreloginHelper.GetSecurityToken());
                    sb.append(PreloginHelper.GetPort());
                } else
                    sb.append("/");

                sb.append(FunctionName);



                // Final copy so the anonymous listener can capture the builder.
                final StringBuffer finalSB = sb;
                // Start the download only once, after the first layout pass
                Parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    // One flag per listener; the listener is never removed, so every later layout
                    // pass returns at once.
                    boolean isProcessed = false;

                    boolean isHiden = false;

                    @Override
                    public void onGlobalLayout() {

                        if (!isProcessed) {
                            isProcessed = true;
                        } else {
                            return;
                        }

                // Without a handler nothing is downloaded and the spinner remains.
                if (_handler == null) {
                    return;
                }
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        DownloadDataInBackground downloader = new DownloadDataInBackground();
                        // The URL builder is the task's only parameter; DownloadDataInBackground
                        // casts params[0] back to StringBuffer.
                        ConcurrentAsyncTask.execute(downloader, finalSB);
                    }
                });

                    }
                });

            }
        }


    }

    /**
     * Runs on the handler after onPostExecute has set rawData. It clears the control, attaches the
     * list and empty view, picks the row template, applies the divider, loads the rows into a new
     * adapter, applies the initial filter and restores the selection.
     */
    private void PopulateAsyncStickyList() {

        Vector rowsTemplate = new Vector(5);

        if (this.getControl() != null) {
            ((AbsoluteLayout) this.getControl()).removeAllViews();
        }

        int Width=this._metadata.getWidth();
        int Height=this._metadata.getHeight();

        int ParentWidth=Width;
        int ParentHeight=Height;

        // removeAllViews above already detaches the list from this control, so the else branch
        // only runs when the list sits in some other parent.
        if(repeaterListView==null){
            repeaterListView=new RepeaterListView(context,RepeaterListViewBinder.this);
        }
        else if( repeaterListView.getParent()!=null){
            ((ViewGroup)repeaterListView.getParent()).removeView(repeaterListView);
            repeaterListView=new RepeaterListView(context,RepeaterListViewBinder.this);
        }

        ((AbsoluteLayout) this.getControl()).addView(repeaterListView,new AbsoluteLayout.LayoutParams(Width, Height, 0, 0));

        View emptyView= getEmptyViewForRepeater(noResultsText);
        emptyView.setLayoutParams(new AbsoluteLayout.LayoutParams(Width, Height, 0, 0));
        // The list only shows this view when the adapter reports empty, and getCount never returns
        // 0, so it stays hidden; the adapter's own no-data row appears instead.
        repeaterListView.setEmptyView(emptyView);
        ((AbsoluteLayout) this.getControl()).addView(emptyView);
        ArrayList<ControlState> templateSortedArray=new ArrayList<>();
        Enumeration Controls = this._metadata.getControls().elements();

        while (Controls.hasMoreElements()) {
            ControlState Item = (ControlState) Controls.nextElement();

            if (Item.getIdeoClass().equalsIgnoreCase("RepeatedRowPanelBinder")) {
                rowTemplate = (RepeatedRowPanelBinder) BindingManager.createControl(context, Item);


            }
            templateSortedArray.add(Item);
        }






        Collections.sort(templateSortedArray,new ControlStateComparator(true));


        String divider =rowTemplate.getMetadata().getRowSeparatorColor();
        int dividerHeight =rowTemplate.getMetadata().getRowSeparatorWidth();

        // A null or empty color keeps the ListView's default divider.
        if(Util.isNullOrEmpty(divider) == false){
            try{
                // Color.parseColor throws on text it cannot parse, such as "blue-ish"; the catch
                // then sets a transparent 2-pixel divider.
                repeaterListView.setDivider(new ColorDrawable(Color.parseColor(divider)));
                repeaterListView.setDividerHeight(dividerHeight);
            }catch(Exception ex){
                ex.printStackTrace();
                repeaterListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
                repeaterListView.setDividerHeight(2);
            }
        }



        // A fresh adapter discards the row views cached by the previous one.
        adapter=new RowsListAdapter();
        repeaterListView.setAdapter(adapter);


        Vector<RemoteDataSourceProtocol.RDSPLine> data =new Vector<>();

        // Each "#"-separated segment of the response becomes one RDSPLine.
        for(int i=0, end=rawData.length;i<end;i++){
            data.add(new RemoteDataSourceProtocol.RDSPLine(rawData[i]));
        }
        ((RowsListAdapter)repeaterListView.getAdapter()).setContent(repeaterListView,ActivityBase.getInstance(),rowTemplate,data,noResultsText);
        ((RowsListAdapter) repeaterListView.getAdapter()).getFilter().filter(initialFilter);

        setCurrentSelectedItem();

    }

    /**
     * Only indexes above 0 are applied. The selection is posted 100 ms later on the list's queue,
     * so it runs after the current pass.
     */
    private void setCurrentSelectedItem() {

        final int index= this._metadata.getCurrentSelectedItemIndex();
        Logger.log("repeaterListView current selection  = "+index);
        if(index>0) {
            repeaterListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        Logger.log("repeaterListView current selection(post)  = "+index);
                        repeaterListView.setSelection(index);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },100);
        }
    }

    @Override
    protected void handlePropertyChangedInternal(PropertyChangedEvent changedEvent) {


        Logger.log("RepeaterListViewBinder==>handlePropertyChangedInternal changed property:"+changedEvent.getProperty());
        super.handlePropertyChangedInternal(changedEvent);

        // Clearing the views and calling InitListView shows the spinner again and starts a new
        // download. Each such call adds another layout listener.
        if ("DataSet".equals(changedEvent.getProperty())) {

            ((AbsoluteLayout) this.getControl()).removeAllViews();
            InitListView(context, this._metadata);
        }
        if ("CurrentSelectedItemIndex".equals(changedEvent.getProperty())) {
            setCurrentSelectedItem();
        }
    }

    /**
     * Filled by onPostExecute before PopulateAsyncStickyList is posted; one element per
     * "#"-separated segment.
     */
    String[] rawData;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute.
     */
    String result = null;

    private View getEmptyViewForRepeater(String emptyText) {
        LayoutInflater layoutInflater = ((LayoutInflater) LayoutInflater.from(context));

        int resourceId = R.layout.repeater_no_data_row;
        ActivityBase.isForTablet();

        // Inflated without a parent, so the caller must set layout params before adding it.
        View emptyView = layoutInflater.inflate(resourceId, null, false);

        emptyViewTV = (TextView) emptyView.findViewById(R.id.no_data_text);
        emptyViewTV.setText(emptyText);
        // Starts invisible; visibility is then left to the ListView's empty-view handling.
        emptyView.setVisibility(View.INVISIBLE);
        return emptyView;
    }

    public RowsListAdapter getAdapter(){
        return adapter;
    }

    /**
     * Downloads on a worker thread. It then parses the response and posts the list population to
     * the binder's handler.
     */
    private class DownloadDataInBackground extends AsyncTask<Object, Object, Object> {


        @Override
        protected Object doInBackground(Object... params) {

            StringBuffer sb = (StringBuffer) params[0];

            result = Util.downloadFromURL(sb.toString(), true, context, BuildConfig.IS_GET_REQUEST);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {



            // A null result throws inside this try and is caught below, so no population is posted
            // and the spinner remains.
            try {
                Logger.log("AsyncStickyListBinder.DownloadDataInBackground(result)->" + result);

                if (result.length() > 0) {
                    // "a#b#c" gives three rows; String.split drops trailing empty segments, so
                    // "a#b#" gives two.
                    rawData = result.split("#");
                } else {
                    // An empty response gives zero rows, and the adapter then shows its single
                    // no-data row.
                    rawData = new String[0];
                }

                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            PopulateAsyncStickyList();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders controls by ascending top coordinate.
     */
    public class ControlStateComparator implements Comparator<ControlState> {
        boolean isAsync=false;
        public ControlStateComparator(boolean isAsync){
            this.isAsync=isAsync;
        }
        public boolean isAsync() {
            return isAsync;
        }

        public void setAsync(boolean async) {
            isAsync = async;
        }

        @Override
        public int compare(ControlState object1, ControlState object2) {

            int left = 0;
            int right = 0;


            left = object1.getTop();
            right = object2.getTop();

            // Tops 40 and 10 give 30, which is positive, so the control at 10 sorts first.
            return left - right;
        }
    }



    RepeaterListView repeaterListView;
    /**
     * A static class: it gets everything it needs through setContent rather than from the binder.
     */
    public static class RowsListAdapter extends BaseAdapter implements Filterable
    {

        /**
         * Cleared by setContent, getFilter and performFiltering, and set again by
         * notifyDataSetChanged. It is volatile because performFiltering writes it on the filter's
         * worker thread.
         */
        public volatile boolean didFinishFilter = true;


        /**
         * The rows in our data source.
         */
        private Vector<RemoteDataSourceProtocol.RDSPLine> dataSourceRows = new Vector<RemoteDataSourceProtocol.RDSPLine>();

        String noResultsText="";
        /**
         * The rows the list shows; replaced whenever filter results are published.
         */
        private Vector<RemoteDataSourceProtocol.RDSPLine> _filteredData = new Vector<RemoteDataSourceProtocol.RDSPLine>();

        /**
         * The row panel template.
         */
        RepeatedRowPanelBinder rowTemplate;

        /**
         * One built view per data line. The map is null until setContent, and lookups rely on
         * RDSPLine's equals and hashCode.
         */
        HashMap<RemoteDataSourceProtocol.RDSPLine,View> viewsHashMap=null;

        /**
         * The context to use when creating views.
         */
        Context context;

        ListView repeaterListView;

        /**
         * Both fields alias one empty vector until setContent supplies data.
         */
        public RowsListAdapter(){
            dataSourceRows = new Vector<RemoteDataSourceProtocol.RDSPLine>();
            this._filteredData = dataSourceRows;
        }

        /**
         * Resets the view cache. The displayed rows start as a shallow clone, so replacing them
         * later leaves the source vector unchanged.
         */
        public void setContent(ListView repeaterListView,Context context,  RepeatedRowPanelBinder rowTemplate, Vector<RemoteDataSourceProtocol.RDSPLine> dataSource,String noResultsText) {

            viewsHashMap=new HashMap<>();
            didFinishFilter = false;
            this.rowTemplate=rowTemplate;
            this.context=context;
            this.noResultsText=noResultsText;
            this.repeaterListView=repeaterListView;
            dataSourceRows=dataSource;
            _filteredData = (Vector<RemoteDataSourceProtocol.RDSPLine>)dataSourceRows.clone();

        }


        /**
         * Any notification, whether from a filter or elsewhere, marks filtering as finished.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            didFinishFilter = true;
        }


        @Override
        public int getCount() {
            // Never below 1, so with 0 filtered rows the list still asks getView for position 0,
            // which returns the no-data row.
            return Math.max(1,_filteredData.size());
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position; callers use getDataSource for the row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * reusableView is ignored. Rows come from the per-line cache or are built from the
         * template, and any exception returns null.
         */
        @Override
        public View getView(int position, View reusableView, ViewGroup parent) {
            try {
                // The "no data" row fills the one item that getCount reports when the filtered
                // list is empty, whether the source is empty or a filter matches nothing.
                if(_filteredData.size()==0){
                    LayoutInflater layoutInflater = ((LayoutInflater) LayoutInflater.from(context));

                    int resourceId=R.layout.repeater_no_data_row;
                    ActivityBase.isForTablet();

                    View emptyView=layoutInflater.inflate(resourceId,null,false);
                    TextView emptyViewTV = (TextView) emptyView.findViewById(R.id.no_data_text);

                    ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
                    progressBar.setVisibility(View.GONE);
                    emptyViewTV.setText(noResultsText);
                    emptyViewTV.setVisibility(View.VISIBLE);

                    // Stretches the no-data row over the list's inner area: a 480-pixel list with
                    // 10-pixel side padding gives 460.
                    emptyView.setMinimumWidth(repeaterListView.getWidth()-repeaterListView.getPaddingLeft()- repeaterListView.getPaddingRight());
                    emptyView.setMinimumHeight(repeaterListView.getHeight()-repeaterListView.getPaddingTop()- repeaterListView.getPaddingBottom());
                    return emptyView;
                }

                RemoteDataSourceProtocol.RDSPLine rowLine = _filteredData.elementAt(position);
                if(viewsHashMap!=null && viewsHashMap.containsKey(rowLine)){
                    return viewsHashMap.get(rowLine);
                }

                // Clone our row template.
               RepeatedRowPanelBinder.GenericRowTemplate row=rowTemplate.cloneRowFromTemplate(rowLine);

                // Each data row is wrapped in a non-section StickyCell of the template's height.
                StickyCell header=new StickyCell(context,rowTemplate.getMetadata().getHeight());
                header.setIsSection(false);
                // A view can have only one parent, so the clone is detached before being added to
                // the cell.
                if(row.getParent()!=null){
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                header.addRowPanel(row,rowTemplate);
                viewsHashMap.put(rowLine,header);


                return header;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns the filtered rows currently displayed, not the full source.
         */
        public Vector<RemoteDataSourceProtocol.RDSPLine> getDataSource(){return _filteredData;};

        private Filter filter;

        /**
         * One filter is created lazily and shared; every call marks filtering as unfinished.
         */
        @Override
        public Filter getFilter() {
            didFinishFilter = false;
            if (filter == null) {
                filter = getNewFilter();
            }
            return filter;
        }


        public Filter getNewFilter() {
            return new Filter() {
               // Cleared when filtering starts and set after the results are applied on the UI
               // thread. A request arriving in between gets the current rows back, so its
               // constraint is not applied.
               final boolean[] notified = {true};
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    didFinishFilter = false;
                    Logger.log("RowsListAdapter==>Filter with constraint:"+constraint.toString());
                    FilterResults filterResults=new FilterResults();


                    try {
                        if(notified[0]==false){
                            filterResults.values = _filteredData;
                            filterResults.count = _filteredData.size();
                            return filterResults;
                        }
                        notified[0]=false;
                        // A non-numeric constraint makes parseDouble throw; the catch below leaves
                        // values null, so the published result keeps the old rows but still
                        // notifies.
                        if (constraint != null && constraint.toString().length() > 0) {

                            Vector<RemoteDataSourceProtocol.RDSPLine> filtered = new Vector<RemoteDataSourceProtocol.RDSPLine>();
                            filterResults.values = filtered;



                            Logger.log("RowsListAdapter==>dataSourceRows size:"+dataSourceRows.size());
                            String action;
                            double price=Double.parseDouble(constraint.toString());
                            RemoteDataSourceProtocol.RDSPLine rdspLine;
                            for(int i=0;i<dataSourceRows.size();i++){
                                rdspLine= dataSourceRows.elementAt(i);
                                action="";
                                // Rows without extensions get an empty action and are always kept.
                                if(rdspLine.isHasExtensions()){
                                    action=rdspLine.getExtensionByKey("action=");
                                }

                                // For action "filter_120", constraint "150" keeps the row (120 <=
                                // 150) and constraint "100" drops it.
                                if(action.startsWith("filter_")){
                                    String[] parts=action.split("_");
                                    String priceStr=parts[1];
                                    try{
                                        double price2=Double.parseDouble(priceStr);
                                        if(price2<=price){
                                            filtered.add(rdspLine);
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                        // When the part after "filter_" is not a number, a
                                        // case-insensitive substring match against the constraint
                                        // decides.
                                        if( priceStr.toLowerCase().contains(constraint.toString().toLowerCase())){
                                            filtered.add(rdspLine);
                                        }
                                    }

                                }
                                else
                                    filtered.add(rdspLine);


                            }

                        } else {
                            // An empty constraint shows a copy of all source rows.
                            filterResults.values = dataSourceRows.clone();
                        }

                        Vector<RemoteDataSourceProtocol.RDSPLine> resultRows = (Vector<RemoteDataSourceProtocol.RDSPLine>) filterResults.values;
                        Logger.log("RowsListAdapter==>_filteredData size:"+resultRows.size());
                        filterResults.count = resultRows.size();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Results are posted to the UI thread, where the published values replace
                    // _filteredData.
                    final Object values = results.values;
                    // Results are applied through the activity, so _filteredData and
                    // notifyDataSetChanged always run on the UI thread.
                    ActivityBase.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (values != null) {
                                _filteredData = (Vector<RemoteDataSourceProtocol.RDSPLine>) values;
                            }
                            notifyDataSetChanged();
                            // Lets the next filter request run only after this result is shown.
                            notified[0]=true;
                            Logger.log("RowsListAdapter==>published Results");
                        }
                    });

                }
            };
        }


    }


}
