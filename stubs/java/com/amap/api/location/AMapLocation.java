// Stand-in for AMap's com.amap.api.location.AMapLocation: the device location, as a person sets it.
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

/** A located point with its address. The device's position is the one last given to {@link #setDeviceLocation}. */
public class AMapLocation {
    private static final List<AMapLocation> known = new ArrayList<>();
    private static AMapLocation device;

    private final double latitude;
    private final double longitude;
    private final String address;
    private final int errorCode;

    public AMapLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.errorCode = 0;
    }

    /** A failed fix with this error code. */
    public AMapLocation(int errorCode) {
        this.latitude = 0;
        this.longitude = 0;
        this.address = null;
        this.errorCode = errorCode;
    }

    /** 0 for a good fix. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Entry point for a person: the device is now at this point, which has this address. */
    public static synchronized void setDeviceLocation(double latitude, double longitude, String address) {
        device = new AMapLocation(latitude, longitude, address);
        known.add(device);
    }

    /** The device's location, or null while none is set. */
    public static synchronized AMapLocation getDeviceLocation() {
        return device;
    }

    /** Every location set so far, for address lookups. */
    public static synchronized List<AMapLocation> getKnownLocations() {
        return new ArrayList<>(known);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
