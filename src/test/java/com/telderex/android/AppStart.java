/*
 * Starts the app the way a launcher would: it finds the package's single launcher activity and
 * builds it through Robolectric. It prints the backend port, that screen, and the next screen it
 * starts.
 */
package com.telderex.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: the launcher of the manifest, and each screen it leads to, printed. */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher activity must resolve, otherwise the test fails before anything is
		// built.
		assertTrue("no launcher", found.size() == 1);
		System.out.println("backend replacement on 127.0.0.1:" + server.port());
		System.out.println("screen: " + found.get(0).activityInfo.name);
		Activity launcher = Robolectric.buildActivity(
				Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("screen: " + waitForStart(launcher).getComponent().getClassName());
	}
}
