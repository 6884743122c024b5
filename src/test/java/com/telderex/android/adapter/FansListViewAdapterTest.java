/*
 * Checks that a recycled fans-list row draws only its own rating stars. The row for a perfect
 * score is reused for a low score, and stars two to five are read back as a compact string. user()
 * and stars() are package-visible so other adapter tests can reuse them.
 */
package com.telderex.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class FansListViewAdapterTest extends AppTest {

	/**
	 * Builds one user map with the keys the adapter reads. Text fields are left empty, and
	 * real_score is derived from score.
	 */
	static HashMap<String, Object> user(String uid, int score) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("uid", uid);
		m.put("name", "用户" + uid);
		m.put("userHeader", "");
		m.put("age", "");
		m.put("gender", "male");
		m.put("phone", "");
		m.put("show_phone", false);
		// real_score is half of score: 10 gives "5.0" and 3 gives "1.5".
		m.put("real_score", String.valueOf(score / 2.0));
		m.put("score", String.valueOf(score));
		m.put("identity", 0);
		return m;
	}

	/** Drawables of stars two to five of a row. */
	static String stars(View row) {
		int blank = R.drawable.img_star_blank, half = R.drawable.img_star_half;
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.route_detail_star2_imageview, R.id.route_detail_star3_imageview,
				R.id.route_detail_star4_imageview, R.id.route_detail_star5_imageview }) {
			ImageView v = (ImageView) row.findViewById(id);
			// An ImageView with no drawable counts as blank. Otherwise the resource id the shadow
			// recorded tells which star image was set. Each star is written as 0 (blank), ½ (half)
			// or 1 (full).
			int res = v.getDrawable() == null ? blank : shadowOf(v.getDrawable()).getCreatedFromResId();
			b.append(res == blank ? "0" : res == half ? "½" : "1");
		}
		return b.toString();
	}

	@Test
	public void recycledRowShowsOnlyItsOwnStars() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		data.add(user("1", 10));
		data.add(user("2", 3));
		FansListViewAdapter adapter = new FansListViewAdapter(app(), data);
		FrameLayout parent = new FrameLayout(app());
		View row = adapter.getView(0, null, parent);
		assertEquals("1111", stars(row));
		// Row 0 is passed back as convertView. A rating of 1.5 must give a half second star and
		// three blanks, with none of the full stars left from the 5.0 row.
		assertEquals("½000", stars(adapter.getView(1, row, parent)));
	}
}
