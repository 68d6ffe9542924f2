/*
 * Reacts to view pager page changes by updating the activity's navigation mode and progress
 * indicator and notifying its page listeners. A selection made while the pager is still scrolling
 * is deferred until the scroll state returns to idle. A repeated selection of the recorded
 * position is ignored, so each new page is handled once.
 */
package net.lantafen.android.heiasports.activities;

import android.support.v4.view.ViewPager;
import android.view.Window;

import net.lantafen.android.heiasports.R;

/**
 * Listens for view pager page changes
 * 
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	final MainActivity activity;
	// scroll state
	private int state = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * -1 means no page has been selected yet.
	 */
	private int position = -1;
	/**
	 * True once the current position has been handled; false while a selection waits for scrolling
	 * to settle.
	 */
	private boolean pageSelected = false;
		
	PageChangeListener(MainActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Update navigation and progress for the selected page and notify listeners
	 */
	private void pageSelected() {
		// Positions at or beyond the visible page count are skipped.
		if (position != -1 && position < activity.pages.getVisibleCount()) {
			pageSelected = true;
			int pageId = activity.pages.getPageId(position);
			activity.setNavigationMode(pageId);
			// Every page except the page_heiaheia page ends the progress indicator.
			if (pageId != activity.getResources().getInteger(R.integer.page_heiaheia)) {
				activity.setSupportProgress(Window.PROGRESS_END);
			}
			if (activity.pageListeners != null) {
				for (MainActivity.PageListener listener : activity.pageListeners) {
					listener.onPageSelected(pageId);
				}
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		this.state = state;
		// Handles a selection deferred by onPageSelected once scrolling stops.
		if (state == ViewPager.SCROLL_STATE_IDLE && !pageSelected) {
			pageSelected();
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		if (this.position != position) {
			this.position = position;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				pageSelected();
			} else {
				pageSelected = false;
			}
		}
	}

}
