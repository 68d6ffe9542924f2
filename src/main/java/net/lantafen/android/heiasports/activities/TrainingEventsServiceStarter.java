/*
 * Runnable that starts the training events service with the register-reminders action, but only
 * while the activity has a training events responder.
 */
package net.lantafen.android.heiasports.activities;

import android.content.Intent;

import net.lantafen.android.heiasports.services.TrainingEventsService;

/**
 * Starts the training events service if a training events responder is set
 * 
 */
class TrainingEventsServiceStarter implements Runnable {

	final MainActivity activity;
	
	TrainingEventsServiceStarter(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.trainingEventsResponder != null) {
			Intent intent = new Intent(activity, TrainingEventsService.class);
			// The action travels as an extra under this key, not as the intent's own action.
			intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION",
					TrainingEventsService.ACTION_REGISTER_REMINDERS);
			activity.startService(intent);
		}
	}
};
