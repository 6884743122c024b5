/*
 * Exercises the older route detail screen, which builds everything from intent extras without
 * contacting the server. Grabbing a seat lowers the free-seat count shown on the take-seat button.
 * A car with no free seat is refused with a toast and no popup. The call and message buttons start
 * call and SMS intents to the screen's static phoneNumber.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RouteDetailActivityTest extends AppTest {

	/**
	 * canSit is the free-seat count, passed as a string like the other extras, while TotalSeat
	 * stays 5.
	 */
	private static Intent car(String canSit) {
		return new Intent(app(), RouteDetailActivity.class).putExtra("StartAddress", "中关村 海龙大厦")
				.putExtra("EndAddress", "四惠东 百子湾").putExtra("Price", "15").putExtra("Time", "7:30")
				.putExtra("TotalSeat", "5").putExtra("CanSitCount", canSit).putExtra("DirverName", "万先生")
				.putExtra("DriverAge", "18").putExtra("Distance", "0.5");
	}

	@Test
	public void grabASeatThenCallAndTextTheDriver() throws Exception {
		RouteDetailActivity d = Robolectric.buildActivity(RouteDetailActivity.class, car("3")).setup().get();
		click(d, R.id.route_detail_take_seat_button);
		PopupWindow seats = shadowOf(app()).getLatestPopupWindow();
		// grab_seat_first takes one seat. Idling the main looper runs any posted work before the
		// button text is read, so 3 becomes 2.
		seats.getContentView().findViewById(R.id.grab_seat_first).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(d, R.id.route_detail_take_seat_button));
		assertFalse(seats.isShowing());
		// The seat popup has closed, so the latest popup is now the one holding the success
		// layout.
		assertNotNull(shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.grap_seat_success_layout));

		click(d, R.id.route_detail_contact_driver_call_button);
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + RouteDetailActivity.phoneNumber, call.getDataString());
		click(d, R.id.route_detail_contact_driver_message_title);
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + RouteDetailActivity.phoneNumber, sms.getDataString());
	}

	@Test
	public void aFullCarOffersNoSeat() {
		RouteDetailActivity d = Robolectric.buildActivity(RouteDetailActivity.class, car("0")).setup().get();
		click(d, R.id.route_detail_take_seat_button);
		assertEquals("亲，座位都被强光啦，下次记得早点来哦~", ShadowToast.getTextOfLatestToast());
		// No popup was shown during this test, so the latest popup is null.
		assertEquals(null, shadowOf(app()).getLatestPopupWindow());
	}

	@Test
	public void grabbingTheLastSeatFillsTheCar() {
		RouteDetailActivity d = Robolectric.buildActivity(RouteDetailActivity.class, car("1")).setup().get();
		click(d, R.id.route_detail_take_seat_button);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.grab_seat_first).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With one free seat, 1 becomes 0, and a second press then gets the same refusal as a car
		// that started full.
		assertEquals("0", text(d, R.id.route_detail_take_seat_button));
		click(d, R.id.route_detail_take_seat_button);
		assertEquals("亲，座位都被强光啦，下次记得早点来哦~", ShadowToast.getTextOfLatestToast());
	}
}
