/*
 * Feeds an auto-complete box its suggestions and filters them as the user types. The constructor
 * copies the full item array into arrayListString, and getCount and getItem read only that list,
 * not the ArrayAdapter's own storage. The filter built on first use always searches the full array
 * and then swaps in a new list of matches. The adapter is then told to redraw, or that nothing
 * matches.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Suggestion list of an auto-complete text box. The typed text matches an item anywhere in it
 * when isContains is set, otherwise only at its start; case is ignored. arrayListString holds
 * the items shown now, so a clicked position is looked up in it.
 */
public class AutoCompleteCustomAdapter extends ArrayAdapter<String> implements Filterable {

	public ArrayList<String> arrayListString = new ArrayList<String>();
	/**
	 * The full list, never changed after construction. Every filter pass starts again from it.
	 */
	private String[] items;
	private boolean isContains;
	private Filter filter;

	/**
	 * The layout is the whole row, a single TextView.
	 */
	public AutoCompleteCustomAdapter(Context context, int layoutRes, boolean isContains, String[] items) {
		// No items are given to ArrayAdapter itself, which is why getCount and getItem are
		// overridden.
		super(context, layoutRes);
		this.isContains = isContains;
		this.items = items;
		for (int i = 0; i < items.length; i++) {
			arrayListString.add(items[i]);
		}
	}

	@Override
	public int getCount() {
		return arrayListString.size();
	}

	@Override
	public String getItem(int position) {
		return arrayListString.get(position);
	}

	@Override
	public Filter getFilter() {
		// Made once and reused, so every call returns the same filter.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs off the UI thread, so the shown list is only replaced in publishResults.
					ArrayList<String> list = new ArrayList<String>();
					// A null or empty constraint matches every item, so clearing the text shows
					// the full list.
					String typed = constraint == null ? "" : constraint.toString().toLowerCase();
					for (int i = 0; i < items.length; i++) {
						String item = items[i].toLowerCase();
						// Example: with items "Anna" and "Hanna" and typed "an", prefix matching
						// gives "Anna" and contains matching gives both.
						if (isContains ? item.contains(typed) : item.startsWith(typed)) {
							// The item is added with its original case, though the test ignores
							// case.
							list.add(items[i]);
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A new list replaces the old one instead of changing it, so code holding the
					// old list still sees the earlier results.
					arrayListString = (ArrayList<String>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						// Invalidated on no match, so the drop-down closes instead of showing an
						// empty list.
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
