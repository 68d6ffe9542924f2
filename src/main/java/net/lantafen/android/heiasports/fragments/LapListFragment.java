/*
 * Lists the laps of the current track from the activity's TrackerService and drives a single lap
 * button. When the tracker is CLEARED, the button opens the training-program chooser; otherwise it
 * records a new lap. The fragment learns about the service, page changes and the chosen program
 * through listeners registered with MainActivity in onActivityCreated and removed in
 * onDestroyView. Its TrackerListener is attached to the service only between onResume and onPause,
 * and each track or duration event replaces the adapter's lap list wholesale. The button's text
 * and enabled state are derived from the tracker state and the type of the last lap.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.MainActivity;
import net.lantafen.android.heiasports.activities.MainActivity.PageListener;
import net.lantafen.android.heiasports.activities.MainActivity.TrackerServiceListener;
import net.lantafen.android.heiasports.activities.MainActivity.TrainingProgramListener;
import net.lantafen.android.heiasports.activities.TrainingProgramsActivity;
import net.lantafen.android.heiasports.content.Duration;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.TrackerService;
import net.lantafen.android.heiasports.services.TrackerService.GpsState;
import net.lantafen.android.heiasports.services.TrackerService.LapData;
import net.lantafen.android.heiasports.services.TrackerService.Track;
import net.lantafen.android.heiasports.services.TrackerService.TrackerListener;

public class LapListFragment extends SherlockListFragment {
	
	private static final String TAG = "LapListFragment";
	
	/**
	 * onActivityResult does not check this code; it reacts to any RESULT_OK.
	 */
	private static final int SELECT_TRAINING_PROGRAM = 0;
	
	int pageId;
	
	/**
	 * Read only for the "gpsTracking" flag, which defaults to true.
	 */
	SharedPreferences prefs;
	
	Units units;
	LapDataAdapter adapter;
	
	/**
	 * Starts as an empty TrainingProgram from onCreate, so setButtonText works before the activity
	 * reports a program.
	 */
	TrainingProgram trainingProgram;
	/**
	 * Null until the activity reports a service through trackerServiceListener, and set to null
	 * again in onDestroy.
	 */
	TrackerService trackerService;

	private TextView distanceUnit;
	private TextView speedUnit;

	private Button lapButton;
	
    private TrainingProgramListener trainingProgramListener = new TrainingProgramListener() {
		@Override
		public void onTrainingProgram(TrainingProgram program) {
			// The refresh lets the CLEARED state show the new program's name.
			trainingProgram = program;
			if (trackerService != null) {
				setButtonText(trackerService.getState());
			}
		}
	};
	
	private PageListener pageListener = new PageListener() {
		@Override
		public void onPageSelected(int page) {
			if (page == pageId) {
				// Selections are ignored while the fragment is not resumed, because onResume
				// resyncs the button through onState anyway.
				if (isResumed()) {
					if (trackerService != null) {
						// Only update the button text when the tracker service is idle.
						final int state = trackerService.getState();
						if (state == TrackerService.CLEARED) {
							setButtonText(state);
						}
					}
				}
			}
		}
	};

	private TrackerServiceListener trackerServiceListener = new TrackerServiceListener() {
		@Override
		public void onTrackerService(TrackerService service) {
			// Detach from the previous service when the service goes away
			if ((service == null) && (trackerService != null)) {
				trackerService.removeListener(trackerListener);
			}
			trackerService = service;

			if (trackerService != null) {
				// Attached here only while resumed; otherwise onResume attaches it.
				if (isResumed())
					trackerService.addListener(trackerListener);
				// Pushes the current track and state at once, so the list and button match the
				// service without waiting for its next event.
				trackerListener.onTrack(trackerService.getTrack());
				setButtonText(trackerService.getState());
				// GPS tracking is switched according to the preference only while the laps page is
				// current.
				if (((MainActivity) getActivity()).getCurrentPageId() == pageId) {
					trackerService.setGpsTracking(prefs.getBoolean("gpsTracking", true));
				}
			}
		}
	};
    
	/**
	 * Only track, duration, lap and state events matter here; the other callbacks are left empty.
	 */
	TrackerListener trackerListener = new TrackerListener() {
		@Override
		public void onTrack(Track track) {
			if (adapter != null) {
				adapter.setLaps(track.getLaps());
			}
		}
		
		@Override
		public void onDuration(Duration duration) {
			if ((adapter != null) && (trackerService != null)) {
				// Each duration tick re-reads the whole track and rebinds the laps, so the running
				// lap's times keep updating.
				onTrack(trackerService.getTrack());
			}
		}
		
		@Override
		public void onLap(LapData lap) {
			// After a lap only the enabled state is refreshed; the text stays as it was.
			if (trackerService != null)
				setButtonState(trackerService.getState(), trackerService.getTrack().lastLap());
		}
		
		@Override
		public void onState(int newState) {
			setButtonText(newState);
		}
		
		@Override
		public void onInstallTTS() {
		}
		
		@Override
		public void onGpsState(GpsState state) {
		}

		@Override
		public void onLocation(LatLng location) {
		}
		
		@Override
		public void onSpeed(float speed) {
		}
	};
	
	/**
	 * STARTED enables the button unless the last lap is warm-up or cool-down, CLEARED enables it
	 * for the chooser, and any other state disables it. For example, STARTED with a COOL_DOWN last
	 * lap leaves the button disabled. When STARTED, lastLap must not be null.
	 */
	final void setButtonState(int state, LapData lastLap) {
		if (lapButton != null) {
			if (state == TrackerService.STARTED) {
				if ((lastLap.getType() == LapData.Type.WARM_UP) || (lastLap.getType() == LapData.Type.COOL_DOWN)) {
					lapButton.setEnabled(false);
				} else {
					lapButton.setEnabled(true);
				}
			} else if (state == TrackerService.CLEARED) {
				lapButton.setEnabled(true);
			} else {
				lapButton.setEnabled(false);
			}
		} else {
			Log.e(TAG, "Lap button is null.");
		}
	}

	final void setButtonText(int state) {
		// Does nothing until the button, the service and a program all exist. CLEARED shows the
		// program name and any other state shows the new-lap string.
		if ((lapButton != null) && (trackerService != null) && (trainingProgram != null)) {
			if (state == TrackerService.CLEARED) {
				lapButton.setText(trainingProgram.getName());
			} else {
				lapButton.setText(R.string.new_lap);
			}
			setButtonState(state, trackerService.getTrack().lastLap());
		}
	}

	/**
	 * Called from onActivityCreated and again from onResume when the unit settings have changed.
	 */
	private void setUnits() {
		if ((distanceUnit != null) && (speedUnit != null)) {
			distanceUnit.setText(units.getText(Units.km));
			speedUnit.setText(units.getText(Units.kmh));	
		}
	}
	
	
	/*
	 * Lifecycle methods
	 */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Set units
		setUnits();

		// Add listeners
		MainActivity activity = (MainActivity) getActivity();
		// Registered here, after onCreateView, so that callbacks arriving during registration
		// already find lapButton and the adapter.
		activity.addPageListener(pageListener);
		activity.addTrackerServiceListener(trackerServiceListener);
		activity.addTrainingProgramListener(trainingProgramListener);

		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((resultCode == Activity.RESULT_OK) && (trackerService != null)) {
			// Only the button text is refreshed; the returned Intent is not read.
			setButtonText(trackerService.getState());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		pageId = getResources().getInteger(R.integer.page_laps);
		
		units = new Units(getActivity()); 
		trainingProgram = new TrainingProgram();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.laps, container, false);

		distanceUnit = (TextView) view.findViewById(R.id.text_view_laps_distance_unit);
		speedUnit = (TextView) view.findViewById(R.id.text_view_laps_speed_unit);
		lapButton = (Button) view.findViewById(R.id.button_laps_lap);

		// Set click listener for lap button
		lapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (trackerService != null) {
					// In the CLEARED state the click picks a program; in any other state it
					// records a lap.
					if (trackerService.getState() == TrackerService.CLEARED) {
						startActivityForResult(new Intent(getActivity(), TrainingProgramsActivity.class), SELECT_TRAINING_PROGRAM);
					} else {
						trackerService.lap();
					}
				} else {
					Log.e(TAG, "Tracker service is null.");
				}
			}
		});
		
		// Starts empty until the tracker pushes laps through trackerListener.
		adapter = new LapDataAdapter();
		
		setListAdapter(adapter);
		
		return view;		
	}

	@Override
	public void onDestroy() {
		// onDestroyView has already run by now, so the listeners were removed while these
		// references were still set.
		prefs = null;
		
		pageListener = null;
		trackerServiceListener = null;
		trackerService = null;
		trainingProgramListener = null;

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Remove listeners
		MainActivity activity = (MainActivity) getActivity();
		activity.removePageListener(pageListener);
		activity.removeTrackerServiceListener(trackerServiceListener);
		activity.removeTrainingProgramListener(trainingProgramListener);
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		// Remove tracker listener
		if (trackerService != null) {
			// Events that arrive while paused are missed, which is why onResume resyncs the track
			// and state after re-adding the listener.
			trackerService.removeListener(trackerListener);
		}

		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Check if units have been updated
		if (units.updated())
			setUnits();
		
		// Add tracker listener
		if (trackerService != null) {
			trackerService.addListener(trackerListener);
			trackerListener.onTrack(trackerService.getTrack());
			trackerListener.onState(trackerService.getState());
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    if (bundle.isEmpty()) {
	    	// Work around bug with empty state bundles
	    	bundle.putBoolean("bug:fix", true);
	    }
		
		super.onSaveInstanceState(bundle);
	}
	
	
	/*
	 * Inner classes
	 */
	
	class LapDataAdapter extends BaseAdapter {

		/**
		 * Holds the very list passed to setLaps, not a copy of it.
		 */
		private List<LapData> laps;

		public LapDataAdapter() {
			laps = new ArrayList<LapData>();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			return laps.size();
		}

		@Override
		public LapData getItem(int location) {
			return laps.get(location);
		}

		@Override
		public long getItemId(int location) {
			// The row id is simply the position.
			return location;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// Only a newly inflated row looks up its TextViews; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.lap_list_item, parent, false);

				holder = new ViewHolder();
				
				holder.distance = (TextView) convertView.findViewById(R.id.text_view_lap_list_item_distance);
				holder.speed = (TextView) convertView.findViewById(R.id.text_view_lap_list_item_speed);
				holder.lap = (TextView) convertView.findViewById(R.id.text_view_lap_list_item_lap);
				holder.duration = (TextView) convertView.findViewById(R.id.text_view_lap_list_item_duration);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Column values: cumulative distance in km, the current lap's average speed in km/h
			// with one decimal, the lap time as minutes and seconds, and the cumulative total as
			// hours, minutes and seconds.
			holder.distance.setText(units.formatDecimal(units.convert(Units.km, getItem(position).getCumulative().getDistance())));
			
			holder.speed.setText(units.formatDecimal(units.convert(Units.kmh, getItem(position).getCurrent().getAverageSpeed()), 1));

			final Duration lap = getItem(position).getCurrent().getDuration();
			holder.lap.setText(units.formatDuration(lap.getMinutes(), lap.getSeconds()));

			final Duration duration = getItem(position).getCumulative().getDuration();
			holder.duration.setText(units.formatDuration(duration.getHours(), duration.getMinutes(), duration.getSeconds()));
			
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		public void setLaps(List<LapData> laps) {
			this.laps = laps;
			// Redraws the list with the new laps.
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches one row's four TextViews, so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		public TextView distance;
		public TextView speed;
		public TextView lap;
		public TextView duration;
	}
}
