// Stand-in for AMap's com.amap.api.location.AMapLocationListener.
package com.amap.api.location;

/** Receives location fixes. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
