/*
 * Hosts a UcarIndexView as its whole content and feeds it the places returned from other screens.
 * onActivityResult passes start picks to the view with marker 1 and end picks with marker 2. For
 * two request and result pairs, it instead passes BACK_TO_INDEX_MY_ROUTE on to its own caller and
 * finishes. isActivityRun tracks whether the screen is in the foreground.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.UcarIndexView;

public class NearRouteActivity extends NormalActivity {

	private UcarIndexView uCarIndexView;

	/**
	 * True between onResume and onPause, and false at every other time, including before the first
	 * resume.
	 */
	public boolean isActivityRun = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uCarIndexView = new UcarIndexView(this);
		setContentView(uCarIndexView);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.near_route_back_button: {
			this.onBackPressed();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		isActivityRun = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isActivityRun = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both matching pairs close this screen and return BACK_TO_INDEX_MY_ROUTE to the caller.
		if (requestCode == 2001 && resultCode == AddRouteActivity.BACK_TO_INDEX_MY_ROUTE) {
			this.setResult(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE);
			this.finish();
		} else if (requestCode == 3004 && resultCode == 10055) {
			this.setResult(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE);
			this.finish();
		} else if (requestCode == AddRouteActivity.START_MAP_REQUEST_CODE || requestCode == AddRouteActivity.START_INPUT_REQUEST_CODE) {
			// The place comes from the name, latitude and longitude string extras; a null intent
			// leaves the view unchanged.
			if (data != null) {
				String startName = data.getExtras().getString("name");
				String startLatitude = data.getExtras().getString("latitude");
				String startLongitude = data.getExtras().getString("longitude");
				uCarIndexView.setAddrInfo(startName, startLatitude,
						startLongitude, 1);
			}
		} else if (requestCode == AddRouteActivity.END_MAP_REQUEST_CODE || requestCode == AddRouteActivity.END_INPUT_REQUEST_CODE) {
			if (data != null) {
				String endName = data.getExtras().getString("name");
				String endLatitude = data.getExtras().getString("latitude");
				String endLongitude = data.getExtras().getString("longitude");
				uCarIndexView.setAddrInfo(endName, endLatitude, endLongitude, 2);
			}
		}
	}
}
