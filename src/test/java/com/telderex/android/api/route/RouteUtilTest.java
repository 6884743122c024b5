/*
 * Checks which extras RouteUtil puts on the route-detail intent for a driver route and for a
 * one-off rider route. Both routes share the same endpoints, and a search screen is opened with
 * the matching type. The first row is clicked, and the extras of the started detail screen are
 * compared against what each kind of route should carry.
 */
package com.telderex.android.api.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.RouteUsers;
import com.telderex.android.activity.SearchRouteResultActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RouteUtilTest extends AppTest {

	/**
	 * This is the shared query for both routes. The same start, end and distance let one search
	 * radius find either route.
	 */
	static final String WAY = "start_name=颐和园&start_lat=39.999982&start_lng=116.275461&end_name=圆明园"
			+ "&end_lat=40.008089&end_lng=116.298171&mileage=2500&agreement=yes&desc=&person_num=2";

	/** The detail extras RouteUtil puts for the first route a search of this type finds between the two places. */
	static Bundle detailOfFirstFound(String type) throws Exception {
		// The search uses the WAY coordinates, an empty start_time, the first page and a 5000
		// distance. The type extra decides whether driver or rider routes are listed.
		Intent in = new Intent(app(), SearchRouteResultActivity.class).putExtra("start_lat", "39.999982")
				.putExtra("start_lng", "116.275461").putExtra("end_lat", "40.008089").putExtra("end_lng", "116.298171")
				.putExtra("start_time", "").putExtra("offset", "0").putExtra("type", type).putExtra("distance", "5000");
		SearchRouteResultActivity a = Robolectric.buildActivity(SearchRouteResultActivity.class, in).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.youche_index_listview);
		// Results load from the server off the main thread. The list is clicked only once a row
		// exists.
		waitFor(() -> list.getChildCount() > 0);
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		return detail.getExtras();
	}

	@Test
	public void bundleCarriesPriceInYuanScheduleAndCarOnlyWhereTheyApply() throws Exception {
		int driver = TestUsers.register("driver").login().id();
		RouteUsers.addCar(server, true);
		// The driver route runs on all seven days and is posted with price=1550.
		RouteUsers.call(server, "/v2/routes/adddroute/x", WAY + "&start_time=07:30&price=1550&long_flag=1"
				+ "&route_schedule[]=mon&route_schedule[]=tues&route_schedule[]=wed&route_schedule[]=thur"
				+ "&route_schedule[]=fri&route_schedule[]=sat&route_schedule[]=sun");
		int rider = TestUsers.register("rider").login().id();
		// The rider trip starts exactly one day ahead (86400000 ms). The space in the formatted
		// date is sent as %20 in the query string.
		RouteUsers.call(server, "/v2/routes/addproute/x", WAY + "&price=0&long_flag=0&start_time="
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000)).replace(" ", "%20"));

		Bundle drive = detailOfFirstFound("1");
		assertEquals(RouteUsers.lastRoute(server, driver).id + "", drive.getString("route_id"));
		// The posted 1550 comes back as "15": it is divided by 100 and the fraction is dropped.
		assertEquals("15", drive.getString("price"));
		assertEquals(1, drive.getInt("long_flag"));
		// A schedule of all seven days is shown as 每天 with a trailing space.
		assertEquals("每天 ", drive.getString("route_schedule_str"));
		assertEquals("大众", drive.getString("car_brand"));
		// passengers is present on the driver route, but its value is empty.
		assertEquals("", drive.getString("passengers"));

		Bundle ride = detailOfFirstFound("2");
		assertEquals(RouteUsers.lastRoute(server, rider).id + "", ride.getString("route_id"));
		assertEquals("0", ride.getString("price"));
		assertEquals(0, ride.getInt("long_flag"));
		// The one-off rider route carries neither a schedule string nor car details.
		assertFalse(ride.containsKey("route_schedule_str"));
		assertFalse(ride.containsKey("car_brand"));
	}
}
