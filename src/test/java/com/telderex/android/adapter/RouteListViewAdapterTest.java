/*
 * Renders one route-list row from the data RouteListActivity loads and checks the seat and address
 * texts. The seat count is split into seats left and a "/total" suffix, and each address starts
 * with its area name.
 */
package com.telderex.android.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.activity.RouteListActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RouteListViewAdapterTest extends AppTest {

	@Test
	public void rowShowsSeatsLeftOfTotalAndBothAreaNames() {
		RouteListActivity a = Robolectric.buildActivity(RouteListActivity.class).setup().get();
		// The first loaded entry is changed in place, so the row is built from the activity's own
		// map with two area names added.
		HashMap<String, Object> car = a.getAdapterData().get(0);
		car.put("start_area_name", "海淀区");
		car.put("end_area_name", "朝阳区");
		// The row is built with no parent view.
		View row = new RouteListViewAdapter(a, Arrays.asList(car)).getView(0, null, null);
		assertEquals("余座：3", text(row, R.id.route_list_item_cansitCount));
		assertEquals("/5", text(row, R.id.route_list_item_totalSitCount));
		// The area name comes first and is joined to the start place names by single spaces.
		assertEquals("海淀区 中关村 海龙大厦", text(row, R.id.route_list_item_startAddress));
		assertEquals("朝阳区 四惠东 百子湾", text(row, R.id.route_list_item_endAddress));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
