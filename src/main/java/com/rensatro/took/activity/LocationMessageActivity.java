/*
 * Shows a shared location on a map beside the user's own position and offers route planning to it.
 * The target coordinates come from the "lat" and "lng" extras. onCreate starts a reverse-geocode
 * for them, and once the map has loaded a fixed marker is placed there. Each location fix from the
 * base class moves a second marker, whose position later serves as the route origin. The
 * reverse-geocoded address appears in the route bar only for another user's location, and tapping
 * the route icon opens a map app or a chooser.
 */
package com.rensatro.took.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.rensatro.took.R;
import com.rensatro.took.dialog.MapAppDialog;
import com.rensatro.took.dialog.MapChooseDialog;
import com.rensatro.took.util.UiUtil;
import com.framework.core.BaseActivity;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

public class LocationMessageActivity extends BaseMapActivity implements GeocodeSearch.OnGeocodeSearchListener {

	@net.tsz.afinal.a.a.c(a = R.id.map_route)
	private LinearLayout routeLayout;// 线路
	@net.tsz.afinal.a.a.c(a = R.id.map_tv_route)
	private TextView routeText;
	@net.tsz.afinal.a.a.c(a = R.id.map_iv_route, c = "onClick")
	private ImageView routeIcon;// 路线规划图标

	private GeocodeSearch geocodeSearch;
	private boolean isMyLocation;
	private Marker marker;
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle bundle) {
		locateOnCreate = true;
		trackLocation = true;
		super.onCreate(bundle);
		FinalActivity.a(this);
		// A missing extra gives 0.0. Later checks treat a latitude or longitude of 0 as no
		// destination, so then neither a marker nor an address lookup happens.
		latitude = getIntent().getDoubleExtra("lat", 0.0);
		longitude = getIntent().getDoubleExtra("lng", 0.0);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		searchAddress(latitude, longitude);
		map.getUiSettings().setZoomPosition(1);//放大按钮
	}

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams param) {
		super.onInitAttribute(param);
		// Builds the title from the intent. For the current user it shows my_location and sets
		// isMyLocation. Otherwise it tries the "name" extra, then the display name for the id, and
		// falls back to the plain location title when both are empty.
		String id = getIntent().getStringExtra("id");
		if (IMManager.isCurrentUser(id)) {
			param.titleText = getString(R.string.my_location);
			isMyLocation = true;
		} else {
			String name = getIntent().getStringExtra("name");
			if (TextUtils.isEmpty(name)) {
				name = DisplayManager.getInstance().getNameOf(id);
			}
			if (TextUtils.isEmpty(name)) {
				param.titleText = getString(R.string.location);
			} else {
				param.titleText = getString(R.string.location_msg_title, name);
			}
		}
		param.addBackButton = true;
	}

	@Override
	protected void moveToLocation() {
		super.moveToLocation();
	}

	public void onClick(View v) {
		if (v == routeIcon) {
			launchNavigationApp();
		}
	}

	/**
	 * 画出位置标识，并将目的地移到屏幕中心
	 */
	private void showDestinationMarker() {
		// Runs from onMapLoaded, and zooms the camera to level 18 centred on the destination.
		if (latitude != 0 && longitude != 0) {
			final LatLng destination = new LatLng(latitude, longitude);
			map.addMarker(new MarkerOptions().position(destination).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_fixed_marker)));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 18.0F));
		}
	}

	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		showDestinationMarker();
	}

	@Override
	protected void onLocationReady(AMapLocation aMapLocation) {
		super.onLocationReady(aMapLocation);
		final LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		// The first fix adds the dot marker and later fixes only move it, so at most one such
		// marker exists.
		if (marker == null) {
			marker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.track_map_dot)));
		} else {
			marker.setPosition(latLng);
		}
	}

	/**
	 * 反向查询地址名称
	 */
	public void searchAddress(double lat, double lng) {
		if (lat != 0 && lng != 0) {
			// 按照经纬度搜索
			LatLonPoint llp = new LatLonPoint(lat, lng);
			// The lookup uses a radius of 200 and runs asynchronously; its result arrives in
			// onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(llp, 200, "autonavi");
			geocodeSearch.getFromLocationAsyn(query);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
		// Only a result code of 0 with a non-null formatted address is used; otherwise the route
		// bar stays as laid out.
		if (code == 0 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
			String detailAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
			// For the user's own location the address is never shown.
			if (!TextUtils.isEmpty(detailAddress) && !isMyLocation) {
				routeText.setText(detailAddress);// 反向查询地址信息
				routeLayout.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * 启动第三方地图进行路线规划
	 */
	private void launchNavigationApp() {

		// Before any location fix there is no origin, so the tap does nothing.
		if (marker != null) {
			final double myLat = marker.getPosition().latitude;
			final double myLng = marker.getPosition().longitude;

			ArrayList<Intent> intentList = new ArrayList<>();
			List<Map<String, Object>> dataList = new ArrayList<>();

			// This intent needs only the destination, while buildBaiduIntent also takes the
			// current position as the origin.
			Intent amapIntent = buildAmapIntent(latitude, longitude);
			// Each intent is added only if an installed app can handle it. A matching icon and
			// label entry goes into dataList at the same position.
			if (UiUtil.isIntentResolvable(amapIntent, this)) {
				intentList.add(amapIntent);
				Map<String, Object> data = new HashMap<>();
				data.put("pic", R.mipmap.tour_app_gaode);
				data.put("name", getString(R.string.map_amap));
				dataList.add(data);
			}

			Intent baiduIntent = buildBaiduIntent(myLat, myLng, latitude, longitude);
			if (UiUtil.isIntentResolvable(baiduIntent, this)) {
				intentList.add(baiduIntent);
				Map<String, Object> data = new HashMap<>();
				data.put("pic", R.mipmap.tour_app_baidu);
				data.put("name", getString(R.string.map_baidu));
				dataList.add(data);
			}

			// With no app found, MapAppDialog is shown; with one, it starts directly; with two,
			// MapChooseDialog gets the intent list.
			if (intentList.size() == 0) {// 未发现地图应用
				new MapAppDialog(this).show();
			} else if (intentList.size() == 1) {
				startActivity(intentList.get(0));
			} else if (intentList.size() > 1 && dataList.size() > 1) {// 大于1个才需要选择
				new MapChooseDialog(this, intentList).show();
			}
		}

	}

	private Intent buildAmapIntent(double lat, double lng) {
		String unescapedUri = "androidamap://navi?sourceApplication=" +
				"ExampleApp" +
				"&poiname=" +
				"对方位置" +
				"&lat=" +
				lat +
				"&lon=" +
				lng +
				"&dev=0&style=2";
		final Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(unescapedUri));
		// Setting the package limits the intent to that one app, so the resolvability check fails
		// when that app is absent.
		intent.setPackage("com.autonavi.minimap");
		return intent;
	}


	/**
	 * latlng:lat,lng 是坐标点 纬度在前、经度在后
	 */
	private static Intent buildBaiduIntent(double myLat, double myLng, double destLat, double destLng) {
		// An intent: URI whose #Intent fragment names the scheme and package. The coordinates are
		// marked as gcj02, and the route mode is walking.
		String uriString = "intent://map/direction?" +
				"origin=latlng:" + myLat + "," + myLng + "|name:" + "当前定位地址" + // 起点 终点
				"&destination=latlng:" + destLat + "," + destLng + "|naem:" + "对方位置" +
				"&mode=walking" + // 导航路线方式
				"&coord_type=gcj02"+
				"&src=exampleco|" + "ExampleApp" + // 应用名称
				"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

		Intent intent = null;
		// If parsing fails, null is returned.
		try {
			intent = Intent.parseUri(uriString, 0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return intent;
	}

}
