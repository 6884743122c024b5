/*
 * Checks that a driver's live route shows as in progress in the index's route list, and that a
 * deleted regular route shows as cancelled in history. The history row must also show the route's
 * weekly schedule, and its detail screen must hide the more button. firstRow waits for a
 * pull-to-refresh list to load and returns its first route row.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.telderex.android.TestUsers;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryRouteActivityTest extends Riders {

	/** The first route row of a list, once loaded. */
	static View firstRow(android.app.Activity a, int listId) throws Exception {
		final ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than one child is needed because child 0 is the header; the first route row
				// is child 1.
				return list.getChildCount() > 1;
			}
		});
		return list.getChildAt(1);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void currentRoutesOnIndexAndCancelledRegularRouteInHistory() throws Exception {
		JSONObject me = TestUsers.register("老宋").login;
		driver(me);
		route(me, true);
		// A regular route: route_schedule[] is sent twice, for mon and wed, with a start time of
		// 08:30.
		int regular = post("/v2/routes/adddroute", "access_token", me.getString("access_token"), "start_name", "国贸大厦",
				"start_lat", "39.9087", "start_lng", "116.4605", "end_name", "北京西站", "end_lat", "39.8946", "end_lng",
				"116.3220", "start_time", "08:30", "person_num", "2", "price", "0", "long_flag", "1", "route_category",
				"0", "route_schedule[]", "mon", "route_schedule[]", "wed", "desc", "").getInt("route_id");
		// Deleting it moves it to history, while the live route made by route() stays current.
		post("/routes/delete", "access_token", me.getString("access_token"), "route_id", String.valueOf(regular));
		// Logs the app in as this driver so the screens load this driver's routes.
		TestUsers.login(me);

		// Opens the index at page 1, where the list of the user's routes is checked.
		Intent page = new Intent(app(), IndexActivity.class).putExtra("page", "1");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, page).setup().get();
		assertEquals("正在进行中", text(firstRow(index, R.id.my_route_listview), R.id.ucar_route_status_textview));
		click(index, R.id.my_route_history_textview);
		Intent history = shadowOf(index).getNextStartedActivity();
		assertEquals(HistoryRouteActivity.class.getName(), history.getComponent().getClassName());

		HistoryRouteActivity a = Robolectric.buildActivity(HistoryRouteActivity.class, history).setup().get();
		View row = firstRow(a, R.id.history_route_listview);
		assertEquals("路线已取消", text(row, R.id.ucar_route_status_textview));
		String when = text(row, R.id.ucar_img_date_textview);
		// The mon and wed entries are joined into one week label, followed by the start time.
		assertEquals("周一、三 08:30", when);

		ListView list = ((PullToRefreshListView) a.findViewById(R.id.history_route_listview)).getRefreshableView();
		// Position 1 matches the row's index under the header.
		list.performItemClick(row, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		RouteDetailNewActivity d = Robolectric.buildActivity(RouteDetailNewActivity.class, detail).setup().get();
		// INVISIBLE hides the button but keeps its space in the layout.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.route_detail_more_button).getVisibility());
	}
}
