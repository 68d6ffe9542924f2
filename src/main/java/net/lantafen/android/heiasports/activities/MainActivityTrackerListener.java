/*
 * Receives tracker service callbacks for the main activity. Only the text-to-speech install
 * request does anything, by showing an install dialog. State, location, GPS, speed, duration, lap
 * and track updates are ignored.
 */
package net.lantafen.android.heiasports.activities;

import com.google.android.gms.maps.model.LatLng;

import net.lantafen.android.heiasports.content.Duration;
import net.lantafen.android.heiasports.services.TrackerService.GpsState;
import net.lantafen.android.heiasports.services.TrackerService.LapData;
import net.lantafen.android.heiasports.services.TrackerService.Track;
import net.lantafen.android.heiasports.services.TrackerService.TrackerListener;

/**
 * Listens for TrackerService events 
 * 
 */
class MainActivityTrackerListener implements TrackerListener {

	final MainActivity activity;
	
	MainActivityTrackerListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInstallTTS() {
		// notify user to install TTS
		if (activity.resumed) {
			InstallTTSDialogFragment.newInstance()
				.show(activity.getSupportFragmentManager(), "MainActivity.InstallTTSDialogFragment");
		}
	}

	/**
	 * The empty bodies exist only to satisfy the TrackerListener interface.
	 */
	@Override
	public void onState(int state) {}
	
	@Override
	public void onLocation(LatLng location) {}

	@Override
	public void onGpsState(GpsState state) {}

	@Override
	public void onSpeed(float speed) {}

	@Override
	public void onDuration(Duration duration) {}

	@Override
	public void onLap(LapData data) {}

	@Override
	public void onTrack(Track track) {}
}
