/*
 * Checks a driver's application to another user's find_driver route. The owner's route and the
 * driver's car are created in the server store through DevData. open logs the driver in with only
 * an access token and the driver flag, then opens the request screen for the route. One test
 * rejects an arrival under ten minutes after departure and then posts an application. The other
 * shows that an unauthenticated car is not listed, so submitting is refused and nothing reaches
 * the server.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.DevData;
import com.telderex.backend.Store;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DriverRequestActivityTest extends AppTest {

	/** Opens the screen for this route, logged in as me, a driver. */
	private static DriverRequestActivity open(TestUsers me, Store.Route route) {
		// Sets only the token and the driver flag, which is enough for this screen. The full
		// login() of TestUsers is not used.
		config().updateProperty("access_token", me.token, app());
		config().updateProperty("user_is_driver", "1", app());
		Intent intent = new Intent(app(), DriverRequestActivity.class).putExtra("user_name", "乘客")
				.putExtra("start_name", "国贸").putExtra("end_name", "中关村").putExtra("route_type", route.type)
				.putExtra("route_id", String.valueOf(route.id)).putExtra("start_time", String.valueOf(route.startTime));
		return Robolectric.buildActivity(DriverRequestActivity.class, intent).setup().get();
	}

	@Test
	public void driversApplicationWithCarPriceAndArrivalReachesTheServer() throws Exception {
		// The route owner is never logged in; only the applicant's token goes into the config.
		int owner = TestUsers.register("乘客").id();
		TestUsers me = TestUsers.register("小我");
		int car = DevData.car(server.store(), me.id());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 8);
		tomorrow.set(Calendar.MINUTE, 0);
		// Turns milliseconds into whole seconds rounded down to the minute. For example
		// 1000000059999 ms / 60000 = 16666667, times 60 gives 1000000020 s.
		long start = tomorrow.getTimeInMillis() / 60000 * 60;
		Store.Route route = DevData.route(server.store(), owner, "find_driver", start);
		final DriverRequestActivity a = open(me, route);
		// The arrival time starts 30 minutes after the 08:00 departure.
		assertEquals("08:30", text(a, R.id.driver_request_end_time_textview));
		final ListView cars = (ListView) a.findViewById(R.id.find_passager_car_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cars.getAdapter() != null && cars.getAdapter().getCount() == 1;
			}
		});
		type(a, R.id.driver_request_price_eidttext, "25");
		type(a, R.id.passager_requeset_desc_textview, "顺路");

		click(a, R.id.driver_request_end_time_textview);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 08:05 is only five minutes after 08:00, below the ten-minute minimum, so the submit is
		// refused with a toast.
		picker.updateTime(8, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(a, R.id.passager_request_submit_button);
		assertEquals("到达时间必须在出发时间10分钟之后", ShadowToast.getTextOfLatestToast());

		click(a, R.id.driver_request_end_time_textview);
		// The same dialog is reused, and 09:00 is an hour after departure, so it is accepted.
		picker.updateTime(9, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(a, R.id.passager_request_submit_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		synchronized (server.store()) {
			Store.Apply apply = server.store().latestApply(route.id, me.id());
			assertEquals("driver", apply.role);
			assertEquals(car, apply.carId);
			// The price typed as 25 is stored as 2500, together with the chosen car and the typed
			// note.
			assertEquals(2500, apply.price);
			assertEquals("顺路", apply.info);
		}
	}

	@Test
	public void aCarNotYetAuthenticatedCannotBeChosen() throws Exception {
		int owner = TestUsers.register("乘客").id();
		TestUsers me = TestUsers.register("小我");
		int car = DevData.car(server.store(), me.id());
		synchronized (server.store()) {
			// Marks the DevData car as not authenticated, so it should not be offered in the car
			// list.
			server.store().car(car).auth = "unauth";
		}
		// Departure is an hour from the store's current time, so the route is still open for
		// applications.
		Store.Route route = DevData.route(server.store(), owner, "find_driver", Store.now() + 3600);
		DriverRequestActivity a = open(me, route);
		final ListView cars = (ListView) a.findViewById(R.id.find_passager_car_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cars.getAdapter() != null;
			}
		});
		assertEquals(0, cars.getAdapter().getCount());
		type(a, R.id.driver_request_price_eidttext, "25");
		click(a, R.id.passager_request_submit_button);
		// With no car to choose, the submit is refused with a toast and no application is stored.
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		synchronized (server.store()) {
			assertNull(server.store().latestApply(route.id, me.id()));
		}
	}
}
