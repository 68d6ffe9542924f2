/*
 * Shows the preference screen from XML and keeps the autoPauseLimit labels suffixed with the unit
 * text that Units returns for "6". onCreate adds the suffix. When the "units" preference changes
 * and units.updated() returns true, unitsUpdated swaps the suffix. When the "restored" flag is
 * set, onResume also copies stored values into the shown check box and list preferences. The
 * change listener is registered only between resume and pause.
 */
package net.lantafen.android.heiasports.activities;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Units;

public class PrefsActivity extends SherlockPreferenceActivity implements
		OnSharedPreferenceChangeListener {

	private static final String TAG = "PrefsActivity";

	private SharedPreferences prefs;
	/**
	 * Supplies the unit text used in the labels; updated() is called before relabelling.
	 */
	private Units units;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		addPreferencesFromResource(R.xml.preferences);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		units = new Units(this);
		ListPreference autoPauseMin = (ListPreference) findPreference("autoPauseLimit");
		CharSequence[] autoPauseEntries = autoPauseMin.getEntries();
		// The loop starts at 1, so the first entry never gets a unit suffix.
		for (int i = 1; i < autoPauseEntries.length; i++) {
			String entry = autoPauseEntries[i].toString();
			// For example, an entry "5" becomes "5 " followed by the unit text.
			autoPauseEntries[i] = entry + " " + units.getText("6");
		}
		autoPauseMin.setEntries(autoPauseEntries);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// hack for restoring settings
		if (prefs.getBoolean("restored", false)) {
			units.updated();
			unitsUpdated();
			try {
				ListAdapter adapter = getPreferenceScreen().getRootAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof CheckBoxPreference) {
						CheckBoxPreference p = (CheckBoxPreference) item;
						// Keys not yet stored are skipped, so those widgets keep their defaults.
						if (prefs.contains(p.getKey())) {
							p.setChecked(prefs.getBoolean(p.getKey(), false));
						}
					} else if (item instanceof ListPreference) {
						ListPreference p = (ListPreference) item;
						if (prefs.contains(p.getKey())) {
							p.setValue(prefs.getString(p.getKey(), ""));
						}
					}
				}
			} catch (Exception e) {
				// Any failure during the sync is logged, and the listener is still registered
				// below.
				Log.e(TAG, "Exception w.", e);
			}
		}

		// Registered after the sync, so values written by setChecked and setValue above do not
		// reach onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);

		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Relabels only when the units key changed and updated() returns true.
		if (key.equals("units") && units.updated()) {
			unitsUpdated();
		}
	}

	private void unitsUpdated() {
		ListPreference autoPauseMin = (ListPreference) findPreference("autoPauseLimit");
		CharSequence[] autoPauseEntries = autoPauseMin.getEntries();
		for (int i = 1; i < autoPauseEntries.length; i++) {
			String entry = autoPauseEntries[i].toString();
			// Each label is cut at its first space, and the new unit text is added. For example,
			// "10 a" becomes "10 b". Labels without a space, such as the first entry, are left
			// alone.
			int start = entry.indexOf(" ");
			if (start == -1) {
				continue;
			}
			autoPauseEntries[i] = entry.substring(0, start) + " "
					+ units.getText("6");
		}
		autoPauseMin.setEntries(autoPauseEntries);
	}
}
