/*
 * Checks that an uncaught exception is written to a bug file on external storage. The next
 * LoadingActivity start should upload that file to the server and then delete it. A unique marker
 * in the exception message lets the test find its own log among everything the server has stored.
 */
package com.telderex.android.normal;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.telderex.android.AppTest;
import com.telderex.android.activity.LoadingActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ApplicationExceptionHandlerTest extends AppTest {

	@Test
	public void crashIsLoggedThenUploadedAtNextStart() throws Exception {
		final File bug = new File(Environment.getExternalStorageDirectory(), "youche_bug.txt");
		// The file is removed first, so its existence afterwards proves this crash wrote it.
		bug.delete();
		final String marker = "crash" + System.nanoTime();
		// Calling the installed default handler directly records the crash without killing the
		// test thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException(marker));
		assertTrue(bug.exists());

		config().updateProperty("first_install", "1", app());
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// The file disappears once the start-up upload has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !bug.exists();
			}
		});
		// The server threads write bugLogs, so it is read under the store's lock.
		synchronized (server.store()) {
			boolean sent = false;
			for (String log : server.store().bugLogs) {
				sent |= log.contains(marker);
			}
			assertTrue(sent);
		}
	}
}
