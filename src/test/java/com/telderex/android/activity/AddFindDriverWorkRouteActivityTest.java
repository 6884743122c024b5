/*
 * Checks the passenger's commute-route form (route_category 1) against the live test server. It
 * reads the user's saved home and work places, shows a distance and price hint, rejects a
 * non-numeric price, and sends the chosen weekdays and price. Each attempt is verified on the
 * server through RouteUsers.lastRoute.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddFindDriverWorkRouteActivityTest extends AppTest {

	@Test
	public void passengerPublishesCommuteRoute() throws Exception {
		int uid = TestUsers.register("rider").login().id();
		// With category 1 the start field is filled from the home place and the end from the work
		// place, so the form needs no address picking.
		RouteUsers.setHomeAndWork(server, uid, "天坛公园", 39.882242, 116.406568, "北京站", 39.902842, 116.427048);
		Intent in = new Intent(app(), AddFindDriverWorkRouteActivity.class).putExtra("route_category", "1");
		final AddFindDriverWorkRouteActivity a = Robolectric.buildActivity(AddFindDriverWorkRouteActivity.class, in).setup().get();
		assertEquals("天坛公园", text(a, R.id.find_passager_start_edittext));
		waitFor(() -> a.findViewById(R.id.distance_price_textview).isShown());
		// The distance in this hint must agree with the stored mileage checked at the end: 2.9KM
		// here against 2900 ± 50.
		assertEquals("总路程为2.9KM，建议您的单座价格为0-5元", text(a, R.id.distance_price_textview));

		type(a, R.id.find_passage_price_eidttext, "五元");
		click(a, R.id.find_passager_add_route_button);
		assertEquals("价格只能为数字", ShadowToast.getTextOfLatestToast());
		assertNull(RouteUsers.lastRoute(server, uid));
		// Runs the main-thread work the rejected attempt posted within the next two seconds, so it
		// has finished before the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		click(a, R.id.find_passage_desc_layout);
		Intent desc = shadowOf(a).getNextStartedActivity();
		assertEquals(FindPassagerDescActivity.class.getName(), desc.getComponent().getClassName());
		shadowOf(a).receiveResult(desc, 100, new Intent().putExtra("text", "请输入说明"));
		// Weekdays start out selected, so this click turns Thursday off. That is why index 3 of
		// the schedule array (Monday first) is "0".
		click(a, R.id.add_work_route_date_select_thursday_button);
		type(a, R.id.find_passage_price_eidttext, "5");
		click(a, R.id.find_passager_add_route_button);
		assertEquals(AddRouteSuccessActivity.class.getName(), waitForStart(a).getComponent().getClassName());

		Store.Route t = RouteUsers.lastRoute(server, uid);
		assertEquals("find_driver", t.type);
		assertEquals("1", t.category);
		assertEquals("北京站", t.endName);
		assertArrayEquals(new String[] { "1", "1", "1", "0", "1", "0", "0" }, t.schedule);
		// The price typed as 5 is stored times 100, as 500.
		assertEquals(500, t.price);
		// The text sent back from the description screen does not become the route's desc, which
		// stays empty.
		assertEquals("", t.desc);
		assertEquals(2900, t.mileage, 50);
	}
}
