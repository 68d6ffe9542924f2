/*
 * Shows the tracked workout on a map, with a floating panel of elapsed time and distance over it.
 * onViewCreated restores the camera from preferences, adds the track line and the hidden start and
 * position markers, and only then registers with MainActivity for the tracker service. When a
 * service arrives, trackerListener is subscribed and fed the service's current duration, track and
 * location so the display matches at once. onPause unsubscribes and onResume rereads the display
 * mode, resubscribes and resyncs. The camera position is saved in onDestroyView and read back on
 * the next onViewCreated.
 */
package net.lantafen.android.heiasports.fragments;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.MainActivity;
import net.lantafen.android.heiasports.content.Duration;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.TrackerService;
import net.lantafen.android.heiasports.services.TrackerService.GpsState;
import net.lantafen.android.heiasports.services.TrackerService.LapData;
import net.lantafen.android.heiasports.services.TrackerService.Track;
import net.lantafen.android.heiasports.services.TrackerService.TrackerListener;

/*
 * Map view page of the application.
 */
public class MapFragment extends SherlockMapFragment {
	/**
	 * Fade length in milliseconds of the white overlay used below Jelly Bean.
	 */
	private static final int ANIMATION_DURATION = 2000;
	/**
	 * Values of the "trackerInformation" preference, which onResume parses from a string; any
	 * other number falls to the total case in both switches.
	 */
	private static final int TRACKER_INFORMATION_TOTAL = 0;
	private static final int TRACKER_INFORMATION_CUMULATIVE = 1;
	private static final int TRACKER_INFORMATION_LAP = 2;
	private static final float DEFAULT_ZOOM = 15f;
	/**
	 * Used only when no camera position is stored yet; kept as strings because saved positions are
	 * written with Double.toString and parsed back with Double.parseDouble.
	 */
	private static final String DEFAULT_LATITUDE = "60.168740";
	private static final String DEFAULT_LONGITUDE = "24.929140";
	/**
	 * Padding in dp that keeps the map's own content clear of the overlays; onViewCreated scales
	 * it to pixels by screen density.
	 */
	private static final int SIDE_MARGIN = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? 28 : 52;
	private static final int TOP_MARGIN = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? 64 : 64;
	private final static String TAG = "MapFragment";
	/** Shared preferences */
	SharedPreferences prefs;
	/** Reference to the tracker information view "duration" parameter text */
	TextView durationValue;
	/** Reference to the tracker information view "distance" parameter text */
	TextView distanceValue;
	/** Distance unit indicators in tracker information view */
	private TextView distanceUnit;
	/** Conversion class for metric to arbitrary unit conversion */
	Units units;
	/** Tracker information view parameter mode */
	int trackerInformation;
	/** Reference to the tracker service */
	TrackerService trackerService;
	/** Track polyline */
	Polyline trackPolyline;
	/** Start marker */
	Marker startMarker;
	/** Position marker */
	Marker positionMarker;
	/** This fragments page ID in the layout */
	int pageId;
	/** Tracker service listener */
	private MainActivity.TrackerServiceListener trackerServiceListener = new MainActivity.TrackerServiceListener() {
        @Override
        public void onTrackerService(TrackerService trackerService) {
            // A non-null service is stored, subscribed and synced; a null means the service is
            // gone, so the previous one, if any, is unsubscribed and dropped.
            if (trackerService != null) {
                MapFragment.this.trackerService = trackerService;
                trackerService.addListener(trackerListener);
                // These calls must follow the assignment above, because onDuration and onTrack do
                // nothing while trackerService is null.
                trackerListener.onDuration(trackerService.getDuration());
                trackerListener.onTrack(trackerService.getTrack());
                trackerListener.onLocation(trackerService.getLatestLocation());
                // GPS tracking is switched from the saved preference only while the map page is
                // the one on screen.
                if (((MainActivity)getActivity()).getCurrentPageId()==pageId) {
                    trackerService.setGpsTracking(prefs.getBoolean("gpsTracking", true));
                }
            } else if (MapFragment.this.trackerService != null) {
                MapFragment.this.trackerService.removeListener(trackerListener);
                MapFragment.this.trackerService = null;
            }
        }
	};
	/** Tracker listener */
	TrackerService.TrackerListener trackerListener = new TrackerListener() {
        @Override
        public void onState(int state) {
        }

        @Override
        public void onInstallTTS() {
        }

        @Override
        public void onLocation(LatLng latLng) {
            // Null locations are ignored; otherwise the camera follows each fix and the position
            // marker, hidden at creation, is shown on the first one.
            if (latLng != null) {
                GoogleMap gmap = getMap();
                if (gmap!=null) {
                    gmap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    if (positionMarker != null) {
                        if (!positionMarker.isVisible()) {
                            positionMarker.setVisible(true);
                        }
                        positionMarker.setPosition(latLng);
                    }
                } else {
                    Log.w(TAG, "Map is not available in onLocation.");
                }
            }
        }

        @Override
        public void onDuration(Duration duration) {
            // Needs both the view and the service, so nothing is shown before onCreateView or
            // after the service is lost. Only total mode uses the passed duration; the other modes
            // ask the service.
            if (durationValue != null && trackerService != null) {
                Duration shownDuration;
                switch(trackerInformation) {
                case TRACKER_INFORMATION_CUMULATIVE:
                    shownDuration = trackerService.getCumulativeDuration();
                    break;
                case TRACKER_INFORMATION_LAP:
                    shownDuration = trackerService.getLapDuration();
                    break;
                case TRACKER_INFORMATION_TOTAL:
                default:
                    shownDuration = duration;
                }
                // A duration of 1 h 2 min 3 s is passed as 1, 2 and 3, and the Units instance
                // decides the text.
                durationValue.setText(units.formatDuration(shownDuration.getHours(), shownDuration.getMinutes(), shownDuration.getSeconds()));
            }
        }

        @Override
        public void onTrack(Track track) {
            // A non-null startMarker means onViewCreated found a map, so trackPolyline was created
            // too.
            if (trackerService != null && startMarker != null) {
                float distance = 0f;
                if (track != null) {
                    if (track.getPoints().size() > 0) {
                        LatLng point = ((List<LatLng>) track.getPoints()).get(0);
                        // The first point is the start; the marker is moved only when it is hidden
                        // or elsewhere, so repeated track updates do not redo this each time.
                        if (!startMarker.isVisible() || !startMarker.getPosition().equals(point)) {
                            startMarker.setPosition(point);
                            startMarker.setVisible(true);
                            // Keeps the position marker drawn above the start marker that was just
                            // moved or shown.
                            positionMarkerToTop();
                        }
                    } else {
                        // An empty track hides the start marker.
                        startMarker.setVisible(false);
                    }
                    // The whole point list replaces the line's points on every update.
                    trackPolyline.setPoints((List<LatLng>) track.getPoints());
                }
                if (distanceValue != null && track != null) {
                    switch(trackerInformation) {
                    case TRACKER_INFORMATION_CUMULATIVE:
                        // Both lap modes read the last lap: cumulative takes its running total,
                        // lap mode only the current lap.
                        distance = track.lastLap().getCumulative().getDistance();
                        break;
                    case TRACKER_INFORMATION_LAP:
                        distance = track.lastLap().getCurrent().getDistance();
                        break;
                    case TRACKER_INFORMATION_TOTAL:
                    default:
                        distance = track.getDistance();
                        break;
                    }
                    // Uses the same unit key Units.km as the distance unit label, so the number and its
                    // label always agree.
                    distanceValue.setText(units.formatDecimal(units.convert(Units.km, distance)));
                }
            }
        }

        @Override
        public void onLap(LapData lap) {
        }

        @Override
        public void onSpeed(float speed) {
        }

        @Override
        public void onGpsState(GpsState gpsState) {
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences are needed by the service listener and by onResume, onViewCreated and
		// onDestroyView, so they are loaded before any of those run.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		units = new Units(getActivity());
		// Compared with MainActivity's current page to decide whether this page may set GPS
		// tracking.
		pageId = getResources().getInteger(R.integer.page_map);
	}

	@Override
	@SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On Jelly Bean and later no overlay is made; below it a white view covers the map and
        // fades out.
        final boolean hardwareAccelerated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        setPreventParentScrolling(false);
        // Inflate the map view
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // Add the tracker view
        View trackerView = inflater.inflate(R.layout.map_tracker, container, false);
        // Create reference to the distance and duration views
        durationValue = (TextView)trackerView.findViewById(R.id.text_view_map_tracker_duration_value);
        distanceValue = (TextView)trackerView.findViewById(R.id.text_view_map_tracker_distance_value);
        distanceUnit = (TextView)trackerView.findViewById(R.id.text_view_map_tracker_distance_unit);
        // Label set once here; onResume replaces it when units.updated() reports a change of
        // units.
        distanceUnit.setText(units.getText(Units.km));
        final View view;
        // On older platforms a white overlay is faded out over the map
        if (hardwareAccelerated) {
            view = null;
        } else {
            // Create view for animation
            view = new View(getActivity());
        }
        if (view!=null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        // Place map and overlay views in a frame layout
        FrameLayout layout = new FrameLayout(getActivity());
        // Adding order sets stacking: map at the bottom, white overlay above it, tracker panel on
        // top so it stays readable during the fade.
        layout.addView(mapView);
        if (view!=null) {
            layout.addView(view);
        }
        layout.addView(trackerView);
        if (view!=null) {
            // Opacity goes from 1 to 0 over ANIMATION_DURATION (2000 ms).
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(ANIMATION_DURATION);
            // Hide the white overly after fading animation has finished
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha animation does not change the view's own state, so it is set GONE
                    // at the end or it would cover the map again.
                    view.setVisibility(View.GONE);
                }
            });
            // Start animation
            view.startAnimation(animation);
        }
        return layout;
	}

	/**
	 * The service listener added in onViewCreated is removed only when the fragment itself is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		((MainActivity)getActivity()).removeTrackerServiceListener(trackerServiceListener);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		/* Store map position in shared preferences */
		GoogleMap gmap = getMap();
		// Zoom and target are saved for onViewCreated; coordinates go as strings since
		// SharedPreferences stores no doubles and putFloat would lose precision. commit writes
		// synchronously.
		if (gmap!=null) {
		    CameraPosition position = gmap.getCameraPosition();
		    Editor editor = prefs.edit();
		    editor.putFloat("mapZoom", position.zoom);
		    editor.putString("mapLatitude", Double.toString(position.target.latitude));
		    editor.putString("mapLongitude", Double.toString(position.target.longitude));
		    editor.commit();
		} else {
		    Log.w(TAG, "Map is not available in onPause.");
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Stop tracker service listener
		if (trackerService!=null) {
			// Only unsubscribes; the service reference stays so onResume can subscribe again.
			trackerService.removeListener(trackerListener);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set tracker information view distance row unit label
		if (units.updated()) {
			// The unit label may change while paused, e.g. after a settings change.
			distanceUnit.setText(units.getText(Units.km));
		}
		// Set tracker information data mode
		try {
			// The mode preference is stored as a string; a non-numeric value falls back to total.
			trackerInformation = Integer.parseInt(prefs.getString("trackerInformation",Integer.toString(TRACKER_INFORMATION_TOTAL)));
		} catch (NumberFormatException e) {
			// Default to fallback
			trackerInformation = TRACKER_INFORMATION_TOTAL;
		}
		// Connect tracker service listener
		if (trackerService!=null) {
			// Updates sent while paused were missed, so current values are pushed again after
			// resubscribing.
			trackerService.addListener(trackerListener);
			// Sync duration
			trackerListener.onDuration(trackerService.getDuration());
			// sync track
			trackerListener.onTrack(trackerService.getTrack());
			// Sync position
			trackerListener.onLocation(trackerService.getLatestLocation());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // A placeholder flag is written only when nothing else was saved, so the bundle passed on
        // is never empty.
        if (outState.isEmpty()) {
            // Keep the saved state bundle non-empty
            outState.putBoolean("bug:fix", true);
        }
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a map every setup step is skipped, leaving the markers and polyline null, which
		// the listener checks before use. The service listener is registered after this block, so
		// its first sync finds the markers.
		GoogleMap gmap = getMap();
		if (gmap!=null) {
		    // Map padding for the overlays
		    final int sideMargin = (int)(SIDE_MARGIN * getResources().getDisplayMetrics().density);
		    final int topMargin  = (int)(TOP_MARGIN * getResources().getDisplayMetrics().density);
		    gmap.setPadding(sideMargin, topMargin, sideMargin, 0);
		    // Disable a built-in map control
		    gmap.getUiSettings().setMyLocationButtonEnabled(false);
		    // Default position
		    LatLng defaultPosition = new LatLng(
		            Double.parseDouble(prefs.getString("mapLatitude",  DEFAULT_LATITUDE)),
		            Double.parseDouble(prefs.getString("mapLongitude", DEFAULT_LONGITUDE)));
		    // Move map to last position
		    gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, prefs.getFloat("mapZoom", DEFAULT_ZOOM)));
		    // Add track
		    trackPolyline = gmap.addPolyline(new PolylineOptions().color(getResources().getColor(R.color.red)));
		    // Add start marker
		    startMarker = gmap.addMarker(new MarkerOptions()
		    .position(defaultPosition)
		    .anchor(0.5f, 0.5f)
		    .visible(false)
		    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker))
		    );
		    // The adapter gives every marker an empty zero-size info window, so
		    // positionMarkerToTop shows nothing visible.
		    gmap.setInfoWindowAdapter(new MapWindowAdapter(this));
		    // Add position marker
		    positionMarker = gmap.addMarker(new MarkerOptions()
	        .position(defaultPosition)
	        .anchor(0.5f, 0.5f)
	        .visible(false)
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.default_sport_icon))
	        );
		} else {
		    Log.w(TAG, "Map is not available in onViewCreated.");
		}
		((MainActivity)getActivity()).addTrackerServiceListener(trackerServiceListener);
	}
	
	/** Bring the position marker to the top of the map content */
	final void positionMarkerToTop() {
	    // The title is set and the info window opened only to make the map redraw this marker
	    // above the others; the adapter makes that window an empty view.
	    if (positionMarker!=null) {
    	    // Hack: refresh the position marker without changing its location
    	    positionMarker.setTitle("hack");
            positionMarker.showInfoWindow();
	    }
	}
	
	/**
	 * Holds the fragment so it can get an activity to build views from; if the fragment is
	 * detached, getInfoWindow returns null and the map falls back to getInfoContents.
	 */
	public static class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
	    private final MapFragment fragment;
	    public MapWindowAdapter(MapFragment fragment) {
	        this.fragment = fragment;
	    }
        @Override
        public View getInfoContents(Marker marker) {
            // Only consulted when getInfoWindow returns null; returning null here too leaves the
            // map's default window.
            return null;
        }
        @Override
        public View getInfoWindow(Marker marker) {
            // Return an empty view to suppress the info window
            FragmentActivity activity = fragment.getActivity();
            View view = null;
            if (activity!=null) {
                view = new View(fragment.getActivity());
                // Zero width and height make the window take no space on the map.
                view.setLayoutParams(new ViewGroup.LayoutParams(0,0));
            }
            return view;
        }
	};

}
