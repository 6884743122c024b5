/*
 * Keeps a list of picked places in a local SQLite table. addLog writes a place so that it becomes
 * the newest row. findAll reads all rows back by descending _id, so the latest pick comes first.
 */
package com.telderex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telderex.android.api.model.HotCircle;

import java.util.ArrayList;

/**
 * Places the user picked from address search, newest first.
 */
public class HistorySearchDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "history_search.db";
	private static final int VERSION = 1;

	public HistorySearchDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history_search (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, latitude TEXT, longitude TEXT)");
	}

	/**
	 * onUpgrade does nothing, so raising VERSION keeps the old table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A place picked again moves to the top.
	 */
	public void addLog(HotCircle hc) {
		// The delete by name followed by a fresh insert gives the place a new, higher
		// AUTOINCREMENT id, so each name is stored at most once.
		SQLiteDatabase db = getWritableDatabase();
		db.delete("history_search", "name = ?", new String[] { hc.getName() });
		ContentValues values = new ContentValues();
		values.put("name", hc.getName());
		values.put("latitude", hc.getLatitude());
		values.put("longitude", hc.getLongitude());
		db.insert("history_search", null, values);
	}

	public ArrayList<HotCircle> findAll() {
		ArrayList<HotCircle> list = new ArrayList<HotCircle>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT name, latitude, longitude FROM history_search ORDER BY _id DESC", null);
		while (c.moveToNext()) {
			list.add(new HotCircle(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public void closeDB() {
		close();
	}
}
