// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor.
package com.amap.api.maps.model;

/** The image of a marker, by resource id. */
public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
