package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.telderex.android.view.RequestRouteView;
import com.telderex.backend.Store;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RouteDetailNewActivityTest extends Riders {

	static View bar() {
		return popup().getContentView();
	}

	static String button(View bar) {
		return ((TextView) bar.findViewById(R.id.route_detail_request_button)).getText().toString();
	}

	static void waitForButton(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return popup() != null && popup().isShowing() && text.equals(button(bar()));
			}
		});
	}

	@Test
	public void showsDetailWithScoreAndRouteOnMap() throws Exception {
		JSONObject owner = user("老王");
		driver(owner);
		int id = route(owner, true);
		Store.Eval e = new Store.Eval();
		e.routeId = id;
		e.to = owner.getInt("uid");
		e.score = 8;
		synchronized (server.store()) {
			server.store().evals.add(e);
		}
		login(user("小李"));

		final RouteDetailNewActivity a = detail(id).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "8.0".equals(text(a, R.id.route_detail_score_textview));
			}
		});
		assertEquals("老王", text(a, R.id.route_detail_name_textview));
		assertEquals("还剩3个座位", text(a, R.id.route_detail_seat_num_textview));
		assertEquals("15元/位", text(a, R.id.route_detail_price_textview));
		assertEquals("京A1***5", text(a, R.id.route_detail_chepai_textview));
		waitForButton("申请拼车");

		click(a, R.id.start_addr_textview);
		Intent map = shadowOf(a).getNextStartedActivity();
		RouteMapActivity m = Robolectric.buildActivity(RouteMapActivity.class, map).setup().get();
		List<Marker> markers = ((MapView) m.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		assertEquals(2, markers.size());
		assertEquals("国贸大厦", markers.get(0).getSnippet());
		assertEquals(39.8946, markers.get(1).getPosition().latitude, 1e-6);
	}

	static String applyStatus(int routeId, JSONObject u) throws Exception {
		synchronized (server.store()) {
			Store.Apply a = server.store().latestApply(routeId, u.getInt("uid"));
			return a == null ? null : a.status;
		}
	}

	static void back(ActivityController<RouteDetailNewActivity> c) {
		c.pause().resume().windowFocusChanged(true);
	}

	static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
	}

	@Test
	public void passengerAppliesForSeatThenWithdraws() throws Exception {
		JSONObject owner = user("老张");
		driver(owner);
		final int id = route(owner, true);
		final JSONObject me = user("小赵");
		login(me);
		ActivityController<RouteDetailNewActivity> c = detail(id);
		RouteDetailNewActivity a = c.get();
		waitForButton("申请拼车");

		bar().findViewById(R.id.route_detail_request_button).performClick();
		View request = popup().getContentView();
		assertTrue(request instanceof RequestRouteView);
		request.findViewById(R.id.request_route_new_submit_button).performClick();
		Intent done = waitForStart(a);
		assertEquals(ApplyRouteSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("老张", done.getStringExtra("username"));
		assertEquals("apply", applyStatus(id, me));

		back(c);
		waitForButton("取消申请");
		bar().findViewById(R.id.route_detail_request_button).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("apply", applyStatus(id, me));
		c.windowFocusChanged(true);
		waitForButton("取消申请");

		bar().findViewById(R.id.route_detail_request_button).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "cancel".equals(applyStatus(id, me));
			}
		});
		c.windowFocusChanged(true);
		waitForButton("申请拼车");
	}
}
