// Stand-in for AMap's com.amap.api.maps.model.LatLng.
package com.amap.api.maps.model;

/** A point on the map. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
