/*
 * Drives a card reader through the Android USB host APIs. open classifies the device by
 * vendor/product ID and endpoint count into a ReaderType, claims its single interface and keeps
 * the connection for later transfers. send and recv handle buffers of at most 64 bytes, and the
 * private sendFrame and recvFrame pick a control transfer or a bulk endpoint according to the
 * reader type. A temporary reader type and receive timeout, set through the IUSBTransfer setters,
 * override the detected values per frame until they are reset. open must succeed before sending or
 * receiving.
 */
package com.evtator.plsy.reader.sdk.transfer.usb;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.IUSBTransfer;

public class USBTransferImpl implements IUSBTransfer {

	private static final String TAG = "USBTransferImpl";

	/**
	 * Upper bound in bytes on any buffer passed to send or recv; larger buffers are rejected
	 * before any transfer.
	 */
	private final int REPORT_SIZE = 64;
	private final int USB_VID = 1024;
	private final int USB_PID = 50010;
	private final int HID_VID = 1061;
	private final int HID_PID = 33113;
	private final int DEF_INT_TIMEOUT = 1000;// 中断超时时间
	private final int DEF_CTRL_TIMEOUT = 2000;// 控制传输超时时间

	/**
	 * Both are in milliseconds; mRecvTimeout is raised to DEF_CTRL_TIMEOUT when a control-transfer
	 * HID reader is opened, and clear() lowers it for a short time.
	 */
	private int mSendTimeout = DEF_INT_TIMEOUT;
	private int mRecvTimeout = DEF_INT_TIMEOUT;

	private UsbInterface mInterface;
	private UsbDeviceConnection mConnection;

	/**
	 * mReaderType is the type detected by open. mTmpReaderType, when not UNKNOWN, replaces it in
	 * sendFrame and recvFrame but not in send's decision to split off a lead frame.
	 */
	private ReaderType mReaderType = ReaderType.UNKNOWN;
	private ReaderType mTmpReaderType = ReaderType.UNKNOWN;
	/**
	 * A positive value replaces mRecvTimeout in recvFrame; 0 or less leaves mRecvTimeout in
	 * effect.
	 */
	private int mTmpRecvTimeout = 0;
	/**
	 * Static, so the counter is shared by all instances; send resets it and each debug log line
	 * increments it.
	 */
	private static long mReadCardTimes = 0;
	private boolean isDebug = false;

	private final int RETRY_READ_TIMES = 1;

	public USBTransferImpl() {}

	@Override
	public int open(BluetoothDevice device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@SuppressLint("NewApi")
	@Override
	public int open(UsbManager manager, UsbDevice device) {
		if (manager == null || device == null) {
			Log.e(TAG, "UsbManager(" + manager + ")" + ", \r\n" + "UsbDevice(" + device + ")");
			return -1;
		}

		// Exactly one interface is accepted, because interface 0 is the one claimed and used for
		// every endpoint.
		int count = device.getInterfaceCount();
		if (count != 1) {
			Log.e(TAG, "GetInterfaceCount error, count:" + count);
			return ErrorCode.ErrCodeUSB_E_UNWANTED_INTERFACE_COUNT;
		}

		mInterface = device.getInterface(0);
		int vid = device.getVendorId();
		int pid = device.getProductId();
		int ep_count = mInterface.getEndpointCount();

		// If the IDs match but the endpoint count does not, mReaderType stays UNKNOWN and the
		// device is not opened.
		mReaderType = ReaderType.UNKNOWN;
		// Example: a device with USB_VID/USB_PID and 4 endpoints becomes USB_OLDSAM; a device with
		// HID_VID/HID_PID and 1 endpoint becomes HID_CTRL, which uses control transfers only.
		if (vid == USB_VID && pid == USB_PID) {
			if (ep_count == 2) {
				mReaderType = ReaderType.USB;
			} else if (ep_count == 4) {
				mReaderType = ReaderType.USB_OLDSAM;
			}

		} else if (vid == HID_VID && pid == HID_PID) {
			if (ep_count == 1) {
				mReaderType = ReaderType.HID_CTRL;
				mRecvTimeout = DEF_CTRL_TIMEOUT;
			} else if (ep_count == 2) {
				mReaderType = ReaderType.HID_INT;
			}

		} else
			return ErrorCode.ErrCodeUSB_E_VID_PID_NOT_MATCH;
		// Reached when the IDs matched but the endpoint count fits none of the known layouts.
		if (mReaderType.equals(ReaderType.UNKNOWN))
			return -201;

		UsbDeviceConnection connection = manager.openDevice(device);
		// The interface is claimed with force set to true, which detaches any kernel driver bound
		// to it; on failure the opened connection is closed before returning.
		if (connection != null && connection.claimInterface(this.mInterface, true)) {
			this.mConnection = connection;
		} else {
			Log.e(TAG, "open FAIL");
			if (connection != null)
				connection.close();
			this.mConnection = null;
			return ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
		}

		// Returns 1 when the type's string form contains USB (USB or USB_OLDSAM) and 0 for the HID
		// types; negative values signal failure.
		return mReaderType.toString().contains("USB") ? 1 : 0;
	}

	@Override
	public int open(String str, int value) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int close() {
		// Does nothing when no connection is held, so a second close, or a close after a failed
		// open, still returns 0.
		if (this.mConnection != null) {
			this.mConnection.releaseInterface(this.mInterface);
			this.mConnection.close();
			this.mInterface = null;
			this.mConnection = null;
		}

		return 0;
	}

	/**
	 * Sends one frame. needSendDfu matters only for USB_OLDSAM, where it chooses endpoint 1 (lead
	 * frame) instead of endpoint 3. Returns the byte count or a negative code; if the effective
	 * type is UNKNOWN, no case matches and 0 is returned.
	 */
	private synchronized int sendFrame(byte[] data, boolean needSendDfu) {
		
		if(this.mInterface == null || data == null)
			return -1;

		UsbInterface usbInterface = this.mInterface;
		UsbEndpoint usbEndpoint;
		int ret = 0;
		String funcstr = "";
		ReaderType tmpType = this.mReaderType;
		if (!mTmpReaderType.equals(ReaderType.UNKNOWN)) {
			tmpType = mTmpReaderType;
        }
		
		if(isDebug()) {
		}

		switch (tmpType) {
			case HID_CTRL:
				// HID SET_REPORT (output report)
				ret = this.mConnection.controlTransfer(33, 9, 512, 0, data, data.length, mSendTimeout);

				funcstr = "controlTransfer";
				break;
			case HID_INT:
				usbEndpoint = usbInterface.getEndpoint(1);
				ret = this.mConnection.bulkTransfer(usbEndpoint, data, data.length, mSendTimeout);
				funcstr = "bulkTransfer";

				break;
			case USB:
				usbEndpoint = usbInterface.getEndpoint(1);
				ret = this.mConnection.bulkTransfer(usbEndpoint, data, data.length, mSendTimeout);
				funcstr = "bulkTransfer";

				break;
			case USB_OLDSAM:
				usbEndpoint = usbInterface.getEndpoint(needSendDfu ? 1 : 3);
				ret = this.mConnection.bulkTransfer(usbEndpoint, data, data.length, mSendTimeout);
				funcstr = "bulkTransfer";

				break;
		}

		if (isDebug() && ret < 0) {
			Log.e(TAG, "sendFrame call " + funcstr + " ret=" + ret);
		}

		return ret;
	}

	/**
	 * Receives one frame using the effective type and timeout. For USB_OLDSAM, needRecvDfu selects
	 * endpoint 0 instead of 2; for HID_CTRL it adds a 1 ms pause before the GET_REPORT request.
	 */
	private synchronized int recvFrame(byte[] recvBuf, boolean needRecvDfu) {
		if(mInterface == null)
			return -1;
		
		UsbInterface usbInterface = this.mInterface;
		UsbEndpoint usbEndpoint;
		ReaderType tmpType = this.mReaderType;
		if (!mTmpReaderType.equals(ReaderType.UNKNOWN)) {
			tmpType = mTmpReaderType;
        }
		int timeout = this.mRecvTimeout;
		if(mTmpRecvTimeout > 0) {
			timeout = mTmpRecvTimeout;
        }

		int ret = 0;
		String funcstr = "";
		switch (tmpType) {
			case HID_CTRL:
				if (needRecvDfu)
					SystemClock.sleep(1);
				// HID GET_REPORT (input report)
				ret = this.mConnection.controlTransfer(161, 1, 256, 0, recvBuf, recvBuf.length, timeout);
				funcstr = "controlTransfer";
				break;
			case HID_INT:
				usbEndpoint = usbInterface.getEndpoint(0);
				ret = this.mConnection.bulkTransfer(usbEndpoint, recvBuf, recvBuf.length, timeout);
				funcstr = "bulkTransfer";

				break;
			case USB:
				usbEndpoint = usbInterface.getEndpoint(0);
				ret = this.mConnection.bulkTransfer(usbEndpoint, recvBuf, recvBuf.length, timeout);
				funcstr = "bulkTransfer";

				break;
			case USB_OLDSAM:
				usbEndpoint = usbInterface.getEndpoint(needRecvDfu ? 0 : 2);
				ret = this.mConnection.bulkTransfer(usbEndpoint, recvBuf, recvBuf.length, timeout);
				funcstr = "bulkTransfer";

				break;
		}

		// Only negative results are logged; a zero-length result is returned without a log line.
		if (ret <= 0 && isDebug() && ret < 0) {
			Log.e(TAG, "recvFrame call " + funcstr + " ret=" + ret + ",retry_times=" + RETRY_READ_TIMES);
		}
		return ret;
	}

	/**
	 * Drains pending input by reading 64-byte frames with a 10 ms timeout until a read returns 0
	 * or less, then restores the previous timeout. A positive mTmpRecvTimeout still overrides the
	 * 10 ms inside recvFrame. Always returns 0.
	 */
	private int clear() {
		long start = SystemClock.uptimeMillis();
		byte[] buf = new byte[REPORT_SIZE];
		int oldTimeout = this.mRecvTimeout;
		int clearTimeout = 10;
		// 是否要置为0
		this.mRecvTimeout = clearTimeout;

		int sum = 0;
		while (true) {
			int ret = recv(buf, 0);
			if (ret <= 0)
				break;

			sum += ret;
		}
		if (sum > 0) {
			Log.d(TAG, "clear read " + sum + "bytes");
		}
		this.mRecvTimeout = oldTimeout;

		long end = SystemClock.uptimeMillis();
		Log.d(TAG, "clear used " + (end - start) + "ms");

		return 0;
	}

	@Override
	public int send(byte[] sendBuf) {
		if (sendBuf.length > REPORT_SIZE) {
			return ErrorCode.ErrCodeCommon_E_InBufferTooLong;
		}

		int start = 0;
		boolean needSendDfu = false;
		// For USB_OLDSAM the first 7 bytes go out alone on endpoint 1, so sendBuf must hold at
		// least 7 bytes or arraycopy throws.
		if (ReaderType.USB_OLDSAM.compareTo(mReaderType) == 0) {
			needSendDfu = true;

			// 先发送7个字节的DFU帧
			start = 7;
			byte[] tData = new byte[start];
			System.arraycopy(sendBuf, 0, tData, 0, start);

			int ret = sendFrame(tData, needSendDfu);
			// A short or failed lead frame ends the send and returns that frame's count; for
			// example, 5 of 7 bytes sent returns 5.
			if (ret < start) {
				return ret;
			}
		}

		// 发送具体内容
		int len = sendBuf.length - start;
		byte[] tData = new byte[len];
		System.arraycopy(sendBuf, start, tData, 0, len);

		// The payload is sent with needSendDfu false, which for USB_OLDSAM means endpoint 3.
		int ret = sendFrame(tData, false);
		if (ret < 0) {
			return ret;
		}
		// Example: a 20-byte USB_OLDSAM buffer sends 7 and then 13 bytes and returns 20; other
		// types send all 20 in one frame and return 20, since start stays 0.
		start += ret;

		// 打印日志信息
		printBytesArr("send", sendBuf, start);

		// The reset comes after the send line is logged, so the replies that follow are numbered
		// from 0.
		mReadCardTimes = 0;

		return start;
	}

	@Override
	public int recv(byte[] recvBuf, int resetTimes) {
		if (recvBuf.length > REPORT_SIZE) {
			return ErrorCode.ErrCodeCommon_E_InBufferTooLong;
		}

		// Any positive resetTimes selects the DFU receive path: endpoint 0 on USB_OLDSAM, or the 1
		// ms pause on HID_CTRL.
		boolean needRecvDfu = resetTimes > 0;
		int ret = 0;

		if (needRecvDfu) {
			// Reads into a scratch buffer and copies only the received bytes, so recvBuf keeps its
			// old contents past len. A failed read yields 0 here, while the direct path below
			// passes negative codes through.
			byte[] recvCache = new byte[recvBuf.length];
			int len = recvFrame(recvCache, needRecvDfu);
			if (len > 0) {
				System.arraycopy(recvCache, 0, recvBuf, 0, len);
				ret = len;
			}
		} else {
			ret = recvFrame(recvBuf, needRecvDfu);
		}

		if (ret > 0) {// 读卡成功
			printBytesArr("recv", recvBuf, ret);
		}

		return ret;
	}

	@SuppressLint("DefaultLocale")
	private void printBytesArr(String tag, byte[] arr, int arrlen) {
		if (isDebug) {
			String arrContent = "";
			arrContent = (mReadCardTimes++) + " " + tag + "(" + arrlen + ") : ";
			for (int i = 0; i < arrlen; i++) {
				arrContent += String.format("%02x", arr[i]);
			}
			Log.e(TAG, arrContent);
		}
	}

	@Override
	public int recv(byte[] recvBuf) {
		// A plain receive takes the non-DFU path.
		return this.recv(recvBuf, 0);
	}

	@Override
	public boolean isDebug() {
		return isDebug;
	}

	@Override
	public void setDebug(boolean debug) {
		isDebug = debug;
	}

	public void writeLog(String text) {
		// Forwards text to ReaderLog only while debug is on.
		if (isDebug()) {
			ReaderLog.getInstance().writeLog(text);
		}
	}

	@Override
	public void setTempReaderType(ReaderType readerType) {
		// Setting UNKNOWN removes the override; otherwise the value applies to every later frame
		// until it is changed.
		mTmpReaderType = readerType;
	}
	
	@Override
	public ReaderType getReaderType() {
		return mReaderType;
	}
	
	@Override
	public void setTempRecvTimeout(int timeout) {
		mTmpRecvTimeout = timeout;
	}
}
