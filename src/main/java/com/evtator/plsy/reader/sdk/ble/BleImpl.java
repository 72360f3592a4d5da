/*
 * Adapts the CommonImpl card-reader API to a BleReader and hands the reader's frame to the base
 * class at construction. The PSAM seat given to the ATR call is kept in mPsamCardId, which starts
 * at 1, and is reused by the later send and power-off calls.
 */
package com.evtator.plsy.reader.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.evtator.plsy.reader.sdk.common.CommonImpl;

import java.util.Arrays;

public class BleImpl extends CommonImpl {
	private static final String TAG = "BtImpl";
	private BleReader mReader;
	private byte mPsamCardId=1;
	
	public BleImpl(Context context){
		mReader=new BleReader(context);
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
		// Arguments pass by position, so CardConfig fills the reader's VCC byte and VCC fills its
		// PPS byte.
		return mReader.PSAMReadATR(ucSeat, CardConfig, VCC, Atr);
	}
	
	@Override
	public int RTN_PSAMCard_SendCmd(byte[] ApduStr, int iApduLen,
			byte[] Result, int iBuffLen) {
		// Arrays.copyOf cuts the APDU to iApduLen bytes before framing.
		return mReader.PSAMSendCMD(mPsamCardId, Arrays.copyOf(ApduStr, iApduLen), Result);
	}

	@Override
	public int RTN_PSAMCard_PowerOff() {
		return mReader.PSAMPowerOff(mPsamCardId);
	}

}
