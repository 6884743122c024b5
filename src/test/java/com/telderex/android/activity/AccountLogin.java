package com.telderex.android.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telderex.android.normal.ConfigManager;
import com.telderex.backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Registers a fresh user through the server's HTTP API and stores the login as LoginRequestResult does. */
public class AccountLogin {

	public static String newPhone() {
		return "166" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** Registers a user; returns the server's "return" object (uid, tokens). */
	public static JSONObject register(BackendServer server, String phone, String nick) throws Exception {
		String base = "http://127.0.0.1:" + server.port();
		call(base + "/validate_code_reg/" + phone + "/x", null);
		return call(base + "/regist/x", "phone=" + phone + "&passwd=pw&nick=" + nick + "&validate_code="
				+ server.smsCode(phone));
	}

	/** Registers a user and logs the app in as it. */
	public static String login(Context app, BackendServer server, String nick) throws Exception {
		JSONObject r = register(server, newPhone(), nick);
		ConfigManager c = ConfigManager.getInstance(app);
		c.updateProperty("user_id", r.getString("uid"), app);
		c.updateProperty("user_name", r.getString("nick"), app);
		c.updateProperty("user_phone", r.getString("phone"), app);
		c.updateProperty("access_token", r.getString("access_token"), app);
		c.updateProperty("refresh_token", r.getString("refresh_token"), app);
		c.updateProperty("expires_in", r.getString("expires_in"), app);
		return r.getString("uid");
	}

	/** Writes a small JPEG picture, as a camera or the album would leave it. */
	public static File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Lets a camera intent start under Robolectric: starting one with a file output asks the system's media
	 * provider to scan that file and puts the Uri it answers in place of the output; this one answers the file.
	 * It also resolves a picked album image to its file.
	 */
	public static void mediaProvider() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	public static class MediaScanner extends ContentProvider {
		/** The file the album hands back for any picked image. */
		static File picked;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked.getAbsolutePath() });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static JSONObject call(String url, String form) throws Exception {
		HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			h.setDoOutput(true);
			h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = h.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = h.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		JSONObject o = new JSONObject(b.toString("UTF-8"));
		if (!"1001".equals(o.getString("retcode"))) {
			throw new IllegalStateException(o.toString());
		}
		return o.getJSONObject("return");
	}
}
