// Stand-in for the Baidu location SDK's LocationClient: between start() and stop() it hands on each
// fix of Android's own LocationManager (GPS and network providers) to its listeners as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Android's fix is copied as it is, latitude and longitude only. The SDK's BDLocation
            // also reports accuracy, location type and address (getRadius, getLocType,
            // getAddrStr), which nothing here fills.
            BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
                mStarted = true;
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(mLocationListener);
        mStarted = false;
    }
}
