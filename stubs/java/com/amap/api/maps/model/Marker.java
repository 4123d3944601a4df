// Stand-in for AMap's com.amap.api.maps.model.Marker.
package com.amap.api.maps.model;

/** A marker the map keeps. */
public class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * This stub only stores the point; AMap's marker also moves on the shown map.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
