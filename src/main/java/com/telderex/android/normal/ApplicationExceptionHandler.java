/*
 * Process-wide handler for uncaught exceptions. One shared instance installs itself as the default
 * handler, logs each uncaught throwable, then forwards it to the default handler that was in place
 * before init.
 */
package com.telderex.android.normal;

import android.content.Context;

import com.telderex.android.log.Log;

/**
 * 全局未捕获异常处理：把异常写入SD卡上的youche_bug.txt(LoadingActivity下次启动时上传)，
 * 再交给原来的默认处理器
 */
public class ApplicationExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ApplicationExceptionHandler instance = null;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private ApplicationExceptionHandler() {

	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ApplicationExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ApplicationExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a repeated init: without this check, a second call would record this
		// instance as its own predecessor, and uncaughtException would call itself forever.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.logE(ex, this);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
