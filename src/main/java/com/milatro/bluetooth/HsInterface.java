/*
 * Callback that receives Bluetooth devices grouped under string keys.
 */
package com.milatro.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Map;

public interface HsInterface {

	public void result2Devices(Map<String,List<BluetoothDevice>> model);
	
}
