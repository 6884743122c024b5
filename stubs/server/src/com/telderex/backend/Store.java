// Stands in for the backend's database: the in-memory state every endpoint reads and writes, and the JSON views of it.
package com.telderex.backend;

import static com.telderex.backend.Json.o;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {

	public static final String[] DAYS = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };
	public static final String DEFAULT_CAR_IMG = "img/car/default.jpg";
	static final String PLATES = "京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁鄂湘粤桂琼渝川贵云藏陕甘青宁新";
	static final String[] SIGNS = { "摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手" };
	static final int[] SIGN_CUT = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	static final Map<String, String> SERVICES = new LinkedHashMap<String, String>();
	static {
		SERVICES.put("pet", "允许携带宠物");
		SERVICES.put("smoke", "允许吸烟");
		SERVICES.put("air_conditioner", "提供空调");
		SERVICES.put("food", "允许饮食");
	}

	public static class User {
		public int uid, showPhone = 1, identity, drivingLicense, carLicense;
		public String phone, passwd, nick, gender = "", birth = "", constellation = "", job = "", profileImg = "";
		public String recivePush = "on", os = "", idName = "", idNumber = "";
		public String homeAddr = "", homeLng = "", homeLat = "", workAddr = "", workLng = "", workLat = "";
		public long created;
	}

	public static class Car {
		public int id, uid, platePrefix;
		public String plateNumber = "", brand = "", brandId = "", carType = "", carTypeId = "", displacement = "",
				gear = "", buyDate = "", engine = "", frame = "", img = DEFAULT_CAR_IMG, auth = "unauth";
		public List<String> services = new ArrayList<String>();
	}

	public static class Route {
		public int id, creator, driver, carId, longFlag, seatNum, price;
		public String type, category = "0", startName = "", endName = "", desc = "";
		public double sLat, sLng, eLat, eLng, mileage;
		public String[] schedule = { "0", "0", "0", "0", "0", "0", "0" };
		public long startTime, endTime, expire, created;
		public boolean cancelled;
		public List<Integer> passengers = new ArrayList<Integer>();
		public Map<Integer, Long> joined = new HashMap<Integer, Long>();
	}

	public static class Apply {
		public int id, routeId, uid, carId, price, noticeId;
		public String role, info = "", status = "apply", reason = "";
		public long endTime, created;
	}

	public static class Invite {
		public int id, driverUid, driverRouteId, passengerUid, passengerRouteId, noticeId;
		public String info = "", status = "invite";
		public long created;
	}

	public static class Notice {
		public int id, to, from, applyId, routeId;
		public String type, msgType = "0", status = "0", title = "", content = "", remark = "";
		public long created;
		public boolean read;
	}

	public static class Push {
		public int to;
		public long createAt;
		public String type, msg, sendId, title, icon, param, uname;
	}

	public static class Chat {
		public int id, type, from, to, routeId;
		public String content;
		public long time;
		public List<Integer> recipients = new ArrayList<Integer>();
	}

	public static class Eval {
		public int routeId, from, to, score;
		public String content;
		public long time;
	}

	static class Token {
		int uid;
		long expires;
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Car> cars = new LinkedHashMap<Integer, Car>();
	public final Map<Integer, Route> routes = new LinkedHashMap<Integer, Route>();
	public final Map<Integer, Apply> applies = new LinkedHashMap<Integer, Apply>();
	public final Map<Integer, Invite> invites = new LinkedHashMap<Integer, Invite>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Push> pushes = new ArrayList<Push>();
	public final List<Chat> chats = new ArrayList<Chat>();
	public final List<Eval> evals = new ArrayList<Eval>();
	public final Map<Integer, Set<Integer>> following = new HashMap<Integer, Set<Integer>>();
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public final List<String> bugLogs = new ArrayList<String>();
	public final List<String> statLogs = new ArrayList<String>();
	public final List<String> complaints = new ArrayList<String>();
	public final Map<String, String> devices = new HashMap<String, String>();
	/** Newest app version offered by the version check, and whether it is forced. */
	public String latestVersion = "1.0";
	public int forceUpdate = 0;
	/** Ids the IP look-up answers with (country, province, city, isp), as in the app's region assets. */
	public String[] region = { "156", "110000", "110100", "1" };

	final Map<String, Token> access = new HashMap<String, Token>();
	final Map<String, Integer> refresh = new HashMap<String, Integer>();
	final Map<Integer, Long> delivered = new HashMap<Integer, Long>();
	private final Random random = new Random();
	private int seq = 0;
	private long clock = 0;

	int next() {
		return ++seq;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static SimpleDateFormat fmt(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setLenient(false);
		return f;
	}

	// ---- users, codes, tokens ----

	public User user(int uid) {
		return users.get(uid);
	}

	public User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[sms] " + phone + " code " + code);
		return code;
	}

	public Map<String, Object> issueTokens(int uid) {
		Token t = new Token();
		t.uid = uid;
		t.expires = now() + 30L * 24 * 3600;
		String a = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		String r = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		access.put(a, t);
		refresh.put(r, uid);
		return o("access_token", a, "refresh_token", r, "expires_in", String.valueOf(t.expires));
	}

	public Integer tokenUser(String token) {
		Token t = token == null ? null : access.get(token);
		return t == null || t.expires <= now() ? null : t.uid;
	}

	// ---- notices and pushes ----

	public synchronized Notice notice(int to, int from, String type, String msgType, String status, int applyId, int routeId,
			String title, String content, String remark) {
		Notice n = new Notice();
		n.id = next();
		n.to = to;
		n.from = from;
		n.type = type;
		n.msgType = msgType;
		n.status = status;
		n.applyId = applyId;
		n.routeId = routeId;
		n.title = title;
		n.content = content;
		n.remark = remark;
		n.created = now();
		notices.add(n);
		push(to, "notice", content, from, title, from == 0 ? "" : user(from).profileImg, String.valueOf(routeId),
				from == 0 ? "" : user(from).nick);
		return n;
	}

	public Notice noticeById(int id) {
		for (Notice n : notices) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	/** Queues a push for /receive_msg; create_at is a global clock, strictly increasing. */
	public synchronized void push(int to, String type, String msg, int sendId, String title, String icon, String param,
			String uname) {
		User u = user(to);
		if (u == null || "off".equals(u.recivePush)) {
			return;
		}
		Push p = new Push();
		p.to = to;
		p.type = type;
		p.msg = msg;
		p.sendId = String.valueOf(sendId);
		p.title = title;
		p.icon = icon;
		p.param = param;
		p.uname = uname;
		clock = Math.max(now(), clock + 1);
		p.createAt = clock;
		pushes.add(p);
		notifyAll();
	}

	public List<Push> pushesAfter(int uid, long since) {
		List<Push> out = new ArrayList<Push>();
		for (Push p : pushes) {
			if (p.to == uid && p.createAt > since) {
				out.add(p);
			}
		}
		return out;
	}

	// ---- cars ----

	public Car car(int id) {
		return cars.get(id);
	}

	public List<Car> carsOf(int uid) {
		List<Car> out = new ArrayList<Car>();
		for (Car c : cars.values()) {
			if (c.uid == uid) {
				out.add(c);
			}
		}
		return out;
	}

	public Car authCar(int uid) {
		for (Car c : carsOf(uid)) {
			if ("auth".equals(c.auth)) {
				return c;
			}
		}
		return null;
	}

	public static String plateName(int id) {
		return id == 35 ? "豫" : id >= 1 && id <= 30 ? PLATES.substring(id - 1, id) : "";
	}

	public static int plateId(String name) {
		return "豫".equals(name) ? 35 : PLATES.indexOf(name) + 1;
	}

	// ---- routes ----

	public Route route(int id) {
		return routes.get(id);
	}

	public static boolean expired(Route r) {
		return now() >= r.expire;
	}

	/** A route that still looks for people: not cancelled, not expired, a passenger route without a driver yet. */
	public static boolean open(Route r) {
		return !r.cancelled && !expired(r) && !("find_driver".equals(r.type) && r.driver != 0);
	}

	public static boolean matched(Route r) {
		return "find_passenger".equals(r.type) ? !r.passengers.isEmpty() : r.driver != 0;
	}

	public static List<Integer> members(Route r) {
		Set<Integer> s = new LinkedHashSet<Integer>();
		s.add(r.creator);
		if (r.driver != 0) {
			s.add(r.driver);
		}
		s.addAll(r.passengers);
		return new ArrayList<Integer>(s);
	}

	public int seatsLeft(Route r) {
		return "find_passenger".equals(r.type) ? Math.max(0, r.seatNum - r.passengers.size()) : r.seatNum;
	}

	public Apply latestApply(int routeId, int uid) {
		Apply last = null;
		for (Apply a : applies.values()) {
			if (a.routeId == routeId && a.uid == uid) {
				last = a;
			}
		}
		return last;
	}

	/** The user's {participant_status, participant_time} on a route, or null when unrelated. */
	public Object[] participation(Route r, int uid) {
		if (members(r).contains(uid)) {
			Long t = r.joined.get(uid);
			String s = r.cancelled ? "3" : !expired(r) ? "1" : matched(r) ? "5" : "4";
			return new Object[] { s, t == null ? r.created : t };
		}
		Apply a = latestApply(r.id, uid);
		if (a != null) {
			String s = !"apply".equals(a.status) || r.cancelled ? "3" : expired(r) ? "4" : "2";
			return new Object[] { s, a.created };
		}
		return null;
	}

	/** {number, metres} of the finished rides a user created or took part in. */
	public long[] rides(int uid) {
		long n = 0, m = 0;
		for (Route r : routes.values()) {
			Object[] p = participation(r, uid);
			if (p != null && "5".equals(p[0])) {
				n++;
				m += (long) r.mileage;
			}
		}
		return new long[] { n, m };
	}

	/** Unix seconds from "yyyy-MM-dd HH:mm[:ss]", "yyyy-MM-dd", "HH:mm" (next such time) or seconds; -1 if unreadable. */
	public static long parseTime(String s) {
		s = s.trim();
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s);
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm" };
		for (String p : patterns) {
			if (s.length() == p.length()) {
				try {
					if (p.equals("HH:mm")) {
						String day = fmt("yyyy-MM-dd").format(new Date());
						long t = fmt("yyyy-MM-dd HH:mm").parse(day + " " + s).getTime() / 1000;
						return t <= now() ? t + 86400 : t;
					}
					return fmt(p).parse(s).getTime() / 1000;
				} catch (java.text.ParseException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- scores ----

	/** {score 0..10 rounded, number of ratings, average} of the ratings a user received. */
	public double[] score(int uid) {
		int n = 0, sum = 0;
		for (Eval e : evals) {
			if (e.to == uid) {
				n++;
				sum += e.score;
			}
		}
		double avg = n == 0 ? 0 : (double) sum / n;
		return new double[] { Math.round(avg), n, avg };
	}

	public static String realScore(double avg) {
		return String.format(Locale.ROOT, "%.1f", avg / 2);
	}

	public static String constellation(long birthSeconds) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(birthSeconds * 1000);
		int m = c.get(java.util.Calendar.MONTH);
		return c.get(java.util.Calendar.DAY_OF_MONTH) < SIGN_CUT[m] ? SIGNS[m] : SIGNS[(m + 1) % 12];
	}

	// ---- JSON views ----

	public static Map<String, Object> auth(User u) {
		return o("identity", u.identity, "driving_license", u.drivingLicense, "car_license", u.carLicense);
	}

	public Map<String, Object> fan(User u) {
		double[] s = score(u.uid);
		return o("uid", u.uid, "show_phone", u.showPhone, "nick", u.nick, "sexuality", u.gender, "birth_date", u.birth,
				"phone", u.showPhone == 1 ? u.phone : "", "constellation", u.constellation, "job", u.job,
				"auth_status", auth(u), "is_driver", authCar(u.uid) != null ? 1 : 0, "profile_img", u.profileImg,
				"score", (int) s[0], "real_score", Double.valueOf(realScore(s[2])));
	}

	public static String carAge(Car c) {
		if (c.buyDate.length() < 4) {
			return "0";
		}
		int year = Integer.parseInt(fmt("yyyy").format(new Date()));
		return String.valueOf(Math.max(0, year - Integer.parseInt(c.buyDate.substring(0, 4))));
	}

	public static Map<String, Object> carItem(Car c) {
		List<Object> service = Json.list();
		for (String s : c.services) {
			service.add(o("idx", s, "name", SERVICES.containsKey(s) ? SERVICES.get(s) : s));
		}
		return o("car_id", c.id, "brand", c.brand, "brand_id", c.brandId, "car_type", c.carType, "car_type_id",
				c.carTypeId, "car_img", c.img, "displacement", c.displacement, "gear", c.gear, "plate",
				plateName(c.platePrefix) + c.plateNumber, "car_age", carAge(c), "car_auth_status", c.auth, "service",
				service, "engine_number", c.engine, "carframe_number", c.frame);
	}

	static Map<String, Object> routeCar(Car c) {
		if (c == null) {
			c = new Car();
		}
		return o("uid", c.uid, "id", c.id, "brand", c.brand, "car_type", c.carType, "displacement", c.displacement,
				"gear", c.gear, "plate_prefix", c.platePrefix, "plate_number", c.plateNumber, "car_type_img", c.img,
				"car_auth_status", c.auth, "provide_service", new ArrayList<String>(c.services), "buy_date",
				c.buyDate.length() > 0 ? c.buyDate : fmt("yyyy-MM-dd").format(new Date()));
	}

	static Map<String, Object> schedule(Route r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < 7; i++) {
			m.put(DAYS[i], r.schedule[i]);
		}
		return m;
	}

	public Map<String, Object> route(Route r, Integer viewer) {
		User c = user(r.creator);
		Map<String, Object> m = o("route_id", r.id, "route_type", r.type, "long_flag", r.longFlag, "route_schedule",
				schedule(r), "route_category", r.category, "creater_uid", r.creator, "user_id", r.creator,
				"driver_uid", r.driver, "sexuality", c.gender, "user_name", c.nick, "user_icon", c.profileImg,
				"birth_date", c.birth, "user_phone", c.showPhone == 1 ? c.phone : "", "user_show_phone", c.showPhone,
				"user_auth", auth(c), "start_id", "0", "start_name", r.startName, "start_latitude",
				String.valueOf(r.sLat), "start_longitude", String.valueOf(r.sLng), "start_area_name", "", "end_id",
				"0", "end_name", r.endName, "end_latitude", String.valueOf(r.eLat), "end_longitude",
				String.valueOf(r.eLng), "end_area_name", "", "price", r.price, "seat", String.valueOf(seatsLeft(r)),
				"seat_num", String.valueOf(r.seatNum), "desc", r.desc, "start_time", r.startTime, "end_time",
				r.endTime, "expire", r.expire, "mileage", (long) r.mileage);
		Object[] p = viewer == null ? null : participation(r, viewer);
		m.put("participant_status", p == null ? "0" : p[0]);
		m.put("participant_time", p == null ? r.created : p[1]);
		if ("find_passenger".equals(r.type) || r.carId != 0) {
			m.put("car", routeCar(car(r.carId)));
		}
		List<Object> ps = Json.list();
		List<Integer> riders = new ArrayList<Integer>(r.passengers);
		if ("find_driver".equals(r.type) && r.driver != 0) {
			riders.add(0, r.creator);
		}
		for (int uid : riders) {
			User u = user(uid);
			ps.add(o("uid", u.uid, "nick", u.nick, "profile_img", u.profileImg, "sexuality", u.gender, "phone",
					u.showPhone == 1 ? u.phone : "", "user_auth", auth(u)));
		}
		m.put("passengers", ps);
		return m;
	}

	/** The short route part of a notice. */
	Map<String, Object> noticeRoute(Route r) {
		if (r == null) {
			r = new Route();
		}
		return o("start_name", r.startName, "end_name", r.endName, "start_time",
				fmt("yyyy-MM-dd HH:mm:ss").format(new Date(r.startTime * 1000)), "long_flag",
				String.valueOf(r.longFlag), "route_category", r.category, "route_schedule", schedule(r));
	}

	public Map<String, Object> notice(Notice n) {
		User f = user(n.from);
		Route r = route(n.routeId);
		Map<String, Object> m = o("type", n.type, "msg_type", n.msgType, "msg_id", n.id, "from_uid", n.from,
				"apply_id", n.applyId == 0 ? "" : String.valueOf(n.applyId), "title", n.title, "content", n.content,
				"route_id", n.routeId, "status", n.status, "create_time", n.created, "send_user_name",
				f == null ? "" : f.nick, "profile_img", f == null ? "" : f.profileImg, "remark", n.remark, "route",
				noticeRoute(r));
		if (f != null) {
			m.put("user_auth", auth(f));
		}
		if (r != null) {
			m.put("route_name", r.startName + "-" + r.endName);
		}
		return m;
	}

	// ---- reviews of uploaded papers ----

	/** Decides a pending identity / driving_license / car_license review and tells the user. */
	public synchronized void review(int uid, String kind, int carId, boolean pass) {
		User u = user(uid);
		int st = pass ? 2 : 3;
		String msgType;
		String what;
		if ("identity".equals(kind)) {
			u.identity = st;
			msgType = "3";
			what = "身份认证";
		} else if ("driving_license".equals(kind)) {
			u.drivingLicense = st;
			msgType = "5";
			what = "驾照认证";
		} else {
			Car c = car(carId);
			if (c == null) {
				return;
			}
			c.auth = pass ? "auth" : "fail";
			u.carLicense = authCar(uid) != null ? 2 : st;
			msgType = "4";
			what = "车辆认证";
		}
		notice(uid, 0, "4", msgType, pass ? "1" : "2", 0, 0, what, what + (pass ? "已通过" : "未通过"), "");
	}
}
