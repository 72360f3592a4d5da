/*
 * Implements the reader transport over a BLE GATT connection by turning the platform's
 * asynchronous callbacks into blocking calls. Each callback updates shared fields (connection
 * state, discovery flag, write flag, received bytes) under mLock and calls notifyAll. open, send
 * and recv hold the same lock and loop on waitUntil until their condition holds or a deadline
 * passes. open must succeed before send and recv can work. send clears the receive buffer and
 * writes the frame chunk by chunk, and recv then takes the notified bytes from that buffer.
 */
package com.evtator.plsy.reader.sdk.transfer.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth LE transport: frames are written in chunks to the reader's write characteristic and
 * the answers come back as notifications of its notify characteristic.
 */
public class BleTransferImpl implements ITransfer {

	private static final String TAG = "BleTransferImpl";
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Each write carries at most 20 bytes; a 45-byte frame goes out as three writes of 20, 20 and
	 * 5 bytes.
	 */
	private static final int CHUNK_SIZE = 20;
	/**
	 * One deadline of this length covers both the connection and the service discovery in open.
	 */
	private static final int OPEN_TIMEOUT = 5000;
	private static final int WRITE_TIMEOUT = 1000;
	private static final int RECV_TIMEOUT = 2000;

	private final Context mContext;
	private final Object mLock = new Object();
	private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteChar;
	private int mState = BluetoothProfile.STATE_DISCONNECTED;
	private boolean mDiscovered;
	private boolean mWritten;
	private boolean isDebug = false;

	private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			synchronized (mLock) {
				// Any failed status counts as a disconnect, which ends the connecting loop in open
				// at once.
				mState = status == BluetoothGatt.GATT_SUCCESS ? newState : BluetoothProfile.STATE_DISCONNECTED;
				mLock.notifyAll();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized (mLock) {
				mDiscovered = status == BluetoothGatt.GATT_SUCCESS;
				mLock.notifyAll();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (mLock) {
				// Wakes the chunk loop in send, which waits for this flag before it writes the
				// next chunk.
				mWritten = true;
				mLock.notifyAll();
			}
		}

		// Newer platform versions call this overload with the value; older ones call the one
		// below, which reads it from the characteristic. Both feed received.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			received(value);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			received(characteristic.getValue());
		}
	};

	public BleTransferImpl(Context context) {
		mContext = context;
	}

	private void received(byte[] value) {
		if (value == null) {
			return;
		}
		synchronized (mLock) {
			mReceived.write(value, 0, value.length);
			mLock.notifyAll();
		}
	}

	/** Waits on mLock (held by the caller) for a callback, until the given time (ms). */
	private boolean waitUntil(long end) {
		long left = end - System.currentTimeMillis();
		// With end 100 ms away the wait lasts at most 100 ms; once end has passed it returns false
		// without waiting, which ends the caller's loop.
		if (left <= 0) {
			return false;
		}
		try {
			// wait releases mLock while waiting, which lets the callbacks take it and update
			// state. A true result only means the wait ended, so callers re-check their condition
			// in a loop, which also covers spurious wakeups.
			mLock.wait(left);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}

	@Override
	public int open(BluetoothDevice device) {
		if (device == null) {
			return -1;
		}
		// Releases any earlier connection first, so one instance holds at most one GATT at a time.
		close();
		long end = System.currentTimeMillis() + OPEN_TIMEOUT;
		synchronized (mLock) {
			mState = BluetoothProfile.STATE_CONNECTING;
			mDiscovered = false;
			mGatt = device.connectGatt(mContext, false, mCallback);
			// Loops until the state leaves CONNECTING or the deadline passes; a null from
			// connectGatt skips the wait.
			while (mGatt != null && mState == BluetoothProfile.STATE_CONNECTING && waitUntil(end)) {
			}
			// Discovery is started only once connected; if it cannot be started, the connection is
			// dropped.
			if (mGatt == null || mState != BluetoothProfile.STATE_CONNECTED || !mGatt.discoverServices()) {
				Log.e(TAG, "connect " + device.getAddress() + " failed");
				close();
				return ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
			}
			// Only what is left of the same deadline bounds discovery; if it runs out, the search
			// below works on whatever services are known by then.
			while (!mDiscovered && waitUntil(end)) {
			}
		}
		// The reader's service is the one with both a write and a notify characteristic.
		BluetoothGattCharacteristic notifyChar = null;
		for (BluetoothGattService service : mGatt.getServices()) {
			BluetoothGattCharacteristic write = null;
			BluetoothGattCharacteristic notify = null;
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				int properties = characteristic.getProperties();
				// Within a service, the first characteristic with either write property and the
				// first with notify are taken; both may be the same characteristic.
				if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					write = characteristic;
				}
				if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					notify = characteristic;
				}
			}
			if (write != null && notify != null) {
				mWriteChar = write;
				notifyChar = notify;
				break;
			}
		}
		if (mWriteChar == null || notifyChar == null || !mGatt.setCharacteristicNotification(notifyChar, true)) {
			Log.e(TAG, "no reader service on " + device.getAddress());
			close();
			return ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
		}
		// Writing the client configuration descriptor makes the remote device start sending
		// notifications; setCharacteristicNotification alone only enables delivery on this side.
		BluetoothGattDescriptor config = notifyChar.getDescriptor(CLIENT_CONFIG_UUID);
		if (config != null) {
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mGatt.writeDescriptor(config);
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
		synchronized (mLock) {
			if (mGatt != null) {
				mGatt.disconnect();
				mGatt.close();
			}
			mGatt = null;
			mWriteChar = null;
			mState = BluetoothProfile.STATE_DISCONNECTED;
			// Clearing the buffer keeps bytes from an old connection out of the next recv.
			mReceived.reset();
		}
		return 0;
	}

	@Override
	public int send(byte[] data) {
		if (mGatt == null || mWriteChar == null) {
			return -1;
		}
		synchronized (mLock) {
			// Bytes left over from an earlier answer would be read as the start of this one.
			mReceived.reset();
		}
		// A chunk that cannot be started, or is not confirmed within WRITE_TIMEOUT, ends the send,
		// and the chunk's offset is returned as the count of bytes written; a failure on the third
		// chunk of a 45-byte frame returns 40.
		for (int off = 0; off < data.length; off += CHUNK_SIZE) {
			byte[] chunk = Arrays.copyOfRange(data, off, Math.min(off + CHUNK_SIZE, data.length));
			long end = System.currentTimeMillis() + WRITE_TIMEOUT;
			synchronized (mLock) {
				mWritten = false;
				mWriteChar.setValue(chunk);
				if (!mGatt.writeCharacteristic(mWriteChar)) {
					return off;
				}
				while (!mWritten && waitUntil(end)) {
				}
				if (!mWritten) {
					return off;
				}
			}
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
	 * Waits up to RECV_TIMEOUT ms (or timeout, when positive) for notified bytes and returns
	 * those that have arrived, at most data.length; -1 when nothing came.
	 */
	@Override
	public int recv(byte[] data, int timeout) {
		// A timeout of 0 waits up to 2000 ms; a timeout of 300 waits up to 300 ms.
		long end = System.currentTimeMillis() + (timeout > 0 ? timeout : RECV_TIMEOUT);
		int ret;
		synchronized (mLock) {
			while (mReceived.size() == 0 && waitUntil(end)) {
			}
			if (mReceived.size() == 0) {
				return -1;
			}
			byte[] all = mReceived.toByteArray();
			// Bytes beyond data.length stay buffered for the next recv: with 30 bytes received and
			// a 20-byte array, 20 are returned and 10 are kept.
			ret = Math.min(all.length, data.length);
			System.arraycopy(all, 0, data, 0, ret);
			mReceived.reset();
			mReceived.write(all, ret, all.length - ret);
		}
		if (isDebug) {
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
