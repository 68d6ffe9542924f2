package net.lantafen.android.heiasports.services;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lantafen.android.heiasports.content.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds whole-session totals (inherited from Lap) plus one LapData per lap; previousDistance and
 * previousDuration keep the totals at the start of the current lap.
 */
public class TrackerService$Track extends TrackerService$Lap {
    final TrackerService trackerService;


    /**
     * A new track always begins with one open lap, so lastLap() returns a stored lap.
     */
    private TrackerService$Track(TrackerService trackerservice) {
        super(null, null, null, null);
        trackerService=trackerservice;
        // Other threads iterate this list, so every iteration must hold the list's lock, as toJSON
        // and the copy constructor do.
        laps = Collections.synchronizedList(new ArrayList());
        previousDistance = 0.0F;
        previousDuration = new Duration();
        newLap();
    }

    /**
     * Deep copy: each LapData is copied while the source list is locked, and no onLap event fires.
     */
    private TrackerService$Track(TrackerService trackerservice, TrackerService$Track track) {
        super(track, null, null, null, null);
        trackerService=trackerservice;
        laps = Collections.synchronizedList(new ArrayList());
        synchronized (track.getLaps()) {
            TrackerService$LapData lapdata;
            for (Iterator iterator = track.getLaps().iterator(); iterator.hasNext(); laps.add(new TrackerService$LapData(lapdata)))
                lapdata = (TrackerService$LapData) iterator.next();

        }
        previousDistance = track.previousDistance;
        previousDuration = new Duration(track.previousDuration);
    }

     /**
      * The extra Track arguments are ignored.
      */
     TrackerService$Track(TrackerService trackerservice, TrackerService$Track 
            track, TrackerService$Track 
            track1) {
        this(trackerservice);
    }

     TrackerService$Track(TrackerService trackerservice, TrackerService$Track 
            track, TrackerService$Track 
            track1, TrackerService$Track 
            track2) {
        this(trackerservice, track);
    }

    /**
     * Saves the totals reached so far, then opens a lap whose cumulative figures continue from the
     * previous lap while its current figures start empty.
     */
    final void newLap() {
        previousDistance = distance;
        previousDuration = new Duration(duration);
        TrackerService$LapData lapdata = new TrackerService$LapData(null, null, null);
        if (lapCount() > 0) {
            lapdata.getCumulative().distance = lastLap().getCumulative().getDistance();
            lapdata.getCumulative().speed = lastLap().getCumulative().getSpeed();
            lapdata.getCumulative().averageSpeed = lastLap().getCumulative().getAverageSpeed();
            // Copied so that changes to the new lap's duration leave the previous lap unchanged.
            lapdata.getCumulative().duration = new Duration(lastLap().getCumulative().getDuration());
        }
        laps.add(lapdata);
        trackerService.fireOnLap(lapdata);
    }

    /**
     * Removes laps only; totals and previous values stay as they are.
     */
    public void clear() {
        laps.clear();
    }

    @Override
    public void fromJSON(JSONObject jsonobject) {
        if (jsonobject == null)
            return;
        super.fromJSON(jsonobject);
        laps.clear();
        JSONArray jsonarray = jsonobject.optJSONArray("laps");
        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                TrackerService$LapData lapdata = new TrackerService$LapData(null, null, null);
                lapdata.fromJSON(jsonarray.optJSONObject(i));
                laps.add(lapdata);
            }

        }
        previousDistance = (float) jsonobject.optDouble("previousDistance", previousDistance);
        previousDuration = new Duration();
        previousDuration.fromJSON(jsonobject.optJSONObject("previousDuration"));
    }

    /**
     * Returns the live synchronized list, not a copy; callers that iterate it must lock it.
     */
    public List getLaps() {
        if (laps != null)
            return laps;
        else
            return new ArrayList();
    }

    /**
     * Snapshot of the recorded points, converted while the locations list is locked.
     */
    public List getPoints() {
        ArrayList arraylist = new ArrayList();
        if (trackerService.locations != null)
            synchronized (trackerService.locations) {
                Location location;
                for (Iterator iterator = trackerService.locations.iterator(); iterator.hasNext(); arraylist.add(trackerService.convert(location)))
                    location = (Location) iterator.next();

            }
        return arraylist;
    }

    public int lapCount() {
        return getLaps().size();
    }

    /**
     * With no laps this returns a new LapData that is not in the list, so writes to it are lost.
     */
    public TrackerService$LapData lastLap() {
        if (getLaps().size() > 0)
           return (TrackerService$LapData) getLaps().get(laps.size() - 1);
        else
            return new TrackerService$LapData(null, null, null);
    }

    public int pointCount() {
        if (trackerService.locations != null)
           return trackerService.locations.size();
        else
            return 0;
    }

    @Override
    public JSONObject toJSON() {
        // On JSONException the object is returned with whatever keys were put before the failure.
        JSONObject jsonobject = super.toJSON();
        try {
            JSONArray jsonarray = new JSONArray();
            synchronized (laps) {
                TrackerService$LapData lapdata;
                for (Iterator iterator = laps.iterator(); iterator.hasNext(); jsonarray.put(lapdata.toJSON()))
                    lapdata = (TrackerService$LapData) iterator.next();

            }
            jsonobject.put("laps", jsonarray);
            jsonobject.put("previousDistance", previousDistance);
            jsonobject.put("previousDuration", previousDuration.toJSON());
        } catch (JSONException _ex) {
        }
        return jsonobject;
    }
private List laps;
    float previousDistance;
    Duration previousDuration;
}
