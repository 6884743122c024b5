// Test data for the developer screens' tests, put straight into the backend replacement's store.
package com.telderex.backend;

public class DevData {

	/** A user with this phone and password (as the app sends it); returns the uid. */
	public static int user(Store s, String phone, String passwd) {
		synchronized (s) {
			Store.User u = new Store.User();
			u.uid = s.next();
			u.phone = phone;
			u.passwd = passwd;
			u.nick = "用户" + phone.substring(7);
			u.created = Store.now();
			s.users.put(u.uid, u);
			return u.uid;
		}
	}

	/** An authenticated car of this user; returns its id. */
	public static int car(Store s, int uid) {
		synchronized (s) {
			Store.Car c = new Store.Car();
			c.id = s.next();
			c.uid = uid;
			c.brand = "大众";
			c.carType = "帕萨特";
			c.plateNumber = "A12345";
			c.auth = "auth";
			s.cars.put(c.id, c);
			return c.id;
		}
	}

	/** An open one-off route of this type by creator, from 国贸 to 中关村, starting at the given second. */
	public static Store.Route route(Store s, int creator, String type, long startTime) {
		synchronized (s) {
			Store.Route t = new Store.Route();
			t.id = s.next();
			t.type = type;
			t.creator = creator;
			t.driver = "find_passenger".equals(type) ? creator : 0;
			t.startName = "国贸";
			t.endName = "中关村";
			t.seatNum = 3;
			t.price = 2000;
			t.startTime = startTime;
			t.created = Store.now();
			t.expire = startTime + 2 * 3600;
			t.joined.put(creator, t.created);
			s.routes.put(t.id, t);
			return t;
		}
	}

	/** How many access tokens the server has issued to this user. */
	public static int tokens(Store s, int uid) {
		synchronized (s) {
			int n = 0;
			for (Store.Token t : s.access.values()) {
				n += t.uid == uid ? 1 : 0;
			}
			return n;
		}
	}
}
