package com.telderex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.SyncImageLoader;
import com.telderex.backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the app's code under Robolectric against one backend replacement per test JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public abstract class AppTest {

	protected static BackendServer server;

	/** Called by TestApplication before the app starts: fresh singletons, settings pointed at the server. */
	static void prepare(Application app) {
		try {
			if (server == null) {
				server = BackendServer.start(0);
				server.setPushWait(500);
			}
			reset(ConfigManager.class, "instance", null);
			reset(RootApi.class, "instance", null);
			reset(GlobalVariables.class, "globalVariables", null);
			reset(GlobalVariables.class, "service", null);
			GlobalVariables.pushData = null;
			GlobalVariables.setNoticeCount(0);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ConfigManager config = ConfigManager.getInstance(app);
			for (Map.Entry<String, String> e : server.settings().entrySet()) {
				config.updateProperty(e.getKey(), e.getValue(), app);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pauses, stops and destroys the screens a test left open and takes their windows away, as Android does (their
	 * timers and callbacks stop), then lets the background tasks and image loads still running finish here, so
	 * nothing lands in the next test.
	 */
	@After
	public void closeScreens() throws Exception {
		TestApplication a = (TestApplication) app();
		Instrumentation in = ActivityThread.currentActivityThread().getInstrumentation();
		List<Activity> open = new ArrayList<Activity>(a.alive);
		Collections.reverse(open);
		for (Activity x : open) {
			if (a.resumed.contains(x)) {
				in.callActivityOnPause(x);
			}
			if (a.started.contains(x)) {
				in.callActivityOnStop(x);
			}
			in.callActivityOnDestroy(x);
		}
		for (Activity x : a.created) {
			View decor = x.getWindow().peekDecorView();
			if (decor != null && decor.getParent() != null) {
				x.getWindowManager().removeViewImmediate(decor);
			}
		}
		Field images = SyncImageLoader.class.getDeclaredField("executor");
		images.setAccessible(true);
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
				loads = (ThreadPoolExecutor) images.get(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && loads.getActiveCount() == 0
						&& loads.getQueue().isEmpty();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void reset(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	protected static ConfigManager config() {
		return ConfigManager.getInstance(app());
	}

	/**
	 * Runs the main looper until the condition holds (background tasks and the server answer meanwhile);
	 * the looper's clock goes 50 ms ahead each round, so delayed posts come due.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another screen, and returns that intent. */
	protected static Intent waitForStart(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
