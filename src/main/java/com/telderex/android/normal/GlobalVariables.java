/*
 * Holds process-wide values in static fields: coordinates, the latest PushData, an atomic
 * unread-notice counter, and a NormalService reference. getService() starts the service when no
 * reference has been stored yet, and returns whatever reference setService() last stored.
 */
package com.telderex.android.normal;

import android.content.Context;
import android.content.Intent;

import com.telderex.android.push.PushData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 存放全局变量
 * 
 */
public class GlobalVariables {

	private GlobalVariables() {

	}

	private static GlobalVariables globalVariables = null;

	public static double latitude = 0.00d;
	public static double longitude = 0.00d;

	private static NormalService service = null;

	public static PushData pushData = null;

	/**
	 * 消息中心消息计数
	 */
	private static AtomicInteger noticCount = new AtomicInteger(
			0);

	/**
	 * 未读消息更新的全局hander标识
	 */
	public static int NOTICE_HANDLER = 10081;

	/**
	 * Creates the instance lazily on the first call; the constructor is private.
	 */
	public static GlobalVariables getInstance() {
		if (globalVariables == null) {
			globalVariables = new GlobalVariables();
		}
		return globalVariables;
	}

	public static void setNoticeCount(int num) {
		noticCount.set(num);
	}

	public static int getNoticeCount() {
		return noticCount.get();
	}

	/**
	 * If no service is stored yet, this starts NormalService and returns null, since startService
	 * does not set the field. A value appears only after setService() is called.
	 */
	public NormalService getService(Context context) {
		if (service == null) {
			Intent intent = new Intent(context, NormalService.class);
			context.startService(intent);
		}
		return service;
	}

	/**
	 * Writes a static field, so every instance sees the same service.
	 */
	public void setService(NormalService service) {
		GlobalVariables.service = service;
	}
}
