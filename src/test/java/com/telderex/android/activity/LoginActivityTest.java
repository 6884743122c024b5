/*
 * Drives the login screen in Robolectric against the in-process test server whose store the tests
 * reach through the inherited server field. The first test makes one failed and then one
 * successful login with a freshly registered user. It checks the toast, the saved config and the
 * token the server issued. It then waits for the avatar file and the device report, both of which
 * arrive in the background. The second test follows the guest path into the index screen and
 * checks which tabs are open to guests.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	@Test
	public void loginRegistersPushAndFetchesAvatar() throws Exception {
		String phone = TestUsers.freshPhone();
		final Store.User u = TestUsers.register(phone, "secret1", "小登").user();
		// The store is changed and read under its own monitor, as every store access in these
		// tests is, because the app's requests touch it from other threads.
		synchronized (server.store()) {
			u.profileImg = "img/avatar/" + u.uid + ".jpg";
			// Three bytes are stored here so that the downloaded icon can later be recognised by
			// its length of 3.
			server.store().images.put(u.profileImg, new byte[] { 1, 2, 3 });
		}
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_phone_edittext, phone);
		type(a, R.id.login_psw_edittext, "wrong12");
		click(a, R.id.login_login_button);
		// Login runs in the background, so the test polls for the error toast instead of asserting
		// right after the click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(a).getNextStartedActivity());
		// After the failed attempt no screen has been started and the saved access_token is still
		// the empty string.
		assertEquals("", config().getProperty("access_token"));

		type(a, R.id.login_psw_edittext, "secret1");
		click(a, R.id.login_login_button);
		// waitForStart blocks until the activity starts its next screen, which only happens once
		// the successful login has been processed.
		assertEquals(IndexActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertEquals(String.valueOf(u.uid), config().getProperty("user_id"));
		synchronized (server.store()) {
			// The token kept in the app's config must resolve on the server to this same user.
			assertEquals(Integer.valueOf(u.uid), server.store().tokenUser(config().getProperty("access_token")));
		}
		final File icon = new File(Environment.getExternalStorageDirectory(), "youche/icon.youche");
		// The avatar download and the device report both finish after the screen change, so one
		// poll waits for both. The file must hold the three stored bytes, and the user's os must
		// have become "android".
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (server.store()) {
					return icon.length() == 3 && "android".equals(u.os);
				}
			}
		});
	}

	@Test
	public void guestBrowsesHomeTabAndOtherTabsAskForLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The guest button skips login and opens the index screen directly.
		click(login, R.id.login_guang_button);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		click(index, R.id.index_youche);
		// The home tab is open to guests and starts nothing, while each of the other three tabs
		// sends the guest back to LoginActivity.
		assertNull(shadowOf(index).getNextStartedActivity());
		for (int id : new int[] { R.id.index_canyu, R.id.index_message, R.id.index_user }) {
			click(index, id);
			assertEquals(LoginActivity.class.getName(),
					shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
