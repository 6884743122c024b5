/*
 * Asserts only that the message list screen inflates its pull-to-refresh list and its bottom
 * panel; no data is checked.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertTrue;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageListActivityTest extends AppTest {

	@Test
	public void showsTheMessageListLayout() {
		MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.message_list__listview) instanceof PullToRefreshListView);
		assertTrue(a.findViewById(R.id.message_list_bottom_layout) != null);
	}
}
