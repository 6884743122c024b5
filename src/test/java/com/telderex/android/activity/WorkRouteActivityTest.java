/*
 * Checks the commute-route screen against the in-process test server. Two neighbour routes are
 * published, then a commuter with nearly the same home and work is registered and logged in. The
 * commuter opens the screen, and the test checks the first list row, the first-run guide popup,
 * and which screen the add-route choice starts. The commuter is logged in after both publishes, so
 * the screen runs as that user.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WorkRouteActivityTest extends AppTest {

	/** A neighbour (same home and work) publishes a commute route of this category through the server. */
	static void neighbourPublishes(String category, String days) throws Exception {
		// Each call registers a fresh user and adds a car before publishing, so every route has
		// its own driver.
		int uid = TestUsers.register("neighbour").login().id();
		RouteUsers.addCar(server, true);
		RouteUsers.setHomeAndWork(server, uid, "回龙观", 40.080732, 116.348994, "中关村", 39.9834, 116.316);
		RouteUsers.call(server, "/v2/routes/adddroute/x", "mileage=15000&start_time=08:00&person_num=3&price=1000"
				+ "&desc=&agreement=yes&long_flag=1&route_category=" + category + days);
	}

	@Test
	public void listsSameWayRoutesWithGuideFirstTime() throws Exception {
		// The category 1 route runs on Monday and Wednesday. Its days are what the date label of
		// row 0 shows.
		neighbourPublishes("1", "&route_schedule[]=mon&route_schedule[]=wed");
		neighbourPublishes("2", "&route_schedule[]=mon");
		int me = TestUsers.register("commuter").login().id();
		// The coordinates are rounded a little from the neighbours' so the places are close but
		// not identical.
		RouteUsers.setHomeAndWork(server, me, "回龙观", 40.0807, 116.349, "中关村", 39.9834, 116.316);

		WorkRouteActivity a = Robolectric.buildActivity(WorkRouteActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.youche_index_listview);
		// Rows arrive from the server off the main thread, so the wait lasts until an adapter
		// exists and at least one child is laid out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("回龙观", ((TextView) row.findViewById(R.id.start_addr_textview)).getText().toString());
		// The mon and wed schedule collapses to 周一、三, followed by the published start_time of
		// 08:00.
		assertEquals("周一、三 08:00", ((TextView) row.findViewById(R.id.ucar_img_date_textview)).getText().toString());
		// The published person_num=3 shows as three seats left.
		assertEquals("余座：3位", ((TextView) row.findViewById(R.id.ucar_seat_textview)).getText().toString());
		// The guide popup is open on this first visit, and its skip button must dismiss it.
		PopupWindow guide = shadowOf(app()).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		guide.getContentView().findViewById(R.id.work_route_guide_window_skip_button).performClick();
		assertTrue(!guide.isShowing());

		click(a, R.id.add_route_button);
		AlertDialog select = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The passenger choice should start the find-driver form preset to category 1.
		select.getWindow().getDecorView().findViewById(R.id.add_route_select_passager_button).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddFindDriverWorkRouteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("route_category"));
	}
}
