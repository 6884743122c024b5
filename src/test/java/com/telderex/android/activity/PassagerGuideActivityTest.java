/*
 * Walks the passenger guide screen from district and business-circle spinners, addresses and a
 * start time to the route list and the detail of one row. A second test checks that the start
 * button checks the address fields again on every click rather than using earlier values.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PassagerGuideActivityTest extends AppTest {

	@Test
	public void districtCircleAndTimeLeadToRouteListAndTheChosenRowsDetail() throws Exception {
		PassagerGuideActivity a = Robolectric.buildActivity(PassagerGuideActivity.class).setup().get();
		Spinner town = (Spinner) a.findViewById(R.id.passage_guide_select_start_address_town);
		// The town spinner holds 7 entries before anything is chosen.
		assertEquals(7, town.getCount());
		// The property makes setSelection fire the selection listener, and idling the main looper
		// runs the posted callback. Clearing it in finally keeps other tests on the default
		// behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			town.setSelection(2);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		Spinner circle = (Spinner) a.findViewById(R.id.passage_guide_select_start_address_circle);
		// Choosing town index 2 fills the circle spinner, whose item 1 is then "中关村".
		assertEquals("中关村", circle.getAdapter().getItem(1));

		click(a, R.id.passage_guide_start_button);
		// Starting without a start address shows the START_ADDRESS_KEY_WORD text as the toast.
		assertEquals(PassagerGuideActivity.START_ADDRESS_KEY_WORD, ShadowToast.getTextOfLatestToast());
		// Focus is moved into each field before typing and back to the start field afterwards, as
		// a user would.
		a.findViewById(R.id.passage_guide_start_editText).requestFocus();
		type(a, R.id.passage_guide_start_editText, "中关村");
		a.findViewById(R.id.passage_guide_end_editText).requestFocus();
		type(a, R.id.passage_guide_end_editText, "国贸");
		a.findViewById(R.id.passage_guide_start_editText).requestFocus();
		click(a, R.id.passage_guide_start_time_textview);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Choosing 7:05 in the dialog is shown zero-padded as "07:05".
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", text(a, R.id.passage_guide_start_time_textview));
		click(a, R.id.passage_guide_start_button);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteListActivity.class.getName(), list.getComponent().getClassName());

		RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class, list).setup().get();
		ListView lv = (ListView) routes.findViewById(R.id.route_list_list);
		// Clicks position 2 of the route list, whose detail shows fixed addresses, a price of "10
		// RMB/座" and seat count 1.
		lv.performItemClick(null, 2, 2);
		Intent detail = shadowOf(routes).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
		RouteDetailActivity d = Robolectric.buildActivity(RouteDetailActivity.class, detail).setup().get();
		assertEquals("大望路 温特莱中心", text(d, R.id.route_detail_top_info_start_address));
		assertEquals("魏公村 人民大学", text(d, R.id.route_detail_top_info_end_address));
		assertEquals("10 RMB/座", text(d, R.id.route_detail_top_info_price));
		assertEquals("1", text(d, R.id.route_detail_take_seat_button));
	}

	@Test
	public void startReadsTheAddressesAsTheyAreAtTheClick() throws Exception {
		PassagerGuideActivity a = Robolectric.buildActivity(PassagerGuideActivity.class).setup().get();
		// The same inputs as above are entered here without any focus changes, and the start
		// button must still open the route list.
		click(a, R.id.passage_guide_start_time_textview);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(a, R.id.passage_guide_start_editText, "中关村");
		type(a, R.id.passage_guide_end_editText, "国贸");
		click(a, R.id.passage_guide_start_button);
		assertEquals(RouteListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Clearing the end after a successful start must be caught by the next click, with
		// END_ADDRESS_KEY_WORD shown as the toast and no screen started.
		type(a, R.id.passage_guide_end_editText, "");
		click(a, R.id.passage_guide_start_button);
		assertEquals(PassagerGuideActivity.END_ADDRESS_KEY_WORD, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
