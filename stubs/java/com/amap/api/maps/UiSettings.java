// Stand-in for AMap's com.amap.api.maps.UiSettings.
package com.amap.api.maps;

/** Placement of the map's own controls. */
public class UiSettings {
    private int zoomPosition;

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public int getZoomPosition() {
        return zoomPosition;
    }
}
