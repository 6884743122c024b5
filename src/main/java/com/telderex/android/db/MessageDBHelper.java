/*
 * Stores chat sessions and their messages in a shared SQLite database. Every MessageDBHelper
 * reuses one static OpenHelper bound to the application context and keeps that helper's writable
 * database in db. addMessage writes a session row and its message rows in one transaction, and the
 * read methods turn rows back into PersonChat and PersonChatDetail models. chat_session is keyed
 * by session_id and holds the latest time, latest text and unread count. chat_detail holds one row
 * per message, linked by session_id.
 */
package com.telderex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telderex.android.api.model.PersonChat;
import com.telderex.android.api.model.PersonChatDetail;
import com.telderex.android.api.model.User;

import java.util.ArrayList;

/**
 * Chat sessions (PERSION_uid, ROUTEroute_id) with their unread counts, and their messages.
 * Every instance shares one open database, because several callers never close theirs.
 */
public class MessageDBHelper {
	private static final String DB_NAME = "message.db";
	private static final int VERSION = 1;
	/**
	 * Shared by all instances and replaced only inside the constructor's class lock.
	 */
	private static OpenHelper helper;

	/**
	 * Becomes null after closeDB, so an instance must not be used after that call.
	 */
	private SQLiteDatabase db;

	private static class OpenHelper extends SQLiteOpenHelper {
		private Context context;

		OpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// last_time is TEXT, so sorting by it needs a cast, while chat_detail.time is INTEGER.
			db.execSQL("CREATE TABLE chat_session (session_id TEXT PRIMARY KEY, message_type INTEGER, speaker_id INTEGER,"
					+ " speaker_name TEXT DEFAULT '', speaker_header TEXT DEFAULT '', last_time TEXT, last_content TEXT,"
					+ " unread INTEGER DEFAULT 0, expire TEXT DEFAULT '')");
			db.execSQL("CREATE TABLE chat_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, speaker_id INTEGER,"
					+ " speaker_name TEXT, speaker_header TEXT, listener_id INTEGER, content TEXT, time INTEGER, type TEXT, send_status TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public MessageDBHelper(Context context) {
		// The application context outlives any activity, so the shared helper is keyed on it; a
		// different one closes the old helper and opens a new one.
		Context app = context.getApplicationContext();
		synchronized (MessageDBHelper.class) {
			if (helper == null || helper.context != app) {
				if (helper != null) {
					helper.close();
				}
				helper = new OpenHelper(app);
			}
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * Adds the chat's messages and creates or updates its session; unread grows by chat.getUnread().
	 * Name, header and expire only replace stored values when non-empty.
	 */
	public void addMessage(PersonChat chat) {
		String sessionId = chat.getSessionId();
		ArrayList<PersonChatDetail> details = chat.getDetails();
		String name = chat.getSpeakerName();
		String header = chat.getSpeakerHeader();
		// For a person chat (type 1) with users, an empty name or header is taken from the first
		// user.
		if (chat.getMessageType() == 1 && chat.getUsers() != null && chat.getUsers().size() > 0) {
			User other = chat.getUsers().get(0);
			if (name == null || "".equals(name)) {
				name = other.getNickName();
			}
			if (header == null || "".equals(header)) {
				header = other.getHeaderPath();
			}
		}
		// The session row and all message rows commit together; an exception leaves neither
		// written.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("message_type", chat.getMessageType());
			values.put("speaker_id", chat.getSpeakerId());
			values.put("last_time", chat.getLastTime());
			// last_content is the content of the last detail in list order; with no details the
			// stored value stays.
			if (details != null && details.size() > 0) {
				values.put("last_content", details.get(details.size() - 1).getContent());
			}
			if (name != null && !"".equals(name)) {
				values.put("speaker_name", name);
			}
			if (header != null && !"".equals(header)) {
				values.put("speaker_header", header);
			}
			if (chat.getExpire() != null && !"".equals(chat.getExpire())) {
				values.put("expire", chat.getExpire());
			}
			// An existing session adds to its stored count, e.g. 3 stored plus 2 new gives 5; a
			// new one starts at the chat's own count.
			Cursor c = db.rawQuery("SELECT unread FROM chat_session WHERE session_id = ?", new String[] { sessionId });
			if (c.moveToFirst()) {
				values.put("unread", c.getInt(0) + chat.getUnread());
				db.update("chat_session", values, "session_id = ?", new String[] { sessionId });
			} else {
				values.put("session_id", sessionId);
				values.put("unread", chat.getUnread());
				db.insert("chat_session", null, values);
			}
			c.close();
			if (details != null) {
				for (PersonChatDetail d : details) {
					ContentValues dv = new ContentValues();
					dv.put("session_id", sessionId);
					dv.put("speaker_id", d.getSpeakerId());
					dv.put("speaker_name", d.getSpeakerName());
					dv.put("speaker_header", d.getSpeakerHeader());
					dv.put("listener_id", d.getListenerId());
					dv.put("content", d.getContent());
					dv.put("time", d.getTime());
					dv.put("type", d.getType());
					dv.put("send_status", d.getSendStatus());
					// Each detail gets its new row id, or -1 when SQLite's insert fails.
					d.setId((int) db.insert("chat_detail", null, dv));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Messages of a session, newest first: count rows after skipping beginIndex.
	 */
	public ArrayList<PersonChatDetail> getAllMessageBySessionId(String sessionId, int beginIndex, int count) {
		// time DESC puts the newest first, and _id DESC orders messages with the same time by
		// insert order, latest first; beginIndex 20 with count 20 gives the 21st to 40th newest.
		ArrayList<PersonChatDetail> list = new ArrayList<PersonChatDetail>();
		Cursor c = db.rawQuery("SELECT _id, speaker_id, speaker_name, speaker_header, listener_id, content, time, type, send_status"
				+ " FROM chat_detail WHERE session_id = ? ORDER BY time DESC, _id DESC LIMIT ? OFFSET ?",
				new String[] { sessionId, String.valueOf(count), String.valueOf(beginIndex) });
		while (c.moveToNext()) {
			PersonChatDetail d = new PersonChatDetail();
			d.setId(c.getInt(0));
			d.setSpeakerId(c.getInt(1));
			d.setSpeakerName(c.getString(2));
			d.setSpeakerHeader(c.getString(3));
			d.setListenerId(c.getInt(4));
			d.setContent(c.getString(5));
			d.setTime(c.getLong(6));
			d.setType(c.getString(7));
			d.setSendStatus(c.getString(8));
			list.add(d);
		}
		c.close();
		return list;
	}

	public void deleteChatDetail(int id) {
		// Removes one message only; the session's last_content and unread stay unchanged.
		db.delete("chat_detail", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Sessions of one type (1 person, 2 group), latest first.
	 */
	public ArrayList<PersonChat> getMessageList(int messageType) {
		ArrayList<PersonChat> list = new ArrayList<PersonChat>();
		// The cast sorts last_time as a number; compared as text, "9" would rank above "10".
		Cursor c = db.rawQuery("SELECT session_id, speaker_id, speaker_name, speaker_header, last_content, last_time, unread, expire"
				+ " FROM chat_session WHERE message_type = ? ORDER BY CAST(last_time AS INTEGER) DESC",
				new String[] { String.valueOf(messageType) });
		while (c.moveToNext()) {
			PersonChat chat = new PersonChat();
			chat.setSessionId(c.getString(0));
			chat.setMessageType(messageType);
			chat.setSpeakerId(c.getInt(1));
			chat.setSpeakerName(c.getString(2));
			chat.setSpeakerHeader(c.getString(3));
			chat.setLastContent(c.getString(4));
			chat.setLastTime(c.getString(5));
			chat.setUnread(c.getInt(6));
			chat.setExpire(c.getString(7));
			list.add(chat);
		}
		c.close();
		return list;
	}

	public int getUnReadCountBySessionId(String sessionId) {
		return queryInt("SELECT unread FROM chat_session WHERE session_id = ?", new String[] { sessionId });
	}

	public void updateUnReadCount(String sessionId, int unread) {
		// Sets the count outright, e.g. 0 after reading; a missing session changes no row.
		ContentValues values = new ContentValues();
		values.put("unread", unread);
		db.update("chat_session", values, "session_id = ?", new String[] { sessionId });
	}

	public int getAllUnReaderCount() {
		return queryInt("SELECT SUM(unread) FROM chat_session", null);
	}

	public int getAllUnReaderCount(int messageType) {
		return queryInt("SELECT SUM(unread) FROM chat_session WHERE message_type = ?",
				new String[] { String.valueOf(messageType) });
	}

	private int queryInt(String sql, String[] args) {
		// Returns the first column of the first row, or 0 when the query returns no row, e.g. an
		// unknown session_id.
		Cursor c = db.rawQuery(sql, args);
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	/**
	 * The shared database stays open for the other instances.
	 */
	public void closeDB() {
		db = null;
	}
}
