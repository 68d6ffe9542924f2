package net.lantafen.android.heiasports.services;

import com.google.android.gms.e.b.g;

import net.lantafen.android.heiasports.content.Duration;

/**
 * Callbacks the service fires through its fire* methods; onState carries the service's integer
 * state code.
 */
public interface TrackerService$TrackerListener {

    void onDuration(Duration duration);

    void onGpsState(TrackerService$GpsState gpsstate);

    void onInstallTTS();

    void onLap(TrackerService$LapData lapdata);

    void onLocation(g location);

    void onSpeed(float f);

    void onState(int i);

    void onTrack(TrackerService$Track track);
}
