package net.lantafen.android.heiasports.services;

import android.os.SystemClock;
import android.util.Log;

import net.lantafen.android.heiasports.content.Duration;

/**
 * Runs every 200 ms on trackerHandler. It updates duration, closes time-based laps and triggers
 * time-based announcements.
 */
class TrackerService$UpdateTime implements Runnable {
	final TrackerService trackerService;
    private Duration previousDuration;

     TrackerService$UpdateTime(TrackerService trackerservice) {
    	 trackerService=trackerservice;
    	 previousDuration=null;
    }

    @Override
    public void run() {
		boolean flag = false;
		// Returning here skips the repost, so the loop stops.
		if (trackerService.uiHandler == null) {
            Log.e("TrackerService", "UI handler is null in update time.");
            return;
        }
		long l = trackerService.startTime;
		long l1 = SystemClock.elapsedRealtime();
		Duration duration = new Duration(l,l1);
		// Work is skipped unless recording and the duration differs from the previous tick.
		if (trackerService.getState() == 2 && (previousDuration == null || !duration.equals(previousDuration))) {
			trackerService.setLapDuration();
            trackerService.fireOnDuration(duration);
            // Saves at every non-zero multiple of 30 elapsed seconds, for example at 30 s and 60
            // s.
            flag = !duration.isZero() && duration.getSeconds() % 30L == 0L;
            // The target is cleared first so it fires once; checkLatestLocation runs before the
            // lap is closed.
            if (trackerService.trainingProgram.getTargetSeconds() > 0 && trackerService.track.duration.getTimeInSeconds() >= trackerService.trainingProgram.getTargetSeconds()) {
            	trackerService.trainingProgram.clearTargetSeconds();
            	trackerService.checkLatestLocation(true);
                TrackerService$LapData lap = trackerService.track.lastLap();
                int type = trackerService.trainingProgram.current().getType();
                if (trackerService.track.lastLap().getType() != TrackerService$LapData$Type.COOL_DOWN)
                	trackerService.track.newLap();
                trackerService.trainingProgram.next();
                trackerService.lapAnnouncement(lap, type);
                trackerService.additionalSpeedAnnouncements.setTarget();
                flag = true;
            }else{
                if (trackerService.additionalSpeedAnnouncements.isEnabled() && trackerService.additionalSpeedAnnouncements.getType() == 0 && trackerService.track.duration.getTimeInSeconds() >= trackerService.additionalSpeedAnnouncements.getTarget() ) {
                	trackerService.additionalSpeedAnnouncements.annoucement();
                	trackerService.additionalSpeedAnnouncements.setTarget();
                }
            }
        }
		// Updated on every tick, even when not recording.
		previousDuration = duration;
        trackerService.trackerHandler.postDelayed(this, 200L);
        if (flag)
        	trackerService.save();
	}
}
