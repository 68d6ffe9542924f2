package net.lantafen.android.heiasports.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.services.TrainingEventsService;

/**
 * Offered after a save fails. The positive button hands the event to TrainingEventsService with
 * action 5.
 */
public class AddFragment$SavingFailedDialogFragment extends SherlockDialogFragment {
    public static final String TAG = "AddFragment.SavingFailedDialogFragment";

    public static AddFragment$SavingFailedDialogFragment newInstance(String title, String message, TrainingEvent trainingEvent) {
        AddFragment$SavingFailedDialogFragment dialog = new AddFragment$SavingFailedDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putParcelable("trainingEvent", trainingEvent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without the app class loader, the TrainingEvent parcelable cannot be read from a Bundle
        // restored after process death.
        args.setClassLoader(getActivity().getClassLoader());

        final TrainingEvent trainingEvent = (TrainingEvent) args.getParcelable("trainingEvent");
        // The event sent to the service always carries event type 1, whatever type it had when
        // passed in.
        trainingEvent.setEventType(1);

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(getText(R.string.save_locally), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the AddFragment is gone, the click only closes the dialog.
                        AddFragment addFragment = ((AddFragment) getFragmentManager()
                                .findFragmentById(R.id.fragment_add));
                        // Action 5 is started at most once at a time. TrainingEventsResponder
                        // clears the flag when the result for code 5 arrives.
                        if (addFragment != null && !addFragment.trainingEventsResponder.isStarted(5)) {
                            Intent serviceIntent = new Intent(getActivity(), TrainingEventsService.class);
                            // The service reports back through this receiver, and the result
                            // reaches TrainingEventsResponder.onResult.
                            serviceIntent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
                                    addFragment.trainingEventsResponder.getResultReceiver());
                            serviceIntent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION", 5);
                            serviceIntent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENT", trainingEvent);
                            getActivity().startService(serviceIntent);
                            addFragment.trainingEventsResponder.setStarted(5);
                        }
                    }
                })
                .setNegativeButton(getText(R.string.cancel), null)
                .create();
    }
}
