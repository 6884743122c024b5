/*
 * Tests group chats tied to routes. One member sends a message from the chat screen. The other
 * member then logs in on a new phone with the background service running, and must see the message
 * counted as unread, listed in the group list and shown in the chat. From the chat the member list
 * also opens. A second test stores two group sessions locally, one of them expired, and checks
 * that only the live one is listed and opened.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.db.MessageDBHelper;
import com.telderex.android.normal.NormalService;
import com.telderex.backend.Store;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class GroupMessageActivityTest extends AppTest {

	/**
	 * Shared counter for route(); each call takes the next id above 1000000.
	 */
	private static final AtomicInteger ROUTE_IDS = new AtomicInteger(1000000);

	/** A route of the driver with one passenger, put straight into the server's store. */
	static int route(TestUsers driver, TestUsers passenger) {
		Store.Route r = new Store.Route();
		r.id = ROUTE_IDS.incrementAndGet();
		r.creator = Integer.parseInt(driver.uid);
		// The creator also drives, and the passenger list holds only the given passenger, so the
		// group has two members.
		r.driver = r.creator;
		r.type = "find_passenger";
		r.startName = "国贸";
		r.endName = "望京";
		r.seatNum = 3;
		// The start is 3600 after now() and the expiry 7200 after it, so the route is still live
		// while the test runs.
		r.created = Store.now();
		r.startTime = Store.now() + 3600;
		r.expire = Store.now() + 7200;
		r.passengers.add(Integer.parseInt(passenger.uid));
		// The server thread reads the same store, so the write takes its lock.
		synchronized (server.store()) {
			server.store().routes.put(r.id, r);
		}
		return r.id;
	}

	@Test
	public void groupMessageReachesTheMemberWhoSeesTheGroupAndItsMembers() throws Exception {
		TestUsers zhou = TestUsers.register("小周"), wu = TestUsers.register("小吴");
		int routeId = route(zhou, wu);
		zhou.login();
		// For a group chat the creater_uid extra carries the route id, and the group list later
		// passes it back in the same extra.
		Intent send = new Intent(app(), PersonChatActivity.class).putExtra("route", 1)
				.putExtra("creater_uid", String.valueOf(routeId)).putExtra("user_name", "小吴、小周")
				.putExtra("from_route_detail", 1).putExtra("expire", String.valueOf(Store.now() + 7200));
		ActivityController<PersonChatActivity> sending = Robolectric.buildActivity(PersonChatActivity.class, send).setup();
		type(sending.get(), R.id.person_chat_send_content_edittext, "到楼下了");
		click(sending.get(), R.id.person_chat_send_button);
		PersonChatActivityTest.waitSent(sending.get());
		synchronized (server.store()) {
			// The last chat in the store is the one just sent.
			Store.Chat c = server.store().chats.get(server.store().chats.size() - 1);
			assertEquals(routeId, c.routeId);
			assertEquals("到楼下了", c.content);
		}
		sending.pause().stop().destroy();

		wu.loginOnNewPhone();
		// With the service running, the message should reach the local database as one unread item
		// in the session named ROUTE plus the route id; finally destroys the service even if the
		// wait fails.
		ServiceController<NormalService> service = Robolectric.buildService(NormalService.class).create();
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return new MessageDBHelper(app()).getUnReadCountBySessionId("ROUTE" + routeId) == 1;
				}
			});
			GroupMessageActivity groups = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
			ListView list = (ListView) groups.findViewById(R.id.group_message_list__listview);
			int pos = 0;
			// Scans for the row whose last message is the sent text, because other groups may be
			// listed before it.
			while (!"到楼下了".equals(rowText(list, pos, R.id.session_title_system_notice_last_textview))) {
				pos++;
			}
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
			Intent open = waitForStart(groups);
			assertEquals(String.valueOf(routeId), open.getStringExtra("creater_uid"));
			ActivityController<PersonChatActivity> reading = Robolectric.buildActivity(PersonChatActivity.class, open).setup();
			PersonChatActivity chat = reading.get();
			assertEquals("[到楼下了]", PersonChatActivityTest.shown(chat).toString());

			click(chat, R.id.person_chat_set_button);
			final GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class,
					waitForStart(chat)).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "讨论组成员(2)".equals(text(members, R.id.fans_title_textview));
				}
			});
			// getRefreshableView gives the inner ListView, whose adapter counts the header as a
			// row.
			ListView memberList = ((PullToRefreshListView) members.findViewById(R.id.fans_listview)).getRefreshableView();
			// row 0 is the pull-to-refresh header
			assertEquals("小周", rowText(memberList, 1, R.id.fans_item_call_name_textview));
			// The driver is listed before the passenger.
			assertEquals("小吴", rowText(memberList, 2, R.id.fans_item_call_name_textview));
			reading.pause().stop().destroy();
		} finally {
			service.destroy();
		}
	}

	@Test
	public void tapAfterAnExpiredGroupOpensTheTappedGroup() throws Exception {
		TestUsers.register("小郑").login();
		long now = System.currentTimeMillis() / 1000;
		// The first session expires an hour from now; the second expired ten seconds ago, though
		// its message is newer.
		TestUsers.storeChat("ROUTE71", 2, 5, "小陈", "还在吗", now - 60, String.valueOf(now + 3600));
		TestUsers.storeChat("ROUTE72", 2, 6, "小林", "已过期", now - 30, String.valueOf(now - 10));
		GroupMessageActivity groups = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.group_message_list__listview);
		// The expired group is left out, so position 0 must open ROUTE71.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("ROUTE71", waitForStart(groups).getStringExtra("sessionId"));
	}

	/**
	 * Builds the row view from the adapter instead of reading a child, so rows not laid out on
	 * screen can be read too.
	 */
	static String rowText(ListView list, int pos, int id) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
