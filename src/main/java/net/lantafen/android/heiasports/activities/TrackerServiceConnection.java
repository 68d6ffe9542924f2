/*
 * Connects the main activity to the tracker service. On connect it stores the service, attaches
 * the activity's tracker listener, applies the tracker settings, carries out a pending clear
 * request, and notifies the activity's tracker service listeners. On disconnect it detaches the
 * listener, clears the reference and notifies the same listeners with null.
 */
package net.lantafen.android.heiasports.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import net.lantafen.android.heiasports.services.TrackerService.TrackerBinder;

/**
 * Handles binding of TrackerService
 * 
 */
class TrackerServiceConnection implements ServiceConnection {
	
	final MainActivity activity;
	
	TrackerServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Notify listeners that TrackerService is now (or no longer) available
	 */
	private void fireOnTrackerService() {
		// Listeners receive the current service field, which is null after a disconnect.
		if (activity.trackerServiceListeners != null) {
        	for (MainActivity.TrackerServiceListener listener : activity.trackerServiceListeners) {
        		listener.onTrackerService(activity.trackerService);
        	}
        }
	}
	
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        TrackerBinder binder = (TrackerBinder)service;
        activity.trackerService = binder.getService();
        activity.trackerService.addListener(activity.trackerListener);
        // The settings are applied before a clear, which sets its announcement targets from them.
        activity.setTracker();
        // clearTracker marks a pending clear request; resetting it makes the clear run once per
        // request.
        if (activity.clearTracker) {
        	activity.trackerService.clear();
        	activity.clearTracker = false;
        }
        // Listeners are notified last, after the listener, settings and any pending clear are in
        // place.
        fireOnTrackerService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	Log.e("MainActivity", "TrackerService disconnected.");
    	if (activity.trackerService != null) {
    		// The listener is removed before the reference is dropped, because afterwards the
    		// service can no longer be reached from here.
    		activity.trackerService.removeListener(activity.trackerListener);
    	}
    	activity.trackerService = null;
    	fireOnTrackerService();
    }
}
