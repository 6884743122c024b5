package com.telderex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.telderex.android.activity.UserProfileActivity;
import com.telderex.backend.Store;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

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
		click(a, R.id.index_user);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return u.nick.equals(text(a, R.id.home_index_username_textview));
			}
		});
		assertEquals("1", text(a, R.id.home_index_route_my_fans_textview));
		assertEquals("0", text(a, R.id.home_index_route_my_attention_textview));
		assertEquals(View.VISIBLE, a.findViewById(R.id.home_index_v_imageview).getVisibility());

		opens(a, a.findViewById(R.id.home_index_userfile_layout), UserProfileActivity.class);
		opens(a, a.findViewById(R.id.home_mydrive_button), MyDriveActivity.class);
		opens(a, a.findViewById(R.id.home_index_route_my_fans_layout), MyFansActivity.class);
		opens(a, a.findViewById(R.id.home_index_route_my_attention_layout), MyAttentionActivity.class);
		opens(a, a.findViewById(R.id.home_index_common_addr_layout), CommonAddrActivity.class);
		ViewGroup auth = (ViewGroup) a.findViewById(R.id.home_auth_layout);
		auth.getChildAt(0).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		opens(a, auth.getChildAt(1), DriverLicenceActivitity.class);
		opens(a, auth.getChildAt(2), MyDriveActivity.class);
	}
}
