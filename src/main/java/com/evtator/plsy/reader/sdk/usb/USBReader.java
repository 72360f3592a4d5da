/*
 * Drives a USB card reader by building short command byte frames, sending them through the frame
 * created in the constructor, and decoding the first two status bytes of each reply. openDevice
 * must run first. It opens the frame, switches interrupt-type HID readers with typeASwitchUSBHID,
 * then authorizes the device according to Common.authWay. Several methods temporarily override the
 * transport's reader type or receive timeout, and reset them before returning. Negative return
 * values signal errors throughout.
 */
package com.evtator.plsy.reader.sdk.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.CommonReader;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.frame.usb.USBFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.intf.IUSBTransfer;
import com.evtator.plsy.reader.sdk.transfer.usb.ReaderType;

import java.util.List;

public class USBReader extends CommonReader {
    private static final String TAG = "USBReader";
    private static long mReadCardTimes = 0;

    public USBReader() {
        // Every command method sends through this frame. USBImpl hands the same object on to
        // CommonImpl.
        mFrame = new USBFrameImpl();
    }

    public int openDevice(UsbManager usbManager, UsbDevice usbDev) {
        // With device-model authorization, an unrecognised model fails with -103 before the port
        // is opened.
        if (Common.authWay.equals(AuthWay.BY_DEVMODEL)
                && DeviceInfo.getDeviceModel()
                .equals(DeviceModel.UNKNOWN)) {
            return -103;
        }

        int ret = mFrame.open(usbManager, usbDev);
        if (ret < 0) {
            return ret;
        }

        // For interrupt-type HID readers, the reader is switched right after opening. The result
        // of the switch is not checked.
        IUSBTransfer trans = (IUSBTransfer) mFrame.getTrans();
        if (trans != null) {
            ReaderType type = trans.getReaderType();
            if (type.equals(ReaderType.HID_INT)) {
                typeASwitchUSBHID();
            }
        }

        // MCU-version authorization makes up to three version reads, 100 ms apart. A positive
        // result passes; otherwise the frame is closed and -104 is returned.
        if (Common.authWay.equals(AuthWay.BY_MCUVERSION)) {
            ret = -104;
            for (int i=0; i<3; i++) {
                if (typeAReadVersion(null) > 0) {
                    ret = 0;
                    break;
                }

                SystemClock.sleep(100);
            }
            if (ret < 0) {
                mFrame.close();
            }
        } else if (Common.authWay.equals(AuthWay.BY_SAMID)) {
            // Polls GetSamId with no pause until it yields a non-empty ID or 2.5 seconds have
            // passed since this point, whichever comes first.
            long startTime = SystemClock.uptimeMillis();
            Info.SAMIDInfo samId = new Info.SAMIDInfo();
            // retry reading the SAM id for up to 2.5 seconds
            do {
                GetSamId(samId);
                if (!TextUtils.isEmpty(samId.SAMID)) {
                    break;
                } else if (SystemClock.uptimeMillis() - startTime <= 2500) {

                } else {
                    break;
                }
            } while (true);

            // Stays -105 unless the ID matches an entry from SAMIDList.
            ret = -105;
            if (!TextUtils.isEmpty(samId.SAMID)) {
                // Dashes and dots are removed and the result is cut to its first 22 characters;
                // for example, "AB-CD.EF" becomes "ABCDEF" before the cut. An entry matches if it
                // equals either the raw ID or the trimmed form.
                String samTmp = samId.SAMID.replace("-", "");
                samTmp = samTmp.replace(".", "");
                samTmp = samTmp.substring(0, 22);
                List<String> sl = SAMIDList.getSamidList();
                if ((sl != null) && (!sl.isEmpty())) {
                    for (final String sam : sl) {
                        if (sam.equals(samId.SAMID) || sam.equals(samTmp)) {
                            ret = 0;
                            break;
                        }
                    }
                }
            }
        }

        // With any other authorization way, ret still holds the result of opening the frame.
        return ret;
    }

    public int closeDevice() {
        return mFrame.close();
    }

    public int typeAReadSV(byte[] SV) {
        // Sends command 4 with bytes 00 FF FF. sendLen only places the bytes; the whole 16-byte
        // buffer, trailing zeros included, goes to the frame.
        byte CMD = 4;
        byte sendLen = 0;
        byte[] sendData = new byte[16];
        byte[] recvData = new byte[64];
        int ret = 0;

        sendData[sendLen++] = CMD;
        sendData[sendLen++] = 0x00;

        sendData[sendLen++] = (byte) 0xFF;
        sendData[sendLen++] = (byte) 0xFF;

        ret = mFrame.typeASendFrame(sendData);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(recvData);
        if (ret < 0) {
            return ret;
        }

        // A reply starting 00 FF carries two SV bytes at offset 2, so SV needs room for at least
        // two bytes. A first byte of A_ACK_FAIL and any other reply map to two different error
        // codes.
        if (recvData[0] == 0x00 && recvData[1] == (byte) 0xFF) {
            System.arraycopy(recvData, 2, SV, 0, 2);
        } else if (recvData[0] == A_ACK_FAIL) {
            return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        } else {
            return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        return 0;
    }

    public int smartLockOpen(int sn, byte status, byte val) {
        byte CMD = 10;
        int ret = 0;
        byte sendLen = 0;
        byte[] sendData = new byte[32];
        byte[] recvData = new byte[64];

        // Frame layout is 10, B0, FF, 01, then sn in little-endian order, then status and val. For
        // example, sn 0x12345678 goes out as 78 56 34 12.
        sendData[sendLen++] = CMD;
        sendData[sendLen++] = (byte) 0xB0;

        sendData[sendLen++] = (byte) 0xFF;
        sendData[sendLen++] = (byte) 0x01;

        sendData[sendLen++] = (byte) ((sn >> 0) & 0xFF);
        sendData[sendLen++] = (byte) ((sn >> 8) & 0xFF);
        sendData[sendLen++] = (byte) ((sn >> 16) & 0xFF);
        sendData[sendLen++] = (byte) ((sn >> 24) & 0xFF);

        sendData[sendLen++] = status;
        sendData[sendLen++] = val;

        ret = mFrame.typeASendFrame(sendData);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(recvData);
        if (ret < 0) {
            return ret;
        }

        // A reply of 0x56 FF means success. A reply of 0x71 FF carries a status byte at offset 2
        // that maps to its own code. Anything else, including an unlisted status byte, gives -7.
        if (recvData[0] == 0x56 && recvData[1] == (byte) 0xFF) {
            return 0;
        } else if (recvData[0] == 113 && recvData[1] == (byte) 0xFF) {
            // map the reader's error status byte to an error code
            switch (recvData[2]) {
                case 0:
                    return -9;
                case 1:
                    return -400;
                case 2:
                    return -401;
                case 3:
                    return -402;
            }
        }

        return -7;
    }

    public int smartLockGetIMEI(byte[] val) {
        byte CMD = 4;
        int ret = 0;
        byte sendLen = 0;
        byte[] sendData = new byte[32];
        byte[] recvData = new byte[64];

        // Uses the same header as smartLockOpen, but with subcommand 02 and no payload.
        sendData[sendLen++] = CMD;
        sendData[sendLen++] = (byte) 0xB0;

        sendData[sendLen++] = (byte) 0xFF;
        sendData[sendLen++] = (byte) 0x02;

        ret = mFrame.typeASendFrame(sendData);
        if (ret < 0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(recvData);
        if (ret < 0) {
            return ret;
        }

        if (recvData[0] == 0x56 && recvData[1] == (byte) 0xFF) {
            // The IMEI is the 15 bytes after the two status bytes, so val must hold at least 15
            // bytes.
            System.arraycopy(recvData, 2, val, 0, 15);
            return 0;
        } else if (recvData[0] == 113 && recvData[1] == (byte) 0xFF) {
            // Only error status 0 has its own code; other status bytes fall through to -7.
            if (recvData[2] == 0) {
                return -9;
            }
        }

        return -7;
    }

    public String readVersion() {
        byte[] version = new byte[3];
        int ret = typeAReadVersion(version);
        if (ret == 0) {
            // Bytes are signed, so a part above 127 prints as a negative number. For example, {1,
            // 2, 3} gives "1.2.3".
            return  version[0] + "." + version[1] + "." + version[2];
        }

        return null;
    }

    public boolean isConnected()
    {
        byte[] version = new byte[3];
        // Reports connected only when the version read returns exactly 0.
        return (typeAReadVersion(version) == 0);
    }

    /**
     * Sends an empty frame on the HID control channel and reads the reply. If the control read
     * fails, it retries the read on the interrupt channel. Every path after the transport check
     * resets the temporary reader type to UNKNOWN, so later calls use the transport's own type.
     */
    public int typeASwitchUSBHID() {
        IUSBTransfer trans = (IUSBTransfer) mFrame.getTrans();
        if (trans == null) {
            // Without a USB transport, nothing is switched and 0 is returned.
            return 0;
        }

        int ret = 0;
        byte[] recvData = new byte[64];
        trans.setTempReaderType(ReaderType.HID_CTRL);
        byte[] sendData = new byte[]{};

        ret = mFrame.typeASendFrame(sendData);
        if (ret < 0) {
            trans.setTempReaderType(ReaderType.UNKNOWN);
            return ret;
        }

        ret = mFrame.typeARecvFrame(recvData);
        if (ret < 0) {
            trans.setTempReaderType(ReaderType.HID_INT);
            ret = mFrame.typeARecvFrame(recvData);
        }

        trans.setTempReaderType(ReaderType.UNKNOWN);
        return ret;
    }

    /**
     * First probes in interrupt mode with a 100 ms receive timeout. If the SAM status read
     * succeeds, the reader is already in HID interrupt mode and nothing is sent.
     */
    public int typeABSwitchUSBHID() {
        int ret = 0;
        IUSBTransfer trans = (IUSBTransfer) mFrame.getTrans();
        if (trans == null) {
            return 0;
        }

        trans.setTempReaderType(ReaderType.HID_INT);
        trans.setTempRecvTimeout(100);
        ret = GetSamStatus();
        // Clears the temporary timeout (0) right after the probe, so it does not affect later
        // reads.
        trans.setTempRecvTimeout(0);
        if (ret == 0) {
            trans.setTempReaderType(ReaderType.UNKNOWN);
            Log.d(TAG, "typeABSwitchUSBHID reader in HID_INT!");
            return ret;
        } else if (ret == ErrorCode.ErrCodeCommon_E_WriteDataFail) {
            Log.e(TAG, "typeABSwitchUSBHID ErrCodeCommon_E_WriteDataFail!");
            trans.setTempReaderType(ReaderType.UNKNOWN);
            return ret;
        }

        byte[] recvData = new byte[64];
        trans.setTempReaderType(ReaderType.HID_CTRL);
        byte[] sendData = new byte[]{};

        // Otherwise falls back to the same empty control frame as typeASwitchUSBHID. A reply
        // starting with 'V' is only logged, and the receive result is returned either way.
        ret = mFrame.typeASendFrame(sendData);
        if (ret < 0) {
            trans.setTempReaderType(ReaderType.UNKNOWN);
            return ret;
        }

        ret = mFrame.typeARecvFrame(recvData);
        if (ret > 0) {
            if (recvData[0] == 'V') {
                Log.d(TAG, "typeABSwitchUSBHID switch success!");
            }
        }

        trans.setTempReaderType(ReaderType.UNKNOWN);
        return ret;
    }
}
