/*
 * Builds a confirmation dialog asking whether to clear the tracker. The OK button hands off to
 * ClearTrackerClickListener, which does the clearing, and cancel only dismisses.
 */
package net.lantafen.android.heiasports.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.lantafen.android.heiasports.R;

/**
 * Asks to clear tracker
 * 
 */
public class ClearTrackerDialogFragment extends SherlockDialogFragment {

	/** Fragment tag */
	public static final String TAG = "MainActivity.ClearTrackerDialogFragment";
	
    /**
     * Returns a new instance
     */
    public static ClearTrackerDialogFragment newInstance() {
        return new ClearTrackerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The fragment passes itself so the listener can reach its activity at click time; the
    	// null negative listener means cancel just closes the dialog.
    	Dialog dialog = new AlertDialog.Builder(getActivity())
	        .setMessage(R.string.clear_tracker)
	        .setPositiveButton(R.string.ok, new ClearTrackerClickListener(this))
	        .setNegativeButton(R.string.cancel, null)
	        .create();
        return dialog;
    }
}
