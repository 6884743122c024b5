/*
 * Checks that the map picker returns its camera centre. Left untouched, it returns the address it
 * was started with; after the camera moves, it returns the address found for the new centre. open
 * starts each activity from the same 国贸大厦 intent, retargeted to this class with setClass.
 */
package com.telderex.android.activity;

import static android.app.Activity.RESULT_OK;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectAddrByMapActivityTest extends AppTest {

	static SelectAddrByMapActivity open() {
		return Robolectric.buildActivity(SelectAddrByMapActivity.class,
				AddRouteActivityTest.addr("国贸大厦", "39.9087", "116.4598").setClass(app(), SelectAddrByMapActivity.class))
				.setup().get();
	}

	@Test
	public void mapCentreComesBackWithItsAddress() throws Exception {
		SelectAddrByMapActivity still = open();
		click(still, R.id.add_route_input_select_by_map_ok_button);
		SelectAddrByInputActivityTest.assertPicked(still, RESULT_OK, "国贸大厦", "39.9087", "116.4598");

		final SelectAddrByMapActivity moved = open();
		((MapView) moved.findViewById(R.id.map)).getMap()
				.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087, 116.3975), 16f));
		// Unlike the untouched case, this result only comes after a wait. It carries the new
		// longitude 116.3975 with the address for that point.
		click(moved, R.id.add_route_input_select_by_map_ok_button);
		waitFor(() -> moved.isFinishing());
		SelectAddrByInputActivityTest.assertPicked(moved, RESULT_OK, "北京市东城区东长安街天安门", "39.9087", "116.3975");
	}
}
