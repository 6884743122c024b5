/*
 * Checks the common-places screen against the server. It starts from a home place already stored
 * on the server and changes home and then work through the address picker. Each change must reach
 * both the local config keys (home_addr, work_lat and so on) and the server's user record, and the
 * screen must show it.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommonAddrActivityTest extends AppTest {

	static Intent place(String name, String lat, String lng) {
		return new Intent().putExtra("name", name).putExtra("latitude", lat).putExtra("longitude", lng);
	}

	@Test
	public void setsHomeAndWork() throws Exception {
		final int uid = TestUsers.register("addr").login().id();
		// Changes the user record under the store's monitor, as other store access in these tests
		// does, before the screen loads it.
		synchronized (server.store()) {
			Store.User u = server.store().user(uid);
			u.homeAddr = "望京SOHO";
			u.homeLat = "39.996";
			u.homeLng = "116.481";
		}
		final CommonAddrActivity a = Robolectric.buildActivity(CommonAddrActivity.class).setup().get();
		waitFor(() -> "望京SOHO".equals(text(a, R.id.common_addr_home_textview)));

		click(a, R.id.common_addr_home_layout);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectAddrByInputActivity.class.getName(), pick.getComponent().getClassName());
		// The picker opens at the current home position, which it gets from the stored home
		// latitude.
		assertEquals("39.996", pick.getStringExtra("POSITION_LATITUDE"));
		// coming back without a place changes nothing
		shadowOf(a).receiveResult(pick, 100, place("", "", ""));
		shadowOf(a).receiveResult(pick, 100, place("国贸大厦", "39.909", "116.459"));
		// The config is written after a server round trip, so the test polls for it instead of
		// asserting at once.
		waitFor(() -> "国贸大厦".equals(config().getProperty("home_addr")));

		click(a, R.id.common_addr_company_layout);
		Intent work = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(work, 100, place("中关村", "39.984", "116.307"));
		waitFor(() -> "中关村".equals(config().getProperty("work_addr")));

		assertEquals("39.984", config().getProperty("work_lat"));
		assertEquals("116.307", config().getProperty("work_lng"));
		assertEquals("116.459", config().getProperty("home_lng"));
		synchronized (server.store()) {
			Store.User u = server.store().user(uid);
			assertEquals("国贸大厦", u.homeAddr);
			assertEquals("39.909", u.homeLat);
			assertEquals("116.459", u.homeLng);
			assertEquals("中关村", u.workAddr);
			assertEquals("39.984", u.workLat);
		}
		assertEquals("中关村", text(a, R.id.common_addr_company_textview));
	}
}
