/*
 * Checks how PushService delivers pushes from the test server's long poll. A push that arrives
 * while the app is in front shows an in-app banner. A push that arrives while the app is behind
 * posts a system notification that reopens the app on the chat. dealPush routes each push type to
 * its screen. The polling thread is shared state, so @After parks it between tests.
 */
package com.telderex.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.activity.AuthActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.LoadingActivity;
import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.backend.Store;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PushServiceTest extends AppTest {

	/**
	 * This field holds the service the current test started, so stopPolling can find it. It stays
	 * null in tests that never poll.
	 */
	private PushService service;

	/** Logs a user in as LoginActivity does (config and prefs login/data) and starts the long-poll. */
	private int startPolling() throws Exception {
		// The login preference is opened with mode 4, Context.MODE_MULTI_PROCESS. A data value of
		// 1 marks the user as logged in.
		int uid = TestUsers.register("push").login().id();
		app().getSharedPreferences("login", 4).edit().putInt("data", 1).commit();
		service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		return uid;
	}

	/** Parks the polling thread: it sleeps while prefs login/data is -1. */
	@After
	public void stopPolling() {
		if (service != null) {
			// The flag is set to -1 before the reset start, so the restarted loop sees it already
			// cleared.
			service.getSharedPreferences("login", 4).edit().putInt("data", -1).commit();
			service.onStartCommand(new Intent().putExtra(PushService.START_FLAG, PushService.START_RESET), 0, 2);
		}
	}

	@Test
	public void inFrontShowsBannerThatOpensNotices() throws Exception {
		int uid = startPolling();
		// The recent-task list is faked so the app's own LoadingActivity is the base of the top
		// task, which makes the app count as in front.
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app(), LoadingActivity.class));
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setRecentTasks(Collections.singletonList(task));
		final AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();

		// A notice push for this user goes into the store, where the long poll picks it up.
		server.store().push(uid, "notice", "身份认证已通过", 0, "认证", "", "0", "");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog banner = ShadowDialog.getLatestDialog();
		assertEquals("身份认证已通过", ((TextView) banner.findViewById(R.id.push_content)).getText().toString());
		assertEquals("认证", ((TextView) banner.findViewById(R.id.push_title)).getText().toString());
		// Tapping the banner body should open the notice list from the current screen.
		banner.findViewById(R.id.push_layer_layout).performClick();
		assertEquals(NoticeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void behindPostsNotificationThatOpensAppOnTheChat() throws Exception {
		int uid = startPolling();
		// No recent tasks are set here, so the app counts as behind, and the push should become a
		// system notification.
		config().updateProperty("first_install", "1", app());
		server.store().push(uid, "chat", "明早七点见", 4242, "小李", "", "4242", "小李");
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The test waits for both the notification and the stored pushData, which the next app
		// start reads.
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty() && GlobalVariables.pushData != null);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("明早七点见", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's pending intent reopens the app through LoadingActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, open).setup().get();
		Intent index = waitForStart(loading);
		assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
		IndexActivity main = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
		Intent chat = shadowOf(main).getNextStartedActivity();
		// IndexActivity may start other screens first, so starts are skipped until the chat screen
		// appears.
		while (chat != null && !PersonChatActivity.class.getName().equals(chat.getComponent().getClassName())) {
			chat = shadowOf(main).getNextStartedActivity();
		}
		// A chat push opens a one-to-one chat (route 0) with the sender. Once used, the push data
		// is cleared and the notification is removed.
		assertEquals("4242", chat.getStringExtra("creater_uid"));
		assertEquals(0, chat.getIntExtra("route", -1));
		assertNull(GlobalVariables.pushData);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void eachTypeOpensItsScreen() throws Exception {
		int uid = TestUsers.register("route").login().id();
		// The route is put straight into the store under its lock. An id of 800000 + uid keeps it
		// apart from routes the server creates. It starts an hour from now.
		Store.Route r = new Store.Route();
		synchronized (server.store()) {
			r.id = 800000 + uid;
			r.creator = uid;
			r.type = "find_driver";
			r.startName = "国贸";
			r.endName = "中关村";
			r.seatNum = 1;
			r.startTime = Store.now() + 3600;
			r.expire = r.startTime;
			r.created = Store.now();
			server.store().routes.put(r.id, r);
		}
		final AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
		// A chat push uses the sender id as creater_uid with route 0.
		Intent i = open(a, PushData.PushType.CHAT, "55", "9");
		assertEquals(PersonChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("route", -1));
		assertEquals("55", i.getStringExtra("creater_uid"));
		// A group push uses its param as creater_uid and sets route to 1.
		i = open(a, PushData.PushType.GROUP, "55", "9");
		assertEquals(PersonChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("route", -1));
		assertEquals("9", i.getStringExtra("creater_uid"));
		i = open(a, PushData.PushType.NOTICE, "0", "");
		assertEquals(NoticeListActivity.class.getName(), i.getComponent().getClassName());
		// A web push hands its param to HtmlActivity as the url.
		i = open(a, PushData.PushType.WEB, "0", "http://127.0.0.1/setting/banner/1");
		assertEquals(HtmlActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1/setting/banner/1", i.getStringExtra("url"));

		// Earlier for-result starts are drained, so the wait below can only see the one the route
		// push causes.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		// The route push finds the seeded route and opens its detail for result with request code
		// 3004. The test waits for it because the start does not come back right away.
		a.dealPush(push(PushData.PushType.ROUTE, "0", String.valueOf(r.id)));
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RouteDetailNewActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(3004, detail.requestCode);
	}

	/**
	 * Builds a push of the given type. The title and message are fixed because no test reads them.
	 */
	private static PushData push(PushData.PushType type, String sendId, String param) {
		PushData pd = new PushData();
		pd.mType = type;
		pd.mSendId = sendId;
		pd.mParam = param;
		pd.mTitle = "t";
		pd.mMsg = "m";
		return pd;
	}

	private static Intent open(AuthActivity a, PushData.PushType type, String sendId, String param) {
		a.dealPush(push(type, sendId, param));
		return shadowOf(a).getNextStartedActivity();
	}
}
