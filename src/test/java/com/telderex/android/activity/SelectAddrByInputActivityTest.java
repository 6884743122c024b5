/*
 * Drives the address-by-input screen under Robolectric and checks each way of picking a place: a
 * typed suggestion, the search history, a hot-circle label, the saved home address and the map
 * picker. Each pick must finish the activity with the place's name, latitude and longitude as
 * string extras. open builds and sets up a fresh activity from an intent, assertPicked checks the
 * finish, the result code and the extras, and withText finds a label by its exact text in the view
 * tree. In the first test the second activity depends on the history left by the first pick, so
 * the two steps must stay in that order.
 */
package com.telderex.android.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectAddrByInputActivityTest extends AppTest {

	static SelectAddrByInputActivity open(Intent in) {
		return Robolectric.buildActivity(SelectAddrByInputActivity.class, in).setup().get();
	}

	/** The activity finished with 100 and this place. */
	static void assertPicked(Activity a, String name, String lat, String lng) {
		assertPicked(a, 100, name, lat, lng);
	}

	/**
	 * Also used by the map and work-address tests. It checks isFinishing before reading the
	 * result, so a call made too early fails on the finish rather than on a null result intent.
	 */
	static void assertPicked(Activity a, int code, String name, String lat, String lng) {
		assertTrue(a.isFinishing());
		assertEquals(code, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(name, r.getStringExtra("name"));
		assertEquals(lat, r.getStringExtra("latitude"));
		assertEquals(lng, r.getStringExtra("longitude"));
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text. A view that is not a
	 * ViewGroup skips the loop because of the instanceof test, and null means nothing below v
	 * matched.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void typedPlaceComesBackAndStaysInHistory() throws Exception {
		SelectAddrByInputActivity a = open(new Intent());
		final AutoCompleteTextView key = (AutoCompleteTextView) a.findViewById(R.id.select_by_input_keyword_textview);
		key.setText("中关");
		// The adapter count of one is read only after the popup is showing, which the test waits
		// for.
		waitFor(() -> key.isPopupShowing());
		assertEquals(1, key.getAdapter().getCount());
		key.setListSelection(0);
		key.performCompletion();
		assertPicked(a, "中关村", "39.9834", "116.316");

		// A second, fresh activity must show the place just picked as its first history row.
		// populateItems lays out the ListView so that getChildAt(0) exists.
		SelectAddrByInputActivity again = open(new Intent());
		ListView history = (ListView) again.findViewById(R.id.add_route_input_listview);
		shadowOf(history).populateItems();
		assertEquals("中关村", ((TextView) history.getChildAt(0).findViewById(R.id.history_search_item_name_textview)).getText().toString());
		shadowOf(history).performItemClick(0);
		assertPicked(again, "中关村", "39.9834", "116.316");
	}

	@Test
	public void hotCircleHomeAndMapPicks() throws Exception {
		SelectAddrByInputActivity circle = open(new Intent());
		withText(circle.getWindow().getDecorView(), "回龙观").performClick();
		assertPicked(circle, "回龙观", "40.080732", "116.348994");

		// Home and work come from the logged-in user, so the user is registered and logged in
		// first. setHomeAndWork writes both addresses to the server store and to config.
		int uid = TestUsers.register("commuter").login().id();
		RouteUsers.setHomeAndWork(server, uid, "天坛公园", 39.882242, 116.406568, "北京站", 39.902842, 116.427048);
		SelectAddrByInputActivity home = open(new Intent());
		assertEquals("北京站", text(home, R.id.add_route_input_select_work_addr_textview));
		click(home, R.id.add_route_input_select_home_addr_layout);
		assertPicked(home, "天坛公园", "39.882242", "116.406568");

		// The starting address becomes the map picker's position, as the POSITION_LATITUDE check
		// shows. The picker answers RESULT_OK, yet the activity itself must finish with the
		// default 100.
		SelectAddrByInputActivity map = open(AddRouteActivityTest.addr("国贸大厦", "39.9087", "116.4598"));
		click(map, R.id.add_route_input_select_map_layout);
		Intent picker = shadowOf(map).getNextStartedActivity();
		assertEquals(SelectAddrFromMapActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals("39.9087", picker.getStringExtra("POSITION_LATITUDE"));
		shadowOf(map).receiveResult(picker, RESULT_OK, AddRouteActivityTest.addr("天安门", "39.908722", "116.397499"));
		assertPicked(map, "天安门", "39.908722", "116.397499");
	}
}
