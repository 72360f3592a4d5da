package com.dorrazo.name.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dorrazo.name.bean.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the location client for a fix: each init starts the client, and the next fix is posted as a
 * LOCATION MessageEvent carrying the BDLocation, after which the client stops until the next init.
 */
public class LocationUtils {
    private static LocationUtils instance;
    private LocationClient mLocationClient;

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Client and listener are made once per instance; later calls only start the client again.
        if (mLocationClient == null) {
            // The application context keeps the client from holding on to the caller's activity.
            mLocationClient = new LocationClient(context.getApplicationContext());
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping before posting gives one fix per start, with no updates between
                    // inits.
                    mLocationClient.stop();
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MessageType.LOCATION, location));
                }
            });
        }
        mLocationClient.start();
    }
}
