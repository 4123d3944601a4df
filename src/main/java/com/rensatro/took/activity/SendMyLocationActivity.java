/*
 * Shows the device's current position on a map and hands it back to the caller. Each fix passed to
 * onLocationReady replaces the stored AMapLocation and moves a single marker, creating it on the
 * first fix. onBackClick then returns the latest fix's longitude, latitude and address as extras
 * with RESULT_OK.
 */
package com.rensatro.took.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.rensatro.took.R;
import com.framework.core.BaseActivity;

public class SendMyLocationActivity extends BaseMapActivity {

  private AMapLocation location;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Both flags are set before super.onCreate so they are already in place when the base onCreate
    // runs.
    locateOnCreate = true;
    trackLocation = true;
    super.onCreate(savedInstanceState);
    addTextButtonInTitleRight(R.string.send);
  }

  @Override
  protected void onInitAttribute(BaseActivity.ScreenParams bOption) {
    super.onInitAttribute(bOption);
    bOption.addBackButton = true;
    bOption.titleResId = R.string.my_location;
  }

  @Override
  protected void onBackClick(View v) {
    super.onBackClick(v);
    // With no fix yet, only the base back handling runs and no result is set.
    if (location != null) {

      Intent intent = new Intent();
      intent.putExtra("lng", location.getLongitude());
      intent.putExtra("lat", location.getLatitude());
      intent.putExtra("location", location.getAddress());
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  @Override
  public void onMapLoaded() {
    super.onMapLoaded();
  }

  @Override
  protected void onLocationReady(AMapLocation aMapLocation) {
    super.onLocationReady(aMapLocation);

    location = aMapLocation;
    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
    // The marker is created on the first fix and moved on later ones, so only one marker is shown.
    if (marker == null) {
      marker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_fixed_marker)));

    } else {
      marker.setPosition(latLng);
    }
  }

  private Marker marker;
}
