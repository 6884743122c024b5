/*
 * Drives the ratings flow end to end against the test server: a driver's route gets two
 * passengers, and each passenger rates the driver. The driver's profile, opened while the first
 * passenger is logged in, must show the combined score and open a list of both ratings. The server
 * calls set up state that the activities load asynchronously, so each screen check waits for its
 * content first.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.TestUsers;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EvaluateListActivityTest extends Riders {

	@Test
	public void profileScoreOpensTheRatingsUserGot() throws Exception {
		JSONObject owner = TestUsers.register("老邓").login;
		driver(owner);
		int id = route(owner, true);
		JSONObject[] riders = { TestUsers.register("小彭").login, TestUsers.register("小曾").login };
		// Score and comment for each rider, in the order the riders rate; the second rider leaves
		// the comment empty.
		String[][] said = { { "8", "很准时" }, { "6", "" } };
		for (int i = 0; i < 2; i++) {
			// In each pass the rider applies as a passenger and the owner accepts, before that
			// rider rates the owner.
			String applyId = post("/routeapply/apply", "access_token", riders[i].getString("access_token"), "route_id",
					String.valueOf(id), "applyer_role", "passenger", "apply_info", "").getString("apply_id");
			post("/routeapply/check", "access_token", owner.getString("access_token"), "apply_id", applyId, "action",
					"pass", "reject_reason", "");
			post("/assess/setassesses/x", "access_token", riders[i].getString("access_token"), "route_id",
					String.valueOf(id), "assesses[0][recive_assess_uid]", owner.getString("uid"),
					"assesses[0][score]", said[i][0], "assesses[0][assess_content]", said[i][1]);
		}
		// The app session belongs to the first rider, so the profile is viewed by someone other
		// than its owner.
		TestUsers.login(riders[0]);

		Intent home = new Intent(app(), UserHomeActivity.class).putExtra("uid", owner.getString("uid"));
		final UserHomeActivity profile = Robolectric.buildActivity(UserHomeActivity.class, home).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 3.5 equals the mean of the scores 8 and 6, which is 7, divided by two.
				return "3.5".equals(text(profile, R.id.home_index_score_textview));
			}
		});
		click(profile, R.id.user_home_bottom_score_layout);
		Intent list = shadowOf(profile).getNextStartedActivity();
		// The count extra carries the number of ratings to the list screen as a string.
		assertEquals("2", list.getStringExtra("count"));

		EvaluateListActivity a = Robolectric.buildActivity(EvaluateListActivity.class, list).setup().get();
		final ListView rows = (ListView) a.findViewById(R.id.evaluate_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getChildCount() == 2;
			}
		});
		assertEquals("评价(2)", text(a, R.id.evaluate_title_textview));
		// Rows run newest first: row 0 holds the second rider's rating, and row 1 holds the first
		// rider's comment.
		View newest = rows.getChildAt(0);
		assertEquals("小曾", ((TextView) newest.findViewById(R.id.evaluate_list_item_name_textview)).getText().toString());
		assertEquals("很准时", ((TextView) rows.getChildAt(1).findViewById(R.id.evaluate_list_item_content_textview))
				.getText().toString());
	}
}
