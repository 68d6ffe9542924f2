/*
 * Lets the user turn Bluetooth reception on, ask for discoverability and set a disable option. The
 * reception and disable flags are stored in the default SharedPreferences. When the dialog opens,
 * the enabled box is checked only if the device adapter is on and reception is stored as on. On a
 * positive close the flags are saved. If reception is on, the system is then asked to make the
 * device discoverable or, when that box is unchecked, to switch Bluetooth on.
 */
package net.lantafen.android.heiasports.preferences;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.lantafen.android.heiasports.R;

public class BluetoothDialogPreference extends DialogPreference {
	private SharedPreferences prefs;
	/**
	 * Null on devices without Bluetooth. It is fetched again each time the dialog view is built,
	 * because the three-argument constructor leaves it unset.
	 */
	BluetoothAdapter bluetoothAdapter;
	private CheckBox enabled;
	CheckBox discoverable;
	private CheckBox disable;

	public BluetoothDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public BluetoothDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected View onCreateDialogView() {
		View view = super.onCreateDialogView();
		enabled = (CheckBox) view.findViewById(R.id.check_box_bluetooth_preferences_enabled);
		discoverable = (CheckBox) view.findViewById(R.id.check_box_bluetooth_preferences_discoverable);
		disable = (CheckBox) view.findViewById(R.id.check_box_bluetooth_preferences_disable);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// we have a bluetooth adapter, read state
			// checked if bluetooth is enabled and reception is activated in app
			enabled.setChecked(bluetoothAdapter.isEnabled() && prefs.getBoolean("bluetoothReception", false));
			discoverable.setEnabled(enabled.isChecked());
		} else {
			// no bluetooth adapter
			enabled.setEnabled(false);
			discoverable.setEnabled(false);
		}

		discoverable.setChecked(false); // always unchecked initially
		disable.setChecked(prefs.getBoolean("bluetoothDisable", false));
		enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The discoverable option can only be used while reception is checked and an
				// adapter exists.
				discoverable.setEnabled(bluetoothAdapter != null && isChecked);
			}
		});

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Nothing is saved when there is no adapter, so the stored flags stay unchanged on devices
		// without Bluetooth.
		if (positiveResult && enabled != null && bluetoothAdapter != null) {
			// write settings to shared preferences
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("bluetoothReception", enabled.isChecked());
			editor.putBoolean("bluetoothDisable", disable.isChecked());
			editor.commit();
			if (enabled.isChecked()) {
				// start activity to enable bluetooth
				if (discoverable.isChecked()) {
					Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					// Asks for 300 seconds of discoverability. The system's discoverable request
					// also turns Bluetooth on when needed, so no separate enable request is sent.
					discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
					getContext().startActivity(discoverableIntent);
				} else if (!bluetoothAdapter.isEnabled()) {
					// no discoverable mode and bluetooth not yet enabled
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					getContext().startActivity(enableIntent);
				}
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setInverseBackgroundForced(true);
	}
}
