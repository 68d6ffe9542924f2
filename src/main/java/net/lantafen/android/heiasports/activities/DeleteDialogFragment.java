/*
 * Asks for confirmation before deleting training events. newInstance copies the list into an
 * ArrayList so it can be stored as a parcelable list in the fragment arguments. onCreateDialog
 * restores the list, picks singular or plural wording, and hands the list to DeleteClickListener,
 * which performs the deletion on OK.
 */
package net.lantafen.android.heiasports.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;

/**
 * Asks to delete training events
 * 
 */
public class DeleteDialogFragment extends SherlockDialogFragment {

	/** Fragment tag */
	public static final String TAG = "MainActivity.DeleteDialogFragment";
	    
    /**
     * Returns a new instance
     */
    public static DeleteDialogFragment newInstance(List trainingEvents) {
    	DeleteDialogFragment f = new DeleteDialogFragment();
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so any List is wrapped; the elements must be
        // Parcelable.
        args.putParcelableArrayList("trainingEvents", new ArrayList(trainingEvents));
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Bundle args = getArguments();
    	args.setClassLoader(getActivity().getClassLoader());
    	List trainingEvents = args.getParcelableArrayList("trainingEvents");
        String title = getString(R.string.delete_training_event_title);
        String message; 
        // Plural wording is used only for more than one event; one, none or a null list all get
        // the singular message.
        if (trainingEvents != null && trainingEvents.size() > 1) {
        	message = getString(R.string.delete_training_events_message);
        } else {
        	message = getString(R.string.delete_training_event_message);
        }
        Dialog dialog = new AlertDialog.Builder(getActivity())
        	.setTitle(title)
	        .setMessage(message)
	        .setPositiveButton(getText(R.string.ok), new DeleteClickListener(this, trainingEvents))
	        .setNegativeButton(getText(R.string.cancel), null)
	        .create();
        return dialog;
    }
}
