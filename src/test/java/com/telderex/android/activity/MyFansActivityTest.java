/*
 * Checks that the fans list and the following list reflect follow relations made on the server,
 * and that each title shows the count passed in the intent. Both screens share the fans_listview
 * layout, so names and waitForRows serve both. Rows come back in no fixed order, so names are
 * compared as sorted sets.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;

import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFansActivityTest extends AppTest {

	/** Names of the list's rows, sorted (row 0 is the pull-to-refresh header; the server keeps no order). */
	static String names(Activity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.fans_listview)).getRefreshableView();
		TreeSet<String> names = new TreeSet<String>();
		// Starting at 1 skips the header row.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			names.add(GroupMessageActivityTest.rowText(list, i, R.id.fans_item_call_name_textview));
		}
		return names.toString();
	}

	static void waitForRows(final Activity a, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = ((PullToRefreshListView) a.findViewById(R.id.fans_listview)).getRefreshableView();
				// The wait is for the rows plus the header, so two fans means an adapter count of
				// 3.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
			}
		});
	}

	@Test
	public void fansAndFollowedUsersComeFromTheServer() throws Exception {
		TestUsers sun = TestUsers.register("小孙"), he = TestUsers.register("小何"),
				lv = TestUsers.register("小吕");
		// 小何 and 小吕 follow 小孙, and 小孙 follows 小吕. That gives 小孙 two fans and one followed user.
		he.post("/fan/attention", "attention_id=" + sun.uid);
		lv.post("/fan/attention", "attention_id=" + sun.uid);
		sun.post("/fan/attention", "attention_id=" + lv.uid);
		sun.login();

		Activity fans = Robolectric.buildActivity(MyFansActivity.class,
				new Intent(app(), MyFansActivity.class).putExtra("count", 2)).setup().get();
		// The number in the title comes from the count extra, not from the server.
		assertEquals("粉丝（2）", text(fans, R.id.fans_title_textview));
		waitForRows(fans, 2);
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("小何", "小吕")).toString(), names(fans));

		Activity following = Robolectric.buildActivity(MyAttentionActivity.class,
				new Intent(app(), MyAttentionActivity.class).putExtra("count", 1)).setup().get();
		assertEquals("关注（1）", text(following, R.id.fans_title_textview));
		waitForRows(following, 1);
		assertEquals("[小吕]", names(following));
	}
}
