/*
 * Keeps one instance that lazily creates a single AMap location client and collects the callbacks
 * waiting for a fix. Each startLocation call adds its callback once and starts the client. The
 * first result stops the client, saves the location only when its error code is 0, and delivers it
 * to every waiting callback. The list is then cleared, so a later request must register its
 * callback again.
 */
package com.rensatro.took;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One-shot locating through the AMap location client; keeps the last good fix.
 */
public class LocationManager implements AMapLocationListener {

    public interface LocationCallback {
        void onLocationResult(AMapLocation aMapLocation, boolean isSuccess);
    }

    private static LocationManager instance;

    private final List<LocationCallback> callbacks = new ArrayList<LocationCallback>();
    private AMapLocationClient client;
    private AMapLocation lastLocation;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /** Every callback waiting when the fix arrives hears it once. */
    public void startLocation(LocationCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (client == null) {
            client = new AMapLocationClient(TKApplication.getInstance());
            client.setLocationListener(this);
        }
        client.startLocation();
    }

    public AMapLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        client.stopLocation();
        boolean success = location != null && location.getErrorCode() == 0;
        if (success) {
            lastLocation = location;
        }
        // Copying and clearing before the loop lets a callback call startLocation again and be
        // kept for the next fix, instead of being wiped by this clear.
        List<LocationCallback> waiting = new ArrayList<LocationCallback>(callbacks);
        callbacks.clear();
        for (LocationCallback callback : waiting) {
            callback.onLocationResult(location, success);
        }
    }
}
