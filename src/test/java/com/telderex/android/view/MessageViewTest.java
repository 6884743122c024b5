/*
 * Builds IndexActivity straight on its page "2" after a logged-in user gets three stored chats and
 * a notice count of 3. It then checks the badge counts, and checks that the notice and group rows
 * start NoticeListActivity and GroupMessageActivity for a result.
 */
package com.telderex.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.activity.GroupMessageActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.normal.GlobalVariables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MessageViewTest extends AppTest {

	@Test
	public void badgeAddsNoticesAndUnreadChatsAndRowsOpenTheirLists() throws Exception {
		TestUsers.register("小秦").login();
		// Times are Unix seconds, matching now, so the three chats are 20, 10 and 5 seconds old.
		long now = System.currentTimeMillis() / 1000;
		TestUsers.storeChat("PERSION_5", 1, 5, "小韩", "在吗", now - 20, "");
		TestUsers.storeChat("PERSION_5", 1, 5, "小韩", "几点走", now - 10, "");
		TestUsers.storeChat("ROUTE9", 2, 6, "小杨", "出发了", now - 5, String.valueOf(now + 3600));
		GlobalVariables.setNoticeCount(3);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent(app(), IndexActivity.class).putExtra("page", "2")).setup().get();
		// 6 is the 3 notices plus the 3 stored chat messages; counting senders or conversations
		// instead would give 3 + 2 = 5.
		assertEquals("6", text(index, R.id.index_unread_button));
		assertEquals("3", text(index, R.id.session_title_system_notice_count_textview));
		// Only the ROUTE9 chat is expected to count as a group conversation, giving 1 here and in
		// the next badge.
		assertEquals("讨论组(1)", text(index, R.id.session_title_group_text_textview));
		assertEquals("1", text(index, R.id.session_title_system_grop_count_textview));

		ShadowActivity shadow = shadowOf(index);
		click(index, R.id.session_title_system_layout);
		ShadowActivity.IntentForResult notices = shadow.getNextStartedActivityForResult();
		assertEquals(NoticeListActivity.class.getName(), notices.intent.getComponent().getClassName());
		assertEquals(IndexActivity.START_NOTICE_LIST, notices.requestCode);
		click(index, R.id.session_title_group_layout);
		assertEquals(GroupMessageActivity.class.getName(),
				shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
