/*
 * Covers the landing screen: its three-page pager with matching indicator dots, the IP address and
 * region it saves to shared preferences after a background lookup, and the screen that each of its
 * two role buttons opens.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstActivityTest extends AppTest {

	@Test
	public void pagesAndIpAndRegionFromTheLookup() throws Exception {
		FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.first_bottom_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		int[] dots = { R.id.first_bottom_view_bottom_dot_frist, R.id.first_bottom_view_bottom_dot_second,
				R.id.first_bottom_view_bottom_dot_third, R.id.first_bottom_view_bottom_dot_forth,
				R.id.first_bottom_view_bottom_dot_fifth };
		// Only the first three of the five dots are shown, one for each page; the other two are
		// GONE, so they take no space.
		for (int i = 0; i < dots.length; i++)
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, a.findViewById(dots[i]).getVisibility());
		// Moving to page index 2, the last page, switches the third dot to the selected drawable.
		pager.setCurrentItem(2);
		ImageView third = (ImageView) a.findViewById(R.id.first_bottom_view_bottom_dot_third);
		assertEquals(R.drawable.first_dot_select, shadowOf(third.getDrawable()).getCreatedFromResId());

		final SharedPreferences location = a.getSharedPreferences("location", 0);
		// The lookup finishes in the background, so the test waits for the location preference
		// before it checks either stored value.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return location.getString("value", null) != null;
			}
		});
		assertEquals(InetAddress.getLoopbackAddress().getHostAddress(),
				a.getSharedPreferences("ip", 0).getString("value", null));
		// The region is stored as three URL-encoded UTF-8 parts, each led by a slash.
		assertEquals("/" + URLEncoder.encode("北京", "UTF-8") + "/" + URLEncoder.encode("北京市", "UTF-8") + "/"
				+ URLEncoder.encode("电信", "UTF-8"), location.getString("value", null));

		// Each click is read back with getNextStartedActivity, so the two checks do not see each
		// other's intent.
		click(a, R.id.first_passage_imageView);
		assertEquals(PassagerGuideActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.first_driver_imageView);
		assertEquals(GaodeMapTestActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
