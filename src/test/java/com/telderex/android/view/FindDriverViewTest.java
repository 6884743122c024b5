/*
 * Drives the add-route form for a one-off rider trip, using the date and time dialog. A start time
 * in the past is rejected with a toast and no route is stored. A start two days ahead at 09:05 is
 * shown as 后天 09:05 and saved with that exact start time.
 */
package com.telderex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.activity.AddRouteActivity;
import com.telderex.android.activity.AddRouteActivityTest;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.RouteUsers;
import com.telderex.backend.Store;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FindDriverViewTest extends AppTest {

	/** Opens the date and time dialog of a one-off trip and picks this moment. */
	static void pickTime(AddRouteActivity a, Calendar when) {
		// Calendar.MONTH is zero-based, the same as DatePicker.updateDate expects, so the fields
		// are passed on unchanged.
		click(a, R.id.add_route_date_layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(when.get(Calendar.HOUR_OF_DAY));
		((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(when.get(Calendar.MINUTE));
		dialog.findViewById(R.id.date_time_okButton).performClick();
	}

	@Test
	public void oneOffTripLeavesAtPickedTimeNotInThePast() throws Exception {
		int uid = TestUsers.register("rider").login().id();
		// open("2") opens the add-route form with route type 2.
		AddRouteActivity a = AddRouteActivityTest.open("2");
		AddRouteActivityTest.pick(a, R.id.find_passager_start_edittext, AddRouteActivityTest.addr("天坛公园", "39.882242", "116.406568"));
		AddRouteActivityTest.pick(a, R.id.find_passager_end_edittext, AddRouteActivityTest.addr("北京南站", "39.865246", "116.378517"));
		type(a, R.id.find_passage_price_eidttext, "10");
		// This chooses a single trip instead of a repeating schedule, so the date and time picker
		// applies.
		click(a, R.id.find_passager_single_select_button);

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickTime(a, yesterday);
		// A start time from yesterday must be refused before anything reaches the server.
		click(a, R.id.find_passager_add_route_button);
		assertEquals("您选择的出发时间已过期，请重新选择", ShadowToast.getTextOfLatestToast());
		assertNull(RouteUsers.lastRoute(server, uid));
		// The main looper is moved on two seconds so delayed work from the rejection has run
		// before the next pick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Seconds and milliseconds are zeroed because the pickers set only hour and minute. The
		// stored start time in seconds can then equal later / 1000 exactly.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 2);
		later.set(Calendar.HOUR_OF_DAY, 9);
		later.set(Calendar.MINUTE, 5);
		later.set(Calendar.SECOND, 0);
		later.set(Calendar.MILLISECOND, 0);
		pickTime(a, later);
		assertEquals("09:05", text(a, R.id.find_passager_start_time_textview));
		// Two days ahead is labelled 后天.
		assertEquals("后天", text(a, R.id.find_passager_time_title));
		click(a, R.id.find_passager_add_route_button);
		assertEquals(AddRouteSuccessActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		Store.Route t = RouteUsers.lastRoute(server, uid);
		// A one-off trip is stored with longFlag 0.
		assertEquals(0, t.longFlag);
		assertEquals(later.getTimeInMillis() / 1000, t.startTime);
	}
}
