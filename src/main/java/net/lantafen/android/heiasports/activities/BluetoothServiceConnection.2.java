package net.lantafen.android.heiasports.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import net.lantafen.android.heiasports.services.BluetoothService;

/**
 * Writes the bound service straight into the activity's package-private field, so both classes
 * have to stay in the same package.
 */
class BluetoothServiceConnection implements ServiceConnection {
	
	final TrainingProgramActivity activity;
	
	BluetoothServiceConnection(TrainingProgramActivity passedActivity) {
		this.activity = passedActivity;		
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
        // This cast works only for the binder that BluetoothService returns.
        BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) service;
        this.activity.bluetoothService = binder.getService();
	}

	public void onServiceDisconnected(ComponentName name) {
		Log.e("TrainingProgramActivity", "BluetoothService disconnected.");
		// Cleared so the activity stops using the lost service and bindBluetoothService is able to
		// bind again.
		this.activity.bluetoothService = null;
	}
}
