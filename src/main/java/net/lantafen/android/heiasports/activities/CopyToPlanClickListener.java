/*
 * Copies training events into the plan when OK is pressed in the copy-to-plan dialog. It reads the
 * checked list indices gathered by CopyToPlanItemClickListener and maps each one to an ISO date
 * from the dates array built by CopyToPlanDialogFragment. For each chosen date it creates one
 * planned copy of every event, stopping once a plan size limit from resources is reached. All
 * copies made before any stop are saved on the activity in a single call.
 */
package net.lantafen.android.heiasports.activities;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.fragments.TrainingEventLimitDialogFragment;

/**
 * Listens for ok clicks to copy training events to plan
 * 
 */
class CopyToPlanClickListener implements DialogInterface.OnClickListener {

	final CopyToPlanDialogFragment fragment;
	private final ArrayList<TrainingEvent> trainingEvents;
	/**
	 * Shared with the item listener, which adds and removes boxed Integer indices as boxes are
	 * toggled; it is only read here on OK.
	 */
	private final List selectedItems;
	/**
	 * Parallel to the dialog items: index i holds the yyyy-MM-dd date of list item i.
	 */
	private final String[] dates;
	
	CopyToPlanClickListener(CopyToPlanDialogFragment fragment, ArrayList<TrainingEvent> trainingEvents, List selectedItems, String[] dates) {
		this.fragment = fragment;
		this.trainingEvents = trainingEvents;
		this.selectedItems = selectedItems;
		this.dates = dates;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity activity = (MainActivity) fragment.getActivity();
		if (activity != null && trainingEvents != null) {
			// With no box checked, nothing is saved.
			if (selectedItems.size() > 0) {
				Resources res = fragment.getResources();
				int trainingEventLimit = res.getInteger(R.integer.training_event_limit);
				int numTrainingPlanEvents = activity.getTrainingPlanCount();
				List trainingEventsCopy = new ArrayList();
				selectedLoop: for (Object selectedItem : selectedItems) {
					// Elements are boxed Integer indices added by the multi-choice listener.
					int selectedIndex = (Integer)selectedItem;
					for (TrainingEvent event : trainingEvents) {
						// A limit of zero or less turns the check off. Counting starts at the
						// plan's current size and rises with each copy: with limit 50, 48 planned
						// events and 2 events copied to 2 dates, two copies are made for the first
						// date, then the limit dialog is shown before the second date.
						if (trainingEventLimit > 0 && numTrainingPlanEvents >= trainingEventLimit) {
							// inform user that training event limit has been reached
							TrainingEventLimitDialogFragment.newInstance(2)
								.show(fragment.getFragmentManager(), "TrainingEventLimitDialogFragment");
							break selectedLoop;
						}
						TrainingEvent trainingEventCopy = new TrainingEvent(event);
						// Each copy gets an empty id, the planned event type, the chosen date and no
						// reminders.
						trainingEventCopy.setId("");
						trainingEventCopy.setEventType(MainActivity.PLANNED_TRAINING_EVENT);
						trainingEventCopy.setDate(dates[selectedIndex]);
						trainingEventCopy.getReminders().clear();
						trainingEventsCopy.add(trainingEventCopy);
						numTrainingPlanEvents++;
					}
				}
				// Also reached after the limit break, so copies made before the limit are still
				// saved.
				activity.saveTrainingEvents(trainingEventsCopy);
			}
        } else {
        	Log.e("MainActivity.CopyToPlanDialogFragment", "Cannot copy training event, activity or training event is null");
        }
	}
};
