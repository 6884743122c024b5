// Stands in for the backend's route service: publish, lists, search, detail, applications, invitations, ratings.
package com.telderex.backend;

import static com.telderex.backend.Json.o;

import com.telderex.backend.BackendServer.Fail;
import com.telderex.backend.BackendServer.Req;
import com.telderex.backend.Store.Apply;
import com.telderex.backend.Store.Car;
import com.telderex.backend.Store.Eval;
import com.telderex.backend.Store.Invite;
import com.telderex.backend.Store.Notice;
import com.telderex.backend.Store.Route;
import com.telderex.backend.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RouteApi extends Api {

	static final int PAGE = 10;
	/** Metres within which a commute route counts as "near" a user's home or work. */
	static final double NEAR = 10000;

	RouteApi(BackendServer s, Store store) {
		super(s, store);
		s.on("/v2/route/app-main", this::appMain);
		s.on("/v2/routes/addproute", r -> published(publish(r, login(r), "find_driver")));
		s.on("/routes/addproute", r -> published(publish(r, login(r), "find_driver")));
		s.on("/v2/routes/adddroute", r -> published(publish(r, login(r), "find_passenger")));
		s.on("/v2/routes/invite-route", this::inviteRoute);
		s.on("/v2/routes/invite", r -> "GET".equals(r.method) ? inviteList(r) : invite(r));
		s.on("/v2/route/partinroute", this::mine);
		s.on("/v2/route/list", this::near);
		s.on("/v2/route/search", this::search);
		s.on("/v2/route/work-start", this::work);
		s.on("/v2/route/detail", r -> ok("route", store.route(route(r.p("route_id")), viewer(r))));
		s.on("/routes/delete", this::delete);
		s.on("/route/locimg", r -> {
			Route t = store.route(num(r.seg(2)));
			return t == null ? null : Images.map(t, num(r.seg(3)), num(r.seg(4)));
		});
		s.on("/routeapply/apply", this::apply);
		s.on("/routeapply/applystatus", this::status);
		s.on("/routeapply/check", this::check);
		s.on("/routeapply/cancel", this::cancel);
		s.on("/routeapply/invite", this::answerInvite);
		s.on("/assess/setassesses", this::rate);
		s.on("/assess/reciveassessscore", r -> ok("score", (int) store.score(num(r.seg(2)))[0]));
		s.on("/assess/reciveassess", this::ratings);
		s.on("/route/userrouteinfo", r -> {
			long[] rides = store.rides(login(r));
			return ok("routes", o("route_num", rides[0], "route_mileage", rides[1]));
		});
		s.on("/ticket", r -> o("code", "200", "0", o("route", String.valueOf(store.routes.size()))));
	}

	Route route(String id) {
		return found(store.route(num(id)), "路线");
	}

	static Object published(Route t) {
		return ok("val", "恭喜您，路线已生成", "route_id", t.id);
	}

	// ---- publish ----

	Route publish(Req r, int uid, String type) {
		User u = store.user(uid);
		Route t = new Route();
		t.type = type;
		t.creator = uid;
		t.longFlag = r.i("long_flag", 0);
		t.category = r.p("route_category").length() > 0 ? r.p("route_category") : "0";
		if (r.has("start_name")) {
			t.startName = r.p("start_name");
			t.sLat = r.d("start_lat");
			t.sLng = r.d("start_lng");
			t.endName = r.p("end_name");
			t.eLat = r.d("end_lat");
			t.eLng = r.d("end_lng");
		} else {
			if (u.homeAddr.length() == 0 || u.workAddr.length() == 0) {
				throw new Fail(1005, "请先设置家和公司的地址");
			}
			boolean toWork = !"2".equals(t.category);
			t.startName = toWork ? u.homeAddr : u.workAddr;
			t.sLat = dbl(toWork ? u.homeLat : u.workLat);
			t.sLng = dbl(toWork ? u.homeLng : u.workLng);
			t.endName = toWork ? u.workAddr : u.homeAddr;
			t.eLat = dbl(toWork ? u.workLat : u.homeLat);
			t.eLng = dbl(toWork ? u.workLng : u.homeLng);
		}
		for (String d : r.all("route_schedule[]")) {
			int i = Arrays.asList(Store.DAYS).indexOf(d);
			if (i >= 0) {
				t.schedule[i] = "1";
			}
		}
		Matcher m = Pattern.compile("\\d+").matcher(r.p("person_num"));
		t.seatNum = m.find() ? Integer.parseInt(m.group()) : 1;
		t.price = r.i("price", 0);
		t.desc = r.text("desc");
		t.mileage = r.d("mileage");
		t.startTime = Store.parseTime(r.p("start_time"));
		if (t.startTime < 0) {
			throw new Fail(1005, "出发时间格式不正确");
		}
		t.created = Store.now();
		t.expire = t.longFlag == 1 ? t.created + 365L * 86400 : t.startTime + 2 * 3600;
		if ("find_passenger".equals(type)) {
			Car c = r.i("car_id", 0) > 0 ? store.car(r.i("car_id", 0)) : store.authCar(uid);
			if (c == null || c.uid != uid || !"auth".equals(c.auth)) {
				throw new Fail(2009, "请先认证车辆");
			}
			t.carId = c.id;
			t.driver = uid;
		}
		t.id = store.next();
		t.joined.put(uid, t.created);
		store.routes.put(t.id, t);
		return t;
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- lists ----

	/** Is a commute route near the user's home → work (category 1) or work → home (2)? True without addresses. */
	static boolean nearHome(Route t, User u) {
		if (u == null || u.homeAddr.length() == 0 || u.workAddr.length() == 0) {
			return true;
		}
		boolean toWork = "1".equals(t.category);
		double hLat = dbl(u.homeLat), hLng = dbl(u.homeLng), wLat = dbl(u.workLat), wLng = dbl(u.workLng);
		return Store.distance(t.sLat, t.sLng, toWork ? hLat : wLat, toWork ? hLng : wLng) <= NEAR
				&& Store.distance(t.eLat, t.eLng, toWork ? wLat : hLat, toWork ? wLng : hLng) <= NEAR;
	}

	static boolean typeMatches(Route t, String type) {
		if ("1".equals(type) || "find_passenger".equals(type)) {
			return "find_passenger".equals(t.type);
		}
		if ("2".equals(type) || "find_driver".equals(type)) {
			return "find_driver".equals(t.type);
		}
		return true;
	}

	List<Object> page(List<Route> l, Req r, Integer viewer) {
		int from = Math.max(0, r.has("offset") ? r.i("offset", 0) : r.i("page", 0) * PAGE);
		List<Object> out = Json.list();
		for (int i = from; i < l.size() && i < from + PAGE; i++) {
			out.add(store.route(l.get(i), viewer));
		}
		return out;
	}

	private Object appMain(Req r) {
		Integer v = viewer(r);
		User u = v == null ? null : store.user(v);
		double lat = r.d("lat"), lng = r.d("lng");
		int[] c = new int[4];
		int normal = 0;
		for (Route t : store.routes.values()) {
			if (!Store.open(t)) {
				continue;
			}
			if ("1".equals(t.category) || "2".equals(t.category)) {
				if (nearHome(t, u)) {
					c[("2".equals(t.category) ? 2 : 0) + ("find_passenger".equals(t.type) ? 1 : 0)]++;
				}
			} else if (lat == 0 && lng == 0 || Store.distance(lat, lng, t.sLat, t.sLng) <= 50000) {
				normal++;
			}
		}
		return ok("work_routes", o("workstart_find_driver", String.valueOf(c[0]), "workstart_find_passenger",
				String.valueOf(c[1]), "workover_find_driver", String.valueOf(c[2]), "workover_find_passenger",
				String.valueOf(c[3])), "normal_routes", String.valueOf(normal), "user_addr_info", addrs(u));
	}

	private Object mine(Req r) {
		final int uid = login(r);
		String type = r.p("type");
		final List<Route> l = new ArrayList<Route>();
		for (Route t : store.routes.values()) {
			Object[] p = store.participation(t, uid);
			if (p != null && ("2".equals(type) ? "345" : "12").contains((String) p[0])) {
				l.add(t);
			}
		}
		Collections.sort(l, new Comparator<Route>() {
			public int compare(Route a, Route b) {
				return Long.compare((Long) store.participation(b, uid)[1], (Long) store.participation(a, uid)[1]);
			}
		});
		List<Object> out = Json.list();
		for (Route t : l) {
			out.add(store.route(t, uid));
		}
		return ok("routes", out);
	}

	private Object near(Req r) {
		final double lat = r.d("lat"), lng = r.d("lng");
		List<Route> l = new ArrayList<Route>();
		for (Route t : store.routes.values()) {
			if (Store.open(t) && typeMatches(t, r.p("type"))) {
				l.add(t);
			}
		}
		Collections.sort(l, new Comparator<Route>() {
			public int compare(Route a, Route b) {
				return Double.compare(Store.distance(lat, lng, a.sLat, a.sLng), Store.distance(lat, lng, b.sLat, b.sLng));
			}
		});
		return ok("routes", page(l, r, viewer(r)));
	}

	private static boolean given(Req r, String k) {
		String v = r.p(k).trim();
		return v.length() > 0 && !"null".equals(v);
	}

	private Object search(Req r) {
		double dist = given(r, "distance") ? r.d("distance") : 5000;
		if (dist <= 100) {
			dist *= 1000;
		}
		long when = given(r, "start_time") ? Store.parseTime(r.p("start_time")) : -1;
		boolean day = r.p("start_time").trim().length() == 10;
		List<Route> l = new ArrayList<Route>();
		for (Route t : store.routes.values()) {
			if (!Store.open(t) || !typeMatches(t, r.p("type"))) {
				continue;
			}
			if (given(r, "start_lat") && Store.distance(r.d("start_lat"), r.d("start_lng"), t.sLat, t.sLng) > dist) {
				continue;
			}
			if (given(r, "end_lat") && Store.distance(r.d("end_lat"), r.d("end_lng"), t.eLat, t.eLng) > dist) {
				continue;
			}
			if (when > 0 && t.longFlag == 0 && (day ? t.startTime < when || t.startTime >= when + 86400
					: Math.abs(t.startTime - when) > 6 * 3600)) {
				continue;
			}
			l.add(t);
		}
		return ok("routes", page(l, r, viewer(r)));
	}

	private Object work(Req r) {
		Integer v = viewer(r);
		User u = v == null ? null : store.user(v);
		String cat = "2".equals(r.p("type")) ? "2" : "1";
		List<Route> l = new ArrayList<Route>();
		String[] mine = { "0", "0", "0", "0" };
		for (Route t : store.routes.values()) {
			if (!Store.open(t) || "0".equals(t.category)) {
				continue;
			}
			if (v != null && t.creator == v) {
				mine[("2".equals(t.category) ? 2 : 0) + ("find_passenger".equals(t.type) ? 1 : 0)] = "1";
			}
			if (cat.equals(t.category) && nearHome(t, u)) {
				l.add(0, t);
			}
		}
		return ok("work_route_status", o("workstart_find_driver", mine[0], "workstart_find_passenger", mine[1],
				"workover_find_driver", mine[2], "workover_find_passenger", mine[3]), "routes", page(l, r, v));
	}

	private Object delete(Req r) {
		int uid = login(r);
		Route t = route(r.p("route_id"));
		if (t.creator != uid) {
			throw new Fail(1003, "只能取消自己的路线");
		}
		t.cancelled = true;
		String what = t.startName + "-" + t.endName;
		for (int m : Store.members(t)) {
			if (m != uid) {
				store.notice(m, uid, "4", "1", "2", 0, t.id, "路线已取消", "路线" + what + "已被发布者取消", "");
			}
		}
		for (Apply a : store.applies.values()) {
			if (a.routeId == t.id && "apply".equals(a.status)) {
				a.status = "reject";
				a.reason = "路线已取消";
				handled(a.noticeId, "2");
				store.notice(a.uid, uid, "4", "1", "2", a.id, t.id, "路线已取消", "路线" + what + "已被发布者取消", "");
			}
		}
		return ok("val", "取消成功");
	}

	// ---- applications ----

	void handled(int noticeId, String status) {
		Notice n = store.noticeById(noticeId);
		if (n != null) {
			n.status = status;
		}
	}

	private Object apply(Req r) {
		int uid = login(r);
		Route t = route(r.p("route_id"));
		if (!Store.open(t)) {
			throw new Fail(2010, "该路线已失效");
		}
		if (t.creator == uid) {
			throw new Fail(2006, "不能申请自己的路线");
		}
		Apply last = store.latestApply(t.id, uid);
		if (Store.members(t).contains(uid) || last != null && "apply".equals(last.status)) {
			throw new Fail(2007, "已申请过该路线");
		}
		Apply a = new Apply();
		a.routeId = t.id;
		a.uid = uid;
		a.info = r.text("apply_info");
		boolean driver = "find_driver".equals(t.type);
		if (driver) {
			Car c = r.i("car_id", 0) > 0 ? store.car(r.i("car_id", 0)) : store.authCar(uid);
			if (c == null || c.uid != uid || !"auth".equals(c.auth)) {
				throw new Fail(2009, "请先认证车辆");
			}
			a.carId = c.id;
			a.price = r.i("price", t.price);
			a.endTime = Math.max(0, Store.parseTime(r.p("end_time")));
		} else if (store.seatsLeft(t) <= 0) {
			throw new Fail(2005, "座位已满");
		}
		a.role = driver ? "driver" : "passenger";
		a.id = store.next();
		a.created = Store.now();
		store.applies.put(a.id, a);
		User u = store.user(uid);
		a.noticeId = store.notice(t.creator, uid, driver ? "2" : "1", "0", "0", a.id, t.id,
				driver ? "车主申请" : "拼车申请", u.nick + (driver ? "愿意开车载您出行" : "申请搭乘您的车"), a.info).id;
		return ok("val", "申请成功", "apply_id", a.id);
	}

	private Object status(Req r) {
		Integer v = viewer(r);
		int uid = r.p("uid").trim().length() > 0 ? num(r.p("uid")) : v == null ? 0 : v;
		Route t = route(r.p("rid"));
		String st = "null", role = "";
		Apply a = store.latestApply(t.id, uid);
		String applyId = a == null ? "" : String.valueOf(a.id);
		if (t.creator == uid) {
			st = role = "creater";
		} else if (Store.members(t).contains(uid)) {
			st = "pass";
			role = t.driver == uid ? "driver" : "passenger";
		} else if (a != null) {
			st = a.status;
			role = a.role;
		} else {
			for (Invite i : store.invites.values()) {
				if (i.driverUid == uid && i.passengerRouteId == t.id && "invite".equals(i.status)) {
					st = "invite";
					role = "driver";
				}
			}
		}
		int assess = 0;
		for (Eval e : store.evals) {
			if (e.routeId == t.id && e.from == uid) {
				assess = 1;
			}
		}
		return ok("assess", assess, "status", o("status", st, "role", role, "apply_id", applyId));
	}

	private Object check(Req r) {
		int uid = login(r);
		Apply a = found(store.applies.get(r.i("apply_id", 0)), "申请");
		Route t = store.route(a.routeId);
		if (t.creator != uid) {
			throw new Fail(1003, "需要权限");
		}
		if (!"apply".equals(a.status)) {
			throw new Fail(2011, "该申请已处理");
		}
		boolean pass = "pass".equals(r.p("action"));
		if (pass) {
			if ("find_passenger".equals(t.type)) {
				if (store.seatsLeft(t) <= 0) {
					throw new Fail(2005, "座位已满");
				}
				t.passengers.add(a.uid);
			} else {
				t.driver = a.uid;
				t.carId = a.carId;
				t.price = a.price;
				t.endTime = a.endTime;
			}
			t.joined.put(a.uid, Store.now());
			a.status = "pass";
		} else {
			a.status = "reject";
			a.reason = r.text("reject_reason");
		}
		handled(a.noticeId, pass ? "1" : "2");
		String what = t.startName + "-" + t.endName;
		store.notice(a.uid, uid, "4", "1", pass ? "1" : "2", a.id, t.id, pass ? "申请已通过" : "申请被拒绝",
				"您对路线" + what + "的申请" + (pass ? "已通过" : "被拒绝"), pass ? "" : a.reason);
		if (pass && "find_driver".equals(t.type)) {
			for (Apply other : store.applies.values()) {
				if (other.routeId == t.id && "apply".equals(other.status)) {
					other.status = "reject";
					handled(other.noticeId, "2");
					store.notice(other.uid, uid, "4", "1", "2", other.id, t.id, "申请被拒绝", "路线" + what + "已找到车主", "");
				}
			}
		}
		return ok("val", "处理成功");
	}

	private Object cancel(Req r) {
		int uid = login(r);
		Apply a = found(store.applies.get(r.i("apply_id", 0)), "申请");
		if (a.uid != uid) {
			throw new Fail(1003, "需要权限");
		}
		if (!"apply".equals(a.status) && !"pass".equals(a.status)) {
			throw new Fail(2011, "该申请已处理");
		}
		Route t = store.route(a.routeId);
		if ("pass".equals(a.status)) {
			t.passengers.remove(Integer.valueOf(uid));
			if (t.driver == uid && "find_driver".equals(t.type)) {
				t.driver = 0;
				t.carId = 0;
			}
			t.joined.remove(uid);
		}
		a.status = "cancel";
		handled(a.noticeId, "2");
		store.notice(t.creator, uid, "4", "1", "2", a.id, t.id, "申请已取消",
				store.user(uid).nick + "取消了对路线" + t.startName + "-" + t.endName + "的申请", "");
		return ok("val", "取消成功");
	}

	// ---- invitations ----

	void invite(Route d, int passenger, int passengerRoute, String info) {
		Invite i = new Invite();
		i.id = store.next();
		i.driverUid = d.creator;
		i.driverRouteId = d.id;
		i.passengerUid = passenger;
		i.passengerRouteId = passengerRoute;
		i.info = info;
		i.created = Store.now();
		store.invites.put(i.id, i);
		i.noticeId = store.notice(passenger, d.creator, "5", "0", "0", 0, d.id, "乘车邀请",
				store.user(d.creator).nick + "邀请您搭乘TA的车", info).id;
	}

	private Object inviteRoute(Req r) {
		Route d = publish(r, login(r), "find_passenger");
		if (r.i("passenger_uid", 0) > 0) {
			invite(d, found(store.user(r.i("passenger_uid", 0)), "用户").uid, r.i("route_id", 0), r.text("invite_info"));
		}
		return published(d);
	}

	private Object invite(Req r) {
		int uid = login(r);
		Route p = route(r.p("route_id"));
		if (!Store.open(p) || !"find_driver".equals(p.type)) {
			throw new Fail(2010, "该路线已失效");
		}
		List<String> ids = new ArrayList<String>(r.all("driver_route_id[]"));
		for (String joined : r.all("driver_route_id")) {
			ids.addAll(Arrays.asList(joined.split(",")));
		}
		if (ids.isEmpty()) {
			throw new Fail(1005, "请选择您的路线");
		}
		for (String id : ids) {
			Route d = route(id);
			if (d.creator != uid || !"find_passenger".equals(d.type) || !Store.open(d)) {
				throw new Fail(1003, "需要权限");
			}
			invite(d, p.creator, p.id, r.text("invite_info"));
		}
		return ok("val", "邀请已发送");
	}

	private Object inviteList(Req r) {
		int uid = login(r);
		Route p = route(r.p("route_id"));
		List<Object> l = Json.list();
		for (Route d : store.routes.values()) {
			if (d.creator != uid || !"find_passenger".equals(d.type) || !Store.open(d)) {
				continue;
			}
			String st = d.passengers.contains(p.creator) ? "2" : "0";
			for (Invite i : store.invites.values()) {
				if (i.driverRouteId == d.id && i.passengerUid == p.creator && "invite".equals(i.status)) {
					st = "1";
				}
			}
			l.add(o("route_id", d.id, "start_name", d.startName, "end_name", d.endName, "date",
					Store.fmt("yyyy-MM-dd HH:mm").format(new Date(d.startTime * 1000)), "status", st));
		}
		return ok("routes", l);
	}

	private Object answerInvite(Req r) {
		int uid = login(r);
		Invite inv = null;
		for (Invite i : store.invites.values()) {
			if (i.driverUid == r.i("driver_id", 0) && i.driverRouteId == r.i("driver_route_id", 0)
					&& i.passengerUid == uid && "invite".equals(i.status)) {
				inv = i;
			}
		}
		found(inv, "邀请");
		Route d = store.route(inv.driverRouteId);
		boolean pass = "pass".equals(r.p("apply_status"));
		if (pass) {
			if (!Store.open(d)) {
				throw new Fail(2010, "该路线已失效");
			}
			if (store.seatsLeft(d) <= 0) {
				throw new Fail(2005, "座位已满");
			}
			d.passengers.add(uid);
			d.joined.put(uid, Store.now());
			Route p = store.route(inv.passengerRouteId);
			if (p != null && p.driver == 0) {
				p.driver = d.creator;
				p.carId = d.carId;
				p.joined.put(d.creator, Store.now());
			}
		}
		inv.status = pass ? "pass" : "reject";
		handled(inv.noticeId, pass ? "1" : "2");
		store.notice(d.creator, uid, "4", "1", pass ? "1" : "2", 0, d.id, pass ? "邀请已接受" : "邀请被拒绝",
				store.user(uid).nick + (pass ? "接受" : "拒绝") + "了您的乘车邀请", "");
		return ok("val", "处理成功");
	}

	// ---- ratings ----

	private Object rate(Req r) {
		int uid = login(r);
		Route t = route(r.p("route_id"));
		if (!Store.members(t).contains(uid)) {
			throw new Fail(1003, "只有同行的人才能评价");
		}
		int n = 0;
		for (; r.has("assesses[" + n + "][recive_assess_uid]"); n++) {
			String k = "assesses[" + n + "]";
			Eval e = new Eval();
			e.routeId = t.id;
			e.from = uid;
			e.to = found(store.user(r.i(k + "[recive_assess_uid]", 0)), "用户").uid;
			e.score = Math.max(0, Math.min(10, r.i(k + "[score]", 10)));
			e.content = r.text(k + "[assess_content]");
			e.time = Store.now();
			for (int i = store.evals.size() - 1; i >= 0; i--) {
				Eval old = store.evals.get(i);
				if (old.routeId == e.routeId && old.from == uid && old.to == e.to) {
					store.evals.remove(i);
				}
			}
			store.evals.add(e);
		}
		if (n == 0) {
			throw new Fail(1005, "参数不全");
		}
		return ok("val", "评价成功");
	}

	private Object ratings(Req r) {
		int uid = num(r.seg(2));
		List<Object> l = Json.list();
		for (Eval e : store.evals) {
			if (e.to == uid) {
				User f = store.user(e.from);
				Map<String, Object> user = o("uid", f.uid, "profile_img", f.profileImg, "nick", f.nick, "user_auth",
						Store.auth(f));
				l.add(0, o("content", e.content, "score", e.score, "timestamp", e.time, "user", user));
			}
		}
		return ok("assess", l);
	}
}
