/*
 * Adapts a CommonSerialPort to the ITransfer contract. Only the string-and-int open overload
 * reaches the port; the Bluetooth and USB overloads report not-supported. Sends and receives pass
 * straight through to the port, and when debug is on each transfer is hex-logged to both ReaderLog
 * and logcat.
 */
package com.evtator.plsy.reader.sdk.transfer.serial;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evtator.idr.comm.serial.CommonSerialPort;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

import java.io.FileWriter;
import java.io.IOException;

public class SerialTransferImpl implements ITransfer {

    private static final String TAG = "SerialTransferImpl";
    private CommonSerialPort mSerial = new CommonSerialPort();
    private boolean isDebug = false;
    private FileWriter mLogWriter;

    @Override
    public int open(BluetoothDevice device) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int open(UsbManager manager, UsbDevice device) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int open(String str, int value) {
        if(isDebug) {
            Log.d(TAG, "To openDevice(" + str + "," + value + ")");
        }

        int ret = mSerial.openPort(str,value);

        if(isDebug) {
            Log.d(TAG, "openDevice ret=" + ret);
        }

        // Any non-negative result from openPort is reported as 0, so callers see only success or
        // the port's own negative code; for example, 3 becomes 0 and -2 stays -2.
        if(ret < 0){
            return ret;
        } else {
            return 0;
        }
    }

    @Override
    public int close() {
        // The results of both closing steps are not checked, so this always reports 0.
        mSerial.closePort();
        if(mLogWriter != null) {
            try {
                mLogWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public int send(byte[] data) {
        if(mSerial != null) {
            // The port is cleared before every write, then the whole array is written; the port's
            // write result is returned unchanged.
            mSerial.clearPort();
            int ret = mSerial.writePort(data,data.length);

            if(isDebug()) {
                String text = "send:" + ReaderLog.toHexString(data, data.length) + ", ret = " + ret;
                ReaderLog.getInstance().writeLog(text + "\r\n");
                Log.d(TAG, text);
            }

            return ret;
        }

        return -1;
    }

    @Override
    public int recv(byte[] data) {
        int recvRet = -1;

        if(mSerial != null) {
	        recvRet = mSerial.readPort(data, data.length);

	        if (isDebug()) {
	            String text = "recv:";
	            // Only the bytes actually read are hex-dumped; a zero or negative result logs the
	            // code instead.
	            if (recvRet > 0) {
	                text += ReaderLog.toHexString(data, recvRet);
	            } else {
	                text += "  recvRet = " + recvRet;
	            }
	            ReaderLog.getInstance().writeLog(text + "\r\n");
	            Log.d(TAG, text);
	        }
        }

        return recvRet;
    }
    
    @Override
    public int recv(byte[] data, int timeout) {

    	// The timeout argument is not passed on, so this overload behaves exactly like
    	// recv(byte[]).
    	return recv(data);
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public void setDebug(boolean debug) {
        // Logs every call to logcat whatever the current debug state.
        Log.d(TAG, "setDebug " + debug);
        isDebug = debug;
    }
}
