// Stands in for the backend's notice, push, chat, web page, banner, version, device, log, IP look-up and image services.
package com.telderex.backend;

import static com.telderex.backend.Json.o;

import com.telderex.backend.BackendServer.Fail;
import com.telderex.backend.BackendServer.Req;
import com.telderex.backend.Store.Chat;
import com.telderex.backend.Store.Notice;
import com.telderex.backend.Store.Push;
import com.telderex.backend.Store.Route;
import com.telderex.backend.Store.User;

import java.awt.Color;
import java.util.List;
import java.util.UUID;

class MiscApi extends Api {

	MiscApi(BackendServer s, Store store) {
		super(s, store);
		s.on("/v2/notice/collect", r -> ok("notice", notices(login(r), r.i("offset", 0), r.i("num", 10))));
		s.on("/notice/collect", r -> ok("notice", notices(login(r), 0, Integer.MAX_VALUE)));
		s.on("/receive_msg", this::receive);
		s.on("/chart/talk", this::talk);
		s.on("/chart/tempdiscussion", this::groupTalk);
		s.on("/v2/chart/receive", this::chats);
		s.on("/v2/chart/members", this::members);
		s.on("/v2/route/members", this::members);
		s.on("/setting", this::page);
		s.on("/v2/banner", r -> {
			List<Object> l = Json.list();
			for (int i = 1; i <= 2; i++) {
				l.add(o("img", "http://" + r.host + "/img/banner/" + i + ".jpg", "type", "web", "url",
						"http://" + r.host + "/setting/banner/" + i, "out", "0"));
			}
			return ok("banner", l);
		});
		s.on("/v2/version", r -> version(r, r.p("version")));
		s.on("/version", r -> version(r, r.seg(2)));
		s.on("/did", r -> {
			String key = r.seg(2) + "|" + r.seg(3);
			if (!store.devices.containsKey(key)) {
				store.devices.put(key, UUID.randomUUID().toString());
			}
			return ok("did", store.devices.get(key));
		});
		s.on("/log", r -> {
			store.bugLogs.add("uid " + r.seg(4) + " sdk " + r.seg(2) + " version " + r.seg(3) + "\n" + r.text("msg"));
			System.out.println("[bug log] from uid " + r.seg(4));
			return ok();
		});
		s.on("/1001", r -> {
			store.statLogs.add(r.path);
			return ok();
		});
		s.on("/ic.asp", r -> "<html><body>您的IP是：[" + r.remote + "] 来自：本机</body></html>");
		s.on("/iplookup/iplookup.php", r -> o("ret", 1, "start", -1, "end", -1, "country", store.region[0],
				"province", store.region[1], "city", store.region[2], "district", "", "isp", store.region[3], "type",
				"", "desc", ""));
		s.on("*", this::file);
	}

	private List<Object> notices(int uid, int offset, int num) {
		List<Object> l = Json.list();
		int seen = 0;
		for (int i = store.notices.size() - 1; i >= 0 && l.size() < num; i--) {
			Notice n = store.notices.get(i);
			if (n.to == uid && seen++ >= offset) {
				n.read = true;
				l.add(store.notice(n));
			}
		}
		return l;
	}

	/** Push long-poll: answers at once with news after since_time, else holds until news or the wait ends. */
	private Object receive(Req r) throws InterruptedException {
		int uid = r.i("receive_id", 0);
		Long mark = store.delivered.get(uid);
		long since = r.has("since_time") ? r.i("since_time", 0) : mark == null ? 0 : mark;
		long end = System.currentTimeMillis() + server.pushWaitMillis;
		List<Push> news = store.pushesAfter(uid, since);
		while (news.isEmpty() && System.currentTimeMillis() < end) {
			store.wait(Math.max(1, end - System.currentTimeMillis()));
			news = store.pushesAfter(uid, since);
		}
		long ts = since;
		List<Object> l = Json.list();
		for (Push p : news) {
			l.add(o("create_at", p.createAt, "msg", p.msg, "send_id", p.sendId, "title", p.title, "icon", p.icon,
					"param", p.param, "uname", p.uname, "msg_type", p.type));
			ts = Math.max(ts, p.createAt);
		}
		if (!news.isEmpty()) {
			store.delivered.put(uid, Math.max(ts, mark == null ? 0 : mark));
		}
		return o("timestamp", ts, "messages", l);
	}

	private Chat chat(int type, int from, int to, int routeId, String content) {
		if (content.length() == 0) {
			throw new Fail(1005, "参数不全");
		}
		Chat c = new Chat();
		c.id = store.next();
		c.type = type;
		c.from = from;
		c.to = to;
		c.routeId = routeId;
		c.content = content;
		c.time = Store.now();
		store.chats.add(c);
		return c;
	}

	private Object talk(Req r) {
		User u = store.user(login(r));
		User to = found(store.user(r.i("fr_uid", 0)), "用户");
		chat(1, u.uid, to.uid, 0, r.text("content")).recipients.add(to.uid);
		store.push(to.uid, "chat", r.text("content"), u.uid, u.nick, u.profileImg, String.valueOf(u.uid), u.nick);
		return ok("val", "发送成功");
	}

	private Object groupTalk(Req r) {
		User u = store.user(login(r));
		Route t = found(store.route(r.i("route_id", 0)), "路线");
		if (!Store.members(t).contains(u.uid)) {
			throw new Fail(1003, "您不在该讨论组中");
		}
		Chat c = chat(2, u.uid, t.id, t.id, r.text("content"));
		for (int m : Store.members(t)) {
			if (m != u.uid) {
				c.recipients.add(m);
				store.push(m, "group", c.content, u.uid, t.startName + "-" + t.endName, u.profileImg,
						String.valueOf(t.id), u.nick);
			}
		}
		return ok("val", "发送成功");
	}

	private Object chats(Req r) {
		int uid = login(r);
		int since = r.i("since_id", 0), last = since, unread = 0;
		List<Object> l = Json.list();
		for (Chat c : store.chats) {
			if (c.id > since && c.recipients.contains(uid)) {
				User f = store.user(c.from);
				Route t = store.route(c.routeId);
				l.add(o("msg_id", c.id, "type", c.type, "speaker_id", c.from, "speaker_name", f.nick, "speaker_header",
						f.profileImg, "listener_id", c.type == 1 ? uid : c.routeId, "route_id", c.routeId, "route_name",
						t == null ? "" : t.startName + "-" + t.endName, "content", c.content, "time", c.time, "expire",
						t == null ? "" : String.valueOf(t.expire)));
				last = Math.max(last, c.id);
			}
		}
		for (Notice n : store.notices) {
			if (n.to == uid && !n.read) {
				unread++;
			}
		}
		return ok("notice_count", unread, "last_id", last, "messages", l);
	}

	private Object members(Req r) {
		Route t = found(store.route(r.i("route_id", 0)), "路线");
		List<Object> l = Json.list();
		for (int m : Store.members(t)) {
			l.add(store.fan(store.user(m)));
		}
		return ok("members", l, "users", l);
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Api.num(x[i]) : 0, q = i < y.length ? Api.num(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private Object version(Req r, String current) {
		boolean newer = current.length() > 0 && compare(store.latestVersion, current) > 0;
		return ok("update", newer ? 1 : 0, "force", newer ? store.forceUpdate : 0, "url",
				"http://" + r.host + "/setting/version", "vernum", store.latestVersion);
	}

	// ---- web pages ----

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width,initial-scale=1\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "<p><a href=\"javascript:window.htmlObj&&htmlObj.shutdown()\">关闭</a></p></body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private Object page(Req r) {
		String name = r.seg(1);
		if ("service-term".equals(name)) {
			return html("服务条款", "<p>使用本服务即表示您同意遵守拼车平台的服务条款与隐私政策。平台仅提供信息撮合，"
					+ "行程中请遵守交通法规，文明乘车。</p>");
		}
		if ("coop-term".equals(name)) {
			return html("合乘协议", "<p>车主与乘客自愿合乘，费用按约定分摊，双方应守时守约、相互尊重，"
					+ "因故取消请及时告知对方。</p>");
		}
		if ("banner".equals(name)) {
			return html("活动 " + esc(r.seg(2)), "<p>欢迎使用拼车，邀请好友一起绿色出行。</p>");
		}
		if ("version".equals(name)) {
			return html("新版本 " + store.latestVersion, "<p>请前往应用市场下载最新版本。</p>");
		}
		Route t = found(store.route(num(r.seg(2))), "路线");
		String route = esc(t.startName) + " → " + esc(t.endName);
		if ("route-detail".equals(name)) {
			return html("路线详情", "<p>" + route + "</p><p>出发时间："
					+ Store.fmt("yyyy-MM-dd HH:mm").format(new java.util.Date(t.startTime * 1000)) + "</p><p>座位："
					+ store.seatsLeft(t) + "　价格：" + t.price / 100 + "元</p><p>" + esc(t.desc) + "</p>");
		}
		if ("route-complain".equals(name)) {
			if ("POST".equals(r.method)) {
				store.complaints.add("route " + t.id + " uid " + r.seg(3) + ": " + r.p("content"));
				return html("投诉", "<p>已收到您的投诉，我们会尽快处理。</p>");
			}
			return html("投诉", "<p>" + route + "</p><form method=\"post\"><textarea name=\"content\" rows=\"5\" "
					+ "style=\"width:100%\"></textarea><p><input type=\"submit\" value=\"提交\"></p></form>");
		}
		return null;
	}

	/** Module 5 images: stored uploads, else the generated default car and banner pictures. */
	private Object file(Req r) {
		String key = r.path.substring(1);
		byte[] b = store.images.get(key);
		if (b == null && (key.equals(Store.DEFAULT_CAR_IMG) || key.matches("img/banner/\\d+\\.jpg"))) {
			b = key.startsWith("img/car") ? Images.picture(240, 160, new Color(0x8FA7C0))
					: Images.picture(640, 200, new Color(0xF0A040));
			store.images.put(key, b);
		}
		if (b == null) {
			System.out.println("[backend] nothing at " + r.method + " " + r.path);
		}
		return b;
	}
}
