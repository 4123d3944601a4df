// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult (address-to-point answers; none are asked for).
package com.amap.api.services.geocoder;

/** The answer to a point lookup by address. */
public class GeocodeResult {
}
