/*
 * Drives a card reader over a serial frame by building short command buffers, sending each with
 * typeASendFrame and checking the reply read by typeARecvFrame. openDevice must succeed before the
 * commands. Depending on the configured authentication way, it either checks the device model
 * first or checks afterwards that the MCU answers a version query. Each command method follows the
 * same pattern: a send or receive failure is returned as is, then the first two reply bytes are
 * matched against an expected pair to pick success or an error code. closeDevice releases both the
 * frame and the debug log file.
 */
package com.evtator.plsy.reader.sdk.serial;

import android.os.SystemClock;
import android.util.Log;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.CommonReader;
import com.evtator.plsy.reader.sdk.frame.serial.SerialFrameImpl;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialReader extends CommonReader {
    private static final String TAG = "SerialReader";

    /**
     * Gates both the logcat messages and the file writes in writeLog.
     */
    private boolean is_debug = false;
    private FileWriter mLogWriter;

    public SerialReader() {
        super();
        mFrame = new SerialFrameImpl();
    }

    public int openDevice( String portName, int baudrate) {
        int ret;

        if (is_debug) {
            Log.d(TAG, "To openDevice(" + portName + "," + baudrate + ")");
        }
        // With device-model authentication, an unknown model returns -103 before the port is even
        // opened.
        if (Common.authWay.equals(AuthWay.BY_DEVMODEL)) {
            if (DeviceInfo.getDeviceModel().equals(DeviceModel.UNKNOWN)) {
                return -103;
            }
        }

        ret = mFrame.open(portName, baudrate);
        if (is_debug) {
            Log.d(TAG, "openDevice ret=" + ret);
        }
        if (ret < 0) {
            return ret;

        } else if (Common.authWay.equals(AuthWay.BY_MCUVERSION)) {
            // the MCU must answer a version query within three tries
            ret = -104;
            // Each failed query waits 100 ms, including the third, so a silent MCU costs about 300
            // ms of sleep plus query time before the frame is closed and -104 is returned.
            for (int i = 0; i<3; i++) {
                if (typeAReadVersion(null) > 0) {
                    ret = 0;
                    break;
                }
                SystemClock.sleep(100);
            }
            if (ret < 0) {
                mFrame.close();
            }
        } else {
            // Any other authentication way treats a successful open as enough.
            ret = 0;
        }
        return ret;
    }

    public int closeDevice( ) {
        int ret = mFrame.close();

        // A failure closing the log file is only printed; the returned value reflects the frame
        // close alone.
        if (mLogWriter != null) {
            try {
                mLogWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private void writeLog(String log) {
        if (is_debug) {
            // The log file is created on the first message, with a timestamp in its name; if
            // creation fails, that message is dropped and the next call tries again.
            if (mLogWriter == null) {
                try {
                    String time = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date(System.currentTimeMillis()));
                    mLogWriter = new FileWriter("/sdcard/serialReader.log_" + time);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {
                // Writes the text as given, adding no line break.
                mLogWriter.write(log);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int closeFieldStrength() {

        int    ret;
        byte[] szSendBuffer = new byte[32];
        byte[] szRecvBuffer = new byte[64];

        // The first byte equals the number of command bytes filled in, four here, matching the 4 +
        // payload count that PSAMSendCMD computes.
        szSendBuffer[0] = 0x04;
        szSendBuffer[1] = 0x38;
        szSendBuffer[2] = (byte) 0xFF;
        szSendBuffer[3] = (byte) 0xFF;

        ret = mFrame.typeASendFrame(szSendBuffer);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(szRecvBuffer);
        if (ret < 0) {
            return ret;
        }

        // A success acknowledgement with a 0xFF second byte gives 0, a failure acknowledgement
        // gives a response error, and any other pair gives a state-word error.
        if (szRecvBuffer[0] == A_ACK_SUCCESS && szRecvBuffer[1] == (byte) 0xFF) {
            return 0;
        } else if (szRecvBuffer[0] == A_ACK_FAIL && szRecvBuffer[1] == (byte) 0xFF) {
            return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        } else {
            return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }
    }

    public int setSAMPower(int on) {
        int ret = 0;
        if (is_debug) {
            Log.d(TAG, "setSAMPower(" + on + ")");
        }
        byte[] szSendBuffer = new byte[32];
        byte[] szRecvBuffer = new byte[64];

        // Only 0 and 1 pass; any other value returns before anything is sent.
        if( on != 1 && on != 0)
        {
            return ErrorCode.ErrCodeCommon_E_SetSAMPowerParamErr;
        }

        szSendBuffer[0] = 0x04;
        szSendBuffer[1] = (byte) 0x91;
        szSendBuffer[2] = (byte) 0xFF;
        // The requested power state travels as the fourth byte.
        szSendBuffer[3] = (byte) on;

        ret = mFrame.typeASendFrame(szSendBuffer);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(szRecvBuffer);
        if (ret < 0) {
            return ret;
        }

        if (szRecvBuffer[0] == A_ACK_SUCCESS && szRecvBuffer[1] == (byte) 0xFF) {
            if (is_debug) {
                Log.d(TAG, "ret=" + 0);
            }
            return 0;
        } else if (szRecvBuffer[0] == A_ACK_FAIL && szRecvBuffer[1] == (byte) 0xFF) {
            ret = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        } else {
            ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }
        if (is_debug) {
            Log.d(TAG, "ret=" + ret);
        }

        return ret;
    }

    public int PSAMReadATR(byte p, byte T0, byte TD, byte[] data_buffer){
        int    ret;
        byte[] szSendBuffer = new byte[32];
        byte[] szRecvBuffer = new byte[64];

        szSendBuffer[0] = 0x06;
        szSendBuffer[1] = 0x32;
        szSendBuffer[2] = (byte) 0xFF;
        szSendBuffer[3] = p;
        szSendBuffer[4] = T0;
        szSendBuffer[5] = TD;

        ret = mFrame.typeASendFrame(szSendBuffer);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(szRecvBuffer);
        if( ret < 0 ) {
            return ret;
        }

        // The reply must start with the same command byte that was sent, followed by 0xFF.
        if (szRecvBuffer[0] != 0x32 || szRecvBuffer[1] != (byte) 0xFF) {
            return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        // A reply of at most four bytes carries no usable data. Longer ones yield ret - 3 bytes
        // starting at index 2; for example, ret 12 copies 9 bytes from indexes 2 to 10.
        if (ret <= 4) {
            return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        }

        if (data_buffer.length < (ret - 3)) {
            return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
        } else {
            System.arraycopy(szRecvBuffer, 2, data_buffer, 0, ret - 3);
        }

        return ret-3;
    }

    public int PSAMSendCMD(byte p, byte[] inbuffer, byte[] outbuffer) {
        int    ret;
        // The receive buffer allows three bytes beyond outbuffer, so a reply whose ret - 3 payload
        // just fills outbuffer can still be received whole.
        byte[] szSendBuffer = new byte[5 + inbuffer.length + TypeAHeader.length];
        byte[] szRecvBuffer = new byte[3 + outbuffer.length];

        // The length byte counts the four header bytes plus the command; for example, a 5-byte
        // APDU gives 9.
        szSendBuffer[0] = (byte)(4 + inbuffer.length);
        szSendBuffer[1] = 0x33;
        szSendBuffer[2] = (byte)0xFF;
        szSendBuffer[3] = p;
        System.arraycopy( inbuffer, 0, szSendBuffer, 4, inbuffer.length );

        ret = mFrame.typeASendFrame(szSendBuffer);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(szRecvBuffer);
        if (ret < 0) {
            return ret;
        }

        if (szRecvBuffer[0] != 0x33 || szRecvBuffer[1] != (byte) 0xFF) {
            return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        if (ret <= 4) {
            return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        }

        // Rejects a reply whose payload would not fit in outbuffer, so the copy below cannot
        // overflow it.
        if (outbuffer.length < (ret - 3)) {
            return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
        } else {
            System.arraycopy(szRecvBuffer, 2, outbuffer, 0, ret - 3);
        }
        return ret - 3;
    }

    public int PSAMPowerOff(byte p){
        int    ret;
        byte[] szSendBuffer = new byte[32];
        byte[] szRecvBuffer = new byte[64];

        szSendBuffer[0] = 0x04;
        szSendBuffer[1] = 0x34;
        szSendBuffer[2] = (byte)0xFF;
        szSendBuffer[3] = p;

        ret = mFrame.typeASendFrame(szSendBuffer);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(szRecvBuffer);
        if (ret < 0) {
            return ret;
        }

        if (szRecvBuffer[0] != 0x34 || szRecvBuffer[1] != (byte) 0xFF) {
            return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        // Power-off returns no data; the third reply byte must be 0xFF for the call to count as
        // done.
        if( szRecvBuffer[2] != (byte)0xFF )
        {
            return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        }
        return 0;
    }
}
