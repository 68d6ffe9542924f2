package net.lantafen.android.heiasports.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.lantafen.android.heiasports.R;

/**
 * Tells that the speech data is missing and offers to install it.
 * 
 */
public class InstallTTSDialogFragment extends SherlockDialogFragment {

	/** Fragment tag */
	public static final String TAG = "MainActivity.InstallTTSDialogFragment";

    /**
     * Returns a new instance
     */
    public static InstallTTSDialogFragment newInstance() {
        return new InstallTTSDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// OK opens the platform's installer; Cancel only dismisses.
    	Dialog dialog = new AlertDialog.Builder(getActivity())
    		.setTitle(R.string.tts_data_missing_title)
	        .setMessage(R.string.tts_data_missing_message)
	        .setPositiveButton(R.string.ok, new InstallTTSClickListener(this))
	        .setNegativeButton(R.string.cancel, null)
	        .create();
        return dialog;
    }
}
