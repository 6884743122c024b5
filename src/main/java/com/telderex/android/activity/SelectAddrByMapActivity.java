/*
 * Lets the user pick a place by panning a map, with the map centre as the selection. onCreate
 * takes the starting point from the extras, where POSITION_* keys override name, latitude and
 * longitude. Without usable coordinates it falls back to the last location from the application's
 * AMapHelper, then to the GlobalVariables coordinates. The OK button stores the centre in latitude
 * and longitude, then returns at once if the map has not moved and a name is known. Otherwise it
 * starts a reverse geocode, whose callback fills name and returns through backWithAddr. The result
 * extras are name, latitude and longitude, all strings.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 移动地图选点（地图中心为所选位置），返回name、latitude、longitude
 */
public class SelectAddrByMapActivity extends NormalActivity implements
		GeocodeSearch.OnGeocodeSearchListener {

	private MapView mapView;
	private TextView keyTextView;
	private GeocodeSearch geocodeSearch;

	private String name;
	private String latitude;
	private String longitude;
	/**
	 * The centre the map opened at; the OK handler compares against it to tell whether the user
	 * moved the map.
	 */
	private LatLng startPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_route_input_select_by_map);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// Zoom controls are shown while tilt and rotate gestures are off, keeping the map flat and
		// north-up.
		mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
		mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
		mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
		keyTextView = (TextView) findViewById(R.id.add_route_input_select_by_map_key_textview);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			name = bd.getString("name");
			latitude = bd.getString("latitude");
			longitude = bd.getString("longitude");
			// Callers such as SetWorkAddrMapActivity's picker pass POSITION_* keys, which win over
			// the plain ones whenever POSITION_LATITUDE is present.
			if (bd.getString("POSITION_LATITUDE") != null) {
				name = bd.getString("POSITION_ADDR");
				latitude = bd.getString("POSITION_LATITUDE");
				longitude = bd.getString("POSITION_LONGITUDE");
			}
		}

		LatLng point;
		try {
			// A null or unparsable coordinate throws here, which is how missing extras fall
			// through to the fallback below.
			point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		} catch (Exception e) {
			// 没有传入位置时用最近一次定位
			AMapHelper helper = ((NormalApplication) getApplication()).getaMapHelper();
			// The last available location supplies both the point and its POI title; without it
			// the name is empty, so the OK button will run a reverse geocode.
			if (helper != null && helper.getLastAvailableLocation() != null) {
				name = helper.getLastAvailableLocation().getPoiTitle();
				point = new LatLng(helper.getLastAvailableLocation().getLatitude(),
						helper.getLastAvailableLocation().getLongitude());
			} else {
				name = "";
				point = new LatLng(GlobalVariables.latitude, GlobalVariables.longitude);
			}
		}
		startPoint = point;
		keyTextView.setText(name);
		// The camera opens at zoom level 16 centred on the starting point.
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16f));

		// One GeocodeSearch is reused for every lookup, with this activity receiving the results.
		geocodeSearch = new GeocodeSearch(getApplicationContext());
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with an address counts as success; the formatted address becomes the
		// returned name.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
			name = result.getRegeocodeAddress().getFormatAddress();
			keyTextView.setText(name);
			backWithAddr();
		} else {
			showToast("获取地址失败");
		}
	}

	/**
	 * 返回地图中心点的位置
	 */
	private void backWithAddr() {
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putString("name", name);
		// latitude and longitude here are the centre strings stored by the OK handler, which runs
		// before every call to this method.
		bd.putString("latitude", latitude);
		bd.putString("longitude", longitude);
		intent.putExtras(bd);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_route_input_select_by_map_back_button:
			onBackPressed();
			break;
		case R.id.add_route_input_select_by_map_ok_button:
			// 地图中心即所选位置；没有移动过且已有地址时直接返回，否则先查询地址
			LatLng target = mapView.getMap().getCameraPosition().target;
			// Coordinates are stored as strings by concatenation, so 39.9 becomes "39.9".
			latitude = target.latitude + "";
			longitude = target.longitude + "";
			// The comparison is exact, so even a slight pan counts as a move and triggers a
			// lookup.
			if (target.latitude == startPoint.latitude && target.longitude == startPoint.longitude
					&& name != null && !"".equals(name)) {
				backWithAddr();
			} else {
				// The lookup searches within 200 around the centre, using the AMAP coordinate
				// type.
				geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
						new LatLonPoint(target.latitude, target.longitude), 200, GeocodeSearch.AMAP));
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback is forwarded to the MapView so its map follows the activity's
		// state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
