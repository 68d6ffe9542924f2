/*
 * Lets a component reach the BluetoothService and BluetoothAdapter held by its host, and ask the
 * host to bind that service.
 */
package net.lantafen.android.heiasports.utilities;

import android.bluetooth.BluetoothAdapter;

import net.lantafen.android.heiasports.services.BluetoothService;

public interface BluetoothHost {
	public BluetoothService getBluetoothService();
	public BluetoothAdapter getBluetoothAdapter();
	public void bindBluetoothService();
}
