/*
 * Exercises car management for a logged-in user. MyDriveActivity lists cars, AddCarActivity and
 * its success screen create one, EditCarActivity changes one, and edit mode on the list deletes
 * them. Child screens are built by hand from the intents the parent started, and their results are
 * fed back with receiveResult in the order the real stack would return them. Each change is
 * checked both in the server store and in the list rows, with polling because the list reloads in
 * the background. The last test calls GetMyCarAsyncTask directly to see how service ids are
 * parsed.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.user.car.GetMyCarAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.backend.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyDriveActivityTest extends AppTest {

	/**
	 * Reads the user's cars from the shared store under its monitor.
	 */
	private List<Store.Car> carsOf(int uid) {
		synchronized (server.store()) {
			return server.store().carsOf(uid);
		}
	}

	/**
	 * Asks the adapter for a freshly built view of the position rather than a laid-out child, so
	 * it works even before layout.
	 */
	private static View row(MyDriveActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.my_drive_list);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The adapter reports one item more than there are cars, and a hidden list counts as none. For
	 * example, one car gives an adapter count of 2 and a result of 1.
	 */
	private static int rows(MyDriveActivity a) {
		ListView list = (ListView) a.findViewById(R.id.my_drive_list);
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() - 1 : 0;
	}

	/** Adds a car through AddCarActivity and its success screen, as opened from the list. */
	private void addCar(MyDriveActivity list, String number, String model) throws Exception {
		click(list, R.id.addButton);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddCarActivity.class.getName(), add.getComponent().getClassName());
		AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class, add).setup().get();
		// An empty plate is rejected with a toast before any request is sent.
		click(a, R.id.add_car_add_button);
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.add_car_chepaihao_Edittext, number);
		type(a, R.id.add_car_chexing_seletc_textview, model);
		// Ticking the pet box is what later shows up as the "pet" service in the store.
		click(a, R.id.add_car_service_pet);
		click(a, R.id.add_car_add_button);
		Intent done = waitForStart(a);
		assertEquals(AddCarSuccessActivity.class.getName(), done.getComponent().getClassName());

		AddCarSuccessActivity s = Robolectric.buildActivity(AddCarSuccessActivity.class, done).setup().get();
		click(s, R.id.car_manager_button);
		// The success screen's result goes to AddCarActivity first, which must finish.
		// AddCarActivity's result code is then passed to the list with no data, and that makes the
		// list reload.
		shadowOf(a).receiveResult(done, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(a.isFinishing());
		shadowOf(list).receiveResult(add, shadowOf(a).getResultCode(), null);
	}

	@Test
	public void addsCarThroughSuccessScreen() throws Exception {
		final int uid = TestUsers.register("car").login().id();
		final MyDriveActivity list = Robolectric.buildActivity(MyDriveActivity.class).setup().get();
		// The empty-state panel shows once the first, empty fetch has completed, so adding a car
		// cannot race with it.
		waitFor(() -> list.findViewById(R.id.mydriver_no_car_alert_layout).getVisibility() == View.VISIBLE);

		addCar(list, "a12345", "大众朗逸");
		waitFor(() -> rows(list) == 1);
		// The typed "a12345" is stored upper-cased as "A12345" with platePrefix 1, and the row
		// shows it as "京A12345".
		assertEquals("京A12345", ((TextView) row(list, 0).findViewById(R.id.my_drive_car_chepaihao_textview)).getText());
		List<Store.Car> cars = carsOf(uid);
		assertEquals(1, cars.size());
		assertEquals("A12345", cars.get(0).plateNumber);
		assertEquals(1, cars.get(0).platePrefix);
		assertEquals("大众朗逸", cars.get(0).brand);
		assertEquals("[pet]", cars.get(0).services.toString());
	}

	@Test
	public void editsAndDeletesCar() throws Exception {
		final int uid = TestUsers.register("car2").login().id();
		final MyDriveActivity list = Robolectric.buildActivity(MyDriveActivity.class).setup().get();
		waitFor(() -> list.findViewById(R.id.mydriver_no_car_alert_layout).getVisibility() == View.VISIBLE);
		addCar(list, "B54321", "丰田卡罗拉");
		waitFor(() -> rows(list) == 1);

		ListView lv = (ListView) list.findViewById(R.id.my_drive_list);
		// Clicking a row opens EditCarActivity already filled with that car's plate and ticked
		// services.
		shadowOf(lv).performItemClick(0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(EditCarActivity.class.getName(), edit.getComponent().getClassName());
		final EditCarActivity e = Robolectric.buildActivity(EditCarActivity.class, edit).setup().get();
		assertEquals("B54321", text(e, R.id.add_car_chepaihao_Edittext));
		assertTrue(((android.widget.CheckBox) e.findViewById(R.id.add_car_service_pet)).isChecked());
		type(e, R.id.add_car_chepaihao_Edittext, "B99999");
		// Adding the air box to the already ticked pet box stores the services in that order:
		// [pet, air_conditioner].
		click(e, R.id.add_car_service_air);
		click(e, R.id.add_car_add_button);
		waitFor(() -> e.isFinishing());
		assertEquals("修改车辆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("B99999", carsOf(uid).get(0).plateNumber);
		assertEquals("[pet, air_conditioner]", carsOf(uid).get(0).services.toString());
		// The list only reloads when it receives the edit screen's result, so the wait below needs
		// this call first.
		shadowOf(list).receiveResult(edit, shadowOf(e).getResultCode(), null);
		waitFor(() -> rows(list) == 1
				&& "京B99999".equals(((TextView) row(list, 0).findViewById(R.id.my_drive_car_chepaihao_textview)).getText().toString()));

		// The title button switches the list into edit mode, which reveals each row's delete
		// panel. Once the last car is gone, the button's label is back to "编辑".
		click(list, R.id.my_driver_title_add_button);
		View r = row(list, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.car_item_delete_layout).getVisibility());
		r.findViewById(R.id.car_item_delete_button).performClick();
		waitFor(() -> carsOf(uid).isEmpty() && list.findViewById(R.id.mydriver_no_car_alert_layout).getVisibility() == View.VISIBLE);
		assertEquals("编辑", text(list, R.id.my_driver_title_add_button));
	}

	/**
	 * Deleting row 0 of two cars must leave the adapter's data and its rows in step. Clicking the
	 * surviving row must send the same plate it displays.
	 */
	@Test
	public void afterDeletingARowTheNextRowOpensItsOwnCar() throws Exception {
		TestUsers.register("car4").login();
		final MyDriveActivity list = Robolectric.buildActivity(MyDriveActivity.class).setup().get();
		waitFor(() -> list.findViewById(R.id.mydriver_no_car_alert_layout).getVisibility() == View.VISIBLE);
		addCar(list, "D11111", "大众朗逸");
		waitFor(() -> rows(list) == 1);
		addCar(list, "D22222", "丰田卡罗拉");
		waitFor(() -> rows(list) == 2);

		click(list, R.id.my_driver_title_add_button);
		row(list, 0).findViewById(R.id.car_item_delete_button).performClick();
		waitFor(() -> rows(list) == 1);
		String shown = ((TextView) row(list, 0).findViewById(R.id.my_drive_car_chepaihao_textview)).getText().toString();
		shadowOf((ListView) list.findViewById(R.id.my_drive_list)).performItemClick(0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		// The plate extra is compared with the row text rather than a literal, so the check holds
		// whichever car survived.
		assertEquals(shown, edit.getStringExtra("plate"));
	}

	@Test
	public void carListKeepsServiceIds() throws Exception {
		TestUsers.register("car3").login();
		MyDriveActivity list = Robolectric.buildActivity(MyDriveActivity.class).setup().get();
		waitFor(() -> list.findViewById(R.id.mydriver_no_car_alert_layout).getVisibility() == View.VISIBLE);
		addCar(list, "C11111", "本田雅阁");
		// The callback fills this list from the task's thread, and waitFor polls until it is
		// non-empty.
		final List<ArrayList<Car>> got = new ArrayList<ArrayList<Car>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", "0");
		new GetMyCarAsyncTask(list, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Car>>() {
			public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
				got.add(result.getResult());
			}

			public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
			}
		}).execute(map);
		waitFor(() -> !got.isEmpty());
		// The first service of the first car must keep its id "pet" rather than a display name.
		assertEquals("pet", got.get(0).get(0).getServices().get(0).getIdx());
	}
}
