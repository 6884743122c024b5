/*
 * Exercises the map test screen. On opening, it logs in a development account and gets that
 * account's token refreshed. Its two address buttons then start pickers for a result, and each
 * copies the returned data extra into its own field.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.normal.StringUtil;
import com.telderex.backend.DevData;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class GaodeMapTestActivityTest extends AppTest {

	@Test
	public void opensLogsInTheTestAccountRefreshesItsTokenAndFillsTheAddresses() throws Exception {
		// Creates the account the screen logs into, with the password stored as a SHA-1 hash.
		final int uid = DevData.user(server.store(), "10000000001", StringUtil.sha1("10000000000"));
		GaodeMapTestActivity a = Robolectric.buildActivity(GaodeMapTestActivity.class).setup().get();
		assertEquals(3, ((ViewPager) a.findViewById(R.id.map_test_viewPager)).getAdapter().getCount());
		// Two tokens for the user show that both the login and the refresh reached the server; the
		// saved access token must also map to this user.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server thread writes tokens into the store, so the check holds its lock.
				synchronized (server.store()) {
					return DevData.tokens(server.store(), uid) == 2
							&& Integer.valueOf(uid).equals(server.store().tokenUser(config().getProperty("access_token")));
				}
			}
		});
		assertEquals("用户0001,登陆成功", ShadowToast.getTextOfLatestToast());

		click(a, R.id.addr_select_button);
		ShadowActivity.IntentForResult select = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EventsActivity.class.getName(), select.intent.getComponent().getClassName());
		// The select picker's OK result copies its data extra into the select field.
		shadowOf(a).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("data", "国贸大厦"));
		assertEquals("国贸大厦", text(a, R.id.addr_select_editText));
		click(a, R.id.addr_search_button);
		ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SearchByKeyWordActivity.class.getName(), search.intent.getComponent().getClassName());
		// A cancelled search leaves the field empty; only the later OK result with data fills it.
		shadowOf(a).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", text(a, R.id.addr_search_editText));
		shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("data", "中关村"));
		assertEquals("中关村", text(a, R.id.addr_search_editText));
	}
}
