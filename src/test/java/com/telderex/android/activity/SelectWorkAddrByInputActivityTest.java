/*
 * Exercises the work-address input screen, which opens pre-filled from the POSITION_ADDR extra. It
 * returns a place either from a typed suggestion or from the extra circles shown by the "更多"
 * button. open passes the same icon, target and position extras each time. Both picks are checked
 * with the shared assertPicked and so must finish with result code 100.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectWorkAddrByInputActivityTest extends AppTest {

	static SelectWorkAddrByInputActivity open() {
		Intent in = new Intent(app(), SelectWorkAddrByInputActivity.class).putExtra("ICON", "ICON_DEFAULT")
				.putExtra("TARGET", "work").putExtra("POSITION_ADDR", "国贸大厦").putExtra("POSITION_LATITUDE", "39.9087")
				.putExtra("POSITION_LONGITUDE", "116.4598");
		return Robolectric.buildActivity(SelectWorkAddrByInputActivity.class, in).setup().get();
	}

	@Test
	public void typedPlaceOrMoreCirclesComeBack() throws Exception {
		SelectWorkAddrByInputActivity a = open();
		assertEquals("国贸大厦", text(a, R.id.select_by_input_keyword_textview));
		final AutoCompleteTextView key = (AutoCompleteTextView) a.findViewById(R.id.select_by_input_keyword_textview);
		key.setText("望京");
		// Only the adapter's presence is awaited, not a showing popup. The drop-down is therefore
		// opened by hand, and the main looper is idled before the first row is selected.
		waitFor(() -> key.getAdapter() != null);
		// this screen leaves the list to the platform's filtering as the user types on
		key.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		key.setListSelection(0);
		key.performCompletion();
		SelectAddrByInputActivityTest.assertPicked(a, "望京SOHO", "39.996505", "116.480797");

		SelectWorkAddrByInputActivity more = open();
		View moreButton = SelectAddrByInputActivityTest.withText(more.getWindow().getDecorView(), "更多");
		moreButton.performClick();
		// The hidden row is visible right after the click. The 200 ms idle runs the main looper's
		// delayed work before the "沙河" label is looked up and clicked.
		assertEquals(View.VISIBLE, more.findViewById(R.id.add_route_input_tabaleRow_zero_hiden).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		SelectAddrByInputActivityTest.withText(more.getWindow().getDecorView(), "沙河").performClick();
		SelectAddrByInputActivityTest.assertPicked(more, "沙河", "40.149564", "116.294774");
	}
}
