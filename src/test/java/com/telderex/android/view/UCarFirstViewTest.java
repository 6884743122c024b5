/*
 * Checks the home tab counters and banner of IndexActivity against routes put straight into the
 * backend store. The user gets home and work addresses, one route from near home to near work and
 * one starting near home, and the location is pinned to home. Counts and banner load
 * asynchronously, so each check waits first, and the finally block restores the location and
 * removes the routes.
 */
package com.telderex.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.activity.HtmlNoTitleActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.backend.Store;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UCarFirstViewTest extends AppTest {

	/**
	 * Ids start at 6000000 plus the route count and step past taken ones: with 4 routes and
	 * 6000004 already used, the route gets 6000005. Callers hold the store's lock, as the test
	 * does.
	 */
	private static Store.Route route(String category, String type, double sLat, double sLng, double eLat, double eLng) {
		Store.Route t = new Store.Route();
		t.id = 6000000 + server.store().routes.size();
		while (server.store().routes.containsKey(t.id)) {
			t.id++;
		}
		t.category = category;
		t.type = type;
		t.sLat = sLat;
		t.sLng = sLng;
		t.eLat = eLat;
		t.eLng = eLng;
		t.expire = Store.now() + 3600;
		server.store().routes.put(t.id, t);
		return t;
	}

	@Test
	public void homeTabShowsCountsAndBannerOpensPage() throws Exception {
		TestUsers me = TestUsers.register("小车");
		Store.User u = me.user();
		Store.Route work, near;
		synchronized (server.store()) {
			u.homeAddr = "红山公园";
			u.homeLat = "43.80";
			u.homeLng = "87.60";
			u.workAddr = "国际大巴扎";
			u.workLat = "43.77";
			u.workLng = "87.63";
			work = route("1", "find_passenger", 43.801, 87.601, 43.771, 87.631);
			near = route("0", "find_driver", 43.79, 87.61, 43.5, 87.3);
		}
		me.keepTokens();
		// The amap.location property feeds the location stub, and the GlobalVariables fields are
		// set as well; both old values are kept for the finally block.
		String fix = System.setProperty("amap.location", "43.80,87.60");
		double lat = GlobalVariables.latitude, lng = GlobalVariables.longitude;
		GlobalVariables.latitude = 43.80;
		GlobalVariables.longitude = 87.60;
		try {
			final IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
			// The near-route count fills in asynchronously, so this wait comes before the other
			// counters are read.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "1".equals(text(a, R.id.index_new_near_route_count_textview));
				}
			});
			assertEquals("1", text(a, R.id.index_new_work_car_count_textview));
			assertEquals("0", text(a, R.id.index_new_work_people_count_textview));
			assertEquals("0", text(a, R.id.index_new_after_work_car_count_textview));
			assertEquals("红山公园", config().getProperty("home_addr"));

			final ViewPager banner = (ViewPager) a.findViewById(R.id.banner_viewpage);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return banner.getAdapter() != null && banner.getAdapter().getCount() == 2
							&& banner.getChildCount() > 0;
				}
			});
			banner.setCurrentItem(0);
			banner.getChildAt(0).performClick();
			Intent page = shadowOf(a).getNextStartedActivity();
			assertEquals(HtmlNoTitleActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("/setting/banner/1", Uri.parse(page.getStringExtra("url")).getPath());
		} finally {
			// System.setProperty rejects a null value, so a property that was unset before is
			// cleared instead.
			if (fix == null) {
				System.clearProperty("amap.location");
			} else {
				System.setProperty("amap.location", fix);
			}
			GlobalVariables.latitude = lat;
			GlobalVariables.longitude = lng;
			synchronized (server.store()) {
				server.store().routes.remove(work.id);
				server.store().routes.remove(near.id);
			}
		}
	}
}
