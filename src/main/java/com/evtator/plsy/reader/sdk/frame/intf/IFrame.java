/*
 * The frame layer's contract: open and close a transport by serial path and baud rate, USB device
 * or Bluetooth device; send and receive type A and type B frames; switch debugging; and set the
 * delay between reads. The int results are byte counts or ErrorCode values.
 */
package com.evtator.plsy.reader.sdk.frame.intf;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

public interface IFrame {
	public abstract int open(String spath,int baudrate);
	public abstract int open(UsbManager usbMgr,UsbDevice dev);
	public abstract int open(BluetoothDevice btDev);
	public abstract int close();
	public abstract int typeBSendFrame(byte[] SendData);
	public abstract int typeBRecvFrame(byte[] OutData);
	public abstract int typeBRecvFrame(byte[] OutData,boolean checkSum);
	public abstract int typeASendFrame(byte[] SendData);
	public abstract int typeARecvFrame(byte[] OutData);
	public abstract boolean isDebug();
	public abstract void setDebug(boolean isDebug);
	public abstract ITransfer getTrans();
	public abstract int  setReadPackInterval(int packDelay);
}
