package com.telderex.android.activity;

import android.app.Application;

import com.telderex.android.normal.ConfigManager;
import com.telderex.backend.BackendServer;
import com.telderex.backend.Store;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helper for the route tests: cars, home and work addresses and routes of the logged-in user, on the server. */
public final class RouteUsers {

	/** Adds a car for the logged-in user; an authenticated car makes the user a driver. */
	public static int addCar(BackendServer server, boolean auth) throws Exception {
		int id = new JSONObject(call(server, "/v2/car/car-add/x", "brand=" + URLEncoder.encode("大众", "UTF-8")
				+ "&car_type=" + URLEncoder.encode("朗逸", "UTF-8") + "&plate=" + URLEncoder.encode("京A12345", "UTF-8")))
				.getJSONObject("return").getInt("car_id");
		if (auth) {
			synchronized (server.store()) {
				server.store().car(id).auth = "auth";
			}
		}
		return id;
	}

	/** Sets the user's home and work addresses on the server and in config, as the app-main call does. */
	public static void setHomeAndWork(BackendServer server, int uid, String home, double hLat, double hLng, String work,
			double wLat, double wLng) {
		synchronized (server.store()) {
			Store.User u = server.store().user(uid);
			u.homeAddr = home;
			u.homeLat = hLat + "";
			u.homeLng = hLng + "";
			u.workAddr = work;
			u.workLat = wLat + "";
			u.workLng = wLng + "";
		}
		Application app = RuntimeEnvironment.getApplication();
		ConfigManager config = ConfigManager.getInstance(app);
		config.updateProperty("home_addr", home, app);
		config.updateProperty("home_lat", hLat + "", app);
		config.updateProperty("home_lng", hLng + "", app);
		config.updateProperty("work_addr", work, app);
		config.updateProperty("work_lat", wLat + "", app);
		config.updateProperty("work_lng", wLng + "", app);
	}

	/** The route this user published last. */
	public static Store.Route lastRoute(BackendServer server, int uid) {
		synchronized (server.store()) {
			Store.Route last = null;
			for (Store.Route t : server.store().routes.values()) {
				if (t.creator == uid) {
					last = t;
				}
			}
			return last;
		}
	}

	/** GET, or POST when form is given, with the logged-in user's token; returns the body. */
	public static String call(BackendServer server, String path, String form) throws Exception {
		String token = ConfigManager.getInstance(RuntimeEnvironment.getApplication()).getProperty("access_token");
		URL url = new URL("http://127.0.0.1:" + server.port() + path
				+ (token == null || token.length() == 0 ? "" : "?access_token=" + token));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
