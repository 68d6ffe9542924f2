/*
 * Supplies the entries of the training log filter spinner in the action bar. Position 0 is a fixed
 * All entry, position 1 is a Colored entry, and the locations follow. getItem builds a new
 * FilterItem for each position, and both view methods share one private view builder that differs
 * only in layout. setLocations replaces the list and notifies observers so the spinner redraws.
 */
package net.lantafen.android.heiasports.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;

/**
 * Returns filters for the training log view
 * 
 */
class FilterAdapter extends BaseAdapter {

	final MainActivity activity;
	/**
	 * Number of entries ahead of the locations; position p from here on maps to location index p
	 * minus this.
	 */
	private static final int FIXED_ITEMS = 2;
	private List locations = new ArrayList();	
	
	public FilterAdapter(MainActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * @see android.widget.SpinnerAdapter#getView
	 */
	private View getView(int position, View convertView, ViewGroup parent, int layoutId) {
        TextView text;
        if (convertView == null) {
            text = (TextView) LayoutInflater.from(activity.getSupportActionBar().getThemedContext()).inflate(
            		layoutId, parent, false);
        } else {
            text = (TextView) convertView;
        }
        FilterItem filterItem = getItem(position);
        switch (filterItem.getType()) {
	        case FilterItem.ALL: 
	        	text.setText(R.string.all);
	        	break;
	        case FilterItem.COLORED:
	        	text.setText(R.string.colored);
	        	break;
	        case FilterItem.LOCATION:
	        	text.setText(filterItem.getValue().toString());
	        	break;
        }
        return text;
	}
	
	@Override
	public int getCount() {
		// With three locations the spinner shows five entries.
		return locations.size() + FIXED_ITEMS;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, R.layout.sherlock_spinner_dropdown_item);
	}

	@Override
	public FilterItem getItem(int position) {
		FilterItem filterItem;
		switch (position) {
			case 0:
				filterItem = new FilterItem(FilterItem.ALL);
				break;
			case 1:
				filterItem = new FilterItem(FilterItem.COLORED);
				break;
			default:
				int index = position - FIXED_ITEMS;
				// Positions past the end fall back to All instead of throwing: with two locations,
				// position 4 gives index 2, which is out of range.
				if (index >= 0 && index < locations.size()) {
					filterItem = new FilterItem(FilterItem.LOCATION, (String) locations.get(index));
				} else {
					filterItem = new FilterItem(FilterItem.ALL);
				}
				break;
		}
		return filterItem;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different location after setLocations changes the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, R.layout.sherlock_spinner_item);
	}

	/**
	 * Set the list of locations
	 */
	public void setLocations(ArrayList locations) {
		// The list is stored by reference, not copied.
		this.locations = locations;
		notifyDataSetChanged();
	}
}
