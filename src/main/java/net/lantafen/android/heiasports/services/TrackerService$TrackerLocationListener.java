package net.lantafen.android.heiasports.services;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

/**
 * Filters location fixes, updates GPS state and speed, and feeds accepted moves into the track and
 * the current lap.
 */
class TrackerService$TrackerLocationListener implements LocationListener {
    final TrackerService trackerService;

     TrackerService$TrackerLocationListener(TrackerService trackerservice) {
        super();
        trackerService=trackerservice;
    }

    @Override
    public void onLocationChanged(Location location) {
        int shouldSave = 0;
        if (trackerService.uiHandler == null) {
            Log.e("TrackerService", "UI handler is null in location listener.");
            return;
        }

        // While gpsState is 1, fixes are dropped before any state or track change.
        if (trackerService.gpsState==1) {
            Log.w("TrackerService", "GPS tracking is disabled in location listener.");
            return;
        }
        // State events fire only on an actual change, so repeated fixes of the same quality don't
        // flood listeners.
        if (!location.hasAccuracy()) {
        	if (trackerService.gpsState != 3) {
                trackerService.gpsState = 3;
                trackerService.fireOnGpsState();
            }
            return;
        }else{
            trackerService.latestLocation = location;
            trackerService.accuracy.add(location.getAccuracy());
            // Fixes less accurate than 50 m are still processed; they only set GPS state 4.
            if (location.getAccuracy() > 50.0F) {
                if (trackerService.gpsState != 4) {
                     trackerService.gpsState = 4;
                     trackerService.fireOnGpsState();
                }
            } else if (trackerService.gpsState != 5) {
                trackerService.gpsState = 5;
                trackerService.fireOnGpsState();
            }
            int state;
            if (location.hasSpeed()) {
                // Reported speeds above 45 m/s (162 km/h) count as discarded, and the fix is not
                // used, not even as latestAcceptedLocation.
                if (location.getSpeed() > 45F) {
                    trackerService.accuracy.discarded();
                    return;
                }
                // Moving average over the last 8 speed samples
                synchronized (trackerService.speeds) {
                    trackerService.speeds.add(Float.valueOf(location.getSpeed()));
                    if (trackerService.speeds.size() > 8)
                        trackerService.speeds.remove(0);
                    float total = 0.0F;
                    for (Iterator iterator = trackerService.speeds.iterator(); iterator.hasNext();){
                        Float speed=(Float) iterator.next();
                        total = total + speed;
                    }
                     trackerService.track.speed = total / trackerService.speeds.size();
                }
                trackerService.fireOnSpeed();
                state = trackerService.getState();
            }else{
                state = trackerService.getState();
            }

            if (trackerService.gpsState > 1 && state == 2) {
                // Auto-pause needs 8 speed samples. It arms once speed reaches the limit and
                // pauses when speed falls below it; the return skips recording this fix.
                if (trackerService.autoPauseLimit > 0.0F && trackerService.speeds.size() >= 8)
                     if (!trackerService.autoPauseLimitReached) {
                         if (trackerService.track.speed >= trackerService.autoPauseLimit)
                             trackerService.autoPauseLimitReached = true;
                    } else
                        if (trackerService.track.speed < trackerService.autoPauseLimit) {
                            trackerService.autoPaused = true;
                            trackerService.pause();
                            return;
                        }
                if (trackerService.latestAcceptedLocation != null) {
                    float distance = location.distanceTo(trackerService.latestAcceptedLocation);
                    // Moves inside the accuracy radius are treated as jitter, and jumps over 1000
                    // m are rejected. For example, accuracies of 8 and 12 m need 20 m with HIGH,
                    // otherwise 12 m.
                    if (distance < (trackerService.gpsFilter == TrackerService$GpsFilter.HIGH ? trackerService.latestAcceptedLocation.getAccuracy() + location.getAccuracy() : Math.max(trackerService.latestAcceptedLocation.getAccuracy(), location.getAccuracy())) || distance > 1000F) {
                        trackerService.accuracy.discarded();
                        return;
                    }
                    // The first accepted move also stores its starting fix, so the path begins
                    // there.
                    if (trackerService.locations.isEmpty()) {
                        trackerService.addLocation(trackerService.latestAcceptedLocation);
                    }

                    // The lap duration is set before the distance is added; the track, the current
                    // lap and the cumulative lap each get the same distance.
                    trackerService.setLapDuration();
                    trackerService.calculateLap(trackerService.track, distance);
                    trackerService.calculateLap(trackerService.track.lastLap().getCurrent(), distance);
                    trackerService.calculateLap(trackerService.track.lastLap().getCumulative(), distance);
                    trackerService.addLocation(location);
                    trackerService.fireOnTrack();
                    // The target is cleared first so it fires once. The finished lap and its type
                    // are taken before newLap and next() change them. A cool-down lap is not
                    // split.
                    if (trackerService.trainingProgram.getTargetDistance() > 0.0F && trackerService.track.distance >= trackerService.trainingProgram.getTargetDistance()) {
                        trackerService.trainingProgram.clearTargetDistance();
                        TrackerService$LapData lap = trackerService.track.lastLap();
                        int type = trackerService.trainingProgram.current().getType();
                        if (trackerService.track.lastLap().getType() != TrackerService$LapData$Type.COOL_DOWN)
                            trackerService.track.newLap();
                        trackerService.trainingProgram.next();
                        trackerService.lapAnnouncement(lap, type);
                        trackerService.additionalSpeedAnnouncements.setTarget();
                        shouldSave=1;
                        }else if(trackerService.additionalSpeedAnnouncements.isEnabled() && trackerService.additionalSpeedAnnouncements.getType() == 1 && trackerService.track.distance >= trackerService.additionalSpeedAnnouncements.getTarget() ){
                             trackerService.additionalSpeedAnnouncements.annoucement();
                             trackerService.additionalSpeedAnnouncements.setTarget();
                        }
                }
            }else{
                // When not recording, tracking resumes only after an auto-pause, while paused,
                // once speed is back at the limit.
                if (trackerService.autoPaused && trackerService.track.speed >= trackerService.autoPauseLimit && state == 3)
                    trackerService.start();
            }

            // While paused the reference fix stays put, so the next distance is measured from the
            // last fix before the pause.
            if (state != 3) {
                trackerService.latestAcceptedLocation = location;
            }

            trackerService.fireOnLocation();
            // Saving comes after listeners have seen the new location.
            if (shouldSave != 0) {
                trackerService.save();
            }
        }
    }
    
    @Override
    public void onProviderDisabled(String provider) {
        trackerService.gpsState = 0;
        trackerService.fireOnGpsState();
    }

    @Override
    public void onProviderEnabled(String provider) {
        trackerService.gpsState = 1;
        trackerService.fireOnGpsState();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("TrackerService", (new StringBuilder("Location porvider ")).append(provider).append(" status changed to ").append(status).append(".").toString());
        // Provider status 2 (LocationProvider.AVAILABLE) maps to GPS state 5; any other status
        // maps to 2.
        trackerService.gpsState =  status != 2 ? 2 : 5;
        trackerService.fireOnGpsState();
    }
}
