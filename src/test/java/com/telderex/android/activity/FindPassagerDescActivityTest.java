/*
 * Checks that the description screen, when confirmed, returns result code 100 and only the first
 * 150 characters of the typed text.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FindPassagerDescActivityTest extends AppTest {

	@Test
	public void descriptionIsCutAt150Characters() {
		Intent in = new Intent(app(), FindPassagerDescActivity.class).putExtra("text", "");
		FindPassagerDescActivity a = Robolectric.buildActivity(FindPassagerDescActivity.class, in).setup().get();
		StringBuilder longText = new StringBuilder();
		// Sixteen copies of a 12-character phrase make 192 characters, which is 42 past the limit.
		for (int i = 0; i < 16; i++) {
			longText.append("早八点国贸出发可带行李。");
		}
		type(a, R.id.add_route_input_content_eidtText, longText.toString());
		click(a, R.id.add_route_input_desc_ok_button);
		assertEquals(100, shadowOf(a).getResultCode());
		// substring(0, 150) is the exact cut the screen must make.
		assertEquals(longText.substring(0, 150), shadowOf(a).getResultIntent().getStringExtra("text"));
	}
}
