/*
 * Builds and parses short PSAM frames for a BLE card reader on top of a BleFrameImpl held in the
 * inherited mFrame. Each request starts with a length byte, a command code, 0xFF and the seat. A
 * valid reply echoes the code and 0xFF at bytes 0 and 1 and carries its data from byte 2. Negative
 * frame results are passed straight back as error codes, and the payload methods return the data
 * length.
 */
package com.evtator.plsy.reader.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.CommonReader;
import com.evtator.plsy.reader.sdk.frame.ble.BleFrameImpl;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BleReader extends CommonReader{
	private static final String TAG = "SerialReader";
	/**
	 * Debug is on here, which turns on the Log.d output in openDevice and the file log.
	 */
	private boolean is_debug = true;
	
	private FileWriter mLogWriter;
	
	public BleReader(Context context){
		mFrame=new BleFrameImpl(context);
	}
	
	/**
	 * Returns the negative frame error if open fails, else 0. When authentication is by MCU
	 * version, one version read follows and its result is ignored.
	 */
	public int openDevice(BluetoothDevice device){
		if(is_debug&&(null!=device)) Log.d(TAG, "To openDevice "+device.getName());
		int ret=mFrame.open(device);
		if(is_debug) Log.d(TAG, "openDevice ret="+ret);
		if(ret<0)
			return ret;
		if(Common.authWay.equals(AuthWay.BY_MCUVERSION))
		typeAReadVersion(null);
		return 0;
	}
	
	public int closeDevice(){
		int ret=mFrame.close();
		if(mLogWriter!=null){
			try {
				mLogWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Opens the log file under /sdcard with a timestamped name on the first write. If opening
	 * fails, this write is skipped and the open is tried again on the next call.
	 */
	private void writeLog(String content){
		if(is_debug){
			if(mLogWriter==null){
				try {
					String date =  new   SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new  Date(System.currentTimeMillis())); 
					mLogWriter=new FileWriter("/sdcard/"+"serialReader.log"+"_"+date);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				mLogWriter.write(content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Sends command 0x32 in a 32-byte buffer and receives into a 64-byte one. A reply of 4 bytes
	 * or less counts as abnormal. Otherwise ret minus 3 bytes from offset 2 are the ATR; for
	 * example, ret 20 copies 17 bytes.
	 */
	public int PSAMReadATR(byte ucSeat, byte VCC, byte PPS, byte[] Atr){
		byte[] sendBuf=new byte[1024/32];
		byte[] recvBuf=new byte[2048/32];
		sendBuf[0]=(byte) 0x06;
		sendBuf[1]=0x32;
		sendBuf[2]=(byte) 0xFF;
		sendBuf[3]=ucSeat;
		sendBuf[4]=VCC;
		sendBuf[5]=PPS;
		int ret=mFrame.typeASendFrame(sendBuf);
		if(ret<0)
			return ret;
		ret=mFrame.typeARecvFrame(recvBuf);
		if(ret<0)
			return ret;
		if(recvBuf[0]!=0x32||recvBuf[1]!=(byte) 0xFF)
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		if(ret<=4)
			return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		int atr_len=ret-3;
		if(Atr.length<atr_len)
			return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
		System.arraycopy(recvBuf, 2, Atr, 0, atr_len);
		return atr_len;
	}
	
	/**
	 * Command 0x33 puts the APDU after the 4-byte header. The length byte is the APDU length plus
	 * 4, so a 5-byte APDU gives 9, and the cast keeps only its low 8 bits. The reply is parsed as
	 * in PSAMReadATR, and recvBuf is 3 bytes larger than the caller's buffer.
	 */
	public int PSAMSendCMD(byte ucSeat, byte[] SendBuf, byte[] RecvBuf){
		byte[] sendBuf=new byte[SendBuf.length+TypeAHeader.length+5];
		byte[] recvBuf=new byte[RecvBuf.length+3];
		sendBuf[0]=(byte) (SendBuf.length+4);
		sendBuf[1]=0x33;
		sendBuf[2]=(byte) 0xFF;
		sendBuf[3]=ucSeat;
		System.arraycopy(SendBuf, 0, sendBuf, 4, SendBuf.length);
		int ret=mFrame.typeASendFrame(sendBuf);
		if(ret<0)
			return ret;
		ret=mFrame.typeARecvFrame(recvBuf);
		if(ret<0)
			return ret;
		if(recvBuf[0]!=0x33||recvBuf[1]!=(byte) 0xFF)
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		if(ret<=4)
			return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		int data_len=ret-3;
		if(RecvBuf.length<data_len)
			return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
		System.arraycopy(recvBuf, 2, RecvBuf, 0, data_len);
		return data_len;
	}
	
	/**
	 * Command 0x34 succeeds and returns 0 only if reply byte 2 is 0xFF as well as the header
	 * echoing the code and 0xFF.
	 */
	public int PSAMPowerOff(byte ucSeat){
		byte[] sendBuf=new byte[1024/32];
		byte[] recvBuf=new byte[2048/32];
		sendBuf[0]=(byte) 0x04;
		sendBuf[1]=0x34;
		sendBuf[2]=(byte) 0xFF;
		sendBuf[3]=ucSeat;
		int ret=mFrame.typeASendFrame(sendBuf);
		if(ret<0)
			return ret;
		ret=mFrame.typeARecvFrame(recvBuf);
		if(ret<0)
			return ret;
		if(recvBuf[0]!=0x34||recvBuf[1]!=(byte) 0xFF)
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		if(recvBuf[2]!=(byte) 0xFF)
			return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		return 0;
	}
	
}
