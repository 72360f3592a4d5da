package com.milatro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.Info;
import com.example.libdecodewlt.RAW2BMP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * A CVR reader over an RFCOMM socket, speaking the frames of HsCmd. The answers carry three
 * status bytes after the length; the third says how the command went (0x90 done, 0x9F card found).
 * Errors: -1 not connected or the frame could not be sent, -2 no answer in time, -3 a broken
 * answer (wrong header, length or checksum).
 */
public class HSBlueApi {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Every answer starts with these five bytes, followed by a 2-byte big-endian length.
     */
    private static final byte[] HEADER = {(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0x96, 0x69};
    private static final int SW_OK = 0x90;
    private static final int SW_FOUND = 0x9f;
    /**
     * The text part of a card read must be at least this long.
     */
    private static final int TEXT_SIZE = 256;

    private final String mPath;
    private BluetoothSocket mSocket;
    private InputStream mIn;
    private OutputStream mOut;
    private byte[] mAnswer = new byte[0];

    public HSBlueApi(Context context, String path) {
        mPath = path;
    }

    /** Makes the directory the photos and the log are kept in: 0, or -1 when it cannot be made. */
    public int init() {
        File dir = new File(mPath);
        // Also succeeds when the directory already exists.
        return dir.isDirectory() || dir.mkdirs() ? 0 : -1;
    }

    public int unInit() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                HSLOG.ADDLog("close: " + e.getMessage());
            }
        }
        mSocket = null;
        mIn = null;
        mOut = null;
        return 0;
    }

    /** Connects to the reader with this address: 0, or -1. */
    public int connect(String mac) {
        // Drops any previous connection first.
        unInit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only the upper-case "00:11:22:AA:BB:CC" form.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return -1;
        }
        try {
            adapter.cancelDiscovery();
            mSocket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mIn = mSocket.getInputStream();
            mOut = mSocket.getOutputStream();
        } catch (IOException e) {
            HSLOG.ADDLog("connect " + mac + ": " + e.getMessage());
            unInit();
            return -1;
        }
        return 0;
    }

    /** Asks for the reader's SAM id: 1 when it answered, 0 when it refused. */
    public int Get_SAM(int timeout) {
        int sw = command(HsCmd.cmd_SAM, timeout);
        // Negative error codes pass through unchanged.
        return sw < 0 ? sw : sw == SW_OK ? 1 : 0;
    }

    /** Wakes the reader up: 1, 0 when it refused. */
    public int wake() {
        int sw = command(HsCmd.cmd_wake, 500);
        return sw < 0 ? sw : sw == SW_OK ? 1 : 0;
    }

    /** Finds and selects a card: 1 when one is on the reader, 0 when none is (or none answers). */
    public int Authenticate(int timeout) {
        int sw = command(HsCmd.cmd_find, timeout);
        // Only 0x9F from find goes on to select. Any other non-negative status gives 0.
        if (sw != SW_FOUND) {
            return sw < 0 ? sw : 0;
        }
        sw = command(HsCmd.cmd_selt, timeout);
        return sw < 0 ? sw : sw == SW_OK ? 1 : 0;
    }

    /**
     * Reads the selected card into info: 1, 0 when the reader could not read it. The answer holds
     * the lengths of the text and the photo (2 bytes each), the 256-byte text and the WLT photo.
     */
    public int Read_Card(IDCardInfo info, int timeout) {
        int sw = command(HsCmd.cmd_read, timeout);
        if (sw != SW_OK) {
            return sw < 0 ? sw : 0;
        }
        // Three status bytes plus two 2-byte lengths make the 7-byte minimum.
        if (mAnswer.length < 7) {
            return -3;
        }
        // Big-endian. Bytes 0x01 0x00 give 256.
        int textLen = ((mAnswer[3] & 0xff) << 8) | (mAnswer[4] & 0xff);
        int photoLen = ((mAnswer[5] & 0xff) << 8) | (mAnswer[6] & 0xff);
        // Text and photo must both fit after the 7 bytes. With textLen 256 and photoLen 1024,
        // mAnswer needs 1287 bytes.
        if (textLen < TEXT_SIZE || 7 + textLen + photoLen > mAnswer.length) {
            return -3;
        }
        Info.IDCardInfo card = new Info.IDCardInfo();
        Common.RTN_DecodeBaseMsg(Arrays.copyOfRange(mAnswer, 7, 7 + textLen), card);
        // certType is "J" for GAT cards, "I" for foreign cards and a space otherwise.
        if (card.cardType == Info.ID_CARD_TYPE_GAT) {
            info.setcertType("J");
        } else if (card.cardType == Info.ID_CARD_TYPE_FOREIGN) {
            info.setcertType("I");
        } else {
            info.setcertType(" ");
        }
        // On foreign cards, the English name becomes the people name, the Chinese name is kept
        // apart and agencyCode serves as the department.
        if (card.cardType == Info.ID_CARD_TYPE_FOREIGN) {
            info.setPeopleName(card.englishName);
            info.setstrChineseName(card.name);
            info.setstrNationCode(card.nation);
            info.setDepartment(card.agencyCode);
        } else {
            info.setPeopleName(card.name);
            info.setDepartment(card.agency);
        }
        info.setSex(card.gender);
        info.setPeople(card.nation);
        // Null when the birthday is missing or unparsable.
        info.setBirthDay(parseDate(card.birthday));
        info.setAddr(card.address);
        info.setIDCard(card.id);
        info.setStartDate(dotted(card.expireStart));
        info.setEndDate(dotted(card.expireEnd));
        info.setPassCheckID(card.passportNum);
        info.setissuesNum(card.issuanceTimes);
        info.setwltdata(Arrays.copyOfRange(mAnswer, 7 + textLen, 7 + textLen + photoLen));
        return 1;
    }

    /**
     * Decodes the WLT photo into bmp as a whole 102x126 BMP file (38862 bytes), also written to
     * path unless it is "": 1, or what the decoder answered.
     */
    public int unpack(byte[] wlt, byte[] bmp, String path) {
        // 102 x 126 pixels at 3 bytes each is 38556 bytes of BGR. In the BMP each 306-byte row is
        // padded to 308, so 308 x 126 plus a 54-byte header gives 38862.
        byte[] raw = new byte[102 * 126 * 3];
        int ret = RAW2BMP.HS_RAW2BMP(wlt, raw, 0);
        // Any decoder result other than 1 is passed through unchanged.
        if (ret != 1) {
            return ret;
        }
        RAW2BMP.BGR2BMP(raw, bmp, path);
        return 1;
    }

    private static Date parseDate(String yyyyMMdd) {
        try {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe. It is
            // lenient, so an out-of-range day rolls over instead of failing. A null input gives
            // null.
            return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "20200101" as "2020.01.01"; 长期 (no end) stays as it is. */
    private static String dotted(String yyyyMMdd) {
        if (yyyyMMdd == null || yyyyMMdd.length() < 8) {
            return yyyyMMdd;
        }
        return yyyyMMdd.substring(0, 4) + "." + yyyyMMdd.substring(4, 6) + "." + yyyyMMdd.substring(6, 8);
    }

    /**
     * Sends one frame and waits up to timeout ms for the answer, kept in mAnswer (the bytes after
     * the length, without the checksum). Returns the answer's third status byte, or an error.
     */
    private int command(byte[] cmd, int timeout) {
        if (mOut == null) {
            return -1;
        }
        // One deadline covers both the header and the body.
        long end = System.currentTimeMillis() + timeout;
        // The five header bytes plus the two length bytes.
        byte[] head = new byte[HEADER.length + 2];
        try {
            // Bytes left over from an earlier answer would be read as the start of this one.
            while (mIn.available() > 0) {
                mIn.skip(mIn.available());
            }
            HSLOG.ADDLog("send: ", cmd);
            mOut.write(cmd);
            mOut.flush();
            if (!read(head, end)) {
                return -2;
            }
            if (!Arrays.equals(Arrays.copyOf(head, HEADER.length), HEADER)) {
                return -3;
            }
            // len counts the body including its trailing checksum byte. Three status bytes plus
            // the checksum give the minimum of 4.
            int len = ((head[5] & 0xff) << 8) | (head[6] & 0xff);
            if (len < 4) {
                return -3;
            }
            byte[] body = new byte[len];
            if (!read(body, end)) {
                return -2;
            }
            // The XOR of both length bytes and the whole body, checksum included, must come to 0.
            byte check = (byte) (head[5] ^ head[6]);
            for (byte b : body) {
                check ^= b;
            }
            HSLOG.ADDLog("recv: ", body);
            if (check != 0) {
                return -3;
            }
            // Drops the checksum, so mAnswer[0..2] are the status bytes and the data follows.
            mAnswer = Arrays.copyOf(body, len - 1);
            return mAnswer[2] & 0xff;
        } catch (IOException e) {
            HSLOG.ADDLog("command: " + e.getMessage());
            return -1;
        }
    }

    /** Fills buf from the socket; false when the time ran out first. */
    private boolean read(byte[] buf, long end) throws IOException {
        int got = 0;
        while (got < buf.length) {
            int available = mIn.available();
            if (available > 0) {
                // Reads only what is available, so it never blocks past the deadline.
                got += mIn.read(buf, got, Math.min(available, buf.length - got));
            } else if (System.currentTimeMillis() >= end) {
                return false;
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }
}
