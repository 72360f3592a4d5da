/*
 * Implements the reader transport over a blocking RFCOMM socket. open connects and keeps the
 * socket's streams. send first drains unread input and then writes the whole frame. recv polls the
 * input stream until bytes arrive or the timeout passes. close releases the socket and runs at the
 * start of open and when open fails, so a failed open leaves the instance closed.
 */
package com.evtator.plsy.reader.sdk.transfer.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth transport: an RFCOMM socket to the reader's serial port service.
 */
public class BTTransferImpl implements ITransfer {

	private static final String TAG = "BTTransferImpl";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int RECV_TIMEOUT = 2000;
	/**
	 * recv checks for input every 5 ms, so the default 2000 ms wait means up to 400 checks.
	 */
	private static final int POLL_INTERVAL = 5;

	private BluetoothSocket mSocket;
	private InputStream mInput;
	private OutputStream mOutput;
	private boolean isDebug = false;

	public BTTransferImpl() {}

	@Override
	public int open(BluetoothDevice device) {
		if (device == null) {
			return -1;
		}
		close();
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				// Discovery is cancelled because a running scan slows down a connection attempt.
				adapter.cancelDiscovery();
			}
			mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// connect blocks until the link is up or fails with an IOException.
			mSocket.connect();
			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "open " + device.getAddress() + " failed: " + e.getMessage());
			close();
			return ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
		}
		return 0;
	}

	@Override
	public int open(UsbManager manager, UsbDevice device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int open(String str, int value) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int close() {
		// An IOException from close is only printed; the fields are cleared anyway, so the
		// instance counts as closed.
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocket = null;
		mInput = null;
		mOutput = null;
		return 0;
	}

	@Override
	public int send(byte[] data) {
		if (mOutput == null) {
			return -1;
		}
		// available may report only the bytes that have arrived so far, so skipping repeats until
		// none are reported.
		try {
			// Bytes left over from an earlier answer would be read as the start of this one.
			while (mInput.available() > 0) {
				mInput.skip(mInput.available());
			}
			mOutput.write(data);
			mOutput.flush();
		} catch (IOException e) {
			Log.e(TAG, "send failed: " + e.getMessage());
			return -1;
		}
		if (isDebug) {
			ReaderLog.getInstance().writeLog("send:" + ReaderLog.toHexString(data, data.length) + "\r\n");
		}
		return data.length;
	}

	@Override
	public int recv(byte[] data) {
		return recv(data, 0);
	}

	/**
	 * Waits up to RECV_TIMEOUT ms (or timeout, when positive) for the first bytes and returns
	 * what has arrived, at most data.length bytes; -1 when nothing came.
	 */
	@Override
	public int recv(byte[] data, int timeout) {
		if (mInput == null) {
			return -1;
		}
		int wait = timeout > 0 ? timeout : RECV_TIMEOUT;
		int ret = -1;
		try {
			// The loop returns after the first read, so an answer that arrives in several pieces
			// needs further recv calls. Each call returns only what was available when bytes were
			// first seen, up to data.length.
			for (int waited = 0; waited < wait; waited += POLL_INTERVAL) {
				int available = mInput.available();
				if (available > 0) {
					ret = mInput.read(data, 0, Math.min(available, data.length));
					break;
				}
				Thread.sleep(POLL_INTERVAL);
			}
		} catch (IOException e) {
			Log.e(TAG, "recv failed: " + e.getMessage());
			ret = -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			ret = -1;
		}
		if (isDebug && ret > 0) {
			ReaderLog.getInstance().writeLog("recv:" + ReaderLog.toHexString(data, ret) + "\r\n");
		}
		return ret;
	}

	@Override
	public boolean isDebug() {
		return isDebug;
	}

	@Override
	public void setDebug(boolean debug) {
		isDebug = debug;
	}
}
