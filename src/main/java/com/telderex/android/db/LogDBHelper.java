/*
 * Queues statistics events in a local SQLite table: addLog appends one event id and description
 * per call, and findAll returns every stored row oldest first by _id.
 */
package com.telderex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telderex.android.api.model.LogBean;

import java.util.ArrayList;

/**
 * Statistics events waiting to be sent, in insert order.
 */
public class LogDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "stat_log.db";
	private static final int VERSION = 1;

	public LogDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE stat_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT, description TEXT)");
	}

	/**
	 * onUpgrade does nothing, so raising VERSION keeps the old table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Duplicate events are kept as separate rows.
	 */
	public void addLog(LogBean bean) {
		ContentValues values = new ContentValues();
		values.put("event_id", bean.getEnventId());
		values.put("description", bean.getDesc());
		getWritableDatabase().insert("stat_log", null, values);
	}

	public ArrayList<LogBean> findAll() {
		// Reading removes nothing; calling findAll twice returns the same rows.
		ArrayList<LogBean> list = new ArrayList<LogBean>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT event_id, description FROM stat_log ORDER BY _id", null);
		while (c.moveToNext()) {
			LogBean bean = new LogBean();
			bean.setEnventId(c.getString(0));
			bean.setDesc(c.getString(1));
			list.add(bean);
		}
		c.close();
		return list;
	}

	public void closeDB() {
		close();
	}
}
