// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress.
package com.amap.api.services.geocoder;

/** The address found for a point. */
public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
