/*
 * Shows a confirmation dialog for a list of received training events that is kept in the
 * fragment's arguments. On OK it saves them through MainActivity, and if the configured limit
 * would be exceeded it shows the limit dialog and saves only the events that still fit.
 */
package net.lantafen.android.heiasports.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.fragments.TrainingEventLimitDialogFragment;

/**
 * Asks to save training events received over Bluetooth. They go to the plan or the time table,
 * as their event type says.
 */
public class SaveSharedTrainingEventsDialogFragment extends SherlockDialogFragment {

	/** Fragment tag */
	public static final String TAG = "MainActivity.SaveSharedTrainingEventsDialogFragment";

	/**
	 * Returns a new instance
	 */
	public static SaveSharedTrainingEventsDialogFragment newInstance(List trainingEvents) {
		SaveSharedTrainingEventsDialogFragment f = new SaveSharedTrainingEventsDialogFragment();
		Bundle args = new Bundle();
		// putParcelableArrayList needs an ArrayList, so any List is copied into one.
		args.putParcelableArrayList("trainingEvents", new ArrayList(trainingEvents));
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without the activity's class loader, the parcelled TrainingEvent objects could not be
		// rebuilt from the arguments.
		args.setClassLoader(getActivity().getClassLoader());
		final List trainingEvents = args.getParcelableArrayList("trainingEvents");
		return new AlertDialog.Builder(getActivity())
			.setTitle(getText(R.string.events_received_title))
			.setMessage(getString(R.string.events_received_message, trainingEvents.size()))
			.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity activity = (MainActivity) getActivity();
					// The empty check also protects the get(0) below.
					if (activity == null || trainingEvents.isEmpty()) {
						Log.e(TAG, "Cannot save received training events, activity is null or nothing was received");
						return;
					}
					// As when copying to the plan, a limit of 0 or less means no limit and the
					// events within the limit are still saved.
					int eventType = ((TrainingEvent) trainingEvents.get(0)).getEventType();
					int trainingEventLimit = getResources().getInteger(R.integer.training_event_limit);
					// The first event's type picks the table for the whole list, and that table's
					// current count is checked against the limit.
					int count = eventType == MainActivity.TRAINING_EVENT_IN_TIME_TABLE
						? activity.getTrainingTimeTableCount() : activity.getTrainingPlanCount();
					List saved = trainingEvents;
					if (trainingEventLimit > 0 && count + trainingEvents.size() > trainingEventLimit) {
						TrainingEventLimitDialogFragment.newInstance(eventType)
							.show(activity.getSupportFragmentManager(), TrainingEventLimitDialogFragment.TAG);
						// For example, with limit 50 and count 48, five received events give
						// subList(0, 2), so two are saved. With count 52, Math.max gives 0 and the
						// list is empty.
						saved = trainingEvents.subList(0, Math.max(0, trainingEventLimit - count));
					}
					// An empty list means nothing fits, so saveTrainingEvents is not called.
					if (!saved.isEmpty()) {
						activity.saveTrainingEvents(saved);
					}
				}
			})
			.setNegativeButton(getText(R.string.cancel), null)
			.create();
	}
}
