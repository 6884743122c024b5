package com.telderex.android;

import com.telderex.android.normal.NormalApplication;

/** The app's own Application, started against the in-process backend replacement. */
public class TestApplication extends NormalApplication {

	@Override
	public void onCreate() {
		AppTest.prepare(this);
		super.onCreate();
	}
}
