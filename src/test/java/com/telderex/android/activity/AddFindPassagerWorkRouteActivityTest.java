/*
 * Checks the driver's commute-route form, which needs an authenticated car before it stays open.
 * The open helper builds the activity for a given route_category. One test publishes a route with
 * its car and a weekday schedule. The other shows that a user with no car is sent to
 * MyDriveActivity.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddFindPassagerWorkRouteActivityTest extends AppTest {

	static AddFindPassagerWorkRouteActivity open(String category) {
		Intent in = new Intent(app(), AddFindPassagerWorkRouteActivity.class).putExtra("route_category", category);
		return Robolectric.buildActivity(AddFindPassagerWorkRouteActivity.class, in).setup().get();
	}

	@Test
	public void driverPublishesCommuteRoute() throws Exception {
		// The route should be filed under this uid, because the user is logged in before the car
		// and places are created.
		int uid = TestUsers.register("driver").login().id();
		int car = RouteUsers.addCar(server, true);
		RouteUsers.setHomeAndWork(server, uid, "雍和宫", 39.947441, 116.417339, "望京SOHO", 39.996505, 116.480797);
		// With category 2 the start field is filled from the work place, so the asserted start is
		// the work address.
		final AddFindPassagerWorkRouteActivity a = open("2");
		// The lookup is checked for null before the cast, since the car list may not be in the
		// layout yet while loading.
		waitFor(() -> a.findViewById(R.id.find_passager_car_listview) != null
				&& ((ListView) a.findViewById(R.id.find_passager_car_listview)).getChildCount() == 1);
		assertEquals("望京SOHO", text(a, R.id.find_passager_start_edittext));

		int[] workdays = { R.id.add_work_route_date_select_monday_button, R.id.add_work_route_date_select_tuesday_button,
				R.id.add_work_route_date_select_wednesday_button, R.id.add_work_route_date_select_thursday_button,
				R.id.add_work_route_date_select_friday_button };
		// All five weekdays start out selected, so these clicks leave no day chosen at all.
		for (int day : workdays) {
			click(a, day);
		}
		type(a, R.id.find_passage_price_eidttext, "8");
		click(a, R.id.find_passager_add_route_button);
		// Submitting with no day selected gives the long-route alert toast and sends nothing to
		// the server.
		assertEquals(app().getString(R.string.add_route_long_alert), ShadowToast.getTextOfLatestToast());
		assertNull(RouteUsers.lastRoute(server, uid));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Saturday alone is now selected, so the stored schedule is "1" only at index 5.
		click(a, R.id.add_work_route_date_select_saturday_button);
		click(a, R.id.find_passager_add_route_button);
		assertEquals(AddRouteSuccessActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		Store.Route t = RouteUsers.lastRoute(server, uid);
		assertEquals("find_passenger", t.type);
		assertEquals("2", t.category);
		assertEquals(car, t.carId);
		assertEquals("望京SOHO", t.startName);
		assertArrayEquals(new String[] { "0", "0", "0", "0", "0", "1", "0" }, t.schedule);
		// A price of 8 is stored as 800.
		assertEquals(800, t.price);
		assertEquals("", t.desc);
	}

	@Test
	public void passengerIsSentToMyCars() throws Exception {
		TestUsers.register("walker").login().id();
		final AddFindPassagerWorkRouteActivity a = open("1");
		// Without an authenticated car the form finishes by itself, and its toast and next
		// activity are checked afterwards.
		waitFor(() -> a.isFinishing());
		assertEquals("请先认证车辆", ShadowToast.getTextOfLatestToast());
		assertEquals(MyDriveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
