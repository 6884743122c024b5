/*
 * Takes a car from the car list to its licence-photo form and submits it. It shows that an empty
 * photo is refused, and that a taken photo marks the car authing and sets the user's carLicense
 * flag on the server. The car is placed straight into the server's store, under the store's lock,
 * before the list screen loads.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CarAuthActivityTest extends AppTest {

	@Test
	public void uploadsCarLicencePhoto() throws Exception {
		final int uid = TestUsers.register("carauth").login().id();
		Pictures.mediaProvider();
		final Store.Car car = new Store.Car();
		synchronized (server.store()) {
			car.uid = uid;
			// Car ids are derived from the uid, so each user gets a distinct id, for example uid
			// 12 gives 900012.
			car.id = 900000 + uid;
			car.platePrefix = 9;
			car.plateNumber = "A88888";
			car.brand = "大众";
			car.carType = "帕萨特";
			server.store().cars.put(car.id, car);
		}
		final MyDriveActivity list = Robolectric.buildActivity(MyDriveActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.my_drive_list);
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		// The first row's status icon opens the auth form. The row is taken from the adapter
		// because the list may not have laid out its children.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.car_status_imageview).performClick();
		Intent form = shadowOf(list).getNextStartedActivity();

		final CarAuthActivity a = Robolectric.buildActivity(CarAuthActivity.class, form).setup().get();
		// The plate prefix code 9 and the number A88888 are shown together as one plate text, and
		// the brand and model are joined the same way.
		assertEquals("沪A88888", text(a, R.id.my_drive_car_chepaihao_textview));
		assertEquals("大众帕萨特", text(a, R.id.my_drive_car_pinpai_textview));
		click(a, R.id.car_auth_submit_button);
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
		IdentityAuthActivityTest.takePhoto(a, R.id.car_auth_upload_button);
		click(a, R.id.car_auth_submit_button);
		waitFor(() -> a.isFinishing());

		synchronized (server.store()) {
			assertEquals("authing", car.auth);
			assertEquals(1, server.store().user(uid).carLicense);
		}
		// Passing the form's own result code back to the list should make it reload and show the
		// list again.
		shadowOf(list).receiveResult(form, shadowOf(a).getResultCode(), null);
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
	}
}
