package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppTest;
import com.telderex.android.SocialTestUsers;
import com.telderex.android.normal.GlobalVariables;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NoticeListActivityTest extends AppTest {

	@Test
	public void noticesComeInPagesOfTen() throws Exception {
		SocialTestUsers feng = SocialTestUsers.register("小冯");
		synchronized (server.store()) {
			for (int i = 1; i <= 12; i++) {
				server.store().notice(Integer.parseInt(feng.uid), 0, "4", "0", "0", 0, 0, "系统通知", "通知" + i, "");
			}
		}
		feng.login();
		GlobalVariables.setNoticeCount(12);

		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		assertEquals(0, GlobalVariables.getNoticeCount());
		PullToRefreshListView ptr = (PullToRefreshListView) notices.findViewById(R.id.message_list__listview);
		final ListView list = ptr.getRefreshableView();
		waitForRows(list, 10);
		assertEquals("通知12", content(list, 1));

		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
		waitForRows(list, 12);
		assertEquals("通知1", content(list, 12));

		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多通知了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(13, list.getAdapter().getCount());

		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_START);
		waitForRows(list, 10);
		assertEquals("通知12", content(list, 1));
	}

	static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
			}
		});
	}

	static String content(ListView list, int pos) {
		return GroupMessageActivityTest.rowText(list, pos, R.id.notice_item_normal_notice_content_textview);
	}
}
