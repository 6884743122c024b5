package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.backend.DevData;
import com.telderex.backend.Store;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PassagerRequestActivityTest extends AppTest {

	@Test
	public void applicationForADriversRouteReachesTheServer() throws Exception {
		int driver = DevData.user(server.store(), "13700000101", "x");
		int me = DevData.user(server.store(), "13700000102", "x");
		DevData.car(server.store(), driver);
		Store.Route route = DevData.route(server.store(), driver, "find_passenger", Store.now() + 3600);
		config().updateProperty("access_token", DevData.token(server.store(), me), app());
		Intent intent = new Intent(app(), PassagerRequestActivity.class).putExtra("user_name", "用户0101")
				.putExtra("start_name", "国贸").putExtra("end_name", "中关村").putExtra("route_type", "find_passenger")
				.putExtra("route_id", String.valueOf(route.id));
		final PassagerRequestActivity a = Robolectric.buildActivity(PassagerRequestActivity.class, intent).setup().get();
		assertEquals("申请加入 用户0101的线路", text(a, R.id.passager_request_name_textview));
		assertEquals("国贸-中关村", text(a, R.id.passager_request_addr_textview));
		type(a, R.id.passager_requeset_desc_textview, "顺路带我一程");

		click(a, R.id.passager_request_xieyi_select_imageview);
		click(a, R.id.passager_request_submit_button);
		assertEquals("您还未同意《合乘协议》", ShadowToast.getTextOfLatestToast());
		click(a, R.id.passager_request_xieyi_select_imageview);
		click(a, R.id.passager_request_submit_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		synchronized (server.store()) {
			Store.Apply apply = server.store().latestApply(route.id, me);
			assertEquals("passenger", apply.role);
			assertEquals("顺路带我一程", apply.info);
			assertEquals("apply", apply.status);
		}
	}

	@Test
	public void aPassengerMayNotApplyForAPassengersRoute() throws Exception {
		int owner = DevData.user(server.store(), "13700000103", "x");
		int me = DevData.user(server.store(), "13700000104", "x");
		Store.Route route = DevData.route(server.store(), owner, "find_driver", Store.now() + 3600);
		config().updateProperty("access_token", DevData.token(server.store(), me), app());
		Intent intent = new Intent(app(), PassagerRequestActivity.class).putExtra("user_name", "用户0103")
				.putExtra("start_name", "国贸").putExtra("end_name", "中关村").putExtra("route_type", "find_driver")
				.putExtra("route_id", String.valueOf(route.id));
		PassagerRequestActivity a = Robolectric.buildActivity(PassagerRequestActivity.class, intent).setup().get();
		click(a, R.id.passager_request_submit_button);
		assertEquals("先认证为司机才能接单哦", ShadowToast.getTextOfLatestToast());
		synchronized (server.store()) {
			assertNull(server.store().latestApply(route.id, me));
		}
	}
}
