/*
 * onCreateDialog reads whichever payload newInstance stored, starts binding the host's Bluetooth
 * service, fills one list with bonded devices and another with the devices that discovery reports
 * to a registered receiver, and then starts discovery. A tap on a row in either list cancels
 * discovery, sends the payload through the bound service and dismisses the dialog. The
 * discoveryReceiver field links onCreateDialog to onDestroyView, which stops discovery and
 * unregisters the receiver when the dialog's view goes away.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.services.BluetoothService;
import net.lantafen.android.heiasports.utilities.BluetoothHost;

/**
 * Lists the paired devices and the devices that discovery finds, and sends the training events or
 * the training program to the chosen one with the host's BluetoothService. The activity is a
 * BluetoothHost.
 */
public class ShareDialogFragment extends SherlockDialogFragment {

	/** Fragment tag */
	public static final String TAG = "ShareDialogFragment";

	/**
	 * Non-null only from registration in onCreateDialog until onDestroyView, so the receiver is
	 * unregistered once.
	 */
	private BroadcastReceiver discoveryReceiver;

	/**
	 * Returns a new instance that sends training events
	 */
	public static ShareDialogFragment newInstance(List trainingEvents) {
		ShareDialogFragment f = new ShareDialogFragment();
		Bundle args = new Bundle();
		// Only the events key is set, so trainingProgram reads null in onCreateDialog and a tap
		// sends this list.
		args.putParcelableArrayList("trainingEvents", new ArrayList(trainingEvents));
		f.setArguments(args);
		return f;
	}

	/**
	 * Returns a new instance that sends a training program
	 */
	public static ShareDialogFragment newInstance(TrainingProgram trainingProgram) {
		ShareDialogFragment f = new ShareDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable("trainingProgram", trainingProgram);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The class loader must be set so the parcelled objects can be rebuilt.
		args.setClassLoader(getActivity().getClassLoader());
		final List trainingEvents = args.getParcelableArrayList("trainingEvents");
		final TrainingProgram trainingProgram = args.getParcelable("trainingProgram");
		// The activity must implement BluetoothHost or this cast throws; the click listener still
		// checks for a null service when a row is tapped.
		final BluetoothHost host = (BluetoothHost) getActivity();
		host.bindBluetoothService();

		View view = getActivity().getLayoutInflater().inflate(R.layout.bluetooth_devices, null);
		AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows of both lists hold BluetoothDevice objects, so one listener serves both.
				BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
				// Discovery is stopped first, as a running discovery slows down a new Bluetooth
				// connection.
				host.getBluetoothAdapter().cancelDiscovery();
				BluetoothService service = host.getBluetoothService();
				if (service == null) {
					Toast.makeText(getActivity(), R.string.bluetooth_connection_failed, Toast.LENGTH_LONG).show();
				} else if (trainingProgram != null) {
					// With a program in the arguments the program is sent and the events are
					// ignored.
					service.send(trainingProgram, device);
				} else {
					service.send(trainingEvents, device);
				}
				// Dismissed in every branch, which leads to onDestroyView and its cleanup.
				dismiss();
			}
		};

		ListView pairedList = (ListView) view.findViewById(R.id.list_view_bluetooth_devices_paired);
		pairedList.setEmptyView(view.findViewById(R.id.text_view_bluetooth_devices_paired_empty));
		// The bonded set is copied into a list for the adapter; with no paired devices the empty
		// text shows.
		pairedList.setAdapter(newDeviceAdapter(new ArrayList(host.getBluetoothAdapter().getBondedDevices())));
		pairedList.setOnItemClickListener(deviceClickListener);

		// Progress stands for the found devices while discovery runs, the empty text after it.
		final ListView newList = (ListView) view.findViewById(R.id.list_view_bluetooth_devices_new);
		final View newEmpty = view.findViewById(R.id.text_view_bluetooth_devices_new_empty);
		final View progress = view.findViewById(R.id.progress_bluetooth_devices_new_empty);
		final ArrayAdapter newDevices = newDeviceAdapter(new ArrayList());
		newList.setEmptyView(progress);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(deviceClickListener);
		discoveryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Paired devices are in the other list already.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						newDevices.add(device);
					}
				} else {
					// The filter has only two actions, so this branch is
					// ACTION_DISCOVERY_FINISHED: the spinner goes and, if nothing was found, the
					// empty text takes its place.
					progress.setVisibility(View.GONE);
					newList.setEmptyView(newEmpty);
				}
			}
		};
		// The receiver is registered before startDiscovery so no ACTION_FOUND broadcast is missed.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		getActivity().registerReceiver(discoveryReceiver, filter);
		host.getBluetoothAdapter().startDiscovery();

		// Sending starts only from a row tap; the Cancel button just closes the dialog.
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.bluetooth_sharing)
			.setView(view)
			.setNegativeButton(getText(R.string.cancel), null)
			.create();
	}

	@Override
	public void onDestroyView() {
		// Discovery and its receiver end with the dialog.
		if (discoveryReceiver != null) {
			((BluetoothHost) getActivity()).getBluetoothAdapter().cancelDiscovery();
			getActivity().unregisterReceiver(discoveryReceiver);
			discoveryReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * A row shows the device's name and address.
	 */
	private ArrayAdapter newDeviceAdapter(List devices) {
		return new ArrayAdapter<BluetoothDevice>(getActivity(), R.layout.bluetooth_device, R.id.text_view_bluetooth_device, devices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and fills the text view with
				// toString(), which is then replaced by the two-line label.
				TextView view = (TextView) super.getView(position, convertView, parent);
				BluetoothDevice device = getItem(position);
				view.setText(device.getName() + "\n" + device.getAddress());
				return view;
			}
		};
	}
}
