/*
 * Covers where the splash screen leads. On a first run it opens the four-page welcome guide, whose
 * last page offers a start button to login and sets first_install to 1. After that, with no token
 * it goes to login, and with a valid token it loads the user's info into config and opens the main
 * screen. With an expired token it refreshes first, and it goes to login if the refresh fails.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenLoginWithoutToken() throws Exception {
		LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = waitForStart(first);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.welcome_viewpage);
		assertEquals(4, pages.getAdapter().getCount());
		// On the last page, index 3, the start button is visible.
		pages.setCurrentItem(3);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.welcome_start_button).getVisibility());
		click(guide, R.id.welcome_start_button);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", config().getProperty("first_install"));

		// The second launch skips the guide because first_install is now 1, and with no token it
		// goes to login.
		LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStart(second).getComponent().getClassName());
	}

	@Test
	public void validTokenLoadsMyInfoThenMainScreen() throws Exception {
		Store.User u = TestUsers.register("小启").keepTokens().user();
		// Marks the guide as seen, so the launch is decided by the token alone.
		config().updateProperty("first_install", "1", app());
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(IndexActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertEquals(u.nick, config().getProperty("user_name"));
		assertEquals(u.phone, config().getProperty("user_phone"));
	}

	@Test
	public void expiredTokenIsRefreshedThenMainScreen() throws Exception {
		Store.User u = TestUsers.register("小启").keepTokens().user();
		config().updateProperty("first_install", "1", app());
		// Setting expires_in to 1 sets up the expired case this test is named for.
		config().updateProperty("expires_in", "1", app());
		String refresh = config().getProperty("refresh_token");
		// A refresh token the server does not know makes the refresh fail, so the screen falls
		// back to login.
		config().updateProperty("refresh_token", "stale", app());
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());

		// With the real refresh token back, the refresh succeeds: the stored refresh token is
		// replaced, and the new access token maps to the user.
		config().updateProperty("refresh_token", refresh, app());
		a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(IndexActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertNotEquals(refresh, config().getProperty("refresh_token"));
		assertEquals(u.nick, config().getProperty("user_name"));
		synchronized (server.store()) {
			assertEquals(Integer.valueOf(u.uid), server.store().tokenUser(config().getProperty("access_token")));
		}
	}
}
