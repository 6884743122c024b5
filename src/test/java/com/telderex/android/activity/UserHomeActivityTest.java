/*
 * Tests another user's profile screen. It loads name, gender, constellation, rating count, car
 * plate and services from the server. Its buttons follow and unfollow, dial, open a chat and open
 * the ratings list. following reads the viewer's follow set from the server store and treats a
 * missing entry as an empty set. The second test starts the screen with no active network so the
 * profile load fails. It then restores the network and checks that following still reaches the
 * server.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.backend.Store;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserHomeActivityTest extends AppTest {

	private Set<Integer> following(int uid) {
		synchronized (server.store()) {
			Set<Integer> s = server.store().following.get(uid);
			return s == null ? Collections.<Integer>emptySet() : s;
		}
	}

	@Test
	public void showsOtherUserFollowCallMessageRatings() throws Exception {
		final int me = TestUsers.register("viewer").login().id();
		TestUsers other = TestUsers.register("driver");
		String phone = other.phone;
		final int uid = other.id();
		// A car and one rating are put straight into the store so the screen has a plate, a pet
		// service and a score count to show. The car id is derived from uid so that each seeded
		// car gets its own key.
		synchronized (server.store()) {
			Store.User u = server.store().user(uid);
			u.gender = "male";
			u.constellation = "白羊";
			Store.Car c = new Store.Car();
			c.id = 900000 + uid;
			c.uid = uid;
			c.platePrefix = 9;
			c.plateNumber = "A12345";
			c.brand = "大众";
			c.carType = "朗逸";
			c.services.add("pet");
			server.store().cars.put(c.id, c);
			Store.Eval e = new Store.Eval();
			e.from = me;
			e.to = uid;
			e.score = 8;
			e.content = "准时";
			server.store().evals.add(e);
		}
		Intent start = new Intent(app(), UserHomeActivity.class).putExtra("uid", String.valueOf(uid));
		final UserHomeActivity a = Robolectric.buildActivity(UserHomeActivity.class, start).setup().get();
		waitFor(() -> "driver".equals(text(a, R.id.home_index_username_textview)));
		assertEquals("男", text(a, R.id.home_index_new_gender_textview));
		assertEquals("白羊座", text(a, R.id.home_index_birth_zuo_textview));
		assertEquals("共有1次评分", text(a, R.id.home_index_score_num_textview));
		// The plate A12345 is expected masked: its first two characters and its last one are kept,
		// with *** in between.
		assertEquals("沪A1***5", text(a, R.id.route_detail_chepai_textview));
		assertEquals("允许携带宠物", text(a, R.id.route_detail_service_pet_title));

		// Each follow or unfollow shows a toast, so a rising toast count tells when the request
		// has returned. The same button toggles, first adding uid to the viewer's set and then
		// removing it.
		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.add_friend_button);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(following(me).contains(uid));
		click(a, R.id.add_friend_button);
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertFalse(following(me).contains(uid));

		// Two taps must start exactly one activity, a tel: intent for the other user's phone. A
		// second getNextStartedActivity returns null.
		click(a, R.id.home_index_call_button);
		click(a, R.id.home_index_call_button);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals("tel:" + phone, dial.getDataString());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The chat gets the profile's uid as creater_uid and a route extra of 0. The -1 default
		// makes a missing extra fail the check.
		click(a, R.id.home_index_message_button);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(uid), chat.getStringExtra("creater_uid"));
		assertEquals(0, chat.getIntExtra("route", -1));

		// The ratings list gets the uid and the count as strings. A count of "1" matches the
		// single Eval seeded above.
		click(a, R.id.user_home_bottom_score_layout);
		Intent ratings = shadowOf(a).getNextStartedActivity();
		assertEquals(EvaluateListActivity.class.getName(), ratings.getComponent().getClassName());
		assertEquals(String.valueOf(uid), ratings.getStringExtra("uid"));
		assertEquals("1", ratings.getStringExtra("count"));
	}

	@Test
	public void followWorksWhenTheProfileFailedToLoad() throws Exception {
		final int me = TestUsers.register("offline").login().id();
		final int uid = TestUsers.register("followed").id();
		// With no active network the profile load fails, and the test waits for the toast that
		// follows. The old NetworkInfo is kept so it can be restored before following.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent start = new Intent(app(), UserHomeActivity.class).putExtra("uid", String.valueOf(uid));
		UserHomeActivity a = Robolectric.buildActivity(UserHomeActivity.class, start).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		shadowOf(cm).setActiveNetworkInfo(online);

		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.add_friend_button);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(following(me).contains(uid));
	}
}
