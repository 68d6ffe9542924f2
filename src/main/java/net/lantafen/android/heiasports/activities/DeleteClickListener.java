/*
 * Deletes the given training events through the main activity when OK is pressed in the delete
 * dialog. If the fragment has no activity, or the list is null or empty, it logs an error instead.
 */
package net.lantafen.android.heiasports.activities;

import android.content.DialogInterface;
import android.util.Log;

import java.util.List;

/**
 * Listens for ok clicks to delete training events
 * 
 */
class DeleteClickListener implements DialogInterface.OnClickListener {

	final DeleteDialogFragment fragment;
	private final List trainingEvents;
	
	DeleteClickListener(DeleteDialogFragment fragment, List trainingEvents) {
		this.fragment = fragment;
		this.trainingEvents = trainingEvents;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	// getActivity returns null once the fragment is detached, which the check below guards
    	// against.
    	MainActivity activity = (MainActivity) fragment.getActivity();
    	if (activity != null) {
    		if (trainingEvents != null && trainingEvents.size() > 0) {
    			activity.deleteTrainingEvents(trainingEvents);
    		} else {
    			Log.e("MainActivity.DeleteDialogFragment", "Cannot delete null or empty training events");	
    		}
    	} else {
    		Log.e("MainActivity.DeleteDialogFragment", "Cannot delete training events, activity is null");
    	}
    }
}
