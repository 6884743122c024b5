/*
 * Drives the general route form for both roles through its address pickers, its map picker, its
 * price checks and its close-on-success path. open waits until the form has built its content or
 * has finished, for example when it rejects a user with no car. pick plays the address picker: it
 * checks that the picker is started and feeds its answer back with request code 100. addr builds
 * that answer.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddRouteActivityTest extends AppTest {

	/**
	 * Builds an address answer with name, latitude and longitude as strings, which is the form the
	 * address and map pickers return.
	 */
	public static Intent addr(String name, String lat, String lng) {
		return new Intent().putExtra("name", name).putExtra("latitude", lat).putExtra("longitude", lng);
	}

	public static AddRouteActivity open(String type) throws Exception {
		Intent in = new Intent(app(), AddRouteActivity.class).putExtra("type", type);
		final AddRouteActivity a = Robolectric.buildActivity(AddRouteActivity.class, in).setup().get();
		// Waits for either outcome, because a rejected user makes the form finish with an empty
		// layout.
		waitFor(() -> a.isFinishing() || ((LinearLayout) a.findViewById(R.id.add_route_main_layout)).getChildCount() > 0);
		return a;
	}

	/** Picks an address through the form's field: the picker is started, and its answer (100) comes back. */
	public static void pick(AddRouteActivity a, int field, Intent answer) {
		click(a, field);
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectAddrByInputActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(a).receiveResult(picker, 100, answer);
	}

	@Test
	public void passengerPublishesRegularRoute() throws Exception {
		final int uid = TestUsers.register("rider").login().id();
		RouteUsers.addCar(server, false);
		// Type "2" opens the passenger side, whose route is stored as find_driver. Type "1" opens
		// the driver side, stored as find_passenger.
		final AddRouteActivity a = open("2");
		final ListView cars = (ListView) a.findViewById(R.id.find_passager_car_listview);
		waitFor(() -> cars.getAdapter() != null && cars.getChildCount() == 1);

		pick(a, R.id.find_passager_start_edittext, addr("国贸大厦", "39.9087", "116.4598"));
		click(a, R.id.find_passager_add_route_button);
		// Submitting with only a start gives a missing-end toast and sends nothing.
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		assertNull(RouteUsers.lastRoute(server, uid));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		pick(a, R.id.find_passager_end_edittext, addr("中关村", "39.9834", "116.316"));
		// The map button passes on the current end's name and coordinates. The RESULT_OK answer
		// replaces the end, so endName becomes the map's choice.
		click(a, R.id.find_passager_end_map_select_button);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals("中关村", map.getStringExtra("name"));
		assertEquals("39.9834", map.getStringExtra("latitude"));
		shadowOf(a).receiveResult(map, RESULT_OK, addr("北京大学", "39.9905", "116.3117"));
		waitFor(() -> a.findViewById(R.id.distance_price_textview).isShown());
		// The distance here becomes the stored mileage: 15.6KM against 15600 ± 50.
		assertEquals("总路程为15.6KM，建议您的单座价格为15-20元", text(a, R.id.distance_price_textview));
		click(a, R.id.find_passage_desc_layout);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 100, new Intent().putExtra("text", "请输入说明"));
		click(a, R.id.add_work_route_date_select_wednesday_button);
		// A price of 25 is above the suggested 15–20 range but is still accepted, and it is stored
		// as 2500.
		type(a, R.id.find_passage_price_eidttext, "25");
		click(a, R.id.find_passager_add_route_button);
		Intent next = waitForStart(a);
		assertEquals(AddRouteSuccessActivity.class.getName(), next.getComponent().getClassName());

		Store.Route t = RouteUsers.lastRoute(server, uid);
		assertEquals("find_driver", t.type);
		assertEquals("国贸大厦", t.startName);
		assertEquals("北京大学", t.endName);
		// longFlag 1 marks a regular route. The one-off test below asserts 0 after the single-trip
		// button.
		assertEquals(1, t.longFlag);
		// Weekdays start out selected, so clicking Wednesday clears index 2 of the Monday-first
		// schedule.
		assertArrayEquals(new String[] { "1", "1", "0", "1", "1", "0", "0" }, t.schedule);
		assertEquals(2500, t.price);
		assertEquals("", t.desc);
		assertEquals(15600, t.mileage, 50);

		// Returning 1200 from the success screen makes the form finish with BACK_TO_INDEX_MY_ROUTE
		// as its result.
		shadowOf(a).receiveResult(next, 1200, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE, shadowOf(a).getResultCode());
	}

	@Test
	public void driverPublishesOneOffRoute() throws Exception {
		final int uid = TestUsers.register("driver").login().id();
		int car = RouteUsers.addCar(server, true);
		final AddRouteActivity a = open("1");
		final ListView cars = (ListView) a.findViewById(R.id.find_passager_car_listview);
		waitFor(() -> cars.getAdapter() != null && cars.getChildCount() == 1);

		pick(a, R.id.find_passager_start_edittext, addr("北京西站", "39.894914", "116.322056"));
		pick(a, R.id.find_passager_end_edittext, addr("天安门", "39.908722", "116.397499"));
		// Selects a single trip, so the route is stored with longFlag 0.
		click(a, R.id.find_passager_single_select_button);
		type(a, R.id.find_passage_price_eidttext, "12.5");
		click(a, R.id.find_passager_add_route_button);
		// A decimal price such as 12.5 is rejected as invalid. A whole 12 then goes through and is
		// stored as 1200.
		assertEquals("价格不合法", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		type(a, R.id.find_passage_price_eidttext, "12");
		click(a, R.id.find_passager_add_route_button);
		assertEquals(AddRouteSuccessActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		Store.Route t = RouteUsers.lastRoute(server, uid);
		assertEquals("find_passenger", t.type);
		assertEquals(car, t.carId);
		assertEquals("天安门", t.endName);
		assertEquals(0, t.longFlag);
		assertEquals(1200, t.price);
		assertEquals("", t.desc);
	}

	@Test
	public void driverFormNeedsAuthenticatedCar() throws Exception {
		TestUsers.register("walker").login().id();
		AddRouteActivity a = open("1");
		assertTrue(a.isFinishing());
		assertEquals("请先认证车辆", ShadowToast.getTextOfLatestToast());
		assertEquals(MyDriveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
