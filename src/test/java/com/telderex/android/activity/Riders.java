package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.telderex.android.AppTest;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.GetRouteDetailAsyncTask;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Routes (and drivers' cars) made through the backend replacement's HTTP API, for the route tests. */
public abstract class Riders extends AppTest {

	/** POSTs a form and returns the answer's "return" object; fails unless retcode is 1001. */
	static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		JSONObject o = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals(o.toString(), "1001", o.getString("retcode"));
		return o.getJSONObject("return");
	}

	/** Gives the user an approved car. */
	static void driver(JSONObject u) throws Exception {
		int car = post("/v2/car/car-add", "access_token", u.getString("access_token"), "plate", "京A12345", "brand",
				"大众", "car_type", "速腾").getInt("car_id");
		synchronized (server.store()) {
			server.store().review(u.getInt("uid"), "car_license", car, true);
		}
	}

	/** A one-off route 国贸大厦 → 北京西站 tomorrow: a driver's (find_passenger) or a passenger's (find_driver). */
	static int route(JSONObject u, boolean driverRoute) throws Exception {
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
		return post(driverRoute ? "/v2/routes/adddroute" : "/v2/routes/addproute", "access_token",
				u.getString("access_token"), "start_name", "国贸大厦", "start_lat", "39.9087", "start_lng", "116.4605",
				"end_name", "北京西站", "end_lat", "39.8946", "end_lng", "116.3220", "start_time", when, "person_num", "3",
				"price", "1500", "long_flag", "0", "desc", "").getInt("route_id");
	}

	/** The detail intent as the app's route push builds it: GetRouteDetailAsyncTask, then RouteUtil.setBundle. */
	static Intent detailIntent(int routeId) throws Exception {
		final Intent intent = new Intent(app(), RouteDetailNewActivity.class);
		final boolean[] done = new boolean[1];
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("route_id", String.valueOf(routeId));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new GetRouteDetailAsyncTask(host, new OnTaskCompleteListener<HashMap<String, Object>>() {
			public void onSuccess(TaskResult<HashMap<String, Object>> result) {
				RouteUtil.setBundle(intent, (Route) result.getResult().get("route"));
				done[0] = true;
			}

			public void onFailed(TaskResult<HashMap<String, Object>> result) {
				throw new AssertionError(result.getMessage());
			}
		}).execute(param);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return intent;
	}

	/** Opens the detail and waits until its bottom bar (or, for an owner without riders, nothing) settles. */
	static ActivityController<RouteDetailNewActivity> detail(int routeId) throws Exception {
		ActivityController<RouteDetailNewActivity> c = Robolectric.buildActivity(RouteDetailNewActivity.class,
				detailIntent(routeId)).setup();
		c.windowFocusChanged(true);
		return c;
	}

	/** The latest popup window shown (the detail's bottom bar, request or invite window). */
	static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}
}
