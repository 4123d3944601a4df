// Stand-in for AMap's com.amap.api.location.AMapLocationClient: answers with the location a person set.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Locates the device: the fix is AMapLocation.getDeviceLocation(), or error 12 while none is set. */
public class AMapLocationClient {
    public static final int ERROR_NO_LOCATION = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(() -> {
            if (started && listener != null) {
                AMapLocation fix = AMapLocation.getDeviceLocation();
                listener.onLocationChanged(fix != null ? fix : new AMapLocation(ERROR_NO_LOCATION));
            }
        });
    }

    public void stopLocation() {
        started = false;
    }
}
