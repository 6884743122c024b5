/*
 * Checks that the main screen's two buttons start the route list and the intro screen. It then
 * builds the route list from the captured intent and reads its first data row and its row count.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void routeButtonShowsRouteListAndUserButtonOpensIntro() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(a, R.id.main_route);
		// getNextStartedActivity takes the intent off the shadow's queue, so the second call sees
		// only the intent from the user button.
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		click(a, R.id.main_user);
		assertEquals(FirstActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		RouteActivity list = Robolectric.buildActivity(RouteActivity.class, route).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.route_list_list);
		// Adapter positions include header views, so the first data row sits at the header count,
		// not at 0.
		View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("万先生", ((TextView) first.findViewById(R.id.route_list_item_driver_name)).getText().toString());
		// Headers and footers are subtracted so that the 18 counts only route rows.
		assertEquals(18, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
	}
}
