/*
 * Walks the home-and-work setup screen starting with a home but an empty work address. Confirming
 * gives a toast until a work place comes back from SelectWorkAddrByInputActivity. After that, both
 * addresses must be saved to the server store and to config, and the activity must close with
 * RESULT_OK.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetWorkAddrMapActivityTest extends AppTest {

	@Test
	public void savesBothAddressesThenCloses() throws Exception {
		final int uid = TestUsers.register("commute").login().id();
		Intent start = new Intent(app(), SetWorkAddrMapActivity.class).putExtra("home_addr", "望京SOHO")
				.putExtra("home_lat", "39.996").putExtra("home_lng", "116.481").putExtra("work_addr", "");
		final SetWorkAddrMapActivity a = Robolectric.buildActivity(SetWorkAddrMapActivity.class, start).setup().get();
		assertEquals("望京SOHO", text(a, R.id.set_home_addr_name_textview));

		// The work address is still the empty string from the start intent, so this first confirm
		// is expected to give only the toast.
		click(a, R.id.set_home_addr_confirm_button);
		assertEquals("请设置家和公司的位置", ShadowToast.getTextOfLatestToast());

		// Tapping the lower address label starts the work picker. The test answers it with result
		// code 100 and a place intent built by CommonAddrActivityTest.place.
		click(a, R.id.set_home_bottom_addr_name_textview);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectWorkAddrByInputActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, 100, CommonAddrActivityTest.place("中关村", "39.984", "116.307"));
		click(a, R.id.set_home_addr_confirm_button);
		waitFor(() -> a.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The home values must match the start intent and the work values must match the picker's
		// reply, on the server and in config alike.
		synchronized (server.store()) {
			Store.User u = server.store().user(uid);
			assertEquals("望京SOHO", u.homeAddr);
			assertEquals("116.481", u.homeLng);
			assertEquals("中关村", u.workAddr);
			assertEquals("39.984", u.workLat);
		}
		assertEquals("望京SOHO", config().getProperty("home_addr"));
		assertEquals("中关村", config().getProperty("work_addr"));
		assertEquals("116.307", config().getProperty("work_lng"));
	}
}
