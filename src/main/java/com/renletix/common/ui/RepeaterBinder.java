/*
 * Shows the panel command string as a list: each semicolon-separated entry becomes one ListView
 * row, filled by an adapter that inflates a row layout and sets its txt view.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.renletix.common.state.ControlState;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

public class RepeaterBinder extends ControlBinder {
	
	String[] rows;
	
	public RepeaterBinder(Handler h, Context context, ControlState metadata) {
		super(h, new ListView(context), metadata, false);
		String st = metadata.getPanelCommand();
		
		// String.split drops trailing empty entries, so "a;b;" gives two rows while "a;;b" gives
		// three, the middle one empty.
		rows = st.split(";");
		ListView aListView = (ListView) getControl();
		// The list is drawn on a transparent background without fading edges, with 20 pixels of
		// padding above and below.
		aListView.setBackgroundResource(R.drawable.trans);
	    aListView.setCacheColorHint(android.R.color.transparent);
	    aListView.setScrollingCacheEnabled(false);
	    aListView.setVerticalFadingEdgeEnabled(false);
		aListView.setPadding(0, 20, 0, 20);
		
        aListView.setAdapter(new MyAdapter(context, rows));
	}
	
	private class MyAdapter extends BaseAdapter implements Filterable {
		String[] rows;
		Context context;
		LayoutInflater inflater;		

		private MyAdapter(Context context, String[] rows) {
			this.rows = rows;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return rows.length;
		}

		@Override
		public Object getItem(int position) {
			// The position serves as both item and id; getView reads the row text straight from
			// rows.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused; only a missing row is inflated.
			if (v == null) {
				v = inflater.inflate(R.layout.repeater_test_row, null, false);
			}
			// The txt id is looked up by name at runtime through the current ActivityBase's
			// resources and package name.
			TextView txt = (TextView) v.findViewById(ActivityBase.getInstance().getResources().getIdentifier("txt", "id", ActivityBase.getInstance().getPackageName()));
			txt.setText(rows[position]);
			return v;
		}

		@Override
		public Filter getFilter() {
			// stub method
			return null;
		}
				
	}

}
