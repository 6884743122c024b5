package com.telderex.android;

import com.telderex.android.api.model.PersonChat;
import com.telderex.android.api.model.PersonChatDetail;
import com.telderex.android.db.MessageDBHelper;
import com.telderex.android.normal.StringUtil;
import com.telderex.backend.Store;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Test users: registered through the backend's HTTP API (one phone-number scheme for the whole JVM run) and
 * logged into the app's config as LoginRequestResult does.
 */
public class TestUsers {

	private static int phones;

	public final String uid, nick, phone, token;
	/** The server's answer to the registration: uid, nick, phone and the tokens. */
	public final JSONObject login;

	private TestUsers(JSONObject login) throws Exception {
		this.login = login;
		this.uid = login.getString("uid");
		this.nick = login.getString("nick");
		this.phone = login.getString("phone");
		this.token = login.getString("access_token");
	}

	/** A phone number no account and no SMS code on the server uses yet. */
	public static String freshPhone() {
		synchronized (AppTest.server.store()) {
			String p;
			do {
				p = String.format("139%08d", ++phones);
			} while (AppTest.server.store().byPhone(p) != null || AppTest.server.store().smsCodes.containsKey(p));
			return p;
		}
	}

	/** A new user with password secret1. */
	public static TestUsers register(String nick) throws Exception {
		return register(freshPhone(), "secret1", nick);
	}

	/** A new user with this phone and password (sent hashed, as the app sends it). */
	public static TestUsers register(String phone, String password, String nick) throws Exception {
		call("/validate_code_reg/" + phone, null, null);
		JSONObject r = call("/regist", null, "phone=" + phone + "&validate_code=" + AppTest.server.smsCode(phone)
				+ "&passwd=" + StringUtil.sha1(password) + "&nick=" + URLEncoder.encode(nick, "UTF-8"));
		if (!"1001".equals(r.getString("retcode"))) {
			throw new IllegalStateException(r.toString());
		}
		return new TestUsers(r.getJSONObject("return"));
	}

	public int id() {
		return Integer.parseInt(uid);
	}

	/** This user's record on the server. */
	public Store.User user() {
		synchronized (AppTest.server.store()) {
			return AppTest.server.store().user(id());
		}
	}

	/** Puts this user's login into the app's config. */
	public TestUsers login() throws Exception {
		login(login);
		return this;
	}

	/** Puts a login answer (uid, nick, phone, tokens) into the app's config. */
	public static void login(JSONObject u) throws Exception {
		AppTest.config().updateProperty("user_phone", u.getString("phone"), AppTest.app());
		AppTest.config().updateProperty("user_name", u.getString("nick"), AppTest.app());
		keepTokens(u);
	}

	/** Keeps only the user id and tokens in the config, as a past login left them for the next start. */
	public TestUsers keepTokens() throws Exception {
		keepTokens(login);
		return this;
	}

	private static void keepTokens(JSONObject u) throws Exception {
		AppTest.config().updateProperty("user_id", u.getString("uid"), AppTest.app());
		for (String k : new String[] { "access_token", "refresh_token", "expires_in" }) {
			AppTest.config().updateProperty(k, u.getString(k), AppTest.app());
		}
	}

	/** Logs this user in on a "new phone": the app's local chat DB starts empty (the test app plays both users). */
	public void loginOnNewPhone() throws Exception {
		java.lang.reflect.Field f = MessageDBHelper.class.getDeclaredField("db");
		f.setAccessible(true);
		android.database.sqlite.SQLiteDatabase db = (android.database.sqlite.SQLiteDatabase) f.get(new MessageDBHelper(AppTest.app()));
		db.execSQL("DELETE FROM chat_detail");
		db.execSQL("DELETE FROM chat_session");
		login();
	}

	/** POSTs form fields as this user. */
	public JSONObject post(String path, String form) throws Exception {
		return call(path, token, form);
	}

	/** Stores one received message in the app's local DB, as NormalService does (type 1 person, 2 group). */
	public static PersonChat storeChat(String sessionId, int type, int speakerId, String name, String content, long time,
			String expire) {
		PersonChat chat = new PersonChat();
		chat.setSessionId(sessionId);
		chat.setMessageType(type);
		chat.setSpeakerId(speakerId);
		chat.setSpeakerName(name);
		chat.setSpeakerHeader("");
		chat.setLastTime(String.valueOf(time));
		chat.setExpire(expire);
		chat.setUnread(1);
		PersonChatDetail d = new PersonChatDetail();
		d.setSpeakerId(speakerId);
		d.setSpeakerName(name);
		d.setSpeakerHeader("");
		d.setContent(content);
		d.setTime(time);
		d.setType(String.valueOf(type));
		d.setSendStatus("1");
		ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
		details.add(d);
		chat.setDetails(details);
		new MessageDBHelper(AppTest.app()).addMessage(chat);
		return chat;
	}

	static JSONObject call(String path, String token, String form) throws Exception {
		String url = "http://127.0.0.1:" + AppTest.server.port() + path + (token == null ? "" : "?access_token=" + token);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return new JSONObject(body);
	}
}
