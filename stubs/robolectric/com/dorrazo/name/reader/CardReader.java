// Stand-in for a Bluetooth ID card reader on the far side of Robolectric's Bluetooth shadows
// (what CvrReader and IdrReader share): it holds a card or none and answers the frames it gets.
package com.dorrazo.name.reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Type B frames (AA AA AA 96 69, 2-byte length, command, parameter, XOR checksum) are answered
 * with three status bytes and the data. A frame whose length field cannot be trusted ends when no
 * byte follows for IDLE_GAP.
 */
public abstract class CardReader {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final byte[] TYPE_B = {(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0x96, 0x69};
    static final byte[] NONE = {};
    private static final int IDLE_GAP = 100;
    private static final byte[] SAM_ID = {5, 0, 1, 0, 0x10, 0x20, 0x30, 0x40, 1, 2, 3, 4, 9, 8, 7, 6};

    private final String mName;
    private final ByteArrayOutputStream mIn = new ByteArrayOutputStream();
    private final List<Thread> mThreads = new ArrayList<>();
    private long mInCount;
    private volatile boolean mOpen = true;
    private volatile IdCard mCard;
    private volatile boolean mCorrupt;

    interface Link {
        void send(byte[] bytes) throws IOException;
    }

    CardReader(String name) {
        mName = name;
    }

    String name() {
        return mName;
    }

    IdCard card() {
        return mCard;
    }

    /** Puts a card on the reader; null takes it away. */
    public void insert(IdCard card) {
        mCard = card;
    }

    /** From now on the card's data goes out with a wrong checksum. */
    public void corruptCardData() {
        mCorrupt = true;
    }

    /** Serves the app over the RFCOMM socket it opens to this device. */
    public void attach(BluetoothDevice device) throws IOException {
        shadowOf(device).setName(mName);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(SPP_UUID));
        final InputStream fromApp = socket.getOutputStreamSink();
        final OutputStream toApp = socket.getInputStreamFeeder();
        start(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    int n;
                    while (mOpen && (n = fromApp.read(buf)) > 0) {
                        received(Arrays.copyOf(buf, n));
                    }
                } catch (IOException e) {
                    // the app closed its end, or close() stopped the reader
                }
            }
        });
        serve(new Link() {
            @Override
            public void send(byte[] bytes) throws IOException {
                toApp.write(bytes);
                toApp.flush();
            }
        });
    }

    /** Stops the reader's threads. */
    public void close() throws InterruptedException {
        mOpen = false;
        for (Thread thread : mThreads) {
            thread.interrupt();
            thread.join(5000);
        }
    }

    synchronized void received(byte[] bytes) {
        mIn.write(bytes, 0, bytes.length);
        mInCount += bytes.length;
        notifyAll();
    }

    void start(Runnable runnable) {
        Thread thread = new Thread(runnable, mName);
        mThreads.add(thread);
        thread.start();
    }

    /** Answers each frame that comes in, over the link. */
    void serve(final Link link) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] frame;
                    while ((frame = nextFrame()) != null) {
                        byte[] answer = answer(frame);
                        if (answer != null) {
                            link.send(answer);
                        }
                    }
                } catch (InterruptedException | IOException e) {
                    // close() stopped the reader, or the app went away
                }
            }
        });
    }

    private synchronized byte[] nextFrame() throws InterruptedException {
        while (mOpen) {
            byte[] buf = mIn.toByteArray();
            int len = frameLength(buf);
            if (len == 0 && buf.length > 0) {
                long count = mInCount;
                wait(IDLE_GAP);
                if (count != mInCount) {
                    continue;
                }
                len = buf.length;
            } else if (len == 0) {
                wait();
                continue;
            }
            mIn.reset();
            mIn.write(buf, len, buf.length - len);
            return Arrays.copyOf(buf, len);
        }
        return null;
    }

    /** The length of the whole frame at the start of buf, by its length field; 0 if not all there. */
    static int frameLength(byte[] buf) {
        if (buf.length >= 3 && buf[0] == 0x55 && buf[1] == (byte) 0xaa) {
            int len = (buf[2] & 0xff) + 3;
            return buf.length >= len ? len : 0;
        }
        if (buf.length >= 7 && startsWith(buf, TYPE_B)) {
            int len = (((buf[5] & 0xff) << 8) | (buf[6] & 0xff)) + 7;
            return buf.length >= len ? len : 0;
        }
        return 0;
    }

    byte[] answer(byte[] frame) {
        if (!startsWith(frame, TYPE_B)) {
            return null;
        }
        byte[] p = Arrays.copyOfRange(frame, TYPE_B.length, frame.length);
        if (p.length >= 3 && (((p[0] & 0xff) << 8) | (p[1] & 0xff)) == p.length - 2 && xor(p, p.length) == 0) {
            return answerB(p[2] & 0xff, p.length > 3 ? p[3] & 0xff : -1);
        }
        return answerOther(p);
    }

    /** A type B frame that is not command, parameter and checksum. */
    abstract byte[] answerOther(byte[] payload);

    byte[] answerB(int cmd, int para) {
        IdCard card = card();
        if (cmd == 0x11) {
            return frameB(0x90, NONE, false);
        } else if (cmd == 0x12) {
            return frameB(0x90, SAM_ID, false);
        } else if (cmd == 0x20 && para == 0x01) {
            return card != null ? frameB(0x9f, new byte[4], false) : frameB(0x80, NONE, false);
        } else if (cmd == 0x20 && para == 0x02) {
            return card != null ? frameB(0x90, card.serial, false) : frameB(0x81, NONE, false);
        } else if (cmd == 0x30 && (para == 0x01 || para == 0x10)) {
            return cardData(para == 0x10);
        }
        return frameB(0x24, NONE, false);
    }

    /** The card's text and photo, each after its length; with fp, an empty fingerprint too. */
    byte[] cardData(boolean fp) {
        IdCard card = card();
        if (card == null) {
            return frameB(0x41, NONE, false);
        }
        byte[] text = card.text();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(text.length >> 8);
        data.write(text.length);
        data.write(card.wlt.length >> 8);
        data.write(card.wlt.length);
        if (fp) {
            data.write(0);
            data.write(0);
        }
        data.write(text, 0, text.length);
        data.write(card.wlt, 0, card.wlt.length);
        return frameB(0x90, data.toByteArray(), mCorrupt);
    }

    /** Header, length, status 00 00 sw, data, checksum (spoilt when corrupt). */
    static byte[] frameB(int sw, byte[] data, boolean corrupt) {
        int len = 3 + data.length + 1;
        byte[] frame = new byte[TYPE_B.length + 2 + len];
        System.arraycopy(TYPE_B, 0, frame, 0, TYPE_B.length);
        frame[5] = (byte) (len >> 8);
        frame[6] = (byte) len;
        frame[9] = (byte) sw;
        System.arraycopy(data, 0, frame, 10, data.length);
        byte check = (byte) xor(Arrays.copyOfRange(frame, 5, frame.length - 1), len + 1);
        frame[frame.length - 1] = corrupt ? (byte) ~check : check;
        return frame;
    }

    static int xor(byte[] bytes, int count) {
        int x = 0;
        for (int i = 0; i < count; i++) {
            x ^= bytes[i];
        }
        return x & 0xff;
    }

    static boolean startsWith(byte[] bytes, byte[] head) {
        return bytes.length >= head.length && Arrays.equals(Arrays.copyOf(bytes, head.length), head);
    }
}
