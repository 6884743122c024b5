/*
 * Applies the same recycled-row star check to the group list adapter, reusing the user maps and
 * star encoder from FansListViewAdapterTest. A score of 10 shows four full stars, and the same row
 * reused for a score of 3 must show one half star and three blanks.
 */
package com.telderex.android.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.telderex.android.AppTest;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class GroupListViewAdapterTest extends AppTest {

	@Test
	public void recycledRowShowsOnlyItsOwnStars() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		data.add(FansListViewAdapterTest.user("1", 10));
		data.add(FansListViewAdapterTest.user("2", 3));
		GroupListViewAdapter adapter = new GroupListViewAdapter(app(), data);
		FrameLayout parent = new FrameLayout(app());
		View row = adapter.getView(0, null, parent);
		assertEquals("1111", FansListViewAdapterTest.stars(row));
		assertEquals("½000", FansListViewAdapterTest.stars(adapter.getView(1, row, parent)));
	}
}
