/*
 * Tests the nearby-routes screen and its two-address search against a route that a driver
 * publishes through the server. pickedRoute and WORKDAYS build the driver's form body. pick feeds
 * an address back as if a chooser screen had returned it. search opens the result screen and waits
 * for either rows or the empty panel.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.normal.GlobalVariables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NearRouteActivityTest extends AppTest {

	/**
	 * Five schedule entries, Monday to Friday, appended to the route request.
	 */
	static final String WORKDAYS = "&route_schedule[]=mon&route_schedule[]=tues&route_schedule[]=wed&route_schedule[]=thur"
			+ "&route_schedule[]=fri";

	static String pickedRoute(String start, double sLat, double sLng, String end, double eLat, double eLng) {
		// Coordinates are joined with Double's string form, so 31.239689 appears as "31.239689";
		// mileage and agreement are fixed.
		return "start_name=" + start + "&start_lat=" + sLat + "&start_lng=" + sLng + "&end_name=" + end + "&end_lat=" + eLat
				+ "&end_lng=" + eLng + "&mileage=30000&agreement=yes&desc=";
	}

	static void pick(NearRouteActivity a, int field, Intent answer) {
		click(a, field);
		// The address field starts a chooser, and the test answers that exact intent with result
		// code 100 and the given address.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 100, answer);
	}

	static SearchRouteResultActivity search(NearRouteActivity a) throws Exception {
		click(a, R.id.search_route_button);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchRouteResultActivity.class.getName(), in.getComponent().getClassName());
		final SearchRouteResultActivity r = Robolectric.buildActivity(SearchRouteResultActivity.class, in).setup().get();
		final ListView list = (ListView) r.findViewById(R.id.youche_index_listview);
		// Results load in the background, so this waits until either a row is laid out or the
		// no-result panel is visible.
		waitFor(() -> list.getChildCount() > 0 || r.findViewById(R.id.search_route_result_no_result_layout).isShown());
		return r;
	}

	@Test
	public void nearbyRoutesThenSearchBetweenTwoAddresses() throws Exception {
		TestUsers.register("driver").login().id();
		RouteUsers.addCar(server, true);
		RouteUsers.call(server, "/v2/routes/adddroute/x", pickedRoute("东方明珠", 31.239689, 121.499755, "上海虹桥站", 31.1941,
				121.3203) + "&start_time=08:00&person_num=3&price=1500&long_flag=1" + WORKDAYS);
		TestUsers.register("seeker").login().id();
		// The device position is set to the route's start so that the nearby list includes the
		// published route.
		GlobalVariables.latitude = 31.239689;
		GlobalVariables.longitude = 121.499755;

		NearRouteActivity a = Robolectric.buildActivity(NearRouteActivity.class).setup().get();
		final ListView near = (ListView) a.findViewById(R.id.youche_index_listview);
		waitFor(() -> near.getChildCount() > 0);
		assertEquals("东方明珠", ((TextView) near.getChildAt(0).findViewById(R.id.start_addr_textview)).getText().toString());

		pick(a, R.id.find_passager_start_edittext, AddRouteActivityTest.addr("东方明珠", "31.2397", "121.4997"));
		click(a, R.id.search_route_button);
		// With only a start chosen, the search is refused with a toast asking for the end.
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.find_passager_end_edittext, AddRouteActivityTest.addr("上海虹桥站", "31.1941", "121.3203"));
		SearchRouteResultActivity found = search(a);
		ListView rows = (ListView) found.findViewById(R.id.youche_index_listview);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getChildAt(0);
		assertEquals("上海虹桥站", ((TextView) row.findViewById(R.id.end_addr_textview)).getText().toString());
		// person_num=3 is shown as "余座：3位", and price=1500 is shown as "15".
		assertEquals("余座：3位", ((TextView) row.findViewById(R.id.ucar_seat_textview)).getText().toString());
		assertEquals("15", ((TextView) row.findViewById(R.id.ucar_price_textview)).getText().toString());

		// An end point in another city matches no route, so the empty panel must show.
		pick(a, R.id.find_passager_end_edittext, AddRouteActivityTest.addr("天安门", "39.908722", "116.397499"));
		SearchRouteResultActivity none = search(a);
		assertEquals(View.VISIBLE, none.findViewById(R.id.search_route_result_no_result_layout).getVisibility());

		// The add button opens a dialog, and its passenger choice starts AddRouteActivity with
		// type "2".
		click(a, R.id.add_route_button);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().getDecorView()
				.findViewById(R.id.add_route_select_passager_button).performClick();
		Intent publish = shadowOf(a).getNextStartedActivity();
		assertEquals(AddRouteActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("2", publish.getStringExtra("type"));
	}
}
