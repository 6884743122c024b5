/*
 * Checks how MessageDBHelper groups stored chats into sessions and counts their unread messages.
 * One-to-one messages with the same partner share one session, and group messages go into their
 * own session. The test also checks that a later group message with no name or expire keeps the
 * values stored earlier.
 */
package com.telderex.android.db;

import static org.junit.Assert.assertEquals;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.api.model.PersonChat;
import com.telderex.android.api.model.PersonChatDetail;

import java.util.ArrayList;

import org.junit.Test;

public class MessageDBHelperTest extends AppTest {

	@Test
	public void oneSessionPerPartnerWithItsUnreadCount() {
		TestUsers.storeChat("PERSION_5", 1, 5, "小韩", "在吗", 100, "");
		TestUsers.storeChat("PERSION_5", 1, 5, "小韩", "几点走", 200, "");
		TestUsers.storeChat("ROUTE9", 2, 6, "小杨", "出发了", 150, "999");
		MessageDBHelper db = new MessageDBHelper(app());
		// Two messages with the same session make one entry. Its unread count is 2, and its last
		// content is the later message, at time 200.
		ArrayList<PersonChat> people = db.getMessageList(1);
		assertEquals(1, people.size());
		assertEquals(2, people.get(0).getUnread());
		assertEquals("几点走", people.get(0).getLastContent());
		// The total counts the unread messages of both sessions (2 + 1). The overload given 2
		// counts only the group session.
		assertEquals(3, db.getAllUnReaderCount());
		assertEquals(1, db.getAllUnReaderCount(2));

		// Zeroing the session's unread count drops the total to the group's single unread message.
		db.updateUnReadCount("PERSION_5", 0);
		assertEquals(0, db.getUnReadCountBySessionId("PERSION_5"));
		assertEquals(1, db.getAllUnReaderCount());
		ArrayList<PersonChatDetail> page = db.getAllMessageBySessionId("PERSION_5", 1, 20);
		assertEquals(1, page.size());
		assertEquals("在吗", page.get(0).getContent());
	}

	@Test
	public void ownGroupMessageWithoutNameOrExpireKeepsTheStoredOnes() {
		TestUsers.storeChat("ROUTE9", 2, 6, "小杨、小朱", "出发了", 150, "999");
		// This message comes from another sender and has a null name and an empty expire.
		TestUsers.storeChat("ROUTE9", 2, 7, null, "收到", 160, "");
		PersonChat group = new MessageDBHelper(app()).getMessageList(2).get(0);
		assertEquals("小杨、小朱", group.getSpeakerName());
		assertEquals("999", group.getExpire());
		// Name and expire keep the first message's values, while the last content moves to the
		// newer one.
		assertEquals("收到", group.getLastContent());
	}
}
