package net.lantafen.android.heiasports.services;

import android.os.Binder;

/**
 * Gives bound clients direct access to the service object.
 */
public class TrackerService$TrackerBinder extends Binder {
    final TrackerService trackerService;


    public TrackerService$TrackerBinder(TrackerService trackerservice) {
        super();
        trackerService=trackerservice;
    }

    public TrackerService getService() {
        return trackerService;
    }
}
