// Stand-in for AMap's com.amap.api.maps.model.CameraPosition.
package com.amap.api.maps.model;

/** The map's centre and zoom. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
