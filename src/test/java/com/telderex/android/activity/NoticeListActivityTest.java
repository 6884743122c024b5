/*
 * Tests the notice list, where a route owner answers carpool applications and a passenger answers
 * driver invitations. The route, driver, detail, popup and post helpers come from Riders. Each
 * action is checked twice with polling: once in the shared server store and once in the row text,
 * because both change in the background. The last test covers paging in tens, the end-of-list
 * toast, refresh from the top and a failed load while offline.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.TestUsers;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.backend.Store;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NoticeListActivityTest extends Riders {

	/** The row of the notice list whose title is the given one, once it is laid out. */
	static View row(NoticeListActivity a, final String title) throws Exception {
		// Only laid-out children are searched, so the wanted row must be on screen. The first
		// shown match is returned through a one-element array, because the anonymous class cannot
		// assign a local.
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.message_list__listview)).getRefreshableView();
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView t = (TextView) list.getChildAt(i).findViewById(R.id.notice_item_route_notice_title_textview);
					if (t != null && title.equals(t.getText().toString()) && t.isShown()) {
						found[0] = list.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static String content(View row) {
		return ((TextView) row.findViewById(R.id.notice_item_route_notice_content_textview)).getText().toString();
	}

	static Store.Apply apply(int routeId, JSONObject u) throws Exception {
		synchronized (server.store()) {
			// Returns the newest application of this user for this route, read under the store's
			// monitor.
			return server.store().latestApply(routeId, u.getInt("uid"));
		}
	}

	@Test
	public void ownerAcceptsApplicationAndRouteShowsUnderPassengersRoutes() throws Exception {
		JSONObject owner = TestUsers.register("老周").login;
		driver(owner);
		final int id = route(owner, true);
		final JSONObject rider = TestUsers.register("小吴").login;
		TestUsers.login(rider);
		RouteDetailNewActivity detail = detail(id).get();
		// The request button only appears once the detail screen has loaded, so the click waits
		// for it. Submitting the popup makes the detail screen start another screen, which
		// waitForStart uses as the sign that the request was sent.
		RouteDetailNewActivityTest.waitForButton("申请拼车");
		RouteDetailNewActivityTest.bar().findViewById(R.id.route_detail_request_button).performClick();
		popup().getContentView().findViewById(R.id.request_route_new_submit_button).performClick();
		waitForStart(detail);

		TestUsers.login(owner);
		final NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		View row = row(notices, "拼车申请");
		row.findViewById(R.id.notice_item_route_notice_accept_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "pass".equals(apply(id, rider).status);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The row is looked up again each time because the list may rebuild its views
				// after the accept.
				return "已接受".equals(content(row(notices, "拼车申请")));
			}
		});

		TestUsers.login(rider);
		// The page extra "1" opens the index on the rider's own routes, where child 0 is the
		// header and child 1 is the accepted route.
		Intent page = new Intent(app(), IndexActivity.class).putExtra("page", "1");
		final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, page).setup().get();
		final ListView mine = ((PullToRefreshListView) index.findViewById(R.id.my_route_listview)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mine.getChildCount() > 1;
			}
		});
		assertEquals("正在进行中", ((TextView) mine.getChildAt(1).findViewById(R.id.ucar_route_status_textview)).getText().toString());
	}

	@Test
	public void ownerRefusesApplicationWithReason() throws Exception {
		JSONObject owner = TestUsers.register("老郑").login;
		driver(owner);
		final int id = route(owner, true);
		final JSONObject rider = TestUsers.register("小冯").login;
		// The application is posted straight to the server rather than through the UI, so the
		// owner's list is the only screen used.
		post("/routeapply/apply", "access_token", rider.getString("access_token"), "route_id", String.valueOf(id),
				"applyer_role", "passenger", "apply_info", "");
		TestUsers.login(owner);
		final NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		View row = row(a, "拼车申请");
		View panel = a.findViewById(R.id.message_list_bottom_layout);

		// The refuse button opens the bottom panel named after the applicant. Cancelling hides it
		// with GONE and leaves the application in "apply".
		row.findViewById(R.id.notice_item_route_notice_refuse_button).performClick();
		assertTrue(panel.isShown());
		assertEquals("拒绝小冯的请求", text(a, R.id.refuse_mgs_name_text));
		click(a, R.id.refuse_mgs_cancle_button);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("apply", apply(id, rider).status);

		row.findViewById(R.id.notice_item_route_notice_refuse_button).performClick();
		type(a, R.id.refuse_mgs_content_edittext, "座位已满");
		// Submitting with a reason must set the status to "reject" and keep the typed reason.
		click(a, R.id.refuse_mgs_submit_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "reject".equals(apply(id, rider).status);
			}
		});
		assertEquals("座位已满", apply(id, rider).reason);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return content(row(a, "拼车申请")).equals("已拒绝申请");
			}
		});
	}

	@Test
	public void passengerAcceptsOneInvitationAndRefusesAnother() throws Exception {
		final JSONObject rider = TestUsers.register("小陈").login;
		// The rider publishes a wanted route, and each of the two drivers invites it with a route
		// of their own.
		int wanted = route(rider, false);
		JSONObject first = TestUsers.register("老黄").login;
		JSONObject second = TestUsers.register("老林").login;
		final int[] routes = new int[2];
		JSONObject[] drivers = { first, second };
		for (int i = 0; i < 2; i++) {
			driver(drivers[i]);
			routes[i] = route(drivers[i], true);
			post("/v2/routes/invite", "access_token", drivers[i].getString("access_token"), "route_id",
					String.valueOf(wanted), "driver_route_id", String.valueOf(routes[i]), "invite_info", "");
		}
		TestUsers.login(rider);
		NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.message_list__listview)).getRefreshableView();
		// This waits only until the invitations are laid out. The loop below then finds each
		// driver's row by the username shown on it.
		row(a, "乘车邀请");
		View laoHuang = null;
		View laoLin = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.notice_item_route_notice_username_textview);
			if (name != null && "老黄".equals(name.getText().toString())) {
				laoHuang = list.getChildAt(i);
			} else if (name != null && "老林".equals(name.getText().toString())) {
				laoLin = list.getChildAt(i);
			}
		}
		laoHuang.findViewById(R.id.notice_item_route_notice_accept_button).performClick();
		laoLin.findViewById(R.id.notice_item_route_notice_refuse_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				synchronized (server.store()) {
					String s = "";
					for (Store.Invite inv : server.store().invites.values()) {
						// Each invite on the two driver routes adds its index and status, so the
						// wanted state reads like "0pass1reject", in either order. Accepting must
						// also add the rider to the first route's passengers.
						s += inv.driverRouteId == routes[0] ? "0" + inv.status : inv.driverRouteId == routes[1] ? "1" + inv.status : "";
					}
					return s.contains("0pass") && s.contains("1reject")
							&& server.store().route(routes[0]).passengers.contains(rider.getInt("uid"));
				}
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String s = "";
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView t = (TextView) list.getChildAt(i).findViewById(R.id.notice_item_route_notice_content_textview);
					// Only shown content views are joined, so hidden rows cannot satisfy the wait.
					s += t == null || !t.isShown() ? "" : t.getText();
				}
				return s.contains("已接受") && s.contains("已拒绝");
			}
		});
	}

	@Test
	public void noticesComeInPagesOfTen() throws Exception {
		TestUsers feng = TestUsers.register("小冯");
		synchronized (server.store()) {
			// Twelve notices are stored directly, numbered 1 to 12.
			for (int i = 1; i <= 12; i++) {
				server.store().notice(Integer.parseInt(feng.uid), 0, "4", "0", "0", 0, 0, "系统通知", "通知" + i, "");
			}
		}
		feng.login();
		GlobalVariables.setNoticeCount(12);

		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		// Opening the list resets the unread notice count from 12 to 0.
		assertEquals(0, GlobalVariables.getNoticeCount());
		PullToRefreshListView ptr = (PullToRefreshListView) notices.findViewById(R.id.message_list__listview);
		final ListView list = ptr.getRefreshableView();
		// The first page holds 10 rows plus the header, with the newest, "通知12", at position 1.
		waitForRows(list, 10);
		assertEquals("通知12", content(list, 1));

		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
		// Pulling from the end fetches the remaining two, so "通知1" ends up last at position 12.
		waitForRows(list, 12);
		assertEquals("通知1", content(list, 12));

		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多通知了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A further pull finds nothing, shows the toast and leaves 12 rows plus the header.
		assertEquals(13, list.getAdapter().getCount());

		// Pulling from the start reloads the first page, so the list shrinks back to 10 rows.
		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_START);
		waitForRows(list, 10);
		assertEquals("通知12", content(list, 1));

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, a pull from the end must show some new toast. Counting toasts
		// before the pull lets the wait tell it apart from the old ones. Restoring the network
		// then lets the next pull load all 12 again.
		int toasts = ShadowToast.shownToastCount();
		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		shadowOf(cm).setActiveNetworkInfo(online);
		ptr.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
		waitForRows(list, 12);
	}

	static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The header is counted, so 10 rows means an adapter count of 11.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
			}
		});
	}

	static String content(ListView list, int pos) {
		return GroupMessageActivityTest.rowText(list, pos, R.id.notice_item_normal_notice_content_textview);
	}
}
