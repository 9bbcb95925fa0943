/*
 * Listener interface through which DeviceBoard reports connecting, connected, disconnecting and
 * disconnected events for a Bluetooth device, plus an int-taking onPostPort hook.
 */
package com.welvilia.android.badminton.device;

import android.bluetooth.BluetoothDevice;

public interface DeviceBoardCallback {
	
	void onPostPort(int port);
	
	void onDisconnected(BluetoothDevice device);
	
	void onConnnected(BluetoothDevice device);
	
	void onDisconnecting(BluetoothDevice device);
	
	void onConnnecting(BluetoothDevice device);
}
