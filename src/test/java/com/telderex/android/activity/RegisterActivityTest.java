/*
 * Registers a fresh phone number through the registration screen's SMS-code flow against the test
 * server. The test fetches a code, is refused with a wrong one, passes with the right one, then
 * enters a nick and password and lands on the index screen. Afterwards it checks the server's user
 * record and password hash. It also checks that the app config holds the new user's id and a token
 * the server maps back to that user.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.normal.StringUtil;
import com.telderex.backend.Store;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

	@Test
	public void registerBySmsCodeLogsIn() throws Exception {
		final String phone = TestUsers.freshPhone();
		Intent start = new Intent(app(), RegisterActivity.class);
		Bundle bd = new Bundle();
		bd.putInt("login", 1);
		start.putExtras(bd);
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
		type(a, R.id.register_phone_edittext, phone);
		click(a, R.id.register_validate_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(phone) != null;
			}
		});
		final String code = server.smsCode(phone);
		// Picks a code sure to differ from the real one: 111111 if the server sent 000000, and
		// 000000 otherwise.
		type(a, R.id.register_validate_edittext, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.register_first_next_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		final ViewPager pager = (ViewPager) a.findViewById(R.id.register_viewpager);
		// A refused code leaves the pager on its first page, index 0. The right code below moves
		// it to index 1.
		assertEquals(0, pager.getCurrentItem());

		type(a, R.id.register_validate_edittext, code);
		click(a, R.id.register_first_next_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 1;
			}
		});
		type(a, R.id.register_nick_edittext, "小林");
		type(a, R.id.register_psw_edittext, "secret1");
		click(a, R.id.register_register_button);
		assertEquals(IndexActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		synchronized (server.store()) {
			Store.User u = server.store().byPhone(phone);
			assertEquals("小林", u.nick);
			// The server keeps the password as the app's sha1 of the typed text, so the hash is
			// compared rather than the plain text.
			assertEquals(StringUtil.sha1("secret1"), u.passwd);
			assertEquals(String.valueOf(u.uid), config().getProperty("user_id"));
			assertEquals(Integer.valueOf(u.uid), server.store().tokenUser(config().getProperty("access_token")));
		}
	}
}
