/*
 * Covers identity verification. The status screen opens a form that takes a name, a camera photo
 * and an ID number. The form validates the number locally; once the number passes, it submits to
 * the server and finishes with result 1001, which updates the status text. A second test calls the
 * number rules and the form's input check directly.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class IdentityAuthActivityTest extends AppTest {

	/** Takes a picture with the camera through the screen's picture menu. */
	static void takePhoto(Activity a, int uploadButton) throws Exception {
		click(a, uploadButton);
		// The upload button opens a popup, and its camera choice starts a capture intent that
		// names an output URI.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.picture_select_photo_button)
				.performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes an image file at the path the intent asked for, then reports RESULT_OK with no
		// data, as a camera that saved to EXTRA_OUTPUT would.
		Pictures.picture(new File(shot.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void submitsNameIdNumberAndPhoto() throws Exception {
		final int uid = TestUsers.register("id").login().id();
		Pictures.mediaProvider();
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
		assertEquals("未认证", text(auth, R.id.auth_identity_state_textview));
		click(auth, R.id.auth_identity_layout);
		Intent form = shadowOf(auth).getNextStartedActivity();

		final IdentityAuthActivity a = Robolectric.buildActivity(IdentityAuthActivity.class, form).setup().get();
		type(a, R.id.identity_auth_name_edittext, "张三");
		takePhoto(a, R.id.identity_auth_upload_button);
		type(a, R.id.identity_auth_id_edittext, "110105194912310021");
		// This number differs from the accepted one only in its check character, so the submission
		// stops at the toast.
		click(a, R.id.identity_auth_submit_button);
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());

		type(a, R.id.identity_auth_id_edittext, "11010519491231002X");
		click(a, R.id.identity_auth_submit_button);
		waitFor(() -> a.isFinishing());

		// Result code 1001 is what the status screen is fed below; that result moves its label on.
		assertEquals(1001, shadowOf(a).getResultCode());
		// Besides the server record, the local config marks the identity as 1.
		assertEquals("1", config().getProperty("user_identity"));
		synchronized (server.store()) {
			Store.User u = server.store().user(uid);
			assertEquals(1, u.identity);
			assertEquals("张三", u.idName);
			assertEquals("11010519491231002X", u.idNumber);
		}
		// The form's result is delivered to the status screen by hand, because Robolectric does
		// not pass it along between the two activities.
		shadowOf(auth).receiveResult(form, 1001, shadowOf(a).getResultIntent());
		assertEquals("认证中...", text(auth, R.id.auth_identity_state_textview));
	}

	@Test
	public void idNumberRules() throws Exception {
		IdentityAuthActivity a = Robolectric.buildActivity(IdentityAuthActivity.class).setup().get();
		// An empty string means valid; a check character of X passes in either case.
		assertEquals("", a.IDCardValidate("11010519491231002X"));
		assertEquals("", a.IDCardValidate("11010519491231002x"));
		assertEquals("", a.IDCardValidate("110101198001011232"));
		// Changing only the last digit, from 2 to 3, breaks the checksum.
		assertEquals("身份证无效，不是合法的身份证号码", a.IDCardValidate("110101198001011233"));
		// X is accepted only as the final character of an 18-character number.
		assertEquals("身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。", a.IDCardValidate("1101011980010112X2"));
		// A 15-digit number must be all digits, so the x in the next case fails.
		assertEquals("", a.IDCardValidate("110105491231002"));
		assertEquals("身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。", a.IDCardValidate("11010549123100x"));

		// Sixteen digits is neither 15 nor 18, so checkInput reports the length.
		type(a, R.id.identity_auth_id_edittext, "1101011980010112");
		assertFalse(a.checkInput());
		assertEquals("身份证位数错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.identity_auth_id_edittext, "110101198001011232");
		assertTrue(a.checkInput());
		// After focus leaves the ID field and returns to it, checkInput reports the empty name
		// even though the number is valid.
		a.findViewById(R.id.identity_auth_name_edittext).requestFocus();
		a.findViewById(R.id.identity_auth_id_edittext).requestFocus();
		assertFalse(a.checkInput());
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
	}
}
