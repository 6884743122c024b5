/*
 * Covers the own-profile editor: editing nickname, gender and birthday, and setting an avatar from
 * the album or from a cropped camera photo. open starts the screen with the phone and avatar read
 * from config, so each test registers and logs in before calling it. choose opens the avatar menu
 * from the header image and clicks one button in the latest popup window. avatarOf reads the
 * user's stored image key, so the tests can wait until an upload has reached the server.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserProfileActivityTest extends AppTest {

	private UserProfileActivity open() {
		Intent i = new Intent(app(), UserProfileActivity.class);
		i.putExtra("phone", config().getProperty("user_phone"));
		i.putExtra("header", config().getProperty("user_header"));
		return Robolectric.buildActivity(UserProfileActivity.class, i).setup().get();
	}

	@Test
	public void editsNickGenderAndBirthday() throws Exception {
		final int uid = TestUsers.register("old").login().id();
		final UserProfileActivity a = open();
		// The header property is changed after the screen has opened. The final assertion checks
		// that saving the profile leaves this value untouched.
		config().updateProperty("user_header", "img/avatar/own.jpg", app());
		assertEquals("完成", text(a, R.id.user_profile_finsh_button));

		type(a, R.id.user_profile_username_edittext, "");
		click(a, R.id.user_profile_finsh_button);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		type(a, R.id.user_profile_username_edittext, "小王");
		click(a, R.id.user_profile_select_man_button);
		click(a, R.id.user_profile_birthday_edittext);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 1985, 2, 7 appears as 1985-03-07 once the main
		// looper has run the dialog's callback.
		picker.updateDate(1985, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1985-03-07", text(a, R.id.user_profile_birthday_edittext));
		click(a, R.id.user_profile_finsh_button);
		waitFor(() -> a.isFinishing());

		// The stored birth is read as seconds since the epoch, hence the * 1000 before formatting.
		// For example, 1985-03-07 is compared after this conversion, in the default time zone.
		assertEquals(UserProfileActivity.SET_USER_SUCCESS, shadowOf(a).getResultCode());
		synchronized (server.store()) {
			Store.User u = server.store().user(uid);
			assertEquals("小王", u.nick);
			assertEquals("male", u.gender);
			assertEquals("1985-03-07", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(u.birth) * 1000)));
		}
		assertEquals("小王", config().getProperty("user_name"));
		assertEquals("male", config().getProperty("user_gender"));
		assertEquals("1985-03-07", new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(Long.parseLong(config().getProperty("user_birth")) * 1000)));
		// the own avatar's file name stays as it was
		assertEquals("img/avatar/own.jpg", config().getProperty("user_header"));
	}

	private String avatarOf(int uid) {
		synchronized (server.store()) {
			return server.store().user(uid).profileImg;
		}
	}

	private void choose(UserProfileActivity a, int button) {
		click(a, R.id.route_detail_user_header_imageview);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(button).performClick();
	}

	@Test
	public void uploadsAvatarFromAlbum() throws Exception {
		final int uid = TestUsers.register("pic").login().id();
		final UserProfileActivity a = open();
		choose(a, R.id.picture_select_picture_button);
		// The album request is ACTION_GET_CONTENT with an output Uri. The test writes a picture to
		// that file before answering, because the result intent it sends back carries nothing.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri out = pick.getParcelableExtra("output");
		Pictures.picture(new File(out.getPath()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());

		// The upload counts as done once profileImg is non-empty. That key must map to non-empty
		// bytes in the store's images, and the header ImageView must then get a drawable.
		waitFor(() -> avatarOf(uid).length() > 0);
		byte[] stored;
		synchronized (server.store()) {
			stored = server.store().images.get(avatarOf(uid));
		}
		assertTrue(stored.length > 0);
		final ImageView header = (ImageView) a.findViewById(R.id.route_detail_user_header_imageview);
		waitFor(() -> header.getDrawable() != null);
	}

	@Test
	public void uploadsCroppedCameraPhoto() throws Exception {
		final int uid = TestUsers.register("cam").login().id();
		Pictures.mediaProvider();
		UserProfileActivity a = open();
		choose(a, R.id.picture_select_photo_button);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Pictures.picture(new File(shot.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());

		// A camera RESULT_OK must be followed by a crop request on the same Uri the camera wrote
		// to.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
		// the crop comes back without a picture: refused
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("x", 1));
		assertEquals("上传头像出错", ShadowToast.getTextOfLatestToast());

		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// A 300x300 bitmap under the "data" extra makes the crop acceptable, and the upload then
		// reaches the store.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> avatarOf(uid).length() > 0);
	}
}
