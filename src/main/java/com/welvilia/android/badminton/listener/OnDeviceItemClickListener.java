/*
 * Dialog listener for a Bluetooth device list. On top of onShow and onCommand, it reports the
 * BluetoothDevice that was picked.
 */
package com.welvilia.android.badminton.listener;

import android.bluetooth.BluetoothDevice;

/************************************************************
 * 
 * @describe:when user select a bluetooth item,call this.
 */
public interface OnDeviceItemClickListener  extends DialogListener{
	public void onDeviceItemClick(BluetoothDevice device);
}
