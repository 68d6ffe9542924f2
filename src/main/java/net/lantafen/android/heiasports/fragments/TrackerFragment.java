/*
 * Runs the tracker screen: six tappable slots show live figures, and buttons drive a
 * TrackerService through its CLEARED, STARTED, PAUSED and STOPPED states. MainActivity delivers
 * the service, the chosen training program and page changes through three listeners registered in
 * onActivityCreated and removed in onDestroyView. Once the service arrives, trackerListener is
 * added to it; its callbacks write each update into every slot whose type matches. Slot types live
 * in the infos SparseArray under keys 1 to 6 and are persisted as "trackerInfo" plus key. save()
 * turns the finished track into a TrainingEvent with sport parameters and an optional text summary
 * of the laps.
 */
package net.lantafen.android.heiasports.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.MainActivity;
import net.lantafen.android.heiasports.activities.ClearTrackerDialogFragment;
import net.lantafen.android.heiasports.activities.MainActivity.PageListener;
import net.lantafen.android.heiasports.activities.MainActivity.TrackerServiceListener;
import net.lantafen.android.heiasports.activities.MainActivity.TrainingProgramListener;
import net.lantafen.android.heiasports.activities.TrainingProgramsActivity;
import net.lantafen.android.heiasports.content.Duration;
import net.lantafen.android.heiasports.content.SportParameter;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.TrackerService;
import net.lantafen.android.heiasports.services.TrackerService.GpsState;
import net.lantafen.android.heiasports.services.TrackerService.LapData;
import net.lantafen.android.heiasports.services.TrackerService.LapData.Type;
import net.lantafen.android.heiasports.services.TrackerService.Track;
import net.lantafen.android.heiasports.services.TrackerService.TrackerListener;
import net.lantafen.android.heiasports.services.TrainingProgramsService;
import net.lantafen.android.heiasports.utilities.Tools;

/**
 * Fields are declared after the methods. onCreate must run before onCreateView, because the views
 * read prefs and use units when they are first filled.
 */
@SuppressLint("DefaultLocale")
public class TrackerFragment extends SherlockFragment {
	private final static String TAG = "TrackerFragment";
	private final static int SELECT_TRAINING_PROGRAM = 0;
	/**
	 * Modes for the DISTANCE, AVERAGE_SPEED, AVERAGE_PACE and DURATION slots: whole track, the
	 * last lap's cumulative figures, or the current lap. onResume reads the mode from the string
	 * preference "trackerInformation".
	 */
	private final static int TRACKER_INFORMATION_TOTAL = 0;
	private final static int TRACKER_INFORMATION_CUMULATIVE = 1;
	private final static int TRACKER_INFORMATION_LAP = 2;
	/**
	 * Slot type codes. The dialog stores the index of the chosen R.array.tracker_info_options item
	 * straight into the type, so the order of these values must match that array's order.
	 */
	private final static int DURATION = 0;
	private final static int LAP_DURATION = 1;
	private final static int DISTANCE = 2;
	private final static int LAP_DISTANCE = 3;
	private final static int SPEED = 4;
	private final static int AVERAGE_SPEED = 5;
	private final static int AVERAGE_LAP_SPEED = 6;
	private final static int PACE = 7;
	private final static int AVERAGE_PACE = 8;
	private final static int AVERAGE_LAP_PACE = 9;
	/**
	 * Dialog that lets the user pick which figure one slot shows.
	 */
	public static class TrackerInfoDialogFragment extends SherlockDialogFragment {
		public final static String TAG = "TrackerFragment.TrackerInfoDialogFragment";
		/**
		 * The slot key (1 to 6) travels in the arguments, so it survives when the dialog is
		 * recreated.
		 */
		public static TrackerInfoDialogFragment newInstance(int key) {
			TrackerInfoDialogFragment f = new TrackerInfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("key", key);
			f.setArguments(args);
			return f;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			args.setClassLoader(getActivity().getClassLoader());
			final int key = args.getInt("key");
			// Finds the tracker fragment by the tag the pager gives its page, built from the pager
			// prefix plus the tracker page integer. If no fragment is found, info stays null.
			final TrackerFragment f = (TrackerFragment) getFragmentManager().findFragmentByTag("MovableFragmentStatePagerAdapter.id." + getResources().getInteger(R.integer.page_tracker));
			final TrackerInfo info;
			if (f != null) info = f.infos.get(key);
			else info = null;
			String title = getString(R.string.tracker_info_title);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(title);
			// Without the tracker fragment no item is preselected.
			dialogBuilder.setSingleChoiceItems(R.array.tracker_info_options, info != null ? info.type : -1, new DialogInterface.OnClickListener() {
				// Picking an item sets the slot type, persists it under "trackerInfo" plus the key
				// and redraws labels and values. Without the fragment, picking an item only closes
				// the dialog.
				public void onClick(DialogInterface dialogInterface, int item) {
					if (f != null) {
						info.type = item;
						SharedPreferences.Editor editor = f.prefs.edit();
						editor.putInt("trackerInfo" + key, info.type);
						editor.commit();
						f.initTrackerView();
					}
					dismiss();
				}
			});
			dialogBuilder.setNegativeButton(getText(R.string.cancel), null);
			return dialogBuilder.create();
		}
	}
	/**
	 * One slot: its label, value and unit views, plus the slot type code that getInfos matches
	 * against.
	 */
	private static class TrackerInfo {
		TextView text;
		TextView value;
		TextView unit;
		int type;
	}
	/**
	 * Each of the six slot layouts gets one of these listeners carrying its key, so a tap opens
	 * the type dialog for that slot.
	 */
	public static class TrackerInfoOnClickListener implements View.OnClickListener {
		final TrackerFragment f;
		private int key;
		public TrackerInfoOnClickListener(TrackerFragment f, int key) {
			this.f = f;
			this.key = key;
		}
		public void onClick(View v) {
			TrackerInfoDialogFragment infoDialogFragment = TrackerInfoDialogFragment.newInstance(key);
			infoDialogFragment.show(f.getFragmentManager(), TrackerInfoDialogFragment.TAG);
		}
	}
	/**
	 * Receives the reply to the ACTION_GET request that onActivityResult sends to
	 * TrainingProgramsService. The owner is the fragment attached in onResume and detached in
	 * onPause.
	 */
	public static class TrainingProgramResponder extends Responder {
		public final static String TAG = "TrackerFragment.TrainingProgramResponder";
		public TrainingProgramResponder(Bundle args) {
			super(args);
		}
		@Override
		public String getTag() {
			return TAG;
		}
		@Override
		public void onResult(int resultCode, Bundle resultData) {
			// The started flag is cleared on every reply, whatever its code, so a later selection
			// can send a new request.
			clearStarted(TrainingProgramsService.ACTION_GET);
			TrackerFragment f = (TrackerFragment) getOwner();
			if (f != null) {
				// Any other result code leaves the current program unchanged. The buttons are
				// redrawn so right2 shows the new program name.
				if (resultCode == TrainingProgramsService.RESULT_TRAINING_PROGRAM) {
					f.trainingProgram = resultData.getParcelable("RESULT_TRAINING_PROGRAM");
					if (f.trackerService != null) f.setButtons(f.trackerService.getState());
				}
			} else Log.e(TAG, "Tracker fragment is not atached.");
		}
	}
	/**
	 * Only acts when the tracker page is selected while resumed. It reapplies the stored GPS
	 * preference, and in the CLEARED state it also redraws the buttons so the program name stays
	 * current.
	 */
	private PageListener pageListener = new PageListener() {
		public void onPageSelected(int position) {
			if (position == pageId && isResumed()) {
				initGps();
				if (trackerService != null) {
					int state = trackerService.getState();
					if (state == TrackerService.CLEARED) setButtons(state);
				}
			}
		}
	};
	/**
	 * Called by MainActivity with a program; the buttons are refreshed only once a service is
	 * known.
	 */
	private TrainingProgramListener trainingProgramListener = new TrainingProgramListener() {
		public void onTrainingProgram(TrainingProgram trainingProgram) {
			TrackerFragment.this.trainingProgram = trainingProgram;
			if (trackerService != null) setButtons(trackerService.getState());
		}
	};
	/**
	 * A non-null service gets trackerListener and a full redraw. A null service detaches the
	 * listener from the previous one, so updates from a stale service stop.
	 */
	private TrackerServiceListener trackerServiceListener = new TrackerServiceListener() {
		public void onTrackerService(TrackerService trackerService) {
			TrackerService previous = TrackerFragment.this.trackerService;
			TrackerFragment.this.trackerService = trackerService;
			if (trackerService != null) {
				trackerService.addListener(trackerListener);
				initTrackerView();
			} else if (previous != null) previous.removeListener(trackerListener);
		}
	};
	/**
	 * Writes service updates into the slots. Every value-writing callback checks infos, because
	 * the slots exist only after onCreateView and are cleared in onDestroy.
	 */
	TrackerListener trackerListener = new TrackerListener() {
		// Set when onSpeed has already shown the current speed and pace.
		private boolean skipSpeed = false;
		public void onState(int state) {
			if (trackerService != null) {
				setButtons(state);
			}
		}
		public void onLocation(LatLng location) {
		}
		// Writes the reported instant speed into SPEED slots with one decimal, and its pace into
		// PACE slots.
		public void onSpeed(float speed) {
			if (infos != null) {
				List<TrackerInfo> list = getInfos(SPEED);
				if (!list.isEmpty()) {
					String value = units.formatDecimal(units.convert(Units.kmh, speed), 1);
					for (TrackerInfo i : list) i.value.setText(value);
				}
				list = getInfos(PACE);
				if (!list.isEmpty()) {
					String value = calculatePace(speed);
					for (TrackerInfo i : list) i.value.setText(value);
				}
				// Set even when no speed or pace slot exists; only the next onTrack reads and
				// resets it.
				skipSpeed = true;
			}
		}
		// isAdded guards against getText calls on a detached fragment.
		public void onLap(LapData lap) {
			if (isAdded()) setTrainingProgramButtons(lap);
		}
		// Recomputes every track-based slot from the Track snapshot. Lap slots always use the
		// current lap, while DISTANCE, AVERAGE_SPEED and AVERAGE_PACE follow trackerInformation.
		public void onTrack(Track track) {
			if (infos != null) {
				float value;
				String text;
				List<TrackerInfo> distance = getInfos(DISTANCE);
				if (!distance.isEmpty()) {
					// For example, in TRACKER_INFORMATION_LAP mode a DISTANCE slot shows only the
					// current lap's distance. Unknown mode values fall back to the whole track.
					switch (trackerInformation) {
						case TRACKER_INFORMATION_CUMULATIVE:
							value = track.lastLap().getCumulative().getDistance();
							break;
						case TRACKER_INFORMATION_LAP:
							value = track.lastLap().getCurrent().getDistance();
							break;
						default:
							value = track.getDistance();
					}
					text = units.formatDecimal(units.convert(Units.km, value));
					for (TrackerInfo i : distance) i.value.setText(text);
				}
				List<TrackerInfo> lapDistance = getInfos(LAP_DISTANCE);
				if (!lapDistance.isEmpty()) {
					text = units.formatDecimal(units.convert(Units.km, track.lastLap().getCurrent().getDistance()));
					for (TrackerInfo i : lapDistance) i.value.setText(text);
				}
				// Track speed is shown only when no onSpeed came since the last onTrack.
				if (!skipSpeed) {
					List<TrackerInfo> speed = getInfos(SPEED);
					if (!speed.isEmpty()) {
						text = units.formatDecimal(units.convert(Units.kmh, track.getSpeed()), 1);
						for (TrackerInfo i : speed) i.value.setText(text);
					}
					List<TrackerInfo> pace = getInfos(PACE);
					if (!pace.isEmpty()) {
						text = calculatePace(track.getSpeed());
						for (TrackerInfo i : pace) i.value.setText(text);
					}
				}
				// Reset here so each onSpeed suppresses at most one track speed update.
				skipSpeed = false;
				List<TrackerInfo> averageSpeed = getInfos(AVERAGE_SPEED);
				if (!averageSpeed.isEmpty()) {
					switch (trackerInformation) {
						case TRACKER_INFORMATION_CUMULATIVE:
							value = track.lastLap().getCumulative().getAverageSpeed();
							break;
						case TRACKER_INFORMATION_LAP:
							value = track.lastLap().getCurrent().getAverageSpeed();
							break;
						default:
							value = track.getAverageSpeed();
					}
					text = units.formatDecimal(units.convert(Units.kmh, value), 1);
					for (TrackerInfo i : averageSpeed) i.value.setText(text);
				}
				List<TrackerInfo> lapAverageSpeed = getInfos(AVERAGE_LAP_SPEED);
				if (!lapAverageSpeed.isEmpty()) {
					text = units.formatDecimal(units.convert(Units.kmh, track.lastLap().getCurrent().getAverageSpeed()), 1);
					for (TrackerInfo i : lapAverageSpeed) i.value.setText(text);
				}
				// Average pace uses the same mode-selected average speed as AVERAGE_SPEED, turned
				// into minutes per unit by calculatePace.
				List<TrackerInfo> averagePace = getInfos(AVERAGE_PACE);
				if (!averagePace.isEmpty()) {
					switch (trackerInformation) {
						case TRACKER_INFORMATION_CUMULATIVE:
							value = track.lastLap().getCumulative().getAverageSpeed();
							break;
						case TRACKER_INFORMATION_LAP:
							value = track.lastLap().getCurrent().getAverageSpeed();
							break;
						default:
							value = track.getAverageSpeed();
					}
					text = calculatePace(value);
					for (TrackerInfo i : averagePace) i.value.setText(text);
				}
				List<TrackerInfo> lapAveragePace = getInfos(AVERAGE_LAP_PACE);
				if (!lapAveragePace.isEmpty()) {
					text = calculatePace(track.lastLap().getCurrent().getAverageSpeed());
					for (TrackerInfo i : lapAveragePace) i.value.setText(text);
				}
			}
		}
		// The passed duration is shown as is in total mode. In cumulative or lap mode it is
		// replaced by the service's own value, but only when a service is known.
		public void onDuration(Duration duration) {
			String value;
			if (infos != null) {
				List<TrackerInfo> lapDuration = getInfos(LAP_DURATION);
				List<TrackerInfo> durationList = getInfos(DURATION);
				if (!durationList.isEmpty()) {
					if (trackerService != null) {
						if (trackerInformation == TRACKER_INFORMATION_CUMULATIVE) {
							duration = trackerService.getCumulativeDuration();
						} else if (trackerInformation == TRACKER_INFORMATION_LAP) {
							duration = trackerService.getLapDuration();
						}
					}
					value = units.formatDuration(duration.getHours(), duration.getMinutes(), duration.getSeconds());
					for (TrackerInfo i : durationList) i.value.setText(value);
				}
				// Lap duration slots are left untouched without a service, because the passed
				// duration is not a lap value.
				if (!lapDuration.isEmpty()) {
					if (trackerService != null) {
						duration = trackerService.getLapDuration();
						value = units.formatDuration(duration.getHours(), duration.getMinutes(), duration.getSeconds());
						for (TrackerInfo i : lapDuration) i.value.setText(value);
					}
				}
			}
		}
		public void onInstallTTS() {
		}
		// Updates the GPS toggle and status text. State 0 disables and unchecks the toggle; state
		// 1 unchecks it; other states check it. In the last two, the toggle stays enabled unless
		// tracking is STARTED.
		public void onGpsState(GpsState gpsState) {
			if (gpsValue != null && gps != null) {
				// Red is set on every call, so a green status does not linger once the state
				// changes.
				gpsValue.setTextColor(getResources().getColor(R.color.red));
				switch (gpsState.getState()) {
					case 0:
						gps.setEnabled(false);
						gps.setChecked(false);
						gpsValue.setText(gpsState.getText());
						break;
					case 1:
						gps.setEnabled(trackerService.getState() != TrackerService.STARTED);
						gps.setChecked(false);
						gpsValue.setText(gpsState.getText());
						// In state 1 with the service STOPPED, a stored true "gpsTracking" is
						// persisted as false.
						if (prefs.getBoolean("gpsTracking", true) && trackerService.getState() == TrackerService.STOPPED) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("gpsTracking", false);
							editor.commit();
						}
						break;
					default:
						// Only state 5 turns the status text green.
						if (gpsState.getState() == 5) gpsValue.setTextColor(getResources().getColor(R.color.green));
						gps.setEnabled(trackerService.getState() != TrackerService.STARTED);
						gps.setChecked(true);
						gpsValue.setText(gpsState.getText());
						break;
				}
			}
		}
	};
	/**
	 * Turns a speed into a pace string: seconds per kilometre, or per mile for non-metric units,
	 * split into minutes and seconds.
	 */
	final String calculatePace(float speed) {
		String result;
		// A zero speed yields a zero pace instead of dividing by zero.
		if (speed == 0) result = units.formatDuration(0, 0);
		else {
			final float unitInMeters = units.isMetric() ? 1000f : Units.MILE_IN_METERS;
			// Example: metric with speed 4 gives 1000 / 4 = 250 seconds, then 250 / 60 = 4 minutes
			// and 250 % 60 = 10 seconds, formatted as 4 minutes 10 seconds. The cast truncates any
			// fraction of a second.
			int time = (int) (unitInMeters / speed);
			int minutes = time / 60;
			// Paces of 100 minutes or more show "-:--". In metric this applies to any speed below
			// about 0.167, where 1000 / speed reaches 6000 seconds.
			if (minutes > 99) result = "-:--";
			else {
				int seconds = time % 60;
				result = units.formatDuration(minutes, seconds);
			}
		}
		return result;
	}
	/**
	 * Returns a new list of every slot with the given type. Several slots may share one type, and
	 * all of them get the same text. The list is empty when there are no slots, so callers can
	 * test isEmpty alone.
	 */
	final List<TrackerInfo> getInfos(int type) {
		List<TrackerInfo> list = new ArrayList<TrackerInfo>();
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				TrackerInfo info = infos.valueAt(i);
				if (info.type == type) list.add(info);
			}
			return list;
		} else return list;
	}
	/**
	 * Reapplies the stored "gpsTracking" preference to the service, but only while the toggle is
	 * enabled. onGpsState disables it in state 0 and while tracking is STARTED.
	 */
	final void initGps() {
		if (gps != null && trackerService != null) {
			if (gps.isEnabled()) setGpsTracking(prefs.getBoolean("gpsTracking", true));
		}
	}
	/**
	 * Full redraw: labels and units first, then values replayed from the service. Calls initGps
	 * only when the tracker page is current, then sets the buttons for the service state.
	 */
	final void initTrackerView() {
		setInfos();
		if (trackerService != null) {
			trackerListener.onDuration(trackerService.getDuration());
			trackerListener.onTrack(trackerService.getTrack());
			trackerListener.onGpsState(trackerService.getGpsState());
			if (((MainActivity) getActivity()).getCurrentPageId() == pageId) initGps();
			setButtons(trackerService.getState());
		}
	}
	/**
	 * Builds a TrainingEvent from the service's duration, track points and track, then hands it to
	 * MainActivity's add screen. Does nothing without an activity and only logs an error without a
	 * service.
	 */
	final void save() {
		MainActivity a = (MainActivity) getActivity();
		if (a != null) {
			if (trackerService != null) {
				TrainingEvent event = new TrainingEvent();
				Duration duration = trackerService.getDuration();
				// Zero hour, minute or second parts are left unset on the event.
				if (duration.getHours() > 0) event.setDurationH(Integer.toString(duration.getHours()));
				if (duration.getMinutes() > 0) event.setDurationM(Integer.toString(duration.getMinutes()));
				if (duration.getSeconds() > 0) event.setDurationS(Integer.toString(duration.getSeconds()));
				event.setTrackPoints(trackerService.getTrackPoints());
				List<SportParameter> list = new ArrayList<SportParameter>();
				SportParameter sportParameter;
				Track track = trackerService.getTrack();
				// With a zero track duration, the event carries no sport parameters and no
				// comment.
				if (!track.getDuration().isZero()) {
					if (track.getDistance() > 0) {
						sportParameter = new SportParameter();
						sportParameter.setName("distance");
						sportParameter.setUnit(Units.m);
						// Distance is stored with the m unit and the track's own value. Average
						// speed below is converted to km/h, matching its unit.
						sportParameter.setValue(Float.toString(track.getDistance()));
						list.add(sportParameter);
					}
					if (track.getAverageSpeed() > 0) {
						sportParameter = new SportParameter();
						sportParameter.setName("avg. speed");
						sportParameter.setUnit(Units.kmh);
						sportParameter.setValue(Double.toString(units.convert(Units.kmh, track.getAverageSpeed())));
						list.add(sportParameter);
					}
					// The text summary goes into the event comment only when the "trackerData"
					// preference is true; it defaults to true.
					if (prefs.getBoolean("trackerData", true)) {
						StringBuilder data = new StringBuilder();
						StringBuilder warmUpData = new StringBuilder();
						StringBuilder lapsData = new StringBuilder();
						StringBuilder coolDownData = new StringBuilder();
						StringBuilder currentData = null;
						boolean warmUp = false;
						boolean laps = false;
						int lapsCount = 0;
						boolean pause = false;
						boolean cooldown = false;
						float distance = 0;
						String header;
						// Column titles for the lap table: cumulative distance, cumulative time,
						// lap distance, lap time and lap speed. Without distance, only the two
						// time columns remain.
						if (track.getDistance() > 0) header = new StringBuilder(units.getText(Units.km)).append(", h:mm:ss, ").append(units.getText(Units.km)).append(", m:ss, ").append(units.getText(Units.kmh)).append("\n").toString();
						else header = "h:mm:ss, m:ss\n";
						Duration totalDuration = new Duration();
						// Sorts laps into three buffers. Each buffer gets its heading once, on its
						// first lap. NORMAL and RECOVERY laps go into the lap table and mark the
						// row as a summary row.
						for (LapData lap : (List<LapData>) track.getLaps()) {
							boolean summary = false;
							if (lap.getType() == Type.WARM_UP) {
								currentData = warmUpData;
								if (!warmUp) {
									warmUpData.append(Tools.capitalize(getString(R.string.warm_up)));
									warmUpData.append(":\n");
									warmUp = true;
								}
							} else if (lap.getType() == Type.NORMAL || lap.getType() == Type.RECOVERY) {
								currentData = lapsData;
								summary = true;
								// lapsCount rises on every NORMAL or RECOVERY lap, while the
								// heading and header are added only for the first one.
								if (lapsCount++ < 1 && !laps) {
									lapsData.append(getString(R.string.laps));
									lapsData.append(":\n");
									lapsData.append(header);
									laps = true;
								}
								// Only NORMAL laps add to the distance and time totals. Any
								// RECOVERY lap sets pause, which the statistics sentence later
								// mentions.
								if (lap.getType() == Type.NORMAL) {
									distance += lap.getCurrent().getDistance();
									totalDuration.add(lap.getCurrent().getDuration());
								} else if (!pause) pause = true;
							} else if (lap.getType() == Type.COOL_DOWN) {
								currentData = coolDownData;
								if (!cooldown) {
									coolDownData.append(Tools.capitalize(getString(R.string.cool_down)));
									coolDownData.append(":\n");
									cooldown = true;
								}
							}
							// Summary rows start with cumulative distance and time. Warm-up and
							// cool-down rows start straight at the lap values, with their units
							// written inline.
							if (summary) {
								if (track.getDistance() > 0) {
									currentData.append(units.formatDecimal(units.convert(Units.km, lap.getCumulative().getDistance())));
									currentData.append(", ");
								}
								Duration cumulativeDuration = lap.getCumulative().getDuration();
								currentData.append(units.formatDuration(cumulativeDuration.getHours(), cumulativeDuration.getMinutes(), cumulativeDuration.getSeconds()));
								currentData.append(", ");
							}
							if (track.getDistance() > 0) {
								currentData.append(units.formatDecimal(units.convert(Units.km, lap.getCurrent().getDistance())));
								if (!summary) {
									currentData.append(" ");
									currentData.append(units.getText(Units.km));
								}
								currentData.append(", ");
							}
							Duration lapDuration = lap.getCurrent().getDuration();
							currentData.append(units.formatDuration(lapDuration.getMinutes(), lapDuration.getSeconds()));
							if (track.getDistance() > 0) {
								currentData.append(", ");
								currentData.append(units.formatDecimal(units.convert(Units.kmh, lap.getCurrent().getAverageSpeed()), 1));
								if (!summary) {
									currentData.append(" ");
									currentData.append(units.getText(Units.kmh));
								}
							}
							// Recovery rows are tagged with the recovery mark so the statistics
							// sentence can refer to it.
							if (lap.getType() == Type.RECOVERY) {
								currentData.append(" ");
								currentData.append(getText(R.string.recovery_mark));
							}
							currentData.append("\n");
						}
						// A user-owned program gets its trimmed name as a heading, ending in a
						// period, followed by a blank line.
						if (trainingProgram.isOwn()) {
							String name = trainingProgram.getName().trim();
							data.append(name);
							if (!name.endsWith(".")) data.append(".");
							data.append("\n\n");
						}
						// Lists the excluded parts, joined by commas and "and". For example,
						// warm-up, recovery and cool-down together give "warm up, recovery periods
						// and cool down". With only warm-up and cool-down, the text is "warm up
						// and cool down".
						if (warmUp || pause || cooldown) {
							data.append(getText(R.string.training_statistics_without));
							data.append(" ");
							if (warmUp) data.append(getText(R.string.warm_up));
							if (pause) {
								if (warmUp) {
									if (cooldown) data.append(",");
									else data.append(" ").append(getText(R.string.and));
									data.append(" ");
								}
								data.append(getString(R.string.recovery_periods, getText(R.string.recovery_mark)));
							}
							if (cooldown) {
								if (warmUp || pause) {
									data.append(" ").append(getText(R.string.and)).append(" ");
								}
								data.append(getText(R.string.cool_down));
							}
							data.append(":\n");
							// These totals cover NORMAL laps only.
							data.append(getText(R.string.duration)).append(": ").append(units.formatDuration(totalDuration.getHours(), totalDuration.getMinutes(), totalDuration.getSeconds())).append("\n");
							if (distance > 0) {
								data.append(getText(R.string.distance)).append(": ").append(units.formatDecimal(units.convert(Units.km, distance))).append(" ").append(units.getText(Units.km)).append(".\n");
							} else data.append("\n");
						}
						if (distance > 0) {
							// Average over NORMAL laps only. For example, a summed distance of
							// 5000 over 1500 summed seconds gives 3.33, which is then converted to
							// km/h and into a pace.
							float averageSpeed = distance / totalDuration.getTimeInSeconds();
							// More than one lap gives separate average speed and average pace
							// lines. A single lap gives one combined speed and pace line.
							if (lapsCount > 1) {
								data.append(getText(R.string.average_speed)).append(": ").append(units.formatDecimal(units.convert(Units.kmh, averageSpeed), 1)).append(" ").append(units.getText(Units.kmh)).append(".\n").append(getText(R.string.average_pace)).append(": ").append(calculatePace(averageSpeed)).append(" ").append(units.getText(Units.minkm));
							} else {
								data.append(getText(R.string.speed)).append(" ").append(units.formatDecimal(units.convert(Units.kmh, averageSpeed), 1)).append(" ").append(units.getText(Units.kmh)).append(", ").append(getString(R.string.pace).toLowerCase()).append(" ").append(calculatePace(averageSpeed)).append(" ").append(units.getText(Units.minkm));
							}
							data.append(".\n\n");
						}
						data.append(warmUpData);
						// The lap table is added only with more than one NORMAL or RECOVERY lap,
						// because a single lap would repeat the summary.
						if (lapsCount > 1) data.append(lapsData);
						data.append(coolDownData);
						// Programs whose id is not "0" get a final line naming them, after a blank
						// line when one is not already there.
						if (!trainingProgram.getId().equals("0")) {
							if (!data.toString().endsWith("\n\n")) data.append("\n");
							data.append(getText(R.string.training_program));
							data.append(": ");
							data.append(trainingProgram.getName().trim());
							data.append("\n");
						}
						String dataString = data.toString().trim();
						// When the program is not user-owned, the comment starts with two line
						// breaks, added after trimming so they are kept.
						if (!trainingProgram.isOwn()) dataString = "\n\n" + dataString;
						event.setComment(dataString);
					}
				}
				event.setSportParameters(list);
				a.startAddActivity(MainActivity.TRACKED_TRAINING_EVENT, event);
			} else Log.e(TAG, "Tracker service is null.");
		}
	}
	/**
	 * These registrations are paired with removals in onDestroyView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MainActivity a = (MainActivity) getActivity();
		a.addPageListener(pageListener);
		a.addTrackerServiceListener(trackerServiceListener);
		a.addTrainingProgramListener(trainingProgramListener);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen program itself arrives through trainingProgramListener or the responder, which
		// asks the service for it here.
		if (resultCode == Activity.RESULT_OK) {
			// The isStarted check keeps a second ACTION_GET from being sent while one is still
			// pending. The responder's result receiver carries the reply back.
			if (requestCode == SELECT_TRAINING_PROGRAM && !trainingProgramResponder.isStarted(TrainingProgramsService.ACTION_GET)) {
				Intent intent = new Intent(getActivity(), TrainingProgramsService.class);
				intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER", trainingProgramResponder.getResultReceiver());
				intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION", TrainingProgramsService.ACTION_GET);
				trainingProgramResponder.setStarted(TrainingProgramsService.ACTION_GET);
				getActivity().startService(intent);
			}
			if (trackerService != null) setButtons(trackerService.getState());
		}
	}
	/**
	 * Creates the state the views need (prefs, units, page id) and a default program. The
	 * responder restores its started flags from the saved state.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		pageId = getResources().getInteger(R.integer.page_tracker);
		units = new Units(getActivity());
		trainingProgram = new TrainingProgram();
		trainingProgramResponder = new TrainingProgramResponder(savedInstanceState);
	}
	/**
	 * Builds six slots under keys 1 to 6. Their defaults, used until a type is stored, are
	 * DURATION, DISTANCE, SPEED, AVERAGE_SPEED, PACE and AVERAGE_PACE. Each slot layout opens the
	 * type dialog for its key.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tracker, container, false);
		infos = new SparseArray<TrackerInfo>();
		TrackerInfo trackerInfo;
		trackerInfo = new TrackerInfo();
		trackerInfo.text = (TextView) rootView.findViewById(R.id.text_view_tracker_info1_text);
		trackerInfo.value = (TextView) rootView.findViewById(R.id.text_view_tracker_info1_value);
		trackerInfo.unit = (TextView) rootView.findViewById(R.id.text_view_tracker_info1_unit);
		trackerInfo.type = prefs.getInt("trackerInfo1", DURATION);
		infos.put(1, trackerInfo);
		rootView.findViewById(R.id.layout_tracker_info1).setOnClickListener(new TrackerInfoOnClickListener(this, 1));
		trackerInfo = new TrackerInfo();
		trackerInfo.text = (TextView) rootView.findViewById(R.id.text_view_tracker_info2_text);
		trackerInfo.value = (TextView) rootView.findViewById(R.id.text_view_tracker_info2_value);
		trackerInfo.unit = (TextView) rootView.findViewById(R.id.text_view_tracker_info2_unit);
		trackerInfo.type = prefs.getInt("trackerInfo2", DISTANCE);
		infos.put(2, trackerInfo);
		rootView.findViewById(R.id.layout_tracker_info2).setOnClickListener(new TrackerInfoOnClickListener(this, 2));
		trackerInfo = new TrackerInfo();
		trackerInfo.text = (TextView) rootView.findViewById(R.id.text_view_tracker_info3_text);
		trackerInfo.value = (TextView) rootView.findViewById(R.id.text_view_tracker_info3_value);
		trackerInfo.unit = (TextView) rootView.findViewById(R.id.text_view_tracker_info3_unit);
		trackerInfo.type = prefs.getInt("trackerInfo3", SPEED);
		infos.put(3, trackerInfo);
		rootView.findViewById(R.id.layout_tracker_info3).setOnClickListener(new TrackerInfoOnClickListener(this, 3));
		trackerInfo = new TrackerInfo();
		trackerInfo.text = (TextView) rootView.findViewById(R.id.text_view_tracker_info4_text);
		trackerInfo.value = (TextView) rootView.findViewById(R.id.text_view_tracker_info4_value);
		trackerInfo.unit = (TextView) rootView.findViewById(R.id.text_view_tracker_info4_unit);
		trackerInfo.type = prefs.getInt("trackerInfo4", AVERAGE_SPEED);
		infos.put(4, trackerInfo);
		rootView.findViewById(R.id.layout_tracker_info4).setOnClickListener(new TrackerInfoOnClickListener(this, 4));
		trackerInfo = new TrackerInfo();
		trackerInfo.text = (TextView) rootView.findViewById(R.id.text_view_tracker_info5_text);
		trackerInfo.value = (TextView) rootView.findViewById(R.id.text_view_tracker_info5_value);
		trackerInfo.unit = (TextView) rootView.findViewById(R.id.text_view_tracker_info5_unit);
		trackerInfo.type = prefs.getInt("trackerInfo5", PACE);
		infos.put(5, trackerInfo);
		rootView.findViewById(R.id.layout_tracker_info5).setOnClickListener(new TrackerInfoOnClickListener(this, 5));
		trackerInfo = new TrackerInfo();
		trackerInfo.text = (TextView) rootView.findViewById(R.id.text_view_tracker_info6_text);
		trackerInfo.value = (TextView) rootView.findViewById(R.id.text_view_tracker_info6_value);
		trackerInfo.unit = (TextView) rootView.findViewById(R.id.text_view_tracker_info6_unit);
		trackerInfo.type = prefs.getInt("trackerInfo6", AVERAGE_PACE);
		infos.put(6, trackerInfo);
		rootView.findViewById(R.id.layout_tracker_info6).setOnClickListener(new TrackerInfoOnClickListener(this, 6));
		gpsValue = (TextView) rootView.findViewById(R.id.text_view_tracker_gps_value);
		gps = (ToggleButton) rootView.findViewById(R.id.button_tracker_gps);
		// A tap persists the new toggle state and passes it to the service through setGpsTracking.
		gps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trackerService != null) {
					setGpsTracking(gps.isChecked());
				} else Log.e(TAG, "Tracker service is null.");
			}
		});
		start = (ImageButton) rootView.findViewById(R.id.button_tracker_start);
		// CLEARED hands the current program to the service, then starts. PAUSED resumes and
		// STARTED pauses. STOPPED does nothing here. The GPS status is refreshed afterwards,
		// because toggle enabling depends on the STARTED state.
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trackerService != null) {
					switch (trackerService.getState()) {
						case TrackerService.CLEARED:
							trackerService.setTrainingProgram(trainingProgram);
							// falls through
						case TrackerService.PAUSED:
							trackerService.start();
							break;
						case TrackerService.STARTED:
							trackerService.pause();
							break;
					}
					trackerListener.onGpsState(trackerService.getGpsState());
				} else Log.e(TAG, "Tracker service is null.");
			}
		});
		right1 = (Button) rootView.findViewById(R.id.button_tracker_right1);
		// STARTED records a lap. PAUSED stops and then saves. STOPPED only saves. CLEARED does
		// nothing.
		right1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trackerService != null) {
					switch (trackerService.getState()) {
						case TrackerService.STARTED:
							trackerService.lap();
							break;
						case TrackerService.PAUSED:
							trackerService.stop();
							// falls through
						case TrackerService.STOPPED:
							save();
							break;
					}
					trackerListener.onGpsState(trackerService.getGpsState());
				} else Log.e(TAG, "Tracker service is null.");
			}
		});
		right2 = (Button) rootView.findViewById(R.id.button_tracker_right2);
		// CLEARED opens program selection, whose result returns to onActivityResult. PAUSED and
		// STOPPED ask for confirmation through the clear dialog.
		right2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trackerService != null) {
					switch (trackerService.getState()) {
						case TrackerService.CLEARED:
							startActivityForResult(new Intent(getActivity(), TrainingProgramsActivity.class), SELECT_TRAINING_PROGRAM);
							break;
						case TrackerService.PAUSED:
						case TrackerService.STOPPED:
							ClearTrackerDialogFragment.newInstance().show(getFragmentManager(), "MainActivity.ClearTrackerDialogFragment");
							break;
						case TrackerService.STARTED:
							// During STARTED with a program id other than "0", a warm-up lap moves
							// on to training and any lap but cool-down moves to cool-down. A
							// cool-down lap does nothing.
							if (!trainingProgram.getId().equals("0")) {
								LapData lastLap = trackerService.getTrack().lastLap();
								if (lastLap.getType() == Type.WARM_UP) trackerService.startTraining();
								else if (lastLap.getType() != Type.COOL_DOWN) trackerService.startCoolDown();
							}
							break;
					}
					trackerListener.onGpsState(trackerService.getGpsState());
				} else Log.e(TAG, "Tracker service is null.");
			}
		});
		return rootView;
	}
	/**
	 * Drops references and empties the slots, so any later listener call finds infos null and
	 * skips its updates.
	 */
	@Override
	public void onDestroy() {
		prefs = null;
		trackerServiceListener = null;
		pageListener = null;
		trackerService = null;
		trainingProgramListener = null;
		infos.clear();
		infos = null;
		gpsValue = null;
		gps = null;
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		MainActivity a = (MainActivity) getActivity();
		a.removePageListener(pageListener);
		a.removeTrackerServiceListener(trackerServiceListener);
		a.removeTrainingProgramListener(trainingProgramListener);
		super.onDestroyView();
	}
	@Override
	public void onPause() {
		if (trackerService != null) trackerService.removeListener(trackerListener);
		trainingProgramResponder.detach(getActivity().isFinishing());
		super.onPause();
	}
	@Override
	public void onResume() {
		try {
			trackerInformation = Integer.parseInt(prefs.getString("trackerInformation", Integer.toString(TRACKER_INFORMATION_TOTAL)));
		} catch (NumberFormatException e) {
			trackerInformation = TRACKER_INFORMATION_TOTAL;
		}
		if (units.updated()) {
			setInfos();
		}
		if (trackerService != null) {
			trackerService.addListener(trackerListener);
			trackerListener.onDuration(trackerService.getDuration());
			trackerListener.onGpsState(trackerService.getGpsState());
			trackerListener.onTrack(trackerService.getTrack());
			trackerListener.onState(trackerService.getState());
		}
		trainingProgramResponder.attach(this);
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the responder's pending-request flags across recreation.
		trainingProgramResponder.saveState(outState);
		// Keeps the saved state from being empty.
		if (outState.isEmpty()) outState.putBoolean("bug:fix", true);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Set in onCreate and cleared in onDestroy; the dialog and responder reach several of these
	 * fields directly.
	 */
	SharedPreferences prefs;
	int pageId;
	/**
	 * One of the TRACKER_INFORMATION_* modes, read in onResume.
	 */
	int trackerInformation;
	Units units;
	TrainingProgram trainingProgram;
	TrainingProgramResponder trainingProgramResponder;
	private Button right1;
	private Button right2;
	private ImageButton start;
	/**
	 * Set and cleared only through trackerServiceListener; most button and listener paths check it
	 * for null.
	 */
	TrackerService trackerService;
	TextView gpsValue;
	ToggleButton gps;
	/**
	 * Slot key (1 to 6) to slot. Null before onCreateView and after onDestroy.
	 */
	SparseArray<TrackerInfo> infos;
	/**
	 * Sets each slot's label and unit text from its type. The unit text comes from units, so it is
	 * rerun when units change. A type outside the listed codes leaves the slot untouched.
	 */
	private void setInfos() {
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				TrackerInfo trackerInfo = infos.valueAt(i);
				switch (trackerInfo.type) {
					case LAP_DISTANCE:
						trackerInfo.text.setText(R.string.lap_distance);
						trackerInfo.unit.setText(units.getText(Units.km));
						break;
					case LAP_DURATION:
						trackerInfo.text.setText(R.string.lap_duration);
						trackerInfo.unit.setText("");
						break;
					case DISTANCE:
						trackerInfo.text.setText(R.string.distance);
						trackerInfo.unit.setText(units.getText(Units.km));
						break;
					case DURATION:
						trackerInfo.text.setText(R.string.duration);
						trackerInfo.unit.setText("");
						break;
					case AVERAGE_LAP_SPEED:
						trackerInfo.text.setText(R.string.average_lap_speed);
						trackerInfo.unit.setText(units.getText(Units.kmh));
						break;
					case AVERAGE_LAP_PACE:
						trackerInfo.text.setText(R.string.average_lap_pace);
						trackerInfo.unit.setText(units.getText(Units.minkm));
						break;
					case AVERAGE_SPEED:
						trackerInfo.text.setText(R.string.average_speed);
						trackerInfo.unit.setText(units.getText(Units.kmh));
						break;
					case AVERAGE_PACE:
						trackerInfo.text.setText(R.string.average_pace);
						trackerInfo.unit.setText(units.getText(Units.minkm));
						break;
					case SPEED:
						trackerInfo.text.setText(R.string.speed);
						trackerInfo.unit.setText(units.getText(Units.kmh));
						break;
					case PACE:
						trackerInfo.text.setText(R.string.pace);
						trackerInfo.unit.setText(units.getText(Units.minkm));
				}
			}
		}
	}
	/**
	 * Shows buttons for a service state and does nothing before the views exist. STARTED leaves
	 * right1 and right2 enabling to setTrainingProgramButtons, using the last lap. CLEARED shows
	 * the program name on right2 so it can be tapped to pick another program.
	 */
	final void setButtons(int state) {
		if (start != null && right1 != null && right2 != null && gps != null) {
			switch (state) {
				case TrackerService.CLEARED:
					start.setImageResource(R.drawable.start);
					start.setEnabled(true);
					right1.setEnabled(false);
					right1.setVisibility(View.INVISIBLE);
					gps.setVisibility(View.VISIBLE);
					right1.setText(R.string.new_lap);
					right2.setEnabled(true);
					right2.setText(trainingProgram.getName());
					break;
				case TrackerService.STARTED:
					start.setImageResource(R.drawable.pause);
					start.setEnabled(true);
					gps.setVisibility(View.INVISIBLE);
					right1.setVisibility(View.VISIBLE);
					right1.setText(R.string.new_lap);
					setTrainingProgramButtons(trackerService.getTrack().lastLap());
					break;
				case TrackerService.STOPPED:
					start.setImageResource(R.drawable.start);
					start.setEnabled(false);
					gps.setVisibility(View.INVISIBLE);
					right1.setEnabled(true);
					right1.setVisibility(View.VISIBLE);
					right1.setText(R.string.save);
					right2.setEnabled(true);
					right2.setText(R.string.clear);
					break;
				case TrackerService.PAUSED:
					start.setImageResource(R.drawable.start);
					start.setEnabled(true);
					gps.setVisibility(View.INVISIBLE);
					right1.setEnabled(true);
					right1.setVisibility(View.VISIBLE);
					right1.setText(R.string.stop_and_save);
					right2.setEnabled(true);
					right2.setText(R.string.clear);
					break;
			}
		}
	}
	/**
	 * Always persists the choice. The service is told only when turning on in GPS state 1, or
	 * turning off in any other state.
	 */
	final void setGpsTracking(boolean check) {
		SharedPreferences.Editor editor = prefs.edit();
		int state = trackerService.getGpsState().getState();
		if (check) {
			editor.putBoolean("gpsTracking", true);
			if (state == 1) trackerService.setGpsTracking(true);
		} else {
			editor.putBoolean("gpsTracking", false);
			if (state != 1) trackerService.setGpsTracking(false);
		}
		editor.commit();
	}
	/**
	 * Sets right1 and right2 during tracking. With a program id of "0", laps stay enabled and
	 * right2 is disabled. Otherwise right2 starts training during warm-up and cool-down otherwise,
	 * and both buttons are disabled during cool-down.
	 */
	final void setTrainingProgramButtons(LapData lap) {
		if (trainingProgram != null && right1 != null && right2 != null) {
			if (trainingProgram.getId().equals("0")) {
				right1.setEnabled(true);
				right2.setEnabled(false);
				right2.setText(trainingProgram.getName());
			} else {
				if (lap.getType() == Type.WARM_UP) {
					right1.setEnabled(false);
					right2.setEnabled(true);
					right2.setText(getText(R.string.start_training));
				} else if (lap.getType() == Type.COOL_DOWN) {
					right1.setEnabled(false);
					right2.setEnabled(false);
					right2.setText(trainingProgram.getName());
				} else {
					right1.setEnabled(true);
					right2.setEnabled(true);
					right2.setText(getText(R.string.start_cool_down));
				}
			}
		}
	}
}
