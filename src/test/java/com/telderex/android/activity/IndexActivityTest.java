/*
 * Tests the main screen. A newer server version brings up an update dialog, and the unread notice
 * count shows as a badge. Tab buttons switch the pager, and two back presses finish it together
 * with another open screen. The rating guide dialog is shown once, and its dismissal is recorded
 * in config.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.normal.GlobalVariables;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IndexActivityTest extends AppTest {

	@Test
	public void tabsBadgeVersionDialogAndDoubleBack() throws Exception {
		TestUsers.register("小首").keepTokens();
		GlobalVariables.setNoticeCount(2);
		String current;
		// The latest version is swapped under the store lock and put back in finally, so later
		// tests see the original value.
		synchronized (server.store()) {
			current = server.store().latestVersion;
			server.store().latestVersion = "9.9";
		}
		try {
			// Opened before the main screen, this screen must also finish once the main screen
			// exits through the double back press.
			final CallCustomActivity other = Robolectric.buildActivity(CallCustomActivity.class).setup().get();
			IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			final AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			// The update message must name the version the server reports.
			assertTrue(String.valueOf(shadowOf(update).getMessage()).contains("9.9"));
			update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !update.isShowing();
				}
			});

			assertEquals(View.VISIBLE, a.findViewById(R.id.index_unread_button).getVisibility());
			assertEquals("2", text(a, R.id.index_unread_button));
			ViewPager pager = (ViewPager) a.findViewById(R.id.index_viewpager);
			click(a, R.id.index_user);
			assertEquals(3, pager.getCurrentItem());
			click(a, R.id.index_canyu_textview);
			assertEquals(1, pager.getCurrentItem());

			// The first back press only shows a prompt toast; a second press right after it
			// finishes the screen.
			a.onBackPressed();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次返回键退出"));
			assertFalse(a.isFinishing());
			a.onBackPressed();
			assertTrue(a.isFinishing());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return other.isFinishing();
				}
			});
		} finally {
			synchronized (server.store()) {
				server.store().latestVersion = current;
			}
		}
	}

	@Test
	public void ratingGuideShownOnce() throws Exception {
		// 0 means the guide has not been shown yet; refusing it stores 1.
		config().updateProperty("show_evaluate_guide", "0", app());
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.refuse_evaluate).performClick();
		assertFalse(guide.isShowing());
		assertEquals("1", config().getProperty("show_evaluate_guide"));

		// After a pause and resume, no new dialog appears: the latest one is still the dismissed
		// guide.
		c.pause().resume();
		assertEquals(guide, ShadowDialog.getLatestDialog());
	}
}
