/*
 * Writes diagnostic text to logcat, to two text files in the external storage root, and to a local
 * event database that stat() reports to the server. The file writers do nothing unless external
 * storage is mounted. They append to youche_push_service.txt or youche_bug.txt and only print
 * their own IOExceptions. logE() renders a stack trace and passes it through log(String, Object),
 * so stack traces end up in youche_bug.txt. stat() reads the stored events, builds a GET URL from
 * device and location data, and reports failures to the caller's Handler.
 */
package com.telderex.android.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.LogBean;
import com.telderex.android.db.LogDBHelper;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.PhoneInfoManager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具类，需要SDcard读写权限
 * 
 */
public class Log {
	public static final String TAG = "YOUCHE";
	/**
	 * Checked only by debug(); the file writers and stat() ignore it.
	 */
	public static boolean open = true;

	public static final String SEND_SUCCESS = "日志发送成功";

	/**
	 * 用于debug
	 * 
	 * @param msg
	 */
	public static void debug(String msg) {
		if (open) {
			android.util.Log.i(TAG, msg);
		}
	}

	/**
	 * Appends a dashed header line holding the current time, formatted yyyy-MM-dd HH:mm:ss,
	 * followed by msg to youche_push_service.txt. No newline is added after msg, so callers must
	 * end it themselves if the next header should start on its own line.
	 */
	public static void log(String msg, Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(Environment.getExternalStorageDirectory()
						+ "/youche_push_service.txt", true);
				fw.write("------- "
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
								Locale.CHINA).format(new Date())
						+ " -------\n");
				fw.write(msg);

				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the writer even when a write throws partway.
				if (fw != null) {
					try {
						// 保证writer一定被关闭
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 将错误信息记录到sd卡上来，注意加权限
	 * 
	 * @param msg
	 */
	public static void addLogToSDCard(String msg, Context context) {
		// Same layout as log(String, Context), but it writes to youche_bug.txt, the file that
		// log(String, Object) and logE also append to.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(Environment.getExternalStorageDirectory()
						+ "/youche_bug.txt", true);
				fw.write("------- "
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
								Locale.CHINA).format(new Date())
						+ " -------\n");
				fw.write(msg);

				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fw != null) {
					try {
						// 保证writer一定被关闭
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Each call opens the helper, inserts one row holding the event id and description, and closes
	 * it again, so no connection outlives the call.
	 */
	public static void addStatData(String elementId, String desc, Context context) {
		LogDBHelper logDBHelper = new LogDBHelper(context);
		LogBean logBean = new LogBean();
		logBean.setEnventId(elementId);
		logBean.setDesc(desc);
		logDBHelper.addLog(logBean);
		logDBHelper.closeDB();
	}

	/**
	 * 发送统计日志，在需要发送日志的地方直接调用此方法
	 * 
	 * @param context
	 * @param handler
	 *            提供消息处理Handler,在发送失败时会有回调
	 * 
	 */
	public static void stat(Context context, Handler handler) {
		LogDBHelper logDBHelper = new LogDBHelper(context);
		// The rows are read and the database is closed before the network request, so the database
		// is not held open during the GET.
		ArrayList<LogBean> allLog = logDBHelper.findAll();
		logDBHelper.closeDB();
		for (LogBean logBean : allLog) {
		}
		// URL = LOG_API base + phone info + the "location" preference (default "/-/-/-") + "/-/".
		// With no stored location the URL ends in "/-/-/-/-/".
		String url = RootApi.getInstance(context).getModuleApi(RootApi.LOG_API) + PhoneInfoManager.getPhoneInfo(context)
				+ context.getSharedPreferences("location",
				Context.MODE_PRIVATE).getString(
				"value", "/-/-/-") + "/-/";
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult result = HTTPHelper.executeHttpGet(url);
			// HttpResult state 1 counts as a successful send; any other state is treated as a
			// failure.
			if (result.getState() == 1) {
				android.util.Log.i("youche", "发送统计日志成功：" + url);
				for (LogBean logBean : allLog) {
				}
			} else {
				// What -2 carries the error text in obj, and what -1 means no network. The handler
				// must be non-null on both failure paths.
				Message msg = new Message();
				msg.what = -2;
				msg.obj = result.getErrorMsg();
				handler.sendMessage(msg);
			}
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 将错误信息记录到sd卡上来
	 * 
	 * @param msg
	 */
	public static synchronized void log(String msg, Object obj) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(Environment.getExternalStorageDirectory()
						+ "/youche_bug.txt", true);

				fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.CHINA).format(new Date())
						+ "   "
						+ android.os.Process.myPid()
						+ "   "
						+ Thread.currentThread().getName()
						+ "   "
						+ obj.getClass().getSimpleName()
						+ ":"
						+ obj.hashCode()
						+ "   " + msg + "\n");
				// The same text, without the timestamp, is echoed to logcat under the tag DEBUG.
				android.util.Log.d("DEBUG", android.os.Process.myPid() + "   "
						+ Thread.currentThread().getName() + "   "
						+ obj.getClass().getSimpleName() + ":" + obj.hashCode()
						+ "   " + msg);
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fw != null) {
					try {
						// 保证writer一定被关闭
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 记录异常
	 * 
	 * @param e
	 * @param obj
	 */
	public static void logE(Throwable e, Object obj) {
		// The PrintWriter writes into the StringWriter, so toString() yields the complete trace,
		// including "Caused by" sections.
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		log(writer.toString(), obj);
	}
}
