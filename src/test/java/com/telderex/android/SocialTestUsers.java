package com.telderex.android;

import com.telderex.android.api.model.PersonChat;
import com.telderex.android.api.model.PersonChatDetail;
import com.telderex.android.db.MessageDBHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/** Registers users through the backend's HTTP API and logs them into the app's config as LoginRequestResult does. */
public class SocialTestUsers {

	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

	public final String uid, nick, token;
	private final JSONObject login;

	private SocialTestUsers(JSONObject login, String nick) throws Exception {
		this.login = login;
		this.uid = login.getString("uid");
		this.nick = nick;
		this.token = login.getString("access_token");
	}

	public static SocialTestUsers register(String nick) throws Exception {
		String phone = String.format("137%08d", SEQ.incrementAndGet() % 100000000);
		call("/validate_code_reg/" + phone, null, null);
		JSONObject r = call("/regist", null, "phone=" + phone + "&validate_code=" + AppTest.server.smsCode(phone)
				+ "&passwd=secret1&nick=" + URLEncoder.encode(nick, "UTF-8")).getJSONObject("return");
		return new SocialTestUsers(r, nick);
	}

	/** Puts this user's login into the app's config. */
	public void login() throws Exception {
		AppTest.config().updateProperty("user_id", uid, AppTest.app());
		AppTest.config().updateProperty("user_name", nick, AppTest.app());
		for (String k : new String[] { "access_token", "refresh_token", "expires_in" }) {
			AppTest.config().updateProperty(k, login.getString(k), AppTest.app());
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
