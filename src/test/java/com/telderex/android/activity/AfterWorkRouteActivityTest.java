/*
 * Checks the after-work route list for a user who already has a commute route. Two users with the
 * same home and work places each add a category 2 route with the COMMUTE form fields. The list
 * then shows a row that starts at the work place, with a weekday label and a passenger count, and
 * it shows no guide popup.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AfterWorkRouteActivityTest extends AppTest {

	/**
	 * Form fields for a Monday-to-Friday route at 18:00 with two persons, which the list shows as
	 * the weekday label "工作日 18:00" and a passenger count of 2.
	 */
	static final String COMMUTE = "mileage=20000&start_time=18:00&person_num=2&price=0&desc=&agreement=yes&long_flag=1"
			+ "&route_schedule[]=mon&route_schedule[]=tues&route_schedule[]=wed&route_schedule[]=thur&route_schedule[]=fri";

	@Test
	public void listsRoutesHomeWithoutGuideOnceIHaveOne() throws Exception {
		int other = TestUsers.register("colleague").login().id();
		RouteUsers.setHomeAndWork(server, other, "外滩", 31.24, 121.4905, "上海虹桥站", 31.1941, 121.3203);
		// Each route is added right after the matching user's login, so the second route belongs
		// to the user who views the list.
		RouteUsers.call(server, "/v2/routes/addproute/x", COMMUTE + "&route_category=2");
		int me = TestUsers.register("homebound").login().id();
		RouteUsers.setHomeAndWork(server, me, "外滩", 31.24, 121.4905, "上海虹桥站", 31.1941, 121.3203);
		RouteUsers.call(server, "/v2/routes/addproute/x", COMMUTE + "&route_category=2");

		AfterWorkRouteActivity a = Robolectric.buildActivity(AfterWorkRouteActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.youche_index_listview);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("上海虹桥站", ((TextView) row.findViewById(R.id.start_addr_textview)).getText().toString());
		assertEquals("工作日 18:00", ((TextView) row.findViewById(R.id.ucar_img_date_textview)).getText().toString());
		assertEquals("乘客：2", ((TextView) row.findViewById(R.id.ucar_seat_textview)).getText().toString());
		// The popup may never have been created, so either null or a popup that is not showing
		// passes.
		PopupWindow guide = shadowOf(app()).getLatestPopupWindow();
		assertTrue(guide == null || !guide.isShowing());
	}
}
