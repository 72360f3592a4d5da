/*
 * Drives one reader through a single worker thread, so every open, read and close runs one at a
 * time in the order it was submitted. init must run before startReadcard or sendCmd, which both
 * use mWorker. startReadcard must run before any open, because open reads mParam. In loop mode the
 * loop task holds the worker until mReading turns false, so a CMD_CLOSE queued by stopReadcard
 * runs only after the loop ends.
 */
package com.dorrazo.name;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.dorrazo.name.util.HexUtil;
import com.evtator.plsy.reader.sdk.ble.BleImpl;
import com.evtator.plsy.reader.sdk.bt.BTImpl;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.intf.IReader;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads ID cards with an iDR reader (BT or BLE, as DeviceParamBean says) on a worker thread and
 * posts each read to the default EventBus: ReportReadIDCardEvent for an ID card and, with
 * read_ab, ReportReadACardEvent for an A card's serial number.
 */
public class ReaderTask implements IReaderPresenter {

    private static final String TAG = "ReaderTask";
    /**
     * The pause in milliseconds between loop rounds. A stop can wait up to one read plus this
     * pause before the close runs.
     */
    private static final int LOOP_INTERVAL = 1000;

    public enum ReadIDCardMode {
        /** startReadcard opens the reader and reads cards until stopReadcard. */
        loop,
        /** startReadcard only takes the parameters; each sendCmd runs one step. */
        step
    }

    private final Context mContext;
    private final ReadIDCardMode mMode;
    private ExecutorService mWorker;
    /**
     * Marked volatile so the worker sees stopReadcard's false without a lock.
     */
    private volatile boolean mReading;
    /**
     * Set by startReadcard; open and every read use it.
     */
    private DeviceParamBean mParam;
    /**
     * Used only on the worker thread; null while closed or after a failed open.
     */
    private IReader mReader;

    private ReaderTask(Context context, ReadIDCardMode mode) {
        mContext = context.getApplicationContext();
        mMode = mode;
    }

    public static ReaderTask create(Context context, ReadIDCardMode mode) {
        return new ReaderTask(context, mode);
    }

    /**
     * A second call keeps the existing worker; after release, init makes a new one.
     */
    public void init() {
        if (mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void startReadcard(DeviceParamBean bean) {
        mParam = bean;
        // In step mode no port opens here, so the caller must send CMD_OPEN before any other
        // command.
        if (mMode != ReadIDCardMode.loop) {
            return;
        }
        mReading = true;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // A failed open ends the loop at once and clears mReading.
                if (open() != 0) {
                    mReading = false;
                    return;
                }
                while (mReading) {
                    readCard();
                    try {
                        Thread.sleep(LOOP_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void stopReadcard() {
        mReading = false;
        // The close is queued, so on the single worker it runs after the loop task returns.
        sendCmd(CMD_CLOSE);
    }

    @Override
    public void sendCmd(final int cmd) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // CMD_OPEN reopens even when a reader is open; every other command needs mReader.
                if (cmd == CMD_OPEN) {
                    open();
                } else if (mReader == null) {
                    Log.e(TAG, "reader not open for command " + cmd);
                } else if (cmd == CMD_FIND) {
                    // Only the result codes are logged; the 4- and 8-byte buffers are thrown away.
                    Log.d(TAG, "find: " + mReader.SDT_FindIDCard(new byte[4]));
                } else if (cmd == CMD_SELECT) {
                    Log.d(TAG, "select: " + mReader.SDT_SelectIDCard(new byte[8]));
                } else if (cmd == CMD_READBASEMSG) {
                    readBaseMsg();
                } else if (cmd == CMD_CLOSE) {
                    mReader.SDT_ClosePort();
                    // Clearing mReader makes later commands log instead of calling a closed
                    // reader.
                    mReader = null;
                }
            }
        });
    }

    @Override
    public void release() {
        // shutdown still runs tasks already queued, such as a pending close, but refuses new ones,
        // so init must run again before sendCmd.
        mReading = false;
        if (mWorker != null) {
            mWorker.shutdown();
            mWorker = null;
        }
    }

    private int open() {
        if (mReader != null) {
            // Closes any earlier port before a new reader replaces it.
            mReader.SDT_ClosePort();
        }
        // Any type other than DEV_TYPE_BLE, DEV_TYPE_BT included, opens a BTImpl. user_obj must be
        // a BluetoothDevice or the cast throws.
        mReader = mParam.getDevice_type() == DeviceParamBean.DEV_TYPE_BLE ? new BleImpl(mContext) : new BTImpl();
        int ret = mReader.SDT_OpenPort((BluetoothDevice) mParam.getUser_obj());
        // A non-zero result is a failure; mReader is cleared so later commands find it closed.
        if (ret != 0) {
            Log.e(TAG, "open: " + ret);
            mReader = null;
        }
        return ret;
    }

    /** One round of the loop: the A card (with read_ab), then the ID card if one is found. */
    private void readCard() {
        if (mParam.isRead_ab()) {
            // The buffer holds up to 16 bytes, and only the first len are posted; a len of 4 posts
            // a 4-byte serial.
            byte[] sn = new byte[16];
            int len = mReader.RTN_TypeAReadCID(sn);
            if (len > 0) {
                EventBus.getDefault().post(new ReportReadACardEvent(true, Arrays.copyOf(sn, len)));
            }
        }
        // When this returns non-zero, the round posts no ID-card event.
        if (mReader.RTN_Authenticate() == 0) {
            readBaseMsg();
        }
    }

    private void readBaseMsg() {
        Info.IDCardInfo info = new Info.IDCardInfo();
        // read_fp picks the read that includes fingerprint data.
        int ret = mParam.isRead_fp() ? mReader.RTN_ReadBaseFPMsg(info) : mReader.RTN_ReadBaseMsg(info);
        String cid = null;
        // cid is read only after a successful base read and only with read_b_cid; a len of 0 or
        // less leaves it null.
        if (ret == 0 && mParam.isRead_b_cid()) {
            byte[] buf = new byte[16];
            int len = mReader.RTN_TypeAReadBCardCID(buf);
            if (len > 0) {
                cid = HexUtil.bytesToHexString(Arrays.copyOf(buf, len));
            }
        }
        if (ret != 0) {
            Log.e(TAG, "read: " + ret);
        }
        // Posted whether the read worked or not. On failure both info and cid are null, so
        // subscribers check isSuccess first.
        EventBus.getDefault().post(new ReportReadIDCardEvent(ret == 0, ret == 0 ? info : null, cid));
    }
}
