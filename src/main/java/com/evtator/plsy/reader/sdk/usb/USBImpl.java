/*
 * Adapts the CommonImpl reader interface to a USB reader by forwarding each call unchanged to one
 * USBReader and returning that reader's result code.
 */
package com.evtator.plsy.reader.sdk.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.common.CommonImpl;

public class USBImpl extends CommonImpl {

	private static final String	TAG	= "";
	private USBReader			mReader;

	public USBImpl()
	{
		// The reader must be created before setFrame is called, so that CommonImpl and the reader
		// share the same frame object.
		mReader = new USBReader();
		setFrame(mReader.getFrame());
	}

	@Override
	public int SDT_OpenPort(UsbManager usbManager, UsbDevice usbDev)
	{
		return mReader.openDevice(usbManager, usbDev);
	}

	@Override
	public int SDT_ClosePort()
	{
		return mReader.closeDevice();
	}

	@Override
	public int RTN_TypeABeepLed(boolean beep, boolean led, int delayms)
	{
		return mReader.BeepLed(beep, led, delayms);
	}

	@Override
	public int smartLockOpen(int sn, byte status, byte val)
	{
		return mReader.smartLockOpen(sn, status, val);
	}
	
	@Override
	public int smartLockGetIMEI(byte[] val)
	{
		return mReader.smartLockGetIMEI(val);
	}

}
