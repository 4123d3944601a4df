/*
 * Hosts a map view from the activity_map layout and passes the activity lifecycle on to it, so
 * subclasses get a working map. When locateOnCreate is true, onCreate shows a progress dialog and
 * asks the shared LocationManager for a location, with this activity as the callback. The first
 * onResume also centres the camera on the last known location. Both paths call the onLocationReady
 * hook and then move the camera. keepZoom is switched on after the first successful result, and
 * camera moves after that keep the user's zoom.
 */
package com.rensatro.took.activity;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.rensatro.took.LocationManager;
import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;

/**
 * 高德地图基础activity
 */
public class BaseMapActivity extends ISkinCompatActivity implements AMap.OnMapLoadedListener, LocationManager.LocationCallback {

    protected MapView mapView;
    protected AMap map;
    /**
     * Read in onCreate and moveToLocation, so a subclass must set it before onCreate reaches the
     * check below.
     */
    protected boolean locateOnCreate = false;   // 是否初始化时定位
    protected boolean trackLocation = false;

    /**
     * Used for every camera move until keepZoom becomes true.
     */
    protected float defaultZoom = 18;            // 默认地图缩放
    /**
     * Set only after a successful location result. From then on, camera moves reuse the map's
     * current zoom.
     */
    private boolean keepZoom;                    // 保持当前地图缩放等级

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mapView = (MapView) findViewById(R.id.map);
        // 加载地图
        mapView.onCreate(savedInstance);
        // map is null until this runs, so it must come before the listener is set on the next
        // line.
        initMap();
        map.setOnMapLoadedListener(this);
        if (locateOnCreate) {
            showProgressDialog(getString(R.string.locating));
            LocationManager.getInstance().startLocation(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams builder) {
        super.onInitAttribute(builder);
        builder.layoutId = R.layout.activity_map;

    }

    /**
     * Lazy and repeatable: later calls, such as the one in moveToLocation, keep the same map
     * instance.
     */
    protected void initMap() {
        if (map == null) {
            map = mapView.getMap();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Guards the camera move so it happens on the first resume only, not after each return
        // from the background.
        if (!initialized) {
            initialized = true;
            moveToLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    protected boolean initialized;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    protected void moveToLocation() {
        initMap();
        // 当前位置移动到中心
        if (locateOnCreate) {
            // May be null if no fix has been obtained yet; in that case the camera is left where
            // it is.
            AMapLocation aMapLocation = LocationManager.getInstance().getLastLocation();
            if (aMapLocation != null) {
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                onLocationReady(aMapLocation);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, keepZoom ? map.getCameraPosition().zoom : defaultZoom));
            }
        }
    }

    /**
     * Empty hook, called before each camera move with the location that move targets; subclasses
     * override it to use the position.
     */
    protected void onLocationReady(AMapLocation aMapLocation) {


    }


    /**
     * Animated counterpart of the move in moveToLocation, with the same zoom rule: 18 before the
     * first successful result, the current zoom after it.
     */
    protected void animateTo(LatLng latLng) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, keepZoom ? map.getCameraPosition().zoom : defaultZoom));
    }

    @Override
    public void onMapLoaded() {
    }


    @Override
    public void onLocationResult(AMapLocation aMapLocation, boolean isSuccess) {
        // The dialog is dismissed on both outcomes, matching the one shown in onCreate.
        dismissProgressDialog();
        if (isSuccess) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            onLocationReady(aMapLocation);
            animateTo(latLng);
            // Set after animateTo, so this first animation still uses defaultZoom 18. Only later
            // moves keep the current zoom.
            keepZoom = true;
        } else {
            toastManager.show(R.string.toast_locate_fail);
        }
    }
}
