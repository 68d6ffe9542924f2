/*
 * Turns data received over Bluetooth into dialogs on the main activity. A list of training events
 * becomes a save dialog only once signing in is done; otherwise the user gets an information
 * message and the events are not passed on. A received training program always becomes a save
 * dialog. Each dialog is shown through the activity's support fragment manager under a fixed tag.
 */
package net.lantafen.android.heiasports.activities;

import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.fragments.MessageDialogFragment;
import net.lantafen.android.heiasports.services.BluetoothService.BluetoothListener;

/**
 * Listens for training events and training programs received over Bluetooth
 * 
 */
class BluetoothReceptionListener implements BluetoothListener {

	final MainActivity activity;
	
	BluetoothReceptionListener(MainActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReveived(List trainingEvents) {
    	// Saving shared events depends on the signed-in state reported by the activity at the
    	// moment of reception.
    	if (activity.isSigningInDone()) {
    		SaveSharedTrainingEventsDialogFragment.newInstance(trainingEvents)
    			.show(activity.getSupportFragmentManager(), "MainActivity.SaveSharedTrainingEventsDialogFragment");	
    	} else {
    		MessageDialogFragment.newInstance(
    				activity.getText(R.string.events_received_title),
    				activity.getText(R.string.events_received_not_signed_in)
    				)
    			.show(activity.getSupportFragmentManager(), "MessageDialogFragment");
    	}
    }
    
    @Override
    public void onReveived(TrainingProgram trainingProgram) {
    	// Unlike the events case, no sign-in check is made before offering to save a program.
    	SaveSharedTrainingProgramDialogFragment.newInstance(trainingProgram)
    		.show(activity.getSupportFragmentManager(), "MainActivity.SaveSharedTrainingProgramDialogFragment");	
    }
}
