/*
 * Static helpers for a blocking loading dialog, for checking whether an activity or the app is in
 * front, and for keeping one push message in the "push_data" preferences. savePushData writes the
 * fields, getPushData reads them back into a new PushData, and clearPushData removes them. All
 * three use the same file name and key names, and a positive "create_at" marks a stored message.
 * The preferences are opened with MODE_MULTI_PROCESS and written with a synchronous commit.
 */
package com.telderex.android.normal;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.calrilia.android.R;

import com.telderex.android.push.PushData;

import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public class NormalUtil {

	/**
	 * 加载对话框
	 */
	public static Dialog getLoadingDialog(Context context) {
		// The returned dialog is not cancelable, so it stays up until the caller dismisses it.
		final Dialog mWaitDialog = new Dialog(context, R.style.dialog);
		mWaitDialog.setContentView(R.layout.loading_dialog);
		mWaitDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		mWaitDialog.setCancelable(false);

		// 拦截返回键，防止关闭加载对话框
		mWaitDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the first back press (repeat count 0), so the dialog
				// does not act on it; held-key repeats return false.
				return keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0;
			}
		});
		return mWaitDialog;
	}

	/**
	 * 判断指定类是否位于栈顶
	 */
	public static boolean isTopActivity(String cmdName, Context context) {
		boolean flag = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task is checked: the class name of its top activity is compared to
		// cmdName, and a missing task or top activity gives false.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
		String cmpNameTemp = null;
		if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
			ActivityManager.RunningTaskInfo ct = runningTaskInfos.get(0);
			if (null != ct && null != ct.topActivity) {
				cmpNameTemp = ct.topActivity.getClassName();
			}
		}
		if (null != cmpNameTemp) {
			flag = cmpNameTemp.equals(cmdName);
		}
		return flag;
	}

	/**
	 * 程序是否在前台运行
	 * 
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		boolean flag = false;
		List<ActivityManager.RecentTaskInfo> appTask = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);

		if (null != appTask && appTask.size() != 0) {
			if (null != appTask.get(0).baseIntent) {
				// The first recent task counts as this app when its base intent's text contains
				// the package name; even then the result is true only while the screen is on.
				if (appTask.get(0).baseIntent.toString().contains(packageName)) {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					flag = pm.isScreenOn();
				}
			}
		}
		return flag;
	}

	/**
	 * 获取本地保存的pushData消息
	 */
	public static PushData getPushData(Context context) {
		Log.e("gjh", "getPushData context:" + context);
		PushData pd = null;
		if (context != null) {
			pd = new PushData();
			SharedPreferences sp = context.getSharedPreferences("push_data",
					Context.MODE_MULTI_PROCESS);
			// A create_at above zero marks a saved message; a missing key reads as -1, so it and
			// any value of 0 or less give null, as does a null context.
			if (sp.getInt("create_at", -1) > 0) {
				pd.mCreateAt = sp.getInt("create_at", -1);
				pd.mIconUrl = sp.getString("icon", null);
				pd.mMsg = sp.getString("msg", null);
				pd.mParam = sp.getString("param", null);
				pd.mSendId = sp.getString("send_id", null);
				pd.mTitle = sp.getString("title", null);
				String type = sp.getString("msg_type", null);
				if (!TextUtils.isEmpty(type)) {
					// The stored type is upper-cased with Locale.CHINA before valueOf, so in any
					// letter case it must name a PushType constant; uname defaults to "" while the
					// other strings default to null.
					pd.mType = PushData.PushType.valueOf(type
							.toUpperCase(Locale.CHINA));
				}
				pd.mUname = sp.getString("uname", "");
			} else {
				pd = null;
			}
		}
		return pd;
	}

	/**
	 * 将收到的Push消息保存到本地
	 * 
	 */
	public static void savePushData(PushData pushData, Context context) {
		Log.e("gjh", "savePushData: " + pushData + " context:" + context);
		if (pushData != null && context != null) {
			SharedPreferences sp = context.getSharedPreferences("push_data",
					Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("msg", pushData.mMsg);
			editor.putString("send_id", pushData.mSendId);
			// create_at must be positive here, or getPushData will treat the saved message as
			// absent.
			editor.putInt("create_at", pushData.mCreateAt);
			editor.putString("title", pushData.mTitle);
			editor.putString("icon", pushData.mIconUrl);
			editor.putString("param", pushData.mParam);
			editor.putString("uname", pushData.mUname);
			editor.putString("msg_type", pushData.mType.toString());
			editor.commit();
		}
	}

	/**
	 * 清除pushData消息
	 */
	public static void clearPushData(Context context) {
		Log.e("gjh", "clearPushData context:" + context);
		SharedPreferences sp = context.getSharedPreferences("push_data",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("msg");
		editor.remove("send_id");
		// Removing create_at alone makes getPushData return null; the other keys are removed so no
		// old text is left behind.
		editor.remove("create_at");
		editor.remove("title");
		editor.remove("icon");
		editor.remove("param");
		editor.remove("uname");
		editor.remove("msg_type");
		editor.commit();
	};

}
