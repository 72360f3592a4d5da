package com.evtator.plsy.reader.sdk.transfer.intf;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public interface ITransfer {

	/**
	 * Both implementations return -15 from the open variants they do not support, so callers
	 * should treat -15 as "wrong transport".
	 */
	int open(BluetoothDevice device);

	int open(UsbManager manager, UsbDevice device);

	/**
	 * 打开链接
	 *
	 * @param str
	 * @param value
	 * @return
	 */
	int open(String str, int value);

	/**
	 * 关闭链接
	 *
	 * @return
	 */
	int close();

	/**
	 * 数据发送
	 *
	 * @param data
	 * @return
	 */
	int send(byte[] data);

	/**
	 * 数据接收
	 * 
	 * @param data
	 * @return
	 */
	int recv(byte[] data);

    /**
     * The serial implementation ignores the timeout, while the USB one treats a positive value as
     * a request for the first (DFU) frame.
     */
    int recv(byte[] data, int timeout);

	boolean isDebug();
	void setDebug(boolean debug);
}
