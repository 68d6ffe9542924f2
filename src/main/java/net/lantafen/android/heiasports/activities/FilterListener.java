/*
 * Forwards filter spinner selections to the main activity, except the first selection after
 * construction or after ignoreNextEvent. This lets a selection set from code pass without applying
 * a filter.
 */
package net.lantafen.android.heiasports.activities;

import com.actionbarsherlock.app.ActionBar.OnNavigationListener;

/**
 * Listens for training log filter selections
 * 
 */
class FilterListener implements OnNavigationListener {

	final MainActivity activity;
	private boolean ignoreNextEvent;
	
	public FilterListener(MainActivity activity) {
		this.activity = activity;
		ignoreNextEvent = true;
	}
	
	/**
	 * Ignore next filter selection
	 */
	public void ignoreNextEvent() {
		ignoreNextEvent = true;
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (!ignoreNextEvent) {
			activity.setFilter(itemPosition);
		}
		// The flag resets after any selection, so only one event is skipped.
		ignoreNextEvent = false;
		return true;
	}

}
