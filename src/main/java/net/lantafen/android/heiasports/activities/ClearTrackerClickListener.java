/*
 * Handles the positive button of the clear-tracker dialog by clearing the tracking session on the
 * main activity's tracker service.
 */
package net.lantafen.android.heiasports.activities;

import android.content.DialogInterface;

/**
 * Listens for ok clicks to clear a tracking session
 * 
 */
class ClearTrackerClickListener implements DialogInterface.OnClickListener {

	final ClearTrackerDialogFragment fragment;
	
	ClearTrackerClickListener(ClearTrackerDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity activity = (MainActivity) fragment.getActivity();
    	// Nothing happens if the fragment is detached or the tracker service is not bound.
    	if (activity != null && activity.trackerService != null) {
    		activity.trackerService.clear();
    	}
	}

}
