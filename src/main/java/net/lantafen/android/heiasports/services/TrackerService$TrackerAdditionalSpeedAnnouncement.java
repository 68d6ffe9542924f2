package net.lantafen.android.heiasports.services;

import android.location.Location;

import net.lantafen.android.heiasports.content.TrainingProgramLap;

/**
 * The target is the next trigger point: seconds of track time for type 0, metres of track distance
 * for type 1.
 */
class TrackerService$TrackerAdditionalSpeedAnnouncement extends TrackerService$AdditionalSpeedAnnouncements {
    final TrackerService trackerService;
    private float target;
    
    public TrackerService$TrackerAdditionalSpeedAnnouncement(TrackerService trackerservice) {
      super();
      trackerService=trackerservice;
      target = 0.0F;
    }

    /**
     * Speaks only while TTS is on and available, this announcement is enabled and the current
     * program lap is normal.
     */
    public void annoucement() {
        TrainingProgramLap trainingprogramlap = trackerService.trainingProgram.current();
        if (!trackerService.useTTS || !trackerService.ttsAvailable || !isEnabled() || trainingprogramlap == null || !trainingprogramlap.isNormal())
            return;
        long l1;
        float f;
        float f1 = 0.0F;
        synchronized (trackerService.locations) {
            // With fewer than two points the loop never runs, l1 stays 0 and nothing is spoken.
            int i = -2 + trackerService.locations.size();
            l1 = 0;
            // Walk back from the newest point until at least 200 m are covered
           for (f = 0.0F; i >= 0; i--) {
                f += ((Location) trackerService.locations.get(i + 1)).distanceTo((Location) trackerService.locations.get(i));
                if ((double) f >= 200D) {
                    l1 = ((Location) trackerService.locations.get(-1 + trackerService.locations.size())).getTime() - ((Location) trackerService.locations.get(i)).getTime();
                    break;
                }
            }

        }
        // Also returns when the points cover less than 200 m in total.
        if (l1 <= 0L) {
            return;
        }
        StringBuilder stringbuilder = new StringBuilder();
        // Milliseconds are cut to whole seconds; for example, 210 m over 62,500 ms gives 210 / 62
        // ≈ 3.39 m/s.
        f1 = f / (float) (l1 / 1000L);
        trackerService.addSpeedAnnouncement(stringbuilder, "Speed", f1);
        if (stringbuilder.length() > 0)
            trackerService.speak(stringbuilder.toString());
    }

    public float getTarget() {
        return target;
    }

    public void set(TrackerService$AdditionalSpeedAnnouncements additionalspeedannouncements) {
        byte byte0;
        // Keeps the pending target when identical settings are reapplied and a target already
        // exists; any change moves it.
        if (getType() == additionalspeedannouncements.getType() && isEnabled() == additionalspeedannouncements.isEnabled() && getValue() == additionalspeedannouncements.getValue() && target != 0.0F)
            byte0 = 0;
        else
            byte0 = 1;
        setEnabled(additionalspeedannouncements.isEnabled());
        setType(additionalspeedannouncements.getType());
        setValue(additionalspeedannouncements.getValue());
        if (byte0 != 0)
            setTarget();
    }

    /**
     * Type 0, for example: 300 s elapsed and a value of 5 gives 600 s. Type 1, metric: 1200 m and
     * a value of 1 gives 1200 + 1000 − 5 = 2195 m, firing 0.5% of a unit early. Other types leave
     * the target unchanged.
     */
    public void setTarget() {
        if (isEnabled()) {
            switch (getType()) {
            case 0:
               target = Math.round((float) trackerService.track.duration.getTimeInSeconds() + getValue() * 60F);
               break;

            case 1:
                float f;
                if (trackerService.trainingProgram.isMetric())
                    f = 1000F;
                else
                    f = 1609.344F;
                target = (trackerService.track.distance + getValue() * f) - 0.005F * f;
                break;
            }
        } else
            target = 0.0F;
    }
}
