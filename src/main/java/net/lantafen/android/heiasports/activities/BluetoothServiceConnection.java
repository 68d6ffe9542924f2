/*
 * Completes binding to the Bluetooth service for the main activity. On connect it stores the
 * service on the activity, attaches the activity's Bluetooth listener and applies the saved
 * reception preference; on disconnect it clears the reference.
 */
package net.lantafen.android.heiasports.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import net.lantafen.android.heiasports.services.BluetoothService.BluetoothBinder;

/**
 * Handles binding of BluetoothService
 * 
 */
class BluetoothServiceConnection implements ServiceConnection {
	
	final MainActivity activity;
	
	BluetoothServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast relies on the service returning its own binder type; any other binder would
        // throw ClassCastException.
        BluetoothBinder binder = (BluetoothBinder) service;
        activity.bluetoothService = binder.getService();
        activity.bluetoothService.setBluetoothListener(activity.bluetoothListener);
        // Reception defaults to off when the preference has never been saved.
        activity.bluetoothService.setBluetoothReception(activity.prefs.getBoolean("bluetoothReception", false));
    }

	@Override
    public void onServiceDisconnected(ComponentName name) {
    	Log.e("MainActivity", "BluetoothService disconnected.");
    	// Activity code that checks this field for null sees the service as gone.
    	activity.bluetoothService = null;
    }
}
