// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch: finds addresses among the locations a person set.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;

/** Address lookup: the nearest location set with AMapLocation.setDeviceLocation within the query radius. */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: code 0 with the address, or code 1 with none when no set location is near. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.point;
        String best = null;
        float bestDistance = query.radius;
        float[] d = new float[1];
        for (AMapLocation known : AMapLocation.getKnownLocations()) {
            Location.distanceBetween(p.getLatitude(), p.getLongitude(), known.getLatitude(), known.getLongitude(), d);
            if (d[0] <= bestDistance && known.getAddress() != null) {
                bestDistance = d[0];
                best = known.getAddress();
            }
        }
        final RegeocodeResult result = best == null ? null : new RegeocodeResult(new RegeocodeAddress(best));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, result == null ? 1 : 0);
            }
        });
    }
}
