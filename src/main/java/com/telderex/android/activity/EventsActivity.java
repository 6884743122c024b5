/*
 * Shows an AMap map and, when back is pressed, returns the camera's centre as "latitude,longitude"
 * in the "data" extra with RESULT_OK. The other overrides forward each lifecycle step to the
 * MapView, as the map view needs those calls to create, run, pause, save and release its map.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

/**
 * 地图测试：返回时带回地图中心点的经纬度
 */
public class EventsActivity extends NormalActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_activity);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView receives the same saved state the activity got, so it can restore its map.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// The centre is read before super.onBackPressed finishes the activity, so the result is
		// set in time.
		LatLng target = mapView.getMap().getCameraPosition().target;
		Intent intent = new Intent();
		// The two coordinates are joined with a comma, for example "39.9,116.4".
		intent.putExtra("data", target.latitude + "," + target.longitude);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
