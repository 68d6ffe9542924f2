package net.lantafen.android.heiasports.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Duration;
import net.lantafen.android.heiasports.content.TrackPoint;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.TrainingProgramLap;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.utilities.JSONable;
import net.lantafen.android.heiasports.utilities.Tools;

@SuppressLint({ "SimpleDateFormat", "Registered" })
public class TrackerService extends Service {
	
	private static final String TAG = "TrackerService";
	
	// Min gps accuracy.
	private static final float MIN_GPS_ACCURACY = 50;
	// Time update interval in ms.
	private static final long TIME_UPDATE_INTERVAL = 200;	
	// Min number of speed samples in numbers.
	private static final int SPEED_SAMPLE_COUNT = 8;
	// Maximal speed.
	private static final float MAX_SPEED = 45.0f;
	// Maximal distance between two locations in meters.
	private static final float MAX_DISTANCE = 1000.0f;
	// Add distance to maximal possible distance when speed is high.
	private static final float ADDITIONAL_SPEED_DISTANCE = 200.0f;
	// Location update time in ms.
	private static final int LOCATION_UPDATE_MIN_TIME = 1 * 1000;
	// Location update distance in meters.
	private static final float LOCATION_UPDATE_MIN_DISTANCE = 0.0f;
	
	private static final int NOTIFICATION_ID = -2;
	
	// OFF speaks without taking audio focus. ON takes transient focus. DUCK lets other audio keep
	// playing at lower volume.
	public static final int AUDIO_FOCUS_OFF = 0;
	public static final int AUDIO_FOCUS_ON = 1;
	public static final int AUDIO_FOCUS_DUCK = 2;
	
	private static final String SAVE_FILE = "tracker_service.json";
	private static final long SAVE_INTERVAL = 30;	// Save every x seconds.
	
	/**
	 * Tracker states.
	 */
	public static final int CLEARED = 0;
	public static final int STOPPED = 1;
	public static final int STARTED = 2;
	public static final int PAUSED = 3;
		
	/**
	 * Tracker binder object.
	 */
	private final IBinder trackerBinder = new TrackerBinder(this);
	
	/**
	 * Service listeners.
	 */
	List listeners;
	
	/**
	 * Handler for UI.
	 */
	Handler uiHandler;
	
	/**
	 * Handler for tracker.
	 */
	Handler trackerHandler;
	
	/**
	 * Handler for save.
	 */
	Handler saveHandler;
	
	/**
	 * Current auto pause limit.
	 */
	float autoPauseLimit;
	
	/**
	 * Flag for current auto pause limit.
	 */
	boolean autoPauseLimitReached;
	
	/**
	 * Auto pause started.
	 */
	boolean autoPaused;
	
	/**
	 * Last speeds for speed calculation.
	 */
	List speeds;
	
	/**
	 * Start time of the tracking.
	 */
	long startTime;
	
	/**
	 * Pause time of the tracking.
	 */
	long pauseTime;
	
	/**
	 * Stop time when tracking was stopped.
	 */
	long stopTime;
	
	/**
	 * Update time runnable.
	 */
	Runnable updateTime;
	
	/**
	 * Location manager for GPS.
	 */
	LocationManager locationManager;
	
	/**
	 * GPS state.
	 */
	int gpsState;
	
	/**
	 * GPS filter quantity.
	 */
	TrackerService.GpsFilter gpsFilter;

	/**
	 * Location listener instance.
	 */
	LocationListener locationListener;
	
	/**
	 * List of locations.
	 */
	List locations;
	
	/**
	 * Latest location point received from GPS.
	 */
	Location latestLocation;
	
	/**
	 * Latest location point received from GPS and accepted by the accuracy filters.
	 */
	Location latestAcceptedLocation;
	
	/**
	 * Accuracy manager.
	 */
	TrackerService.Accuracy accuracy;
	
	/**
	 * Track.
	 */
	TrackerService.Track track;
	
	/**
	 * Training program.
	 */
	TrackerService.TrackerTrainingProgram trainingProgram;
	
	/**
	 * Use text to speech.
	 */
	boolean useTTS;
	
	/**
	 * TextToSpeech availability and instance.
	 */
	boolean ttsAvailable;
	TextToSpeech tts;
	
	/**
	 * UtteranceCompletedListener instance.
	 */
	UtteranceCompletedListener utteranceCompletedListener;
	
	/**
	 * Audio manager.
	 */
	AudioManager audioManager;
	
	/**
	 * Default audio focus.
	 */
	private int audioFocus;
	
	/**
	 * Audio focus listener instance.
	 */
	AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
	
	/**
	 * Text to speech announcements.
	 */
	private boolean distanceAnnouncement;
	private boolean durationAnnouncement;
	private boolean lapLengthAnnouncement;
	private boolean lapTimeAnnouncement;
	private boolean lapSpeedAnnouncement;
	TrackerAdditionalSpeedAnnouncement additionalSpeedAnnouncements;
	
	/**
	 * Stop GPS when tracker is stopped.
	 */
	private boolean stopGps;	
	
	/**
	 * Wake lock.
	 */
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Put new Location object to the list.
	 */
	final synchronized void addLocation(Location location) {
		locations.add(location);
	}
	
	/**
	 * Dismiss the notification.
	 */
	private void dismissNotification() {
		stopForeground(true);
	}
	
	/**
	 * Convert Location to Android Google maps coordinate.
	 */
	final LatLng convert(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}
	
	/**
	 * Register service listener to the services listeners list.
	 */
	public synchronized void addListener(TrackerService.TrackerListener listener) {
		// Duplicate listeners are ignored, so each listener is notified once per event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	/**
	 * Service clearing method.
	 */
	public synchronized void clear() {
		// Dismiss notification.
		dismissNotification();
		
		// Reset the internal state.
		autoPaused = false;
		autoPauseLimitReached = false;
		
		setStartTime(0);
		setPauseTime(0);
		setStopTime(0);
		
		// Fire onUpdateTime event listener.
		fireOnDuration(new Duration());
		
		latestLocation = null;
		latestAcceptedLocation = null;		
		
		// The old track is cleared and replaced. Copies already handed to listeners are separate
		// objects.
		track.clear();
		track = new TrackerService.Track(TrackerService.this);
		
		locations.clear();
		
		// A paused session is cleared without a stop, so its wake lock is released here.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		
		trainingProgram.reset();
		
		additionalSpeedAnnouncements.setTarget();
		
		// Fire onStateChange event listener.
		fireOnState();
		
		// Fire onLocation event listeners.
		fireOnTrack();
		
		// Save the state.
		save();
		
		// Stop self.
		stopSelf();
	}
	
	/**
	 * Add cumulative data to the specified lap.
	 */
	final synchronized void calculateLap(TrackerService.Lap lap, float newDistance) {
		// Add distance.
		lap.distance += newDistance;
		
		// Calculate average speed.
		int duration = lap.duration.getTimeInSeconds();
		// Distance is in metres and duration in seconds, so the speed is in metres per second. For
		// example, 1500 m in 300 s gives 5.0. A zero duration gives 0 instead of dividing by zero.
		lap.averageSpeed = duration > 0 ? lap.distance / duration : 0;
	}
	
	/**
	 * Calculations done with each new location received from the gps.
	 * Recalculate the lap data.
	 */
	final synchronized void checkLatestLocation(boolean liveTrack) {
		// Nothing is added until there is both an accepted location and a newer one. The first
		// accepted fix enters the location list only through start().
		if (latestAcceptedLocation != null && latestLocation != null) {
			// Don't process the same location again.
			if (latestAcceptedLocation.equals(latestLocation))
				return;			
			
			// Recalculate the lap data.
			float newDistance = latestLocation.distanceTo(latestAcceptedLocation);
			// The same distance goes into three totals: the whole track, the current lap and the
			// cumulative lap, so that they stay consistent.
			calculateLap(this.track, newDistance);
			calculateLap(this.track.lastLap().getCurrent(), newDistance);
			calculateLap(this.track.lastLap().getCumulative(), newDistance);
			
			// Update latest location.
			this.latestAcceptedLocation = this.latestLocation;
			
			// Add the latest location to the list.
			addLocation(this.latestLocation);
			
			// Fire onLocation.
			if (liveTrack)
				fireOnTrack();
		}
	}
	
	public synchronized float getAutoPauseLimit() {
		return autoPauseLimit;
	}
	
	/**
	 * Get cumulative duration for the last lap.
	 */
	public synchronized Duration getCumulativeDuration() {
		return new Duration(track.lastLap().getCumulative().getDuration());
	}
	
	/**
	 * Get duration between start and stop time.
	 */
	public synchronized Duration getDuration() {
		Duration duration = null;
		
		if (startTime == 0)  {
			duration = new Duration();
		} else {
			long currentTime = 0;
			// A stopped or paused track is measured up to that moment, so the duration stays
			// frozen until start() shifts the start time.
			if (stopTime != 0) {
				currentTime = stopTime;
			} else if (pauseTime > 0) {
				currentTime = pauseTime;
			} else {
				currentTime = SystemClock.elapsedRealtime();
			}
			
			duration = new Duration(startTime, currentTime);			
		}
		
		return duration;
	}
	
	/**
	 * Returns GPS quantity.
	 */
	public synchronized TrackerService.GpsFilter getGpsFilter() {
		return gpsFilter;
	}
	
	/**
	 * Wrapper function around GpsState to avoid synchronization of complex objects.
	 * @see net.lantafen.android.heiasports.services.TrackerService.GpsState
	 */
	public synchronized TrackerService.GpsState getGpsState() {
		// A new snapshot is built under the service lock, so callers can read it without locking.
		return new TrackerService.GpsState(this);
	}
	
	/**
	 * Get current lap duration.
	 */
	public synchronized Duration getLapDuration() {
		return new Duration(track.lastLap().getCurrent().getDuration());
	}
	
	public synchronized LatLng getLatestLocation() {
		// Returns null until a fix has been accepted.
		return (this.latestAcceptedLocation != null) ? convert(this.latestAcceptedLocation) : null;
	}
	
	public synchronized int getState() {
		// Zero means "not set" for all three times, and the order matters. A stop time wins over a
		// pause time, and both win over a start time. stop() and start() clear the pause time so
		// that a stale value doesn't hide STOPPED or STARTED.
		if (stopTime != 0) {
			return STOPPED;
		} else if (pauseTime != 0) {
			return PAUSED;
		} else if (startTime != 0) {
			return STARTED;
		}		
		return CLEARED;
	}
	
	/**
	 * Return cloned track object for cross thread operations.
	 */
	public synchronized TrackerService.Track getTrack() {
		return new TrackerService.Track(this, track);
	}
	
	/**
	 * Create list of track points.
	 */
	public synchronized List getTrackPoints() {
		List points = new ArrayList();
		if (locations != null) {
			synchronized(locations) {
				Iterator i = locations.iterator();
				while (i.hasNext()) {
					Location location = (Location) i.next();
					TrackPoint point = new TrackPoint();
					point.setLatitude(location.getLatitude());
					point.setLongitude(location.getLongitude());
					point.setAltitude(location.getAltitude());
					point.setTime(location.getTime());
					points.add(point);
				}
			}
		}
		return points;
	}
	
	public synchronized boolean isStopGps() {
		return stopGps;
	}
	
	public synchronized boolean isUseTTS() {
		return useTTS;
	}
	
	/**
	 * Tracker lap manual trigger method.
	 */
	public synchronized void lap() {
		// Lap only when timer is running.
		if (getState() == STARTED) {
			LapData lap = track.lastLap();
			
			if (lap.getType() == LapData.Type.WARM_UP || lap.getType() == LapData.Type.COOL_DOWN) {
				Toast.makeText(this, R.string.manual_laps_disabled, Toast.LENGTH_LONG).show();
				return;
			} 
			
			// Recalculate the lap duration one more time.
			setLapDuration();
						
			// Add location for the lap boundary.
			checkLatestLocation(true);
			
			// Create next lap.
			track.newLap();
						
			// Do not continue with training program when recovery.
			TrainingProgramLap currentTrainingProgramLap = trainingProgram.current();
			if (currentTrainingProgramLap != null && currentTrainingProgramLap.isRecovery()) {
				track.lastLap().setType(LapData.Type.RECOVERY);
			}
			
			// Text to speech announcements.
			lapAnnouncement(lap);
			
			additionalSpeedAnnouncements.setTarget();			
			
			// Save state.
			save();
		}
	}
	
	/**
	 * Restore the state from the json file to the object properties.
	 */
	private void restore() {
		// Restoring runs on the save thread. A single looper runs posts in order, so any save()
		// posted after this reads the restored state.
		saveHandler.post(new Runnable() {
			@Override
			public void run() {
				// Under the service lock, so other threads never see a half-restored state.
				synchronized (TrackerService.this) {
					Context context = TrackerService.this;
					try {
						File file = new File(context.getFilesDir(), TrackerService.SAVE_FILE);
						if (file.exists()) {
							FileInputStream stream = context.openFileInput(TrackerService.SAVE_FILE);
							JSONObject jsonObject = new JSONObject(Tools.readFromStream(stream));
							setStartTime(jsonObject.getLong("startTime"));
							setPauseTime(jsonObject.getLong("pauseTime"));
							setStopTime(jsonObject.getLong("stopTime"));
							track = new TrackerService.Track(TrackerService.this);
							track.fromJSON(jsonObject.getJSONObject("track"));
							// The restored track, locations and training program replace the objects
							// created in onCreate(). A JSONException stops at the failing key, and
							// fields set before it keep their restored values.
							locations = Collections.synchronizedList(new ArrayList());
							JSONArray jsonLocations = jsonObject.getJSONArray("locations");
							for (int n = 0, length = jsonLocations.length(); n < length; n++) {
								JSONObject jsonLocation = jsonLocations.getJSONObject(n);
								locations.add(Tools.jsonToLocation(jsonLocation, "TrackerService"));
							}
							trainingProgram = new TrackerService.TrackerTrainingProgram(TrackerService.this);
							trainingProgram.restore(jsonObject.getJSONArray("trainingProgram"));
							// A session running or paused when the process ended goes on as it was: the
							// service started again with its notification and wake lock, a running one
							// with its clock and GPS, a paused one (a restore start) with its clock still.
							int state = getState();
							if (state == STARTED || state == PAUSED) {
								wakeLock.acquire();
								if (state == STARTED)
									setGpsTracking(true);
								Intent intent = new Intent(context, TrackerService.class);
								intent.putExtra("net.lantafen.android.heiasports.TrackerService.restore", state == PAUSED);
								startService(intent);
							}
						}
					} catch (FileNotFoundException e) {
						Log.e(TrackerService.TAG, "Cannot find the save file.");
					} catch (JSONException e) {
						Log.e(TrackerService.TAG, "Cannot parse JSON string.");
					}
				}
			}
		});
	}
	
	/**
	 * Save the tracker state to the json file.
	 */
	final void save() {
		// The save time is taken when save() is called. The other fields are read later, when the
		// save thread runs the task.
		final long saveTime = SystemClock.elapsedRealtime();
		saveHandler.post(new Runnable() {
			@Override
			public void run() {
				Context context = TrackerService.this;
				try {				
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("startTime", startTime);
					jsonObject.put("pauseTime", pauseTime);
					jsonObject.put("stopTime", stopTime);
					jsonObject.put("saveTime", saveTime);
					jsonObject.put("track", track.toJSON());
					JSONArray jsonLocations = new JSONArray();
					// A synchronized list must be locked by hand while it is iterated, or a
					// location added from another thread can break the iteration.
					synchronized (locations) {
						Iterator i = locations.iterator();
						while (i.hasNext()) {
							Location location = (Location) i.next();
							jsonLocations.put(Tools.locationToJSON(location));
						}
					}
					jsonObject.put("locations", jsonLocations);
					jsonObject.put("trainingProgram", trainingProgram.save());
					// MODE_PRIVATE replaces the previous save file, so each save holds the full
					// state.
					try (FileOutputStream stream = context.openFileOutput(TrackerService.SAVE_FILE, MODE_PRIVATE)) {
						stream.write(jsonObject.toString().getBytes());
					}
				} catch (FileNotFoundException e) {
					Log.e(TrackerService.TAG, "Save file not found.");
				} catch (JSONException e) {
					Log.e(TrackerService.TAG, "Cannot recode JSON string.");
				} catch (IOException e) {
					Log.e(TrackerService.TAG, "IO exception while collecting save data.");
				}
			}
		});
	}
	
	/**
	 * Event handler methods.
	 */
	final void fireOnDuration(final Duration duration) {
		if (uiHandler == null)
			Log.e(TAG, "UI handler is null in fireOnDuration.");
		else {
			uiHandler.post(new Runnable() {
				public void run() {
					Iterator i = listeners.iterator();
					while (i.hasNext()) {
						((TrackerService.TrackerListener) i.next()).onDuration(duration);							
					}
				}
			});
		}
	}
	
	final void fireOnGpsState() {
		if (uiHandler == null)
			Log.e(TAG, "UI handler is null in fireOnGpsState.");
		else {
			final TrackerService.GpsState gpsState = new TrackerService.GpsState(this);
			uiHandler.post(new Runnable() {
				public void run() {
					Iterator i = listeners.iterator();
					while (i.hasNext()) {
						((TrackerService.TrackerListener) i.next()).onGpsState(gpsState);							
					}
				}
			});
		}
	}
	
	final void fireOnInstallTTS() {
		if (uiHandler == null)
			Log.e(TAG, "UI handler is null in fireOnInstallTTS.");
		else {
			uiHandler.post(new Runnable() {
				public void run() {
					Iterator i = listeners.iterator();
					while (i.hasNext()) {
						((TrackerService.TrackerListener) i.next()).onInstallTTS();							
					}
				}
			});
		}
	}
	
	final void fireOnLap(final LapData lap) {
		if (uiHandler == null)
			Log.e(TAG, "UI handler is null in fireOnLap.");
		else {
			uiHandler.post(new Runnable() {
				public void run() {
					Iterator i = listeners.iterator();
					while (i.hasNext()) {
						((TrackerService.TrackerListener) i.next()).onLap(lap);							
					}
				}
			});
		}
	}
	
	final void fireOnLocation() {
		if (uiHandler == null)
			Log.e(TAG, "UI handler is null in fireOnLocation.");
		else {			
			if (latestAcceptedLocation != null) {
				final LatLng location = convert(latestAcceptedLocation); 
				uiHandler.post(new Runnable() {
					public void run() {
						Iterator i = listeners.iterator();
						while (i.hasNext()) {
							((TrackerService.TrackerListener) i.next()).onLocation(location);	
						}
					}
				});
			}
		}
	}
	
	final void fireOnSpeed() {
		if (uiHandler == null)
			Log.e(TAG, "UI handler is null in fireOnSpeed.");
		else {
			final float speed = track.speed;
			uiHandler.post(new Runnable() {
				public void run() {
					Iterator i = listeners.iterator();
					while (i.hasNext()) {
						((TrackerService.TrackerListener) i.next()).onSpeed(speed);							
					}
				}
			});
		}
	}
	
	final void fireOnState() {
		if (uiHandler == null)
			Log.e(TAG, "UI handler is null in fireOnState.");
		else {
			// State, GPS state, location and track are captured before posting, so listeners get a
			// snapshot of the moment the event fired.
			final int state = getState();
			uiHandler.post(new Runnable() {
				public void run() {
					Iterator i = listeners.iterator();
					while (i.hasNext()) {
						((TrackerService.TrackerListener) i.next()).onState(state);							
					}
				}
			});
		}
	}
	
	final void fireOnTrack() {
		if (uiHandler == null) {
			Log.e(TAG, "UI handler is null in fireOnTrack.");
		}
		else {
			if (track != null) {
				// A copy is posted so that the UI never reads the live track while the tracker
				// thread changes it.
				final TrackerService.Track trackClone = new TrackerService.Track(this, track);
				uiHandler.post(new Runnable() {
					public void run() {
						Iterator i = listeners.iterator();
						while (i.hasNext()) {
							((TrackerService.TrackerListener) i.next()).onTrack(trackClone);							
						}
					}
				});
			}
		}
	}
	
	/**
	 * Text to speech methods.
	 */
	private void addDecimalAnnouncement(StringBuilder announcement, float baseline, float value) {
		// A baseline of 0 means the value is already in the unit to speak, as with speeds.
		value = baseline > 0 ? value / baseline : value;
		String string = String.format(Locale.US, "%.2f", value);
		string = Tools.removeTrailingZeros(string);
		announcement.append(" ").append(string).append(" ");
		if (trainingProgram.isMetric()) {
			// The singular is used only when the formatted string is exactly "1".
			announcement.append(string.equals("1") ? "kilometer" : "kilometers");
		} else {
			announcement.append(string.equals("1") ? "mile" : "miles");
		}
	}
	
	private void addDistanceAnnouncement(StringBuilder announcement, float baseline, float value) {
		// Values of at least one kilometre or mile are spoken as decimals. Shorter values are
		// spoken in metres or feet, rounded to tens.
		if (value >= baseline) {
			addDecimalAnnouncement(announcement, baseline, value);
		} else {
			// Here the value is below the baseline, so the remainder equals the value itself.
			float meters = value % baseline;
			if (!trainingProgram.isMetric())	// Re-base on feet.
				meters = Math.round(meters / Units.FOOT_IN_METERS);
			// For example, 437 m is spoken as 440 meters. In imperial units, 437 m is about 1434
			// ft, which is spoken as 1430 feet. Anything that rounds to 0 is left out, leaving
			// only the title and ". ".
			float meters10 = Math.round(meters / 10) * 10;
			if (meters10 > 0) {
				announcement.append(" ").append((int) meters10).append(" ");
				if (trainingProgram.isMetric()) {
					announcement.append(meters10 > 1 ? "meters" : "meter");
				} else {
					announcement.append(meters10 > 1 ? "feet" : "foot");
				}
			}
		}
		announcement.append(". ");
	}
	
	private void addDurationAnnouncement(StringBuilder announcement, Duration duration) {
		// Zero parts are skipped. For example, 1 h 0 min 5 s is spoken as "1 hour 5 seconds."
		if (duration.getHours() > 0) {
			announcement.append(" ").append(duration.getHours()).append(" ").
				append(duration.getHours() > 1 ? "hours" : "hour");
		}
		if (duration.getMinutes() > 0) {
			announcement.append(" ").append(duration.getMinutes()).append(" ").
				append(duration.getMinutes() > 1 ? "minutes" : "minute");
		}
		if (duration.getSeconds() > 0) {
			announcement.append(" ").append(duration.getSeconds()).append(" ").
				append(duration.getSeconds() > 1 ? "seconds" : "second");
		}
		announcement.append(". ");
	}
	
	final void addSpeedAnnouncement(StringBuilder announcement, String title, float averageSpeed) {
		// Metres per second are converted with 3.6 to km/h and with 2.2369363 to mph, then rounded
		// to one decimal. For example, 2.5 m/s becomes 9.0 km/h.
		averageSpeed = trainingProgram.isMetric() ? averageSpeed * 3.6f : averageSpeed * Units.MPH_IN_MPS;
		averageSpeed = Math.round(averageSpeed * 10) / 10.0f;
		// Speeds below 1 are left out completely, including the title.
		if (averageSpeed >= 1.0f) {	// At least 1 km/h or mph.
			announcement.append(title);
			addDecimalAnnouncement(announcement, 0, averageSpeed);
			if (trainingProgram.isMetric())
				announcement.append(" per hour.");
			else
				announcement.append(" per hour.");
		}
	}
	
	final void coolDownAnnouncement() {
		if ((this.useTTS && this.ttsAvailable)) {
			String announcement = "Start cool down.";
			Log.i(TAG, "Cool down announcement: " + announcement);
			speak(announcement);
		}
	}
	
	final void competedAnnouncement() {
		if ((this.useTTS && this.ttsAvailable)) {
			speak("Training program completed.");
		}
	}
	
	private void lapAnnouncement(LapData data) {
		lapAnnouncement(data, -1);
	}
	
	final void lapAnnouncement(LapData data, int type) {
		if ((this.useTTS && this.ttsAvailable)) {
			StringBuilder announcement = new StringBuilder();
			
			float sizeBaseline = trainingProgram.isMetric() ? 1000.0f : Units.MILE_IN_METERS;
						
			// Distances are rounded to 1% of a kilometre or mile, which is 10 m or about 16 m.
			// Type 0 coarsens this to 10%, which is 100 m.
			float precisionBaseline = 0.01f * sizeBaseline;
			
			// A type of -1 means a plain lap, so only typed calls reach the warm-up, recovery and
			// cool-down branches. Warm-up and cool-down laps return without the distance and time
			// report.
			if (type != -1) {
				if (data.getType() == LapData.Type.WARM_UP) {
					if (track.lastLap().getType() == LapData.Type.NORMAL && !trainingProgram.isCompleted())
						trainingAnnouncement(true);
					return;
				} else if (data.getType() == LapData.Type.RECOVERY) {
					if (track.lastLap().getType() == LapData.Type.NORMAL && !trainingProgram.isCompleted())
						trainingAnnouncement(false);
				} else if (data.getType() == LapData.Type.COOL_DOWN) {
					return;
				} else if (type == 0) {	// Set a lower precision.
					precisionBaseline = 0.1f * sizeBaseline;
				}
			}
			
			// Distance.
			if (distanceAnnouncement) {
				// For example, 1234 m is rounded to 1230 m with 10 m precision. That is announced
				// as kilometres because it is at least the 1000 m baseline.
				float distance = Math.round(data.getCumulative().getDistance() / precisionBaseline) * precisionBaseline;
				if (distance > 0) {
					announcement.append("Distance");
					addDistanceAnnouncement(announcement, sizeBaseline, distance);
				}
			}
			// Duration.
			if (durationAnnouncement) {
				Duration duration = data.getCumulative().getDuration();
				if (!duration.isZero()) {
					announcement.append("Duration");
					addDurationAnnouncement(announcement, duration);
				}
			}
			// Lap length.
			if (lapLengthAnnouncement) {
				float distance = precisionBaseline * Math.round(data.getCurrent().getDistance() / precisionBaseline);
				if (distance > 0) {
					announcement.append("Lap length");
					addDistanceAnnouncement(announcement, sizeBaseline, distance);
				}
			}
			// Lap time.
			if (lapTimeAnnouncement) {
				Duration duration = data.getCurrent().getDuration();
				if (!duration.isZero()) {
					announcement.append("Lap time");
					addDurationAnnouncement(announcement, duration);
				}
			}
			// Lap speed.
			if (lapSpeedAnnouncement) {
				addSpeedAnnouncement(announcement, "Lap speed", data.getCurrent().getAverageSpeed());
			}
			
			// Speak it.
			speak(announcement.toString());
		}
	}
	
	private void pauseAnnouncement() {
		if ((this.useTTS && this.ttsAvailable)) {
			speak("Time paused.");
		}
	}
	
	final void recoveryAnnoucements() {
		if ((this.useTTS && this.ttsAvailable)) {
			speak("Start recovery.");
		}
	}
	
	private void resumeAnnouncement() {
		if ((this.useTTS && this.ttsAvailable)) {
			speak("Time resumed.");
		}
	}
	
	/**
	 * Set current auto pause limit.
	 */
	public synchronized void setAutoPauseLimit(float autoPauseLimit) {
		this.autoPauseLimit = autoPauseLimit;
		// A new limit resets the reached flag so that it is checked again against the new value.
		autoPauseLimitReached = false;	// Will be reevaluated by time metrics.
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return this.trackerBinder;
	}

	/**
	 * Service create method.
	 */
	@Override
	public void onCreate() {
		
		// Create listeners list.
		this.listeners = Collections.synchronizedList(new ArrayList());
		
		// Create UI handler.
	    this.uiHandler = new Handler();
	    
	    // Create tracker background handler.
	    HandlerThread trackerThread = new HandlerThread("TrackerService.trackerHandler", Process.THREAD_PRIORITY_BACKGROUND);
	    trackerThread.start();
	    this.trackerHandler = new Handler(trackerThread.getLooper());
				
		// Create save background handler.
	    HandlerThread saveThread = new HandlerThread("TrackerService.saveHandler", Process.THREAD_PRIORITY_BACKGROUND);
	    saveThread.start();
	    this.saveHandler = new Handler(saveThread.getLooper());
	    
		// Auto pause limit.
		this.autoPauseLimit = 0.0f;
		this.autoPauseLimitReached = false;
		
		// Auto pause started.
		this.autoPaused = false;
		
		// Setup last speeds list.
        this.speeds = Collections.synchronizedList(new ArrayList());
		
		// Reset time object.
		this.startTime = 0;
		this.pauseTime = 0;
		this.stopTime = 0;
		
		// Setup updateTime object.
		this.updateTime = new TrackerService.UpdateTime(this);		
		
		// Setup location objects and latest location. 		
		this.gpsState = 1;
		this.gpsFilter = TrackerService.GpsFilter.HIGH;
		this.locationListener = new TrackerService.TrackerLocationListener(this);
        this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                
        // List of locations.
        this.locations = Collections.synchronizedList(new ArrayList());
        
        this.latestLocation = null;
        this.latestAcceptedLocation = null;
        
        // GPS location accuracy.
        this.accuracy = new TrackerService.Accuracy();
        
        // Track object is a simple representation of all the track points. 
        this.track = new TrackerService.Track(this);
        
        // Training program.
        this.trainingProgram = new TrackerService.TrackerTrainingProgram(this);
        
        // Text to speech.
        this.useTTS = false;
        this.ttsAvailable = false;
        this.tts = null;
        this.utteranceCompletedListener = new TrackerService.UtteranceCompletedListener(this);
		
		// Audio focus.
		this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		this.audioFocus = AUDIO_FOCUS_ON;
		this.audioFocusChangeListener = new TrackerService.AudioFocusChangeListener(this);
                
        // Speed announcements.
        this.distanceAnnouncement = false;
        this.durationAnnouncement = false;
        this.lapLengthAnnouncement = false;
        this.lapTimeAnnouncement = false;
        this.lapSpeedAnnouncement = false;        
        this.additionalSpeedAnnouncements = new TrackerService.TrackerAdditionalSpeedAnnouncement(this);        
        
        // Stop GPS when service is stopped.
        this.stopGps = false;
                
        // Create wake lock.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        
        // Restore the latest state.
        restore();
	}

	@Override
	public void onDestroy() {
		
		// Dismiss notification.
		dismissNotification();
		
		// Cleanup GPS.
		setGpsTracking(false);
		
		// Cleanup listener list. It stays non-null for runnables already posted.
		this.listeners.clear();
		
		// Cleanup UI handler.
	    this.uiHandler = null;
	    
		// Cleanup the trackers handler.
	    this.trackerHandler.removeCallbacks(updateTime);
	    
		// Both threads end. What is already posted, such as the GPS removal above or the save that
		// clear() posts before it stops the service, runs first, before the objects it reads are
		// released.
	    for (Handler handler : new Handler[] { trackerHandler, saveHandler }) {
	    	handler.getLooper().quitSafely();
	    	try {
	    		handler.getLooper().getThread().join();
	    	} catch (InterruptedException e) {
	    		Log.e(TAG, "Interrupted while waiting for a handler thread.");
	    	}
	    }
	    this.trackerHandler = null;
	    
		// Cleanup the save handler.
	    this.saveHandler = null;
	    
	    // A session destroyed while started lets go of its wake lock.
	    if (wakeLock.isHeld())
	    	wakeLock.release();
	    	    
	    // Cleanup objects.
	    locations.clear();
	    locations = null;
	    accuracy = null;
	    track.clear();
	    track = null;
	    if (tts != null)	// Free TTS resources.
	    	tts.shutdown();
	    audioManager = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start marked as a restore doesn't run the time updater.
		if (!intent.getBooleanExtra("net.lantafen.android.heiasports.TrackerService.restore", false)) {
			// Start time updater.
			this.trackerHandler.removeCallbacks(updateTime);
			// Any earlier update is removed first, so repeated starts never run two updaters.
			this.trackerHandler.postDelayed(updateTime, TIME_UPDATE_INTERVAL);			
		}
		
		showNotification();
		
	    // Do not let the system restart the service after it has been killed.
	    return START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}
	
	/**
	 * Pause the tracker.
	 */
	public synchronized void pause() {
		// Stop time updater.
		this.trackerHandler.removeCallbacks(updateTime);
		
		// A repeated pause keeps the first pause time, so time already paused isn't lost.
		if (this.pauseTime == 0)
			setPauseTime(SystemClock.elapsedRealtime());
		
		// Text to speech announcements. Pause.
		pauseAnnouncement();
		
		// Add latest location.
		checkLatestLocation(false);

		// Pause event listener.
		fireOnState();
		fireOnDuration(new Duration(this.startTime, this.pauseTime));
		fireOnTrack();
		
		// Save the state.
		save();
	}
	
	/**
	 * Unregister service listener from the services listeners list.
	 */
	public synchronized void removeListener(TrackerService.TrackerListener listener) {
		this.listeners.remove(listener);
	}
	
	public synchronized void setAdditionalSpeedAnnoucements(TrackerService.AdditionalSpeedAnnouncements additionalSpeedAnnouncements) {
		this.additionalSpeedAnnouncements.set(additionalSpeedAnnouncements);
	}
	
	public synchronized void setAudioFocus(int audioFocus) {
		this.audioFocus = audioFocus;
	}
	
	/**
	 * Set distance announcement.
	 */
	public synchronized void setDistanceAnnouncement(boolean announcement) {
		this.distanceAnnouncement = announcement;
	}
	
	/**
	 * Set duration announcement.
	 */
	public synchronized void setDurationAnnouncement(boolean announcement) {
		this.durationAnnouncement = announcement;
	}
	
	/**
	 * Set GPS quantity.
	 */
	public synchronized void setGpsFilter(TrackerService.GpsFilter gpsFilter) {
		this.gpsFilter = gpsFilter;
	}
	
	/**
	 * GPS start or stops GPS tracking.
	 */ 
	public synchronized void setGpsTracking(boolean gpsTracking) {
		if (gpsTracking) {
			// Start GPS only when not in tracking mode.
			if (this.gpsState <= 1) {
				this.trackerHandler.post(new Runnable(){
					public void run() {
						// Requests are made on the tracker thread, so location callbacks arrive on
						// its looper and not on the main thread.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME,
								LOCATION_UPDATE_MIN_DISTANCE, locationListener);
					}
				});
			}
			// Switch state.
			this.gpsState = 2;
		} else {
			this.trackerHandler.post(new Runnable(){
				public void run() {
					locationManager.removeUpdates(locationListener);
				}
			});
			this.gpsState = 1;
		}
		
		// Fire event listener.
		fireOnGpsState();
	}
	
	/**
	 * Set lap length announcement.
	 */
	public synchronized void setLapLengthAnnouncement(boolean announcement) {
		this.lapLengthAnnouncement = announcement;
	}
	
	/**
	 * Set lap speed announcement.
	 */
	public synchronized void setLapSpeedAnnouncement(boolean announcement) {
		this.lapSpeedAnnouncement = announcement;
	}
	
	/**
	 * Set lap time announcement.
	 */
	public synchronized void setLapTimeAnnouncement(boolean announcement) {
		this.lapTimeAnnouncement = announcement;
	}
	
	/**
	 * Set pause time.
	 */
	final synchronized void setPauseTime(long pauseTime) {
		this.pauseTime = pauseTime;
	}
	
	/**
	 * Set start time.
	 */
	private synchronized void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Set stop GPS.
	 */
	public synchronized void setStopGps(boolean stopGps) {
		this.stopGps = stopGps;
	}
	
	/**
	 * Set stop time.
	 */
	private synchronized void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
	
	/**
	 * Set training program.
	 */
	public synchronized void setTrainingProgram(TrainingProgram trainingProgram) {
		this.trainingProgram = new TrackerService.TrackerTrainingProgram(this, trainingProgram);
	}
	
	/**
	 * Set current lap time.
	 */
	final synchronized void setLapDuration() {
		if (track != null) {
			// Recalculate the lap duration one more time.
			Duration current = new Duration(track.duration);
			track.duration = getDuration();
			Duration latest = new Duration(track.duration);
			latest.subtract(current);
			
			// Add the elapsed duration to the cumulative duration of the last lap.
			track.lastLap().getCumulative().duration.add(latest);
			
			// Set the duration of the last lap to the current duration.
			track.lastLap().getCurrent().duration = new Duration(track.duration);
			
			// Subtract previous duration of the current lap.
			if (track.lapCount() > 1)	// If lap is not the first one.
				track.lastLap().getCurrent().getDuration().subtract(track.previousDuration);
		}
	}
	
	public synchronized void setUseTTS(boolean useTTS) {
		setUseTTS(useTTS, null);
	}
	
	/**
	 * Enable or disable text to speech, optionally with the given engine package.
	 */
	final synchronized void setUseTTS(boolean useTTS, final String engine) {
		this.useTTS = useTTS;
		
		if (useTTS) {
	    	if (tts == null)
	    		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
	    			@Override
	    			public void onInit(int status) {
	    				// onInit can arrive after tts has been shut down and set to null, so the
	    				// check runs under the same lock that setUseTTS holds.
	    				synchronized (TrackerService.this) {
	    					if (tts == null)
	    						return;
	    					if (status == TextToSpeech.SUCCESS) {
	    						if (engine != null)
	    							tts.setEngineByPackageName(engine);
	    						tts.setOnUtteranceCompletedListener(utteranceCompletedListener);
	    						ttsAvailable = true;
	    					} else {
	    						ttsAvailable = false;
	    					}
	    				}
	    			}
	    		});
	    	else {
	    		// The language check runs only on a later call, once the engine exists. If data is
	    		// missing, the engine is released and listeners are asked to install it.
	    		if (tts.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_MISSING_DATA) {
	    			Log.e(TAG, "Language is not available.");
	    			tts.shutdown();
	    			tts = null;
	    			ttsAvailable = false;
	    			fireOnInstallTTS();
	    		}
	    	}
		}
	}
	
	private void showNotification() {
		int icon = R.drawable.notification_icon;
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, tickerText, when);
		
		Class clazz = null;
		try {
			// The activity class is named in a resource. If it can't be loaded, no foreground
			// notification is shown.
			clazz = Class.forName(getString(R.string.main_class));
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Cannot find main activity class.");
			return;
		}
		
		Intent intent = new Intent(this, clazz);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NOTIFICATION_ID is also the request code. FLAG_UPDATE_CURRENT reuses any existing
		// pending intent with new extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(this, getText(R.string.tracker_notification_title), getText(R.string.tracker_notification_message), contentIntent);
		
		startForeground(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Text to speech method.
	 */
	final void speak(String text) {
		HashMap<String, String> params = new HashMap();
		// AUDIO_FOCUS_OFF speaks without requesting focus and without an utterance id. Only when
		// focus is requested is the utterance queued with the completion listener and tagged with
		// an id.
		if (this.audioFocus != AUDIO_FOCUS_OFF) {
			int result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
					this.audioFocus == AUDIO_FOCUS_DUCK ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				Log.w(TAG, "Failed to request audio focus, result=" + result);
				
			utteranceCompletedListener.queue();
			
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, Integer.toString(text.hashCode()));
		}
		
		// QUEUE_ADD plays announcements one after another instead of cutting off the one being
		// spoken. Callers check useTTS and ttsAvailable first, because tts is null until text to
		// speech has been enabled.
		tts.speak(text, TextToSpeech.QUEUE_ADD, params);
	}
	
	private void trainingAnnouncement(boolean warmUpCompleted) {
		if ((this.useTTS && this.ttsAvailable)) {
			String text = "Start training.";
			if (warmUpCompleted)
				text += " Warmup completed.";
			speak(text);
		}
	}
	
	/**
	 * Start the tracker.
	 */
	public synchronized void start() {
				
		// If stopped, clear the previous track first.
		if (stopTime != 0) {
			// Starting again after a stop begins a new track. clear() resets all times to 0 before
			// the branches below.
			clear();
		}		
		
		// If paused or just started.
		if (pauseTime != 0) {
			// Shift the start time by the paused time.
			long adjust = (pauseTime - startTime);
			long startCandidate = SystemClock.elapsedRealtime() - adjust;
			// A start time of 0 means "never started" to getState() and getDuration(), so a
			// computed 0 is stored as 1.
			setStartTime(startCandidate == 0 ? 1 : startCandidate);
			
			setPauseTime(0);
			
			// Text to speech announcements. Resume.
			resumeAnnouncement();
		} else if (startTime == 0) {
			setStartTime(SystemClock.elapsedRealtime());
			
			// Start wake lock.
			if (wakeLock != null)
				wakeLock.acquire();
			
			// Text to speech announcements. Start.
			TrainingProgramLap currentTrainingProgramLap = trainingProgram.current();
			if (currentTrainingProgramLap != null && currentTrainingProgramLap.isWarmUp()) {
				warmUpAnnouncement();
				track.lastLap().setType(LapData.Type.WARM_UP);
				
			} else {
				trainingAnnouncement(false);
			}
			
			// Text to speech announcements. Speed.
			additionalSpeedAnnouncements.setTarget();
			
		}
		
		// Add beginning place if it was not received before the first manual lap.
		if (latestAcceptedLocation != null && latestAcceptedLocation.hasAccuracy() &&
				latestAcceptedLocation.getAccuracy() < MIN_GPS_ACCURACY) {
			// If this is the really start (not the pause).
			if (locations.isEmpty())
				addLocation(this.latestAcceptedLocation);
			fireOnTrack();
		}
		
		autoPaused = false;
		autoPauseLimitReached = false;
		
		// Make sure service is not destroyed.
		Intent intent = new Intent(this, TrackerService.class);
		// Starting the service explicitly keeps it alive after clients unbind.
		startService(intent);		
		
		// Fire onStateChange event.
		fireOnState();
		
		// Save the state.
		save();
	}
	
	/**
	 * Start the cool down.
	 */
	public synchronized void startCoolDown() {
		if (getState() == STARTED) {
			LapData lap = track.lastLap();
			if (lap.getType() == LapData.Type.COOL_DOWN || lap.getType() == LapData.Type.WARM_UP)
				return;	// Nothing to do.
			
			// Recalculate the lap duration one more time.
			setLapDuration();
						
			// Add location for the lap boundary.
			checkLatestLocation(true);
			
			// Create next lap.
			track.newLap();
			trainingProgram.lastLap();
			
			// Text to speech announcements.
			lapAnnouncement(lap);
			
			additionalSpeedAnnouncements.setTarget();
			
			// Save state.
			save();
		}
	}
	
	/**
	 * Start the training after the warm up.
	 */
	public synchronized void startTraining() {
		if (getState() == STARTED) {
			LapData lap = track.lastLap();
			if (lap.getType() != LapData.Type.WARM_UP)
				return;	// Nothing to do, you need in warm up to start training.
			
			// Recalculate the lap duration one more time.
			setLapDuration();
						
			// Add location for the lap boundary.
			checkLatestLocation(true);
			
			// The training program type must be read before startTraining() switches the program.
			// It picks the warm-up branch of the first announcement.
			int oldType = trainingProgram.current().getType();
			
			// Create next lap.
			track.newLap();
			
			// Text to speech announcements.
			lapAnnouncement(lap, oldType);
			
			// Change to normal training program.
			trainingProgram.startTraining();
			
			// Text to speech announcements.
			lapAnnouncement(lap);
			
			additionalSpeedAnnouncements.setTarget();
			
			// Save state.
			save();
		}
	}
	
	/**
	 * Stop the tracker. Saves the stop time.
	 */
	public synchronized void stop() {
		
		// Stop time updater.
		this.trackerHandler.removeCallbacks(updateTime);
		
		// Save last stop time.
		if (pauseTime != 0) {	// Stop after pause.
			// Stopping while paused uses the pause moment as the stop time, so the paused period
			// isn't counted.
			setStopTime(pauseTime);
			setPauseTime(0);
		} else {
			setStopTime(SystemClock.elapsedRealtime());
			
			// Add lap end point.
			checkLatestLocation(false);
		}
		
		setPauseTime(0);
		
		// Remove last empty lap.
		if (track.lapCount() > 0 && track.lastLap().getCurrent().isZero())
			track.getLaps().remove(track.lapCount() - 1);
		
		// Close wake lock.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		
		// Fire onStateChange, onDuration and onTrack events.
		fireOnState();
		fireOnDuration(new Duration(this.startTime, this.stopTime));
		fireOnTrack();
		
		// Stop GPS.
		if (this.stopGps)
			setGpsTracking(false);
		
		// Save the state.
		save(); 
	}
	
	/**
	 * Text to speech method.
	 */
	private void warmUpAnnouncement() {
		if ((this.useTTS && this.ttsAvailable)) {
			speak("Start warmup.");
		}
	}

	/**
	 * Statistics of the GPS fixes: how many were received, their accuracy and how many were
	 * discarded by the filters.
	 */
	static class Accuracy {
		private int count;
		private float total;
		private float latest;
		private int discarded;

		Accuracy() {
			count = 0;
			total = 0.0f;
			latest = 0.0f;
			discarded = 0;
		}

		/**
		 * Add the accuracy of a received fix, in metres.
		 */
		final synchronized void add(float accuracy) {
			count++;
			total += accuracy;
			latest = accuracy;
		}

		/**
		 * Count a fix that the filters dropped.
		 */
		final synchronized void discarded() {
			discarded++;
		}

		@Override
		public synchronized String toString() {
			return "Accuracy [count=" + count + ", average=" + (count > 0 ? total / count : 0.0f)
					+ ", latest=" + latest + ", discarded=" + discarded + "]";
		}
	}

	/**
	 * Settings of the additional speed announcements. Type 0 announces every value minutes, type 1
	 * every value kilometres or miles.
	 */
	public static class AdditionalSpeedAnnouncements {
		private boolean enabled;
		private int type;
		private float value;

		public AdditionalSpeedAnnouncements() {
			enabled = false;
			type = 0;
			value = 1.0f;
		}

		public int getType() {
			return type;
		}

		public float getValue() {
			return value;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setValue(float value) {
			this.value = value;
		}
	}

	/**
	 * Logs audio focus changes. When the focus is lost for good the request is given up, so that
	 * the service's listener is not kept in the audio focus stack.
	 */
	static class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
		final TrackerService trackerService;

		AudioFocusChangeListener(TrackerService trackerservice) {
			trackerService = trackerservice;
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.i(TrackerService.TAG, "Audio focus changed to " + focusChange + ".");
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS && trackerService.audioManager != null)
				trackerService.audioManager.abandonAudioFocus(this);
		}
	}

	/**
	 * How strictly fixes are filtered as jitter. HIGH drops moves shorter than the sum of the two
	 * fixes' accuracies, NORMAL moves shorter than the larger of them.
	 */
	public static enum GpsFilter {
		NORMAL, HIGH
	}

	/**
	 * Snapshot of the GPS state: 0 provider disabled, 1 tracking disabled, 2 tracking without a
	 * fix, 3 fixes without accuracy, 4 poor accuracy (over 50 m), 5 available.
	 */
	public static class GpsState {
		private static final int[] TEXTS = { R.string.gps_provider_disabled, R.string.gps_tracking_disabled,
				R.string.gps_unavailable, R.string.gps_no_accuracy, R.string.gps_poor_accuracy, R.string.gps_available };
		private final int state;
		private final String text;

		GpsState(TrackerService trackerservice) {
			state = trackerservice.gpsState;
			text = state >= 0 && state < TEXTS.length ? trackerservice.getString(TEXTS[state]) : "";
		}

		public int getState() {
			return state;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Distance in metres, duration, speed and average speed in metres per second: the whole track
	 * (Track), or the current or cumulative figures of a lap (LapData).
	 */
	public static class Lap implements JSONable {
		float distance;
		Duration duration;
		float speed;
		float averageSpeed;

		Lap() {
			distance = 0.0f;
			duration = new Duration();
			speed = 0.0f;
			averageSpeed = 0.0f;
		}

		Lap(Lap another) {
			distance = another.distance;
			duration = new Duration(another.duration);
			speed = another.speed;
			averageSpeed = another.averageSpeed;
		}

		@Override
		public void fromJSON(JSONObject object) {
			// Missing keys keep the current values.
			if (object == null)
				return;
			distance = (float) object.optDouble("distance", distance);
			duration.fromJSON(object.optJSONObject("duration"));
			speed = (float) object.optDouble("speed", speed);
			averageSpeed = (float) object.optDouble("averageSpeed", averageSpeed);
		}

		public float getAverageSpeed() {
			return averageSpeed;
		}

		public float getDistance() {
			return distance;
		}

		/**
		 * The lap's own Duration object, not a copy.
		 */
		public Duration getDuration() {
			return duration;
		}

		public float getSpeed() {
			return speed;
		}

		/**
		 * No distance and no time.
		 */
		public boolean isZero() {
			return distance == 0.0f && duration.isZero();
		}

		@Override
		public JSONObject toJSON() {
			JSONObject object = new JSONObject();
			try {
				object.put("distance", distance);
				object.put("duration", duration.toJSON());
				object.put("speed", speed);
				object.put("averageSpeed", averageSpeed);
			} catch (JSONException e) {
			}
			return object;
		}
	}

	/**
	 * One lap of the track: its own figures (current), the figures from the start of the track up
	 * to its end (cumulative) and its type.
	 */
	public static class LapData implements JSONable {
		public static enum Type {
			NORMAL, WARM_UP, RECOVERY, COOL_DOWN
		}

		private Lap current;
		private Lap cumulative;
		private Type type;

		/**
		 * Null arguments give empty figures and a NORMAL lap.
		 */
		LapData(Lap current, Lap cumulative, Type type) {
			this.current = current != null ? current : new Lap();
			this.cumulative = cumulative != null ? cumulative : new Lap();
			this.type = type != null ? type : Type.NORMAL;
		}

		LapData(LapData another) {
			this(new Lap(another.current), new Lap(another.cumulative), another.type);
		}

		@Override
		public void fromJSON(JSONObject object) {
			if (object == null)
				return;
			current.fromJSON(object.optJSONObject("current"));
			cumulative.fromJSON(object.optJSONObject("cumulative"));
			try {
				type = Type.valueOf(object.optString("type", type.name()));
			} catch (IllegalArgumentException e) {
				Log.e(TrackerService.TAG, "Unknown lap type.");
			}
		}

		public Lap getCumulative() {
			return cumulative;
		}

		public Lap getCurrent() {
			return current;
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		@Override
		public JSONObject toJSON() {
			JSONObject object = new JSONObject();
			try {
				object.put("current", current.toJSON());
				object.put("cumulative", cumulative.toJSON());
				object.put("type", type.name());
			} catch (JSONException e) {
			}
			return object;
		}
	}

	/**
	 * Holds whole-session totals (inherited from Lap) plus one LapData per lap; previousDistance and
	 * previousDuration keep the totals at the start of the current lap.
	 */
	public static class Track extends TrackerService.Lap {
	    final TrackerService trackerService;


	    /**
	     * A new track always begins with one open lap, so lastLap() returns a stored lap.
	     */
	    private Track(TrackerService trackerservice) {
	        super();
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
	    private Track(TrackerService trackerservice, TrackerService.Track track) {
	        super(track);
	        trackerService=trackerservice;
	        laps = Collections.synchronizedList(new ArrayList());
	        synchronized (track.getLaps()) {
	            TrackerService.LapData lapdata;
	            for (Iterator iterator = track.getLaps().iterator(); iterator.hasNext(); laps.add(new TrackerService.LapData(lapdata)))
	                lapdata = (TrackerService.LapData) iterator.next();

	        }
	        previousDistance = track.previousDistance;
	        previousDuration = new Duration(track.previousDuration);
	    }

	     /**
	      * The extra Track arguments are ignored.
	      */
	     Track(TrackerService trackerservice, TrackerService.Track 
	            track, TrackerService.Track 
	            track1) {
	        this(trackerservice);
	    }

	     Track(TrackerService trackerservice, TrackerService.Track 
	            track, TrackerService.Track 
	            track1, TrackerService.Track 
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
	        TrackerService.LapData lapdata = new TrackerService.LapData(null, null, null);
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
	        JSONArray jsonLaps = jsonobject.optJSONArray("laps");
	        if (jsonLaps != null) {
	            for (int i = 0; i < jsonLaps.length(); i++) {
	                TrackerService.LapData lapdata = new TrackerService.LapData(null, null, null);
	                lapdata.fromJSON(jsonLaps.optJSONObject(i));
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
	        ArrayList points = new ArrayList();
	        if (trackerService.locations != null)
	            synchronized (trackerService.locations) {
	                Location location;
	                for (Iterator iterator = trackerService.locations.iterator(); iterator.hasNext(); points.add(trackerService.convert(location)))
	                    location = (Location) iterator.next();

	            }
	        return points;
	    }

	    public int lapCount() {
	        return getLaps().size();
	    }

	    /**
	     * With no laps this returns a new LapData that is not in the list, so writes to it are lost.
	     */
	    public TrackerService.LapData lastLap() {
	        if (getLaps().size() > 0)
	           return (TrackerService.LapData) getLaps().get(laps.size() - 1);
	        else
	            return new TrackerService.LapData(null, null, null);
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
	            JSONArray jsonLaps = new JSONArray();
	            synchronized (laps) {
	                TrackerService.LapData lapdata;
	                for (Iterator iterator = laps.iterator(); iterator.hasNext(); jsonLaps.put(lapdata.toJSON()))
	                    lapdata = (TrackerService.LapData) iterator.next();

	            }
	            jsonobject.put("laps", jsonLaps);
	            jsonobject.put("previousDistance", previousDistance);
	            jsonobject.put("previousDuration", previousDuration.toJSON());
	        } catch (JSONException e) {
	        }
	        return jsonobject;
	    }
	private List laps;
	    float previousDistance;
	    Duration previousDuration;
	}

	/**
	 * The target is the next trigger point: seconds of track time for type 0, metres of track distance
	 * for type 1.
	 */
	static class TrackerAdditionalSpeedAnnouncement extends TrackerService.AdditionalSpeedAnnouncements {
	    final TrackerService trackerService;
	    private float target;

	    public TrackerAdditionalSpeedAnnouncement(TrackerService trackerservice) {
	      super();
	      trackerService=trackerservice;
	      target = 0.0F;
	    }

	    /**
	     * Speaks only while TTS is on and available, this announcement is enabled and the current
	     * program lap is normal.
	     */
	    public void annoucement() {
	        TrainingProgramLap currentTrainingProgramLap = trackerService.trainingProgram.current();
	        if (!trackerService.useTTS || !trackerService.ttsAvailable || !isEnabled() || currentTrainingProgramLap == null || !currentTrainingProgramLap.isNormal())
	            return;
	        long elapsedMillis;
	        float distance;
	        float speed = 0.0F;
	        synchronized (trackerService.locations) {
	            // With fewer than two points the loop never runs, elapsedMillis stays 0 and nothing is
	            // spoken.
	            int i = -2 + trackerService.locations.size();
	            elapsedMillis = 0;
	            // Walk back from the newest point until at least 200 m are covered
	           for (distance = 0.0F; i >= 0; i--) {
	                distance += ((Location) trackerService.locations.get(i + 1)).distanceTo((Location) trackerService.locations.get(i));
	                if ((double) distance >= 200D) {
	                    elapsedMillis = ((Location) trackerService.locations.get(-1 + trackerService.locations.size())).getTime() - ((Location) trackerService.locations.get(i)).getTime();
	                    break;
	                }
	            }

	        }
	        // Also returns when the points cover less than 200 m in total.
	        if (elapsedMillis <= 0L) {
	            return;
	        }
	        StringBuilder announcement = new StringBuilder();
	        // Milliseconds are cut to whole seconds; for example, 210 m over 62,500 ms gives 210 / 62
	        // ≈ 3.39 m/s.
	        speed = distance / (float) (elapsedMillis / 1000L);
	        trackerService.addSpeedAnnouncement(announcement, "Speed", speed);
	        if (announcement.length() > 0)
	            trackerService.speak(announcement.toString());
	    }

	    public float getTarget() {
	        return target;
	    }

	    public void set(TrackerService.AdditionalSpeedAnnouncements additionalspeedannouncements) {
	        byte updateTarget;
	        // Keeps the pending target when identical settings are reapplied and a target already
	        // exists; any change moves it.
	        if (getType() == additionalspeedannouncements.getType() && isEnabled() == additionalspeedannouncements.isEnabled() && getValue() == additionalspeedannouncements.getValue() && target != 0.0F)
	            updateTarget = 0;
	        else
	            updateTarget = 1;
	        setEnabled(additionalspeedannouncements.isEnabled());
	        setType(additionalspeedannouncements.getType());
	        setValue(additionalspeedannouncements.getValue());
	        if (updateTarget != 0)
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
	                float unit;
	                if (trackerService.trainingProgram.isMetric())
	                    unit = 1000F;
	                else
	                    unit = Units.MILE_IN_METERS;
	                target = (trackerService.track.distance + getValue() * unit) - 0.005F * unit;
	                break;
	            }
	        } else
	            target = 0.0F;
	    }
	}

	/**
	 * Gives bound clients direct access to the service object.
	 */
	public static class TrackerBinder extends Binder {
	    final TrackerService trackerService;


	    public TrackerBinder(TrackerService trackerservice) {
	        super();
	        trackerService=trackerservice;
	    }

	    public TrackerService getService() {
	        return trackerService;
	    }
	}

	/**
	 * Callbacks the service fires through its fire* methods; onState carries the service's integer
	 * state code.
	 */
	public interface TrackerListener {

	    void onDuration(Duration duration);

	    void onGpsState(TrackerService.GpsState gpsstate);

	    void onInstallTTS();

	    void onLap(TrackerService.LapData lapdata);

	    void onLocation(LatLng location);

	    void onSpeed(float speed);

	    void onState(int state);

	    void onTrack(TrackerService.Track track);
	}

	/**
	 * Filters location fixes, updates GPS state and speed, and feeds accepted moves into the track and
	 * the current lap.
	 */
	static class TrackerLocationListener implements LocationListener {
	    final TrackerService trackerService;

	     TrackerLocationListener(TrackerService trackerservice) {
	        super();
	        trackerService=trackerservice;
	    }

	    @Override
	    public void onLocationChanged(Location location) {
	        int shouldSave = 0;
	        if (trackerService.uiHandler == null) {
	            Log.e(TrackerService.TAG, "UI handler is null in location listener.");
	            return;
	        }

	        // While gpsState is 1, fixes are dropped before any state or track change.
	        if (trackerService.gpsState==1) {
	            Log.w(TrackerService.TAG, "GPS tracking is disabled in location listener.");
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
	            if (location.getAccuracy() > TrackerService.MIN_GPS_ACCURACY) {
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
	                if (location.getSpeed() > TrackerService.MAX_SPEED) {
	                    trackerService.accuracy.discarded();
	                    return;
	                }
	                // Moving average over the last 8 speed samples
	                synchronized (trackerService.speeds) {
	                    trackerService.speeds.add(Float.valueOf(location.getSpeed()));
	                    if (trackerService.speeds.size() > TrackerService.SPEED_SAMPLE_COUNT)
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

	            if (trackerService.gpsState > 1 && state == TrackerService.STARTED) {
	                // Auto-pause needs 8 speed samples. It arms once speed reaches the limit and
	                // pauses when speed falls below it; the return skips recording this fix.
	                if (trackerService.autoPauseLimit > 0.0F && trackerService.speeds.size() >= TrackerService.SPEED_SAMPLE_COUNT)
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
	                    if (distance < (trackerService.gpsFilter == TrackerService.GpsFilter.HIGH ? trackerService.latestAcceptedLocation.getAccuracy() + location.getAccuracy() : Math.max(trackerService.latestAcceptedLocation.getAccuracy(), location.getAccuracy())) || distance > TrackerService.MAX_DISTANCE) {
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
	                        TrackerService.LapData lap = trackerService.track.lastLap();
	                        int type = trackerService.trainingProgram.current().getType();
	                        if (trackerService.track.lastLap().getType() != TrackerService.LapData.Type.COOL_DOWN)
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
	                if (trackerService.autoPaused && trackerService.track.speed >= trackerService.autoPauseLimit && state == TrackerService.PAUSED)
	                    trackerService.start();
	            }

	            // While paused the reference fix stays put, so the next distance is measured from the
	            // last fix before the pause.
	            if (state != TrackerService.PAUSED) {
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
	        trackerService.gpsState = 2;
	        trackerService.fireOnGpsState();
	    }

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	        Log.i(TrackerService.TAG, (new StringBuilder("Location porvider ")).append(provider).append(" status changed to ").append(status).append(".").toString());
	        // Provider status LocationProvider.AVAILABLE maps to GPS state 5; any other status
	        // maps to 2.
	        trackerService.gpsState =  status != LocationProvider.AVAILABLE ? 2 : 5;
	        trackerService.fireOnGpsState();
	    }
	}

	/**
	 * Runs the laps of a training program. REPEAT entries are unrolled: "repeat value previous laps
	 * repeat times" runs the block of the value entries before it repeat times in all. A DISTANCE
	 * lap ends when the track has gone value kilometres (miles when not metric) further, a TIME lap
	 * value minutes later; the targets are the track totals at which the current lap ends, and 0
	 * when none. The automatic lap programs ("-1" and "-2") run their lap over and over.
	 */
	static class TrackerTrainingProgram {
		final TrackerService trackerService;
		private TrainingProgram trainingProgram;
		private List<TrainingProgramLap> laps;
		private int position;
		private float targetDistance;
		private int targetSeconds;
		/**
		 * Stands for the current lap when no program lap runs: a normal lap, or a cool-down lap
		 * once the cool-down has started or the program has ended with one.
		 */
		private TrainingProgramLap after;

		TrackerTrainingProgram(TrackerService trackerservice) {
			this(trackerservice, null);
		}

		TrackerTrainingProgram(TrackerService trackerservice, TrainingProgram trainingProgram) {
			trackerService = trackerservice;
			setTrainingProgram(trainingProgram);
			reset();
		}

		private void setTrainingProgram(TrainingProgram trainingProgram) {
			this.trainingProgram = new TrainingProgram(trainingProgram != null ? trainingProgram : new TrainingProgram());
			laps = new ArrayList<TrainingProgramLap>();
			List<TrainingProgramLap> entries = this.trainingProgram.getLaps();
			// starts[i] is where the laps of entry i begin in the unrolled list.
			int[] starts = new int[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				TrainingProgramLap entry = entries.get(i);
				starts[i] = laps.size();
				if (entry.getType() == TrainingProgramLap.REPEAT) {
					int from = starts[Math.max(0, i - (int) entry.getValue())];
					List<TrainingProgramLap> block = new ArrayList<TrainingProgramLap>(laps.subList(from, laps.size()));
					for (int n = 1; n < entry.getRepeat(); n++)
						laps.addAll(block);
				} else {
					laps.add(entry);
				}
			}
		}

		private boolean isAutomatic() {
			return trainingProgram.getId().equals("-1") || trainingProgram.getId().equals("-2");
		}

		/**
		 * Set the targets of the current lap from the track's totals now.
		 */
		private void setTargets() {
			targetDistance = 0.0f;
			targetSeconds = 0;
			if (position < laps.size()) {
				TrainingProgramLap lap = laps.get(position);
				TrackerService.Track track = trackerService.track;
				if (lap.getType() == TrainingProgramLap.DISTANCE)
					targetDistance = track.distance + lap.getValue() * (isMetric() ? 1000.0f : Units.MILE_IN_METERS);
				else
					targetSeconds = track.duration.getTimeInSeconds() + Math.round(lap.getValue() * 60.0f);
			}
		}

		/**
		 * The current lap has begun (the track's last lap is its lap): set its targets and its type
		 * on the track, and announce a recovery or cool-down.
		 */
		private void enter() {
			setTargets();
			TrainingProgramLap lap = current();
			LapData data = trackerService.track.lastLap();
			if (lap.isWarmUp()) {
				data.setType(LapData.Type.WARM_UP);
			} else if (lap.isRecovery()) {
				data.setType(LapData.Type.RECOVERY);
				trackerService.recoveryAnnoucements();
			} else if (lap.isCoolDown()) {
				data.setType(LapData.Type.COOL_DOWN);
				trackerService.coolDownAnnouncement();
			}
		}

		/**
		 * The last lap has ended: announce it and stop the tracker if the program says so. The stop
		 * is posted to the tracker thread, so the caller finishes its lap first.
		 */
		private void complete() {
			targetDistance = 0.0f;
			targetSeconds = 0;
			after.setRepeat(laps.get(laps.size() - 1).isCoolDown() ? TrainingProgramLap.COOL_DOWN : TrainingProgramLap.NORMAL);
			trackerService.competedAnnouncement();
			if (trainingProgram.isStopAutomatically() && trackerService.trackerHandler != null) {
				trackerService.trackerHandler.post(new Runnable() {
					public void run() {
						if (trackerService.getState() == TrackerService.STARTED)
							trackerService.stop();
					}
				});
			}
		}

		final void clearTargetDistance() {
			targetDistance = 0.0f;
		}

		final void clearTargetSeconds() {
			targetSeconds = 0;
		}

		/**
		 * Never null: without a running program lap this is a normal or cool-down lap without
		 * targets.
		 */
		final TrainingProgramLap current() {
			return position < laps.size() ? laps.get(position) : after;
		}

		final float getTargetDistance() {
			return targetDistance;
		}

		final int getTargetSeconds() {
			return targetSeconds;
		}

		final boolean isCompleted() {
			return !laps.isEmpty() && position >= laps.size();
		}

		final boolean isMetric() {
			return trainingProgram.isMetric();
		}

		/**
		 * Start the cool-down: go to the next cool-down lap of the program, or, without one, past the
		 * end into a cool-down without targets.
		 */
		final void lastLap() {
			while (position < laps.size() && !laps.get(position).isCoolDown())
				position++;
			after.setRepeat(TrainingProgramLap.COOL_DOWN);
			enter();
		}

		/**
		 * Go to the next lap; the track's new last lap is its lap.
		 */
		final void next() {
			if (position >= laps.size())
				return;
			position++;
			if (position >= laps.size() && isAutomatic())
				position = 0;
			if (isCompleted())
				complete();
			else
				enter();
		}

		/**
		 * Back to the first lap, with targets from the track's totals now.
		 */
		final void reset() {
			position = 0;
			after = new TrainingProgramLap();
			setTargets();
		}

		/**
		 * Restore from what save() wrote.
		 */
		final void restore(JSONArray array) {
			if (array == null)
				return;
			TrainingProgram restored = new TrainingProgram();
			restored.fromJSON(array.optJSONObject(0));
			setTrainingProgram(restored);
			reset();
			position = array.optInt(1, 0);
			targetDistance = (float) array.optDouble(2, 0.0);
			targetSeconds = array.optInt(3, 0);
			after.setRepeat(array.optInt(4, TrainingProgramLap.NORMAL));
		}

		/**
		 * The program, the position in the unrolled laps, the targets and the role of the lap after
		 * the program, in this order.
		 */
		final JSONArray save() throws JSONException {
			JSONArray array = new JSONArray();
			array.put(trainingProgram.toJSON());
			array.put(position);
			array.put((double) targetDistance);
			array.put(targetSeconds);
			array.put(after.getRepeat());
			return array;
		}

		/**
		 * Leave the warm-up for the first lap after it.
		 */
		final void startTraining() {
			while (position < laps.size() && laps.get(position).isWarmUp())
				position++;
			if (isCompleted())
				complete();
			else
				enter();
		}
	}

	/**
	 * Runs every 200 ms on trackerHandler. It updates duration, closes time-based laps and triggers
	 * time-based announcements.
	 */
	static class UpdateTime implements Runnable {
		final TrackerService trackerService;
	    private Duration previousDuration;

	     UpdateTime(TrackerService trackerservice) {
	    	 trackerService=trackerservice;
	    	 previousDuration=null;
	    }

	    @Override
	    public void run() {
			boolean shouldSave = false;
			// Returning here skips the repost, so the loop stops.
			if (trackerService.uiHandler == null) {
	            Log.e(TrackerService.TAG, "UI handler is null in update time.");
	            return;
	        }
			Duration duration = new Duration(trackerService.startTime, SystemClock.elapsedRealtime());
			// Work is skipped unless recording and the duration differs from the previous tick.
			if (trackerService.getState() == TrackerService.STARTED && (previousDuration == null || !duration.equals(previousDuration))) {
				trackerService.setLapDuration();
	            trackerService.fireOnDuration(duration);
	            // Saves at every non-zero multiple of 30 elapsed seconds, for example at 30 s and 60
	            // s.
	            shouldSave = !duration.isZero() && duration.getSeconds() % TrackerService.SAVE_INTERVAL == 0L;
	            // The target is cleared first so it fires once; checkLatestLocation runs before the
	            // lap is closed.
	            if (trackerService.trainingProgram.getTargetSeconds() > 0 && trackerService.track.duration.getTimeInSeconds() >= trackerService.trainingProgram.getTargetSeconds()) {
	            	trackerService.trainingProgram.clearTargetSeconds();
	            	trackerService.checkLatestLocation(true);
	                TrackerService.LapData lap = trackerService.track.lastLap();
	                int type = trackerService.trainingProgram.current().getType();
	                if (trackerService.track.lastLap().getType() != TrackerService.LapData.Type.COOL_DOWN)
	                	trackerService.track.newLap();
	                trackerService.trainingProgram.next();
	                trackerService.lapAnnouncement(lap, type);
	                trackerService.additionalSpeedAnnouncements.setTarget();
	                shouldSave = true;
	            }else{
	                if (trackerService.additionalSpeedAnnouncements.isEnabled() && trackerService.additionalSpeedAnnouncements.getType() == 0 && trackerService.track.duration.getTimeInSeconds() >= trackerService.additionalSpeedAnnouncements.getTarget() ) {
	                	trackerService.additionalSpeedAnnouncements.annoucement();
	                	trackerService.additionalSpeedAnnouncements.setTarget();
	                }
	            }
	        }
			// Updated on every tick, even when not recording.
			previousDuration = duration;
	        trackerService.trackerHandler.postDelayed(this, TrackerService.TIME_UPDATE_INTERVAL);
	        if (shouldSave)
	        	trackerService.save();
		}
	}

	/**
	 * Counts queued utterances and gives up audio focus once all of them have completed.
	 */
	static class UtteranceCompletedListener implements
			android.speech.tts.TextToSpeech.OnUtteranceCompletedListener {
		final TrackerService trackerService;
		private int queued;

		public UtteranceCompletedListener(TrackerService trackerservice) {
			trackerService = trackerservice;
			queued = 0;
		}

		@Override
		public synchronized void onUtteranceCompleted(String utteranceId) {
			// Extra completions can drive the count below zero; queue() resets it to 0 before
			// counting.
			queued--;
			if (trackerService.audioManager != null && queued <= 0)
				trackerService.audioManager
						.abandonAudioFocus(trackerService.audioFocusChangeListener);
		}

		/**
		 * Call once for each utterance handed to text-to-speech.
		 */
		public synchronized void queue() {
			if (queued < 0)
				queued = 0;
			queued++;
		}
	}
}
