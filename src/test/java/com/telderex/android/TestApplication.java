/*
 * Records each activity's lifecycle in four lists. AppTest.closeScreens reads them to pause, stop
 * and destroy whatever a test left open and to remove its windows.
 */
package com.telderex.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telderex.android.normal.NormalApplication;

import java.util.ArrayList;
import java.util.List;

/** The app's own Application, started against the in-process backend replacement. */
public class TestApplication extends NormalApplication {

	/** Screens created, those not yet destroyed (oldest first), those resumed, those started. */
	final List<Activity> created = new ArrayList<Activity>(), alive = new ArrayList<Activity>(),
			resumed = new ArrayList<Activity>(), started = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		// Runs before the callbacks are registered and before super.onCreate, so fresh singletons
		// and the server settings are in place before NormalApplication.onCreate runs.
		AppTest.prepare(this);
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				// created never shrinks, unlike alive, so closeScreens also removes the windows of
				// screens that were already destroyed.
				created.add(a);
				alive.add(a);
			}

			public void onActivityStarted(Activity a) {
				started.add(a);
			}

			public void onActivityResumed(Activity a) {
				resumed.add(a);
			}

			public void onActivityPaused(Activity a) {
				resumed.remove(a);
			}

			public void onActivityStopped(Activity a) {
				started.remove(a);
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
				alive.remove(a);
			}
		});
		super.onCreate();
	}
}
