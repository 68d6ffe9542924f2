/*
 * Starts TrainingEventsService on every broadcast it receives, putting ACTION_REGISTER_REMINDERS
 * under EXTRA_ACTION. The receiver checks neither the intent's action nor its extras and does no
 * other work itself.
 */
package net.lantafen.android.heiasports.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lantafen.android.heiasports.services.TrainingEventsService;

public class BootCompetedReceiver extends BroadcastReceiver {

	@SuppressWarnings("unused")
	private static final String TAG = "BootCompetedReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Start training events service
		Intent serviceIntent = new Intent(context, TrainingEventsService.class);
		serviceIntent.putExtra(TrainingEventsService.EXTRA_ACTION, TrainingEventsService.ACTION_REGISTER_REMINDERS);
    	context.startService(serviceIntent);
	}
}
