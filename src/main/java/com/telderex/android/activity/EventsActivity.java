package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

/**
 * 地图测试：点击地图显示并返回点击位置的经纬度
 */
public class EventsActivity extends NormalActivity implements AMap.OnMapClickListener {

	private MapView mapView;
	private TextView tapTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		tapTextView = (TextView) findViewById(R.id.tap_text);
		mapView.getMap().setOnMapClickListener(this);
	}

	@Override
	public void onMapClick(LatLng point) {
		String text = point.latitude + "," + point.longitude;
		tapTextView.setText(text);
		Intent intent = new Intent();
		intent.putExtra("data", text);
		setResult(RESULT_OK, intent);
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
