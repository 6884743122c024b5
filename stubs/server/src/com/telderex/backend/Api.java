// Stands in for the backend's shared controller code: reply envelopes, the token check, common views.
package com.telderex.backend;

import com.telderex.backend.BackendServer.Fail;
import com.telderex.backend.BackendServer.Req;
import com.telderex.backend.Store.User;

import java.util.Map;

abstract class Api {

	final BackendServer server;
	final Store store;

	Api(BackendServer server, Store store) {
		this.server = server;
		this.store = store;
	}

	/** {"retcode":"1001","return":{"val":"ok", ...}}; a "val" pair replaces the default. */
	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> ret = Json.o("val", "ok");
		ret.putAll(Json.o(kv));
		return Json.o("retcode", "1001", "return", ret);
	}

	/** The token's user, or null for an anonymous caller. */
	Integer viewer(Req r) {
		return store.tokenUser(r.token);
	}

	/** The token's user; refuses an anonymous or stale token. */
	int login(Req r) {
		Integer uid = viewer(r);
		if (uid == null) {
			throw new Fail(1003, "请先登录");
		}
		return uid;
	}

	static <T> T found(T x, String what) {
		if (x == null) {
			throw new Fail(1004, what + "不存在");
		}
		return x;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail(1005, "参数不全");
		}
	}

	static Map<String, Object> addrs(User u) {
		return u == null ? Json.o("home_addr", "", "home_lng", "", "home_lat", "", "work_addr", "", "work_lng", "",
				"work_lat", "")
				: Json.o("home_addr", u.homeAddr, "home_lng", u.homeLng, "home_lat", u.homeLat, "work_addr",
						u.workAddr, "work_lng", u.workLng, "work_lat", u.workLat);
	}

	String image(String dir, byte[] data) {
		String path = "img/" + dir + "/" + store.next() + "_" + Store.now() + ".jpg";
		store.images.put(path, data);
		return path;
	}
}
