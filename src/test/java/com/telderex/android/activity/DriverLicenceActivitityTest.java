/*
 * Uploads a driving-licence photo in two ways: taken with the camera from the form that the auth
 * screen opens, or picked from the album with the form opened directly. A successful submit
 * finishes the form with result 1001 and sets the flag in both the config and the server record.
 * The auth screen then shows an "in progress" state.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DriverLicenceActivitityTest extends AppTest {

	@Test
	public void uploadsLicencePhoto() throws Exception {
		final int uid = TestUsers.register("licence").login().id();
		Pictures.mediaProvider();
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
		click(auth, R.id.auth_driver_layout);
		Intent form = shadowOf(auth).getNextStartedActivity();
		assertEquals(DriverLicenceActivitity.class.getName(), form.getComponent().getClassName());

		final DriverLicenceActivitity a = Robolectric.buildActivity(DriverLicenceActivitity.class, form).setup().get();
		click(a, R.id.driver_licence_auth_submit_button);
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
		IdentityAuthActivityTest.takePhoto(a, R.id.driver_licence_auth_upload_button);
		click(a, R.id.driver_licence_auth_submit_button);
		waitFor(() -> a.isFinishing());

		// 1001 is the result code the auth screen expects; it is fed back to that screen below.
		assertEquals(1001, shadowOf(a).getResultCode());
		assertEquals("1", config().getProperty("user_driving_license"));
		synchronized (server.store()) {
			assertEquals(1, server.store().user(uid).drivingLicense);
		}
		shadowOf(auth).receiveResult(form, 1001, null);
		assertEquals("认证中...", text(auth, R.id.auth_driver_state_textview));
	}

	@Test
	public void uploadsLicenceFromAlbum() throws Exception {
		final int uid = TestUsers.register("album").login().id();
		Pictures.mediaProvider();
		// The album picture is written under DCIM, and its size is recorded so the test can check
		// that the upload leaves the file unchanged.
		File album = Pictures.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "licence.jpg"));
		long albumSize = album.length();
		// The album file is set as the picked picture before the form opens.
		Pictures.MediaScanner.picked = album;
		final DriverLicenceActivitity a = Robolectric.buildActivity(DriverLicenceActivitity.class).setup().get();
		click(a, R.id.driver_licence_auth_upload_button);
		// The upload button opens a popup, and the test presses its choose-picture button rather
		// than the camera.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.picture_select_picture_button)
				.performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		click(a, R.id.driver_licence_auth_submit_button);
		waitFor(() -> a.isFinishing());
		synchronized (server.store()) {
			assertEquals(1, server.store().user(uid).drivingLicense);
		}
		// The upload must not modify or shrink the original file in the album.
		assertEquals(albumSize, album.length());
	}
}
