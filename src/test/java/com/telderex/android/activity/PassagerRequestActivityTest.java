/*
 * Drives the passenger application screen under Robolectric and checks both what it shows and what
 * the test server's store records. Each test registers fresh users and builds a route directly in
 * the store with DevData. It opens the screen through open, passing the route's type and id as
 * extras. It then reads toasts, whether the activity is finishing, and the store's latest apply
 * for that route and user. Store reads are done while holding the store's monitor.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.DevData;
import com.telderex.backend.Store;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PassagerRequestActivityTest extends AppTest {

	/** Opens the screen for this route, logged in as me. */
	private static PassagerRequestActivity open(TestUsers me, Store.Route route) {
		// Writes me's access token into the app config before the screen is built, so the screen's
		// requests are made as me.
		config().updateProperty("access_token", me.token, app());
		Intent intent = new Intent(app(), PassagerRequestActivity.class).putExtra("user_name", "车主")
				.putExtra("start_name", "国贸").putExtra("end_name", "中关村").putExtra("route_type", route.type)
				.putExtra("route_id", String.valueOf(route.id));
		// setup() takes the activity through create, start, resume and visible, so its views are
		// ready for click and type when this returns.
		return Robolectric.buildActivity(PassagerRequestActivity.class, intent).setup().get();
	}

	@Test
	public void applicationForADriversRouteReachesTheServer() throws Exception {
		int driver = TestUsers.register("车主").id();
		TestUsers me = TestUsers.register("小我");
		// find_passenger marks a driver's route, starting an hour from now, which a passenger may
		// apply for.
		Store.Route route = DevData.route(server.store(), driver, "find_passenger", Store.now() + 3600);
		final PassagerRequestActivity a = open(me, route);
		assertEquals("申请加入 车主的线路", text(a, R.id.passager_request_name_textview));
		assertEquals("国贸-中关村", text(a, R.id.passager_request_addr_textview));
		type(a, R.id.passager_requeset_desc_textview, "顺路带我一程");

		// The agreement box starts ticked, so this click unticks it and the submit below is
		// refused with a toast. The second click ticks it again.
		click(a, R.id.passager_request_xieyi_select_imageview);
		click(a, R.id.passager_request_submit_button);
		assertEquals("您还未同意《合乘协议》", ShadowToast.getTextOfLatestToast());
		click(a, R.id.passager_request_xieyi_select_imageview);
		click(a, R.id.passager_request_submit_button);
		// The submit's request returns asynchronously, and the screen finishes once it has.
		// Checking the store before then could find no apply yet.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		synchronized (server.store()) {
			Store.Apply apply = server.store().latestApply(route.id, me.id());
			assertEquals("passenger", apply.role);
			assertEquals("顺路带我一程", apply.info);
			assertEquals("apply", apply.status);
		}
	}

	@Test
	public void aSecondApplicationShowsTheServersRefusalAndStays() throws Exception {
		int driver = TestUsers.register("车主").id();
		TestUsers me = TestUsers.register("小我");
		Store.Route route = DevData.route(server.store(), driver, "find_passenger", Store.now() + 3600);
		final PassagerRequestActivity first = open(me, route);
		click(first, R.id.passager_request_submit_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing();
			}
		});
		// The same user and route again, after the first apply was accepted.
		final PassagerRequestActivity again = open(me, route);
		click(again, R.id.passager_request_submit_button);
		// The server refuses a second apply for the same route and user. The screen shows that
		// refusal as a toast and stays open, which is checked only after the toast has appeared.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已申请过该路线".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(again.isFinishing());
	}

	@Test
	public void aPassengerMayNotApplyForAPassengersRoute() throws Exception {
		int owner = TestUsers.register("乘客").id();
		TestUsers me = TestUsers.register("小我");
		// find_driver marks a passenger's route. The refusal toast is read at once, without
		// waiting, and no apply reaches the store, so the screen refuses before any request is
		// sent.
		Store.Route route = DevData.route(server.store(), owner, "find_driver", Store.now() + 3600);
		PassagerRequestActivity a = open(me, route);
		click(a, R.id.passager_request_submit_button);
		assertEquals("先认证为司机才能接单哦", ShadowToast.getTextOfLatestToast());
		synchronized (server.store()) {
			assertNull(server.store().latestApply(route.id, me.id()));
		}
	}
}
