/*
 * Tests one-to-one chat in three ways: sending from the chat screen, delivery to the other user
 * through NormalService and the index screen's message page, and loading older messages without
 * repeating rows. shown reads message texts straight from the chat screen's layout. waitSent waits
 * on the last row's progress bar. serverHasChat and countOtherChats scan the server store's chats.
 * chatAfter25Older stores 25 older messages from the other user before the screen opens.
 * olderPageShowsEachRowOnce feeds touch events to the scroll view to load the older page.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.db.MessageDBHelper;
import com.telderex.android.normal.NormalService;
import com.telderex.backend.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonChatActivityTest extends AppTest {

	/**
	 * The chat partner is given by these extras; the screen's own user is whoever is logged in
	 * when it is built.
	 */
	static Intent chatWith(TestUsers other) {
		Intent i = new Intent(app(), PersonChatActivity.class);
		i.putExtra("route", 0);
		i.putExtra("creater_uid", other.uid);
		i.putExtra("user_name", other.nick);
		i.putExtra("user_icon", "");
		return i;
	}

	/** Texts of the chat rows on screen, top to bottom. */
	static List<String> shown(Activity a) {
		// A row adds one entry for each content view it holds, and rows with neither view add
		// nothing. The list therefore holds only message texts, in layout order.
		List<String> l = new ArrayList<String>();
		ViewGroup main = (ViewGroup) a.findViewById(R.id.person_chat_main_layout);
		for (int i = 0; i < main.getChildCount(); i++) {
			View row = main.getChildAt(i);
			for (int id : new int[] { R.id.chat_left_content_textview, R.id.chat_right_content_textview }) {
				if (row.findViewById(id) != null) {
					l.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
		}
		return l;
	}

	/** Waits until the last sent row's request has come back. */
	static void waitSent(final Activity chat) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup main = (ViewGroup) chat.findViewById(R.id.person_chat_main_layout);
				// Only the last child is checked, so this must run right after a send, while the
				// new row is still last. The bar goes GONE when the request has come back whether
				// it succeeded or failed, as the offline resend test relies on.
				return main.getChildAt(main.getChildCount() - 1).findViewById(R.id.chat_right_is_sending_progressbar)
						.getVisibility() == View.GONE;
			}
		});
	}

	static boolean serverHasChat(final TestUsers from, final String content) {
		synchronized (server.store()) {
			for (Store.Chat c : server.store().chats) {
				// The test user's uid is a String while the store keeps the sender as an int,
				// hence the parse.
				if (c.from == Integer.parseInt(from.uid) && content.equals(c.content)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void messageReachesTheOtherUserThroughTheMessageCentre() throws Exception {
		final TestUsers wang = TestUsers.register("小王"), li = TestUsers.register("小李");
		wang.login();
		ActivityController<PersonChatActivity> sending = Robolectric.buildActivity(PersonChatActivity.class, chatWith(li)).setup();
		click(sending.get(), R.id.person_chat_send_button);
		// Empty content is refused with a toast before anything is sent.
		assertEquals("聊天内容不能为空", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(sending.get(), R.id.person_chat_send_content_edittext, "明早七点出发");
		click(sending.get(), R.id.person_chat_send_button);
		waitSent(sending.get());
		assertTrue(serverHasChat(wang, "明早七点出发"));
		// Chats from anyone else are subtracted from the total, so exactly one chat from wang must
		// be on the server. A duplicate send would make this 2.
		assertEquals(1, server.store().chats.size() - countOtherChats(wang));
		assertEquals("[明早七点出发]", shown(sending.get()).toString());
		sending.pause().stop().destroy();

		li.loginOnNewPhone();
		// Only create() runs, and that alone makes the service fetch messages, as the wait on the
		// local unread count below shows.
		ServiceController<NormalService> service = Robolectric.buildService(NormalService.class).create();
		try {
			// the service's first round has put the chat into the phone's DB (the index screen reads it when built)
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return new MessageDBHelper(app()).getAllUnReaderCount() == 1;
				}
			});
			Intent start = new Intent(app(), IndexActivity.class).putExtra("page", "2");
			final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, start).setup().get();
			waitFor(badge(index, "1"));
			ListView sessions = (ListView) index.findViewById(R.id.system_message_list__listview);
			// The adapter builds row 0 directly. Passing that view to performItemClick runs the
			// list's click listener as a tap would. The started chat screen is then built by hand
			// from the intent waitForStart returns.
			View row = sessions.getAdapter().getView(0, null, sessions);
			assertEquals("小王", ((TextView) row.findViewById(R.id.session_title_system_notice_name_textview)).getText());
			sessions.performItemClick(row, 0, 0);
			ActivityController<PersonChatActivity> reading = Robolectric.buildActivity(PersonChatActivity.class,
					waitForStart(index)).setup();
			assertEquals("[明早七点出发]", shown(reading.get()).toString());
			reading.pause().stop().destroy();

			// a later message and a notice: PushService's broadcast wakes the service at once
			wang.post("/chart/talk", "content=%E5%A5%BD&type=text&fr_uid=" + li.uid);
			synchronized (server.store()) {
				server.store().notice(Integer.parseInt(li.uid), 0, "4", "0", "0", 0, 0, "系统通知", "欢迎", "");
			}
			app().sendBroadcast(new Intent(NormalService.LOAD_MESSAGE_RECEIVER_TAG));
			// The badge now counts the new chat plus the notice, 2, because the first chat was
			// read when it was opened above. The system notice row alone counts 1.
			waitFor(badge(index, "2"));
			assertEquals("1", text(index, R.id.session_title_system_notice_count_textview));
		} finally {
			// Destroying the service in finally means a timed-out wait does not leave it running.
			service.destroy();
		}
	}

	static int countOtherChats(TestUsers from) {
		int n = 0;
		synchronized (server.store()) {
			for (Store.Chat c : server.store().chats) {
				// Counts chats whose sender is not from, so callers can subtract them from the
				// store's total.
				n += c.from == Integer.parseInt(from.uid) ? 0 : 1;
			}
		}
		return n;
	}

	static Callable<Boolean> badge(final IndexActivity index, final String count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Returned as a condition for waitFor, so the badge's visibility and text are read
				// again on each poll rather than once.
				return index.findViewById(R.id.index_unread_button).getVisibility() == View.VISIBLE
						&& count.equals(text(index, R.id.index_unread_button));
			}
		};
	}

	/** Logs me in and opens the chat with other, who sent 25 older messages; 20 of them show. */
	static ActivityController<PersonChatActivity> chatAfter25Older(TestUsers me, TestUsers other) throws Exception {
		me.login();
		// Timestamps are in seconds: an hour ago plus i. So 旧1 is the oldest and 旧25 the newest,
		// and all are older than anything sent during the test.
		long t = System.currentTimeMillis() / 1000 - 3600;
		for (int i = 1; i <= 25; i++) {
			TestUsers.storeChat("PERSION_" + other.uid, 1, Integer.parseInt(other.uid), other.nick, "旧" + i, t + i, "");
		}
		return Robolectric.buildActivity(PersonChatActivity.class, chatWith(other)).setup();
	}

	/** Drags at the top, which loads the older page: the 25 old rows and the one sent show once each. */
	static void olderPageShowsEachRowOnce(PersonChatActivity chat) {
		View scroll = chat.findViewById(R.id.person_chat_scrollView);
		// The shadow exposes the touch listener the screen set on the scroll view, so move events
		// can be fed to it directly.
		View.OnTouchListener drag = shadowOf(scroll).getOnTouchListener();
		// The view is scrolled to 100 and then back to 0, with a move event at each position, so
		// the listener sees the view reach the top from below.
		scroll.scrollTo(0, 100);
		drag.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		scroll.scrollTo(0, 0);
		drag.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		List<String> rows = shown(chat);
		// 26 is the 25 stored messages plus the one sent. The set size drops below 26 if any text
		// appears twice, such as the sent message repeated after the page is merged.
		assertEquals(26, rows.size());
		assertEquals(26, new java.util.HashSet<String>(rows).size());
	}

	@Test
	public void olderPageAfterSendingRepeatsNoRow() throws Exception {
		final TestUsers zhao = TestUsers.register("小赵"), qian = TestUsers.register("小钱");
		ActivityController<PersonChatActivity> c = chatAfter25Older(zhao, qian);
		final PersonChatActivity chat = c.get();
		assertEquals(20, shown(chat).size());
		type(chat, R.id.person_chat_send_content_edittext, "新消息");
		click(chat, R.id.person_chat_send_button);
		waitSent(chat);

		olderPageShowsEachRowOnce(chat);
		c.pause().stop().destroy();
	}

	@Test
	public void olderPageAfterAResendRepeatsNoRow() throws Exception {
		final TestUsers sun = TestUsers.register("小孙"), li = TestUsers.register("小李");
		ActivityController<PersonChatActivity> c = chatAfter25Older(sun, li);
		final PersonChatActivity chat = c.get();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the send fails at once. waitSent still returns because the
		// progress bar hides on failure, and the row then shows its resend button.
		shadowOf(cm).setActiveNetworkInfo(null);
		type(chat, R.id.person_chat_send_content_edittext, "新消息");
		click(chat, R.id.person_chat_send_button);
		waitSent(chat);
		shadowOf(cm).setActiveNetworkInfo(online);
		ViewGroup main = (ViewGroup) chat.findViewById(R.id.person_chat_main_layout);
		// The network is back before the resend. In this dialog the negative button is the one
		// that resends, as the server check that follows shows.
		main.getChildAt(main.getChildCount() - 1).findViewById(R.id.chat_right_resend_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitSent(chat);
		assertTrue(serverHasChat(sun, "新消息"));

		olderPageShowsEachRowOnce(chat);
		c.pause().stop().destroy();
	}
}
