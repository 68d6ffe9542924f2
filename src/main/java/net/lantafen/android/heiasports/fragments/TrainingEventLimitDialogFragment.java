/*
 * Warns that the limit of a training event type has been reached and offers the full edition.
 * newInstance picks the message through the event type it is given. The positive button opens the
 * full edition's app store page, and Cancel only closes the dialog.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.MainActivity;

/*
 * Tells that the free edition's limit of planned or time-table trainings is reached, and offers
 * the full edition.
 */
public class TrainingEventLimitDialogFragment extends SherlockDialogFragment {
    /** Fragment tag */
    public static final String TAG = "TrainingEventLimitDialogFragment";

    /**
     * eventType is MainActivity.PLANNED_TRAINING_EVENT or TRAINING_EVENT_IN_TIME_TABLE.
     */
    public static TrainingEventLimitDialogFragment newInstance(int eventType) {
        // The type is kept in the arguments rather than in a field, so it is still there when the
        // system recreates the fragment.
        TrainingEventLimitDialogFragment f = new TrainingEventLimitDialogFragment();
        Bundle args = new Bundle();
        args.putInt("eventType", eventType);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only TRAINING_EVENT_IN_TIME_TABLE gets the time-table text; every other value gets the
        // plan text.
        int message = getArguments().getInt("eventType") == MainActivity.TRAINING_EVENT_IN_TIME_TABLE
                ? R.string.training_time_table_limit_message
                : R.string.training_plan_limit_message;
        // The limit comes from an integer resource and is passed as the format argument of the
        // chosen message string.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.training_event_limit_title)
                .setMessage(getString(message, getResources().getInteger(R.integer.training_event_limit)))
                .setPositiveButton(R.string.get_heiasports_full, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The full edition's page in the store.
                        try {
                            // When no installed app handles the store link, the failure is only
                            // logged and the dialog closes as usual.
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=net.lantafen.android.heiasports")));
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "Cannot find market application.");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
