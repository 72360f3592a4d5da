/*
 * Adapts the CommonImpl reader API to a BTReader for classic Bluetooth and shares the reader's
 * frame with the base class. mPsamCardId starts at 1, is set by each ATR call, and is then used
 * for APDU and power-off calls.
 */
package com.evtator.plsy.reader.sdk.bt;

import android.bluetooth.BluetoothDevice;

import com.evtator.plsy.reader.sdk.common.CommonImpl;

import java.util.Arrays;

public class BTImpl  extends CommonImpl {

	private static final String TAG = "BtImpl";
	private BTReader mReader;
	private byte mPsamCardId=1;
	
	public BTImpl(){
		mReader=new BTReader();
		this.setFrame(mReader.getFrame());
	}
	@Override
	public int SDT_OpenPort(BluetoothDevice device) {
		return mReader.openDevice(device);
	}
	@Override
	public int SDT_ClosePort() {
		return mReader.closeDevice();
	}

	@Override
	public int RTN_PSAMCard_ATRS(byte ucSeat, byte CardConfig, byte VCC,
			byte[] Atr) {
		mPsamCardId=ucSeat;
		return mReader.PSAMReadATR(ucSeat, CardConfig, VCC, Atr);
	}
	
	@Override
	public int RTN_PSAMCard_SendCmd(byte[] ApduStr, int iApduLen,
			byte[] Result, int iBuffLen) {
		// The APDU is cut to iApduLen bytes before framing; the reply goes into Result and its
		// length is returned.
		return mReader.PSAMSendCMD(mPsamCardId, Arrays.copyOf(ApduStr, iApduLen), Result);
	}

	@Override
	public int RTN_PSAMCard_PowerOff() {
		return mReader.PSAMPowerOff(mPsamCardId);
	}

}
