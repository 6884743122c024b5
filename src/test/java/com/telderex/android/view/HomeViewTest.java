/*
 * Checks the "me" tab of IndexActivity. It shows the user's name, fan and follow counts and the V
 * badge from server data, and each entry opens its screen. It also checks the header photo flow:
 * camera capture, crop, upload to the server, then the new image stored in the config and on the
 * header view. opens() performs one click and asserts which activity that click started.
 */
package com.telderex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.activity.CommonAddrActivity;
import com.telderex.android.activity.DriverLicenceActivitity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.MyAttentionActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.activity.MyFansActivity;
import com.telderex.android.activity.Pictures;
import com.telderex.android.activity.UserProfileActivity;
import com.telderex.backend.Store;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeViewTest extends AppTest {

	private static void opens(IndexActivity a, View entry, Class<?> screen) {
		entry.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	@Test
	public void meTabShowsMyInfoAndOpensEntries() throws Exception {
		TestUsers me = TestUsers.register("小我");
		final Store.User u = me.user();
		Store.User fan = TestUsers.register("小粉").user();
		synchronized (server.store()) {
			u.identity = 2;
			server.store().following.put(fan.uid, new HashSet<Integer>(Arrays.asList(u.uid)));
		}
		me.keepTokens();
		final IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Switching to the user tab loads the profile from the server. The check waits until the
		// nick appears.
		click(a, R.id.index_user);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return u.nick.equals(text(a, R.id.home_index_username_textview));
			}
		});
		assertEquals("1", text(a, R.id.home_index_route_my_fans_textview));
		assertEquals("0", text(a, R.id.home_index_route_my_attention_textview));
		// An identity of 2 shows the V badge.
		assertEquals(View.VISIBLE, a.findViewById(R.id.home_index_v_imageview).getVisibility());

		opens(a, a.findViewById(R.id.home_index_userfile_layout), UserProfileActivity.class);
		opens(a, a.findViewById(R.id.home_mydrive_button), MyDriveActivity.class);
		opens(a, a.findViewById(R.id.home_index_route_my_fans_layout), MyFansActivity.class);
		opens(a, a.findViewById(R.id.home_index_route_my_attention_layout), MyAttentionActivity.class);
		opens(a, a.findViewById(R.id.home_index_common_addr_layout), CommonAddrActivity.class);
		ViewGroup auth = (ViewGroup) a.findViewById(R.id.home_auth_layout);
		// The first child of the auth row starts no screen. The second opens the driver licence
		// screen, and the third opens MyDriveActivity.
		auth.getChildAt(0).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		opens(a, auth.getChildAt(1), DriverLicenceActivitity.class);
		opens(a, auth.getChildAt(2), MyDriveActivity.class);
	}

	@Test
	public void headerUploadsCroppedCameraPhoto() throws Exception {
		final int uid = TestUsers.register("头像").keepTokens().id();
		Pictures.mediaProvider();
		final IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		click(a, R.id.index_user);
		click(a, R.id.home_index_header_imageview);
		// The popup's photo button starts the camera with an output Uri for the shot.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.picture_select_photo_button).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A picture is written where the camera would put its shot, before the result is returned.
		Pictures.picture(new File(shot.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap as the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The wait lasts until the upload's progress dialog closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String avatar;
		synchronized (server.store()) {
			avatar = server.store().user(uid).profileImg;
			// The store has to hold non-empty image bytes under the new profile image name.
			assertTrue(server.store().images.get(avatar).length > 0);
		}
		assertEquals(avatar, config().getProperty("user_header"));
		// The header view's tag records the image URL, which ends in the new image name.
		assertTrue(a.findViewById(R.id.home_index_header_imageview).getTag().toString().endsWith("/" + avatar));
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
	}
}
