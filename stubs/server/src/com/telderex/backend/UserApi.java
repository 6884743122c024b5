// Stands in for the backend's user centre: codes, accounts, tokens, profile, papers, settings, follows, cars.
package com.telderex.backend;

import static com.telderex.backend.Json.o;

import com.telderex.backend.BackendServer.Fail;
import com.telderex.backend.BackendServer.Req;
import com.telderex.backend.Store.Car;
import com.telderex.backend.Store.Route;
import com.telderex.backend.Store.User;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers one handler per path in the constructor; each handler checks the caller with login(r)
 * where needed, changes records held in Store, and returns an ok map or throws Fail with a numeric
 * code and message. Registration and password reset first match the SMS code kept in
 * store.smsCodes and remove it on success. Registration, login and refresh merge store.issueTokens
 * into the "return" map, and refresh first removes the refresh token it was given. A paper upload
 * marks the item pending and, unless reviewDelaySeconds is negative, schedules store.review with
 * approval true after that delay. Follow sets in store.following are created on first access, and
 * fans are found by scanning every user's set.
 */
class UserApi extends Api {

	UserApi(BackendServer s, Store store) {
		super(s, store);
		s.on("/validate_code_reg", r -> sendCode(r, 1));
		s.on("/validate_code_reset", r -> sendCode(r, 2));
		s.on("/validate_code", r -> sendCode(r, 0));
		s.on("/check_phone", r -> {
			checkCode(r);
			return ok("val", "验证码正确");
		});
		s.on("/regist", this::register);
		s.on("/access_token", this::loginUser);
		s.on("/refresh_token", this::refresh);
		s.on("/forget_passwd", this::resetPassword);
		s.on("/v2/all_user_info", this::info);
		s.on("/edit", this::edit);
		s.on("/avatar", r -> {
			User u = store.user(login(r));
			u.profileImg = image("avatar", upload(r));
			return ok("val", "上传头像成功", "profile_img", u.profileImg);
		});
		s.on("/v2/user/role", this::role);
		s.on("/v2/user/addr", r -> ok("addrs", addrs(store.user(login(r)))));
		s.on("/v2/user/set-addr", this::setAddr);
		s.on("/user_config", r -> {
			User u = store.user(login(r));
			return ok("config", o("recive_push", u.recivePush, "show_phone", u.showPhone == 1 ? "on" : "off"));
		});
		s.on("/set_user_config", this::setConfig);
		s.on("/identity", r -> paper(r, "identity"));
		s.on("/driving_license", r -> paper(r, "driving_license"));
		s.on("/car_license", r -> paper(r, "car_license"));
		s.on("/fan/attention", r -> follow(r, true));
		s.on("/fan/delattention", r -> follow(r, false));
		s.on("/fan/allmyfansid", r -> ok("fans", fans(login(r))));
		s.on("/fan/allmyattentionsid", r -> {
			List<Object> l = Json.list();
			for (int f : following(login(r))) {
				l.add(store.fan(store.user(f)));
			}
			return ok("attentions", l);
		});
		s.on("/push_user_id", r -> {
			store.user(login(r)).os = r.p("os");
			return ok();
		});
		s.on("/v2/car/car-list", this::carList);
		s.on("/v2/car/car-add", this::addCar);
		s.on("/add_user_car", this::addCar);
		s.on("/v2/car/car-edit", this::editCar);
		s.on("/v2/car/car-delete", this::deleteCar);
	}

	// ---- codes and accounts ----

	/** kind 1: registration (phone must be new), 2: password reset (phone must exist), 0: any. */
	private Object sendCode(Req r, int kind) {
		String phone = r.seg(1);
		if (!phone.matches("1[0-9]{10}")) {
			throw new Fail(1005, "手机号格式不正确");
		}
		User u = store.byPhone(phone);
		if (kind == 1 && u != null) {
			throw new Fail(2001, "手机号已注册");
		}
		if (kind == 2 && u == null) {
			throw new Fail(1004, "该手机号未注册");
		}
		store.newCode(phone);
		return ok("val", "发送验证码成功");
	}

	private void checkCode(Req r) {
		String code = store.smsCodes.get(r.p("phone"));
		if (code == null || !code.equals(r.p("validate_code"))) {
			throw new Fail(2002, "验证码错误");
		}
	}

	@SuppressWarnings("unchecked")
	private Object register(Req r) {
		checkCode(r);
		String phone = r.p("phone");
		if (store.byPhone(phone) != null) {
			throw new Fail(2001, "手机号已注册");
		}
		if (r.p("passwd").length() == 0 || r.text("nick").length() == 0) {
			throw new Fail(1005, "参数不全");
		}
		store.smsCodes.remove(phone);
		User u = new User();
		u.uid = store.next();
		u.phone = phone;
		u.passwd = r.p("passwd");
		u.nick = r.text("nick");
		u.created = Store.now();
		store.users.put(u.uid, u);
		Map<String, Object> ret = ok("val", "注册成功", "uid", u.uid, "nick", u.nick, "phone", u.phone, "show_phone",
				u.showPhone);
		((Map<String, Object>) ret.get("return")).putAll(store.issueTokens(u.uid));
		return ret;
	}

	@SuppressWarnings("unchecked")
	private Object loginUser(Req r) {
		User u = store.byPhone(r.p("phone"));
		if (u == null || !u.passwd.equals(r.p("passwd"))) {
			throw new Fail(2003, "手机号或密码错误");
		}
		Map<String, Object> ret = ok("val", "登陆成功", "uid", u.uid, "nick", u.nick, "phone", u.phone, "show_phone",
				u.showPhone, "profile_img", u.profileImg);
		((Map<String, Object>) ret.get("return")).putAll(store.issueTokens(u.uid));
		return ret;
	}

	@SuppressWarnings("unchecked")
	private Object refresh(Req r) {
		Integer uid = store.refresh.remove(r.p("refresh_token"));
		if (uid == null) {
			throw new Fail(2004, "refresh_token无效");
		}
		Map<String, Object> ret = ok("val", "ok");
		((Map<String, Object>) ret.get("return")).putAll(store.issueTokens(uid));
		return ret;
	}

	private Object resetPassword(Req r) {
		checkCode(r);
		User u = found(store.byPhone(r.p("phone")), "用户");
		if (r.p("passwd").length() == 0 || !r.p("passwd").equals(r.p("passwd_confirmation"))) {
			throw new Fail(1005, "两次输入的密码不一致");
		}
		store.smsCodes.remove(u.phone);
		u.passwd = r.p("passwd");
		return ok("val", "密码已重置");
	}

	// ---- profile ----

	private Object info(Req r) {
		int uid = num(r.seg(2));
		User u = found(store.user(uid), "用户");
		Integer v = viewer(r);
		int fanNum = fans(uid).size();
		List<Object> cars = Json.list();
		for (Car c : store.carsOf(uid)) {
			cars.add(Store.carItem(c));
		}
		long[] rides = store.rides(uid);
		double[] s = store.score(uid);
		Map<String, Object> user = o("uid", u.uid, "phone", u.showPhone == 1 || v != null && v == uid ? u.phone : "",
				"show_phone", u.showPhone, "nick", u.nick, "sexuality", u.gender, "birth_date", u.birth,
				"constellation", u.constellation, "job", u.job, "is_driver", store.authCar(uid) != null ? 1 : 0,
				"auth_status", Store.auth(u), "profile_img", u.profileImg, "hobit", Json.list());
		return ok("info", o("user_car_num", cars.size(), "user_fan_num", fanNum, "user_attention_num",
				following(uid).size(), "attention_flag", v != null && following(v).contains(uid) ? 1 : 0,
				"user_info", user, "user_route", o("route_num", rides[0], "route_mileage", rides[1]), "user_score",
				o("score", (int) s[0], "num", (int) s[1], "real_score", Store.realScore(s[2])), "user_car", cars));
	}

	private Object edit(Req r) {
		User u = store.user(login(r));
		if (r.has("nick")) {
			u.nick = r.text("nick");
		}
		if (r.has("sexuality")) {
			u.gender = r.p("sexuality");
		}
		if (r.p("birth_date").length() > 0) {
			long t = Store.parseTime(r.p("birth_date"));
			if (t == -1) {
				throw new Fail(1005, "生日格式不正确");
			}
			u.birth = String.valueOf(t);
			u.constellation = Store.constellation(t);
		}
		return ok("val", "修改成功");
	}

	private Object role(Req r) {
		User u = store.user(login(r));
		return ok("role", store.authCar(u.uid) != null ? "driver" : "passenger", "user_auth",
				o("identity", String.valueOf(u.identity), "car_license", String.valueOf(u.carLicense),
						"driving_license", String.valueOf(u.drivingLicense)));
	}

	private Object setAddr(Req r) {
		User u = store.user(login(r));
		String type = r.p("type");
		if ("home_addr".equals(type)) {
			u.homeAddr = r.p("addr");
			u.homeLng = r.p("lng");
			u.homeLat = r.p("lat");
		} else if ("work_addr".equals(type)) {
			u.workAddr = r.p("addr");
			u.workLng = r.p("lng");
			u.workLat = r.p("lat");
		} else {
			throw new Fail(1005, "参数不全");
		}
		return ok("val", "设置成功");
	}

	private static String onOff(String v) {
		return "on".equals(v) || "1".equals(v) || "true".equals(v) ? "on" : "off";
	}

	private Object setConfig(Req r) {
		User u = store.user(login(r));
		if (r.has("recive_push")) {
			u.recivePush = onOff(r.p("recive_push"));
		}
		if (r.has("show_phone")) {
			u.showPhone = "on".equals(onOff(r.p("show_phone"))) ? 1 : 0;
		}
		return ok("val", "设置成功");
	}

	private static byte[] upload(Req r) {
		if (r.file == null || r.file.length == 0) {
			throw new Fail(1005, "请选择图片");
		}
		return r.file;
	}

	/** Identity card, driving licence or car licence photo: pending, decided after the review delay. */
	private Object paper(Req r, final String kind) {
		final User u = store.user(login(r));
		byte[] photo = upload(r);
		int carId = 0;
		if ("identity".equals(kind)) {
			u.idName = r.text("name");
			u.idNumber = r.p("identity");
			u.identity = 1;
		} else if ("driving_license".equals(kind)) {
			u.drivingLicense = 1;
		} else {
			Car c = found(store.car(r.i("car_id", 0)), "车辆");
			if (c.uid != u.uid) {
				throw new Fail(1003, "需要权限");
			}
			c.auth = "authing";
			if (store.authCar(u.uid) == null) {
				u.carLicense = 1;
			}
			carId = c.id;
		}
		image("auth", photo);
		final int car = carId;
		if (server.reviewDelaySeconds >= 0) {
			server.later(server.reviewDelaySeconds, () -> store.review(u.uid, kind, car, true));
		}
		return ok("val", "上传成功，请等待审核");
	}

	// ---- follows ----

	Set<Integer> following(int uid) {
		Set<Integer> s = store.following.get(uid);
		if (s == null) {
			s = new HashSet<Integer>();
			store.following.put(uid, s);
		}
		return s;
	}

	private List<Object> fans(int uid) {
		List<Object> l = Json.list();
		for (Map.Entry<Integer, Set<Integer>> e : store.following.entrySet()) {
			if (e.getValue().contains(uid)) {
				l.add(store.fan(store.user(e.getKey())));
			}
		}
		return l;
	}

	private Object follow(Req r, boolean add) {
		int uid = login(r);
		User other = found(store.user(r.i("attention_id", 0)), "用户");
		if (other.uid == uid) {
			throw new Fail(2012, "不能关注自己");
		}
		if (add) {
			following(uid).add(other.uid);
			return ok("val", "关注成功");
		}
		following(uid).remove(other.uid);
		return ok("val", "已取消关注");
	}

	// ---- cars ----

	private Object carList(Req r) {
		int uid = num(r.seg(3));
		List<Object> l = Json.list();
		for (Car c : store.carsOf(uid == 0 ? login(r) : uid)) {
			l.add(Store.carItem(c));
		}
		return ok("car_list", l);
	}

	private static String or(Req r, String k, String old) {
		return r.has(k) ? r.p(k) : old;
	}

	private void fill(Car c, Req r) {
		if (r.has("plate_prefix")) {
			c.platePrefix = r.i("plate_prefix", 0);
		}
		if (r.has("plate_number")) {
			c.plateNumber = r.p("plate_number");
		} else if (r.p("plate").length() > 0) {
			String plate = r.p("plate");
			c.platePrefix = Store.plateId(plate.substring(0, 1));
			c.plateNumber = c.platePrefix > 0 ? plate.substring(1) : plate;
		}
		c.brand = or(r, "brand", c.brand);
		c.brandId = or(r, "brand_id", c.brandId);
		c.carType = or(r, "car_type", c.carType);
		c.carTypeId = or(r, "car_type_id", c.carTypeId);
		c.displacement = or(r, "displacement", c.displacement);
		c.gear = or(r, "gear", c.gear);
		c.engine = or(r, "engine_number", c.engine);
		c.frame = or(r, "carframe_number", c.frame);
		c.buyDate = or(r, "buy_date", c.buyDate);
		if (!r.has("buy_date") && r.has("car_age")) {
			int year = Integer.parseInt(Store.fmt("yyyy").format(new Date()));
			c.buyDate = (year - r.i("car_age", 0)) + "-01-01";
		}
		if (r.has("provide_service_list[]") || r.has("kong")) {
			c.services.clear();
			c.services.addAll(r.all("provide_service_list[]"));
		}
		if (r.file != null && r.file.length > 0) {
			c.img = image("car", r.file);
		}
	}

	private Object addCar(Req r) {
		Car c = new Car();
		c.uid = login(r);
		c.id = store.next();
		fill(c, r);
		store.cars.put(c.id, c);
		return ok("val", "添加车辆成功", "car_id", c.id);
	}

	private Car myCar(Req r) {
		Car c = found(store.car(r.i("car_id", 0)), "车辆");
		if (c.uid != login(r)) {
			throw new Fail(1003, "需要权限");
		}
		return c;
	}

	private Object editCar(Req r) {
		fill(myCar(r), r);
		return ok("val", "修改车辆成功");
	}

	private Object deleteCar(Req r) {
		Car c = myCar(r);
		for (Route t : store.routes.values()) {
			if (t.carId == c.id && !t.cancelled && !Store.expired(t)) {
				throw new Fail(2008, "该车辆有进行中的路线，不能删除");
			}
		}
		store.cars.remove(c.id);
		User u = store.user(c.uid);
		if (store.authCar(u.uid) == null && u.carLicense == 2) {
			u.carLicense = 0;
		}
		return ok("val", "删除车辆成功");
	}
}
