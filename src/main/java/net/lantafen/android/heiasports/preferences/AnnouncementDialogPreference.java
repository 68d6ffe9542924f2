/*
 * Edits text-to-speech announcement settings in a dialog whose state is kept in the default
 * SharedPreferences under fixed keys, not through the preference's own key. onCreateDialogView
 * reads each stored setting into check boxes, spinners and radio buttons. It also wires a listener
 * so the master TTS box enables or disables every other control. onDialogClosed writes everything
 * back, but only on a positive result. The additional speed announcement is stored as a type (0
 * for time, 1 for distance) plus a separate value for each type, and the value spinner swaps
 * between the time and distance lists to match the chosen type.
 */
package net.lantafen.android.heiasports.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.TrackerService;

public class AnnouncementDialogPreference extends DialogPreference {
	/**
	 * Default shared preferences, read when the dialog view is built and written when the dialog
	 * closes with a positive result.
	 */
	SharedPreferences prefs;
	private CheckBox useTTS;
	private ArrayAdapter additionalSpeedAnnouncementTypes;
	/**
	 * Supplies the label of the distance unit shown as the second type choice.
	 */
	private Units units;
	CheckBox distance;
	CheckBox duration;
	CheckBox lapLength;
	CheckBox lapTime;
	CheckBox lapSpeed;
	CheckBox additionalSpeedAnnouncements;
	Spinner additionalSpeedAnnouncementsValue;
	Spinner additionalSpeedAnnouncementsType;
	/**
	 * These lists are parsed back to integers on save, so every entry must be a number string.
	 */
	ArrayAdapter additionalSpeedAnnouncementTimes;
	ArrayAdapter additionalSpeedAnnouncementDistances;
	RadioButton silenceOff;
	RadioButton silenceMusic;
	RadioButton lowerMusicVolume;

	public AnnouncementDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		units = new Units(context);
		setDialogLayoutResource(R.layout.announcements);
	}

	public AnnouncementDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		units = new Units(context);
		setDialogLayoutResource(R.layout.announcements);
	}

	@Override
	protected View onCreateDialogView() {
		View view = super.onCreateDialogView();
		useTTS = (CheckBox) view.findViewById(R.id.check_box_announcements_enabled);
		distance = (CheckBox) view.findViewById(R.id.check_box_announcements_distance);
		duration = (CheckBox) view.findViewById(R.id.check_box_announcements_duration);
		lapLength = (CheckBox) view.findViewById(R.id.check_box_announcements_lap_length);
		lapTime = (CheckBox) view.findViewById(R.id.check_box_announcements_lap_time);
		lapSpeed = (CheckBox) view.findViewById(R.id.check_box_announcements_lap_speed);
		additionalSpeedAnnouncements = (CheckBox) view.findViewById(R.id.check_box_additional_speed_announcements);
		additionalSpeedAnnouncementsValue = (Spinner) view.findViewById(R.id.spinner_additional_speed_announcements_value);
		additionalSpeedAnnouncementsType = (Spinner) view.findViewById(R.id.spinner_additional_speed_announcements_type);
		silenceOff = (RadioButton) view.findViewById(R.id.radio_button_music_during_announcements_off);
		silenceMusic = (RadioButton) view.findViewById(R.id.radio_button_music_during_announcements_silence);
		lowerMusicVolume = (RadioButton) view.findViewById(R.id.radio_button_music_during_announcements_duck);
		// restore state from shared preferences
		useTTS.setChecked(prefs.getBoolean("useTTS", true));
		distance.setChecked(prefs.getBoolean("distanceAnnouncement", true));
		distance.setEnabled(useTTS.isChecked());
        duration.setChecked(prefs.getBoolean("durationAnnouncement", true));
        duration.setEnabled(useTTS.isChecked());
		lapLength.setChecked(prefs.getBoolean("lapLengthAnnouncement", true));
		lapLength.setEnabled(useTTS.isChecked());
		lapTime.setChecked(prefs.getBoolean("lapTimeAnnouncement", true));
		lapTime.setEnabled(useTTS.isChecked());
		lapSpeed.setChecked(prefs.getBoolean("lapSpeedAnnouncement", true));
		lapSpeed.setEnabled(useTTS.isChecked());

		additionalSpeedAnnouncementTimes = ArrayAdapter.createFromResource(getContext(), R.array.additional_speed_announcement_times, android.R.layout.simple_spinner_item);
		additionalSpeedAnnouncementDistances = ArrayAdapter.createFromResource(getContext(), R.array.additional_speed_announcement_distances, android.R.layout.simple_spinner_item);
		// Type choices are added in code in the order minutes, then distance unit. This order
		// matches stored types 0 and 1 and the position checked on save.
		additionalSpeedAnnouncementTypes = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
		additionalSpeedAnnouncementTypes.add(getContext().getText(R.string.min));
		additionalSpeedAnnouncementTypes.add(units.getText(Units.m));
		additionalSpeedAnnouncementsType.setAdapter(additionalSpeedAnnouncementTypes);
		// restore state from shared preferences
		additionalSpeedAnnouncements.setChecked(prefs.getBoolean("additionalSpeedAnnouncements", false));
		additionalSpeedAnnouncements.setEnabled(useTTS.isChecked());
		// Stored type 0 selects the time list and 1 selects the distance list. The saved number is
		// looked up by its string form, e.g. 100 becomes "100". A value no longer in the list
		// falls back to the first entry.
		switch (prefs.getInt("additionalSpeedAnnouncementsType", 0)) {
		case 0:
			additionalSpeedAnnouncementsValue.setAdapter(additionalSpeedAnnouncementTimes);
			int timePosition = additionalSpeedAnnouncementTimes.getPosition(Integer.toString(prefs.getInt("additionalSpeedAnnouncementsTime", 1)));
			additionalSpeedAnnouncementsValue.setSelection(timePosition < 0 ? 0 : timePosition);
			additionalSpeedAnnouncementsType.setSelection(0);
			break;
		case 1:
			additionalSpeedAnnouncementsValue.setAdapter(additionalSpeedAnnouncementDistances);
			int distancePosition = additionalSpeedAnnouncementDistances.getPosition(Integer.toString(prefs.getInt("additionalSpeedAnnouncementsDistance", 100)));
			additionalSpeedAnnouncementsValue.setSelection(distancePosition >= 0 ? distancePosition : 0);
			additionalSpeedAnnouncementsType.setSelection(1);
			break;
		}
		additionalSpeedAnnouncementsValue.setEnabled(useTTS.isChecked());
		additionalSpeedAnnouncementsType.setEnabled(useTTS.isChecked());
		// Switching type swaps the value list and reselects the stored value for the new type. A
		// value picked for the other type earlier in the same dialog is therefore not kept.
		additionalSpeedAnnouncementsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				switch (position) {
				case 0:
					additionalSpeedAnnouncementsValue.setAdapter(additionalSpeedAnnouncementTimes);
					int timePosition = additionalSpeedAnnouncementTimes.getPosition(Integer.toString(prefs.getInt("additionalSpeedAnnouncementsTime", 1)));
					additionalSpeedAnnouncementsValue.setSelection(timePosition < 0 ? 0 : timePosition);
					break;
				case 1:
					additionalSpeedAnnouncementsValue.setAdapter(additionalSpeedAnnouncementDistances);
					int distancePosition = additionalSpeedAnnouncementDistances.getPosition(Integer.toString(prefs.getInt("additionalSpeedAnnouncementsDistance", 100)));
					additionalSpeedAnnouncementsValue.setSelection(distancePosition >= 0 ? distancePosition : 0);
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView parent) {}
		});
		// Stored values AUDIO_FOCUS_OFF, AUDIO_FOCUS_ON and AUDIO_FOCUS_DUCK map to music on,
		// silenced and lowered; AUDIO_FOCUS_ON is the default.
		switch (prefs.getInt("musicDuringAnnouncements", TrackerService.AUDIO_FOCUS_ON)) {
		case TrackerService.AUDIO_FOCUS_OFF: silenceOff.setChecked(true); break;
		case TrackerService.AUDIO_FOCUS_ON: silenceMusic.setChecked(true); break;
		case TrackerService.AUDIO_FOCUS_DUCK: lowerMusicVolume.setChecked(true); break;
		}
		silenceOff.setEnabled(useTTS.isChecked());
		silenceMusic.setEnabled(useTTS.isChecked());
		lowerMusicVolume.setEnabled(useTTS.isChecked());
		// Only the enabled state follows the master box. The other controls keep their checked
		// values, which are still saved while it is off.
		useTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				distance.setEnabled(isChecked);
				duration.setEnabled(isChecked);
				lapLength.setEnabled(isChecked);
				lapTime.setEnabled(isChecked);
				lapSpeed.setEnabled(isChecked);
				additionalSpeedAnnouncements.setEnabled(isChecked);
				additionalSpeedAnnouncementsValue.setEnabled(isChecked);
				additionalSpeedAnnouncementsType.setEnabled(isChecked);
				silenceOff.setEnabled(isChecked);
				silenceMusic.setEnabled(isChecked);
				lowerMusicVolume.setEnabled(isChecked);
			}
		});

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// useTTS stays null until onCreateDialogView has run, so a close without a built view
		// writes nothing.
		if (positiveResult && useTTS != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("useTTS", useTTS.isChecked());
			editor.putBoolean("distanceAnnouncement", distance.isChecked());
			editor.putBoolean("durationAnnouncement", duration.isChecked());
			editor.putBoolean("lapLengthAnnouncement", lapLength.isChecked());
			editor.putBoolean("lapTimeAnnouncement", lapTime.isChecked());
			editor.putBoolean("lapSpeedAnnouncement", lapSpeed.isChecked());
			editor.putBoolean("additionalSpeedAnnouncements", additionalSpeedAnnouncements.isChecked());
			// The selected item's text is parsed as the integer to store, e.g. "500" becomes 500.
			int value = Integer.parseInt(additionalSpeedAnnouncementsValue.getSelectedItem().toString());
			// Only the value for the chosen type is written; the stored value for the other type
			// stays as it was.
			if (additionalSpeedAnnouncementsType.getSelectedItemPosition() == 1) {
				editor.putInt("additionalSpeedAnnouncementsType", 1);
				editor.putInt("additionalSpeedAnnouncementsDistance", value);
			} else {
				editor.putInt("additionalSpeedAnnouncementsType", 0);
				editor.putInt("additionalSpeedAnnouncementsTime", value);
			}
			// When neither off nor lower volume is checked, AUDIO_FOCUS_ON is saved.
			editor.putInt("musicDuringAnnouncements", silenceOff.isChecked() ? TrackerService.AUDIO_FOCUS_OFF : lowerMusicVolume.isChecked() ? TrackerService.AUDIO_FOCUS_DUCK : TrackerService.AUDIO_FOCUS_ON);
			editor.commit();
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Forces the inverted background on this dialog's custom layout.
		builder.setInverseBackgroundForced(true);
	}
}
