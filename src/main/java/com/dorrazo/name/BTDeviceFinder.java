package com.dorrazo.name;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Searches for classic Bluetooth devices and hands each one found to the listener. One finder
 * for the app: getFinder(context) makes it (or gives it the context to search with), getFinder()
 * gives the one made (or null).
 */
public class BTDeviceFinder {

    public interface OnDeviceFoundListener {
        void onDeviceFound(BluetoothDevice device);
    }

    /**
     * Made lazily under the class lock by getFinder(context).
     */
    private static BTDeviceFinder sFinder;

    private Context mContext;
    private OnDeviceFoundListener mListener;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read at delivery, so one set after the search starts still gets
            // devices; with none, devices are dropped.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && mListener != null) {
                mListener.onDeviceFound(device);
            }
        }
    };

    private BTDeviceFinder(Context context) {
        // The application context keeps the singleton from holding an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized BTDeviceFinder getFinder(Context context) {
        if (sFinder == null) {
            sFinder = new BTDeviceFinder(context);
        } else if (!sFinder.mRegistered) {
            sFinder.mContext = context.getApplicationContext();
        }
        return sFinder;
    }

    public static synchronized BTDeviceFinder getFinder() {
        return sFinder;
    }

    public void setClientListener(OnDeviceFoundListener listener) {
        mListener = listener;
    }

    /** 0 when there is an adapter and it is on, -1 when there is none, -2 when it is off. */
    public int checkBTAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return -1;
        }
        return adapter.isEnabled() ? 0 : -2;
    }

    /** Turns the adapter on when it is off: 0, or -1 when there is none. */
    public int openBTAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return -1;
        }
        if (!adapter.isEnabled()) {
            // enable() returns before the adapter is on, so checkBTAdapter may still give -2 right
            // after this returns 0.
            adapter.enable();
        }
        return 0;
    }

    /** Starts a search: 0, or checkBTAdapter's -1 or -2. */
    public int searchBTDevice() {
        int ret = checkBTAdapter();
        if (ret < 0) {
            return ret;
        }
        // The receiver is registered once and stays so across searches until cancelSearchDev.
        if (!mRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            mRegistered = true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A running discovery is cancelled so each call starts a fresh search.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
        return 0;
    }

    public void cancelSearchDev() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        // The flag keeps unregisterReceiver from running twice, which would throw.
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
