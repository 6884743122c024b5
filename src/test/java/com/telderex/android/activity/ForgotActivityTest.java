/*
 * Tests the forgotten-password screen against the SMS codes the test server records. A wrong code
 * is rejected with a toast and the screen stays open. The right code resets the password and moves
 * to login. A phone field holding the placeholder text is refused with a toast.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.normal.StringUtil;
import com.telderex.backend.Store;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotActivityTest extends AppTest {

	@Test
	public void resetPasswordBySmsCode() throws Exception {
		final String phone = TestUsers.freshPhone();
		final Store.User u = TestUsers.register(phone, "oldpass1", "小忘").user();
		final ForgotActivity a = Robolectric.buildActivity(ForgotActivity.class).setup().get();
		type(a, R.id.forgot_phone_edittext, phone);
		click(a, R.id.forgot_validate_button);
		// Sending the code is asynchronous; the server records a code for the phone once the
		// request arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(phone) != null;
			}
		});
		String code = server.smsCode(phone);
		// Picks a code that is sure to be wrong: 111111 when the real code is 000000, and 000000
		// otherwise.
		type(a, R.id.forgot_validate_edittext, code.equals("000000") ? "111111" : "000000");
		type(a, R.id.forgot_new_psw_edittext, "newpass1");
		type(a, R.id.forgot_new_confirm_psw_edittext, "newpass1");
		click(a, R.id.forgot_submit_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());

		// Only the code field changes; both password fields keep their values from the failed
		// attempt.
		type(a, R.id.forgot_validate_edittext, code);
		click(a, R.id.forgot_submit_button);
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		// The store is shared with the server thread, so reads take its lock; the password is
		// stored as a SHA-1 of the plain text.
		synchronized (server.store()) {
			assertEquals(StringUtil.sha1("newpass1"), u.passwd);
		}
	}

	@Test
	public void getCodeWithPlaceholderAsksForPhone() {
		ForgotActivity a = Robolectric.buildActivity(ForgotActivity.class).setup().get();
		String placeholder = a.getString(R.string.login_please_input_phone);
		// Typing the hint text itself counts as no phone, so the screen shows that same text back
		// as a toast.
		type(a, R.id.forgot_phone_edittext, placeholder);
		click(a, R.id.forgot_validate_button);
		assertEquals(placeholder, ShadowToast.getTextOfLatestToast());
	}
}
