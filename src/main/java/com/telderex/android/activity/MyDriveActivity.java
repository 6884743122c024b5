/*
 * Manages the user's cars: loadMyCar fetches them with GetMyCarAsyncTask, getAdapterData turns
 * them into row maps for MyCarListViewAdapter, and tapping a row opens EditCarActivity with that
 * car's fields. cars and data are kept in the same order, because a row's position is used to read
 * the matching Car. An edit toggle writes showDelete into every row map. Returning from the add or
 * edit screen, a CAR_AUTH result, or a NOTICE push reloads the list.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.calrilia.android.R;

import com.telderex.android.adapter.MyCarListViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.user.car.GetMyCarAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDriveActivity extends NormalActivity {

	/**
	 * Shared by adding a car and by editing one from a row tap, so either return triggers a
	 * reload.
	 */
	private static final int ADD_CAR_REQUEST = 1000;

	public static final int CAR_AUTH = 2001;

	private MyCarListViewAdapter adapter;
	private List<HashMap<String, Object>> data;
	private View footerView;
	private MyListView listView;
	/**
	 * Car objects from the last successful load; tapped row positions index into this list.
	 */
	private ArrayList<Car> cars = null;

	// 判断是否显示删除按钮
	// 0为不显示，1为显示
	private int showDelete = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydrive);

		this.footerView = getLayoutInflater().inflate(R.layout.car_item_footer,
				null);
		this.listView = (MyListView) findViewById(R.id.my_drive_list);

		this.listView.addFooterView(this.footerView);
		this.footerView.findViewById(R.id.addButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendToAddCarActivity();
					}
				});

		// 获取车辆信息
		this.loadMyCar();

	}

	/**
	 * Shows the empty-state panel, wires its add button, and resets edit mode so that later row
	 * maps are built without delete buttons.
	 */
	public void setNoCarLayout() {
		this.findViewById(R.id.mydriver_no_car_alert_layout).setVisibility(
				View.VISIBLE);
		this.findViewById(R.id.addButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendToAddCarActivity();
					}
				});
		((Button) this.findViewById(R.id.my_driver_title_add_button))
				.setText("编辑");
		showDelete = 0;
	}

	/**
	 * 描述：获取我的车辆
	 */
	public void loadMyCar() {
		this.hideNoInternet();
		// The list stays hidden until a successful load with at least one car sets an adapter and
		// makes it visible again.
		this.listView.setVisibility(View.GONE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", "0");
		GetMyCarAsyncTask getCarTask = new GetMyCarAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Car>>() {
					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
						cars = result.getResult();
						
						// The auth notice is hidden when the stored user_is_driver property is "1"
						// and shown when it is not and cars exist; with no cars and a value other
						// than "1", its visibility is left unchanged.
						if (ConfigManager.getInstance(MyDriveActivity.this)
								.getProperty("user_is_driver").equals("1")) {
							findViewById(R.id.mydrive_no_auth_layout)
									.setVisibility(View.GONE);
						} else if ((cars != null && cars.size() > 0)) {
							findViewById(R.id.mydrive_no_auth_layout)
									.setVisibility(View.VISIBLE);
						}

						if (cars != null && cars.size() > 0) {
							// data is rebuilt from cars, and a new adapter replaces any earlier
							// one on every successful non-empty load.
							getAdapterData();
							if (data != null) {
								adapter = new MyCarListViewAdapter(
										MyDriveActivity.this, data);
								listView.setAdapter(adapter);

								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int index, long arg3) {
										// index picks the matching Car because the rows were built
										// from cars in the same order.
										Intent intent = new Intent(
												MyDriveActivity.this,
												EditCarActivity.class);

										Bundle bd = new Bundle();
										bd.putString("car_auth_status",
												cars.get(index)
														.getCar_auth_status());
										bd.putString("car_id",
												cars.get(index).getCar_id());
										bd.putString("plate", cars.get(index)
												.getPlate());
										bd.putString("brand",
												cars.get(index).getBrand());
										bd.putString("engine_number",
												cars.get(index)
														.getEngineNumber());
										bd.putString("carframe_number", cars
												.get(index).getFramNumber());
										bd.putString("brand_id", cars
												.get(index).getBrand_id());
										bd.putString("car_type_id", cars
												.get(index).getCar_type_id());
										bd.putString("car_type", cars
												.get(index).getCar_type());
										bd.putString("service", cars
												.get(index).getCarServiceString());
										intent.putExtras(bd);

										// Editing uses ADD_CAR_REQUEST too, so coming back from
										// the edit screen reloads the list just like adding does.
										MyDriveActivity.this
												.startActivityForResult(intent,
														ADD_CAR_REQUEST);
									}
								});
								listView.setVisibility(View.VISIBLE);
							}
						} else {
							// With no cars, the empty-state panel is shown instead and the list
							// stays hidden.
							findViewById(R.id.mydriver_no_car_alert_layout)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.addButton).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											sendToAddCarActivity();
										}
									});
						}
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
						showToast(result.getMessage());
						MyDriveActivity.this.showNoInternet(
								R.id.youche_index_listview_parent_layout,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										MyDriveActivity.this.loadMyCar();
									}
								});
					}
				});

		getCarTask.execute(map);
	}

	/**
	 * 描述：将获取的车辆信息转换成数组
	 */
	public void getAdapterData() {
		// data is replaced, not appended to, so each load shows only the cars from that response.
		data = new ArrayList<HashMap<String, Object>>();
		if (cars != null && cars.size() > 0) {
			for (Car cb : cars) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				// The image URL joins the IMAGE_API module base and the car's image path with "/";
				// for example, base B and image x.png give B/x.png.
				hm.put("carHeader", RootApi.getInstance(MyDriveActivity.this)
						.getModuleApi(RootApi.IMAGE_API)
						+ "/" + cb.getCar_img());
				hm.put("chengpaihao", cb.getPlate());
				hm.put("chepai", cb.getBrand());
				hm.put("xinghao", cb.getCar_type());
				hm.put("pailiang", cb.getDisplacement());
				hm.put("dangwei", cb.getGear());
				hm.put("car_id", cb.getCar_id());
				hm.put("car_auth_status", cb.getCar_auth_status());
				hm.put("service", cb.getCarServiceString());
				// Each row records the current edit mode, so rows built while editing show delete
				// buttons at once.
				hm.put("showDelete", this.showDelete);
				this.data.add(hm);
			}
		}
	}

	/**
	 * Removes the row at position and redraws, showing the empty state once no rows remain. The
	 * car at the same position is removed from cars as well.
	 */
	public void deleteCarFromData(int position) {
		if (data != null) {
			data.remove(position);
			if (cars != null) {
				cars.remove(position);
			}
			// data and adapter are set together in the load callback, so the adapter exists
			// whenever data does.
			adapter.notifyDataSetChanged();
			if(data.size() <= 0){
				this.setNoCarLayout();
			}
		}
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.my_drive_back_button: {
			this.onBackPressed();
			break;
		}
		case R.id.my_driver_title_add_button: {
			if (data != null && data.size() > 0) {
				Button btnText = (Button) this
						.findViewById(R.id.my_driver_title_add_button);
				// 编辑按钮
				if (btnText.getText().equals("编辑")) {
					btnText.setText("完成");
					showDelete = 1;
				} else {
					btnText.setText("编辑");
					showDelete = 0;
				}
				// The new mode is written into every existing row map, so the adapter can show or
				// hide delete buttons without a reload.
				for (HashMap<String, Object> hm : data) {
					hm.put("showDelete", showDelete);
				}
				this.adapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}

	// 到添加车辆界面
	public void sendToAddCarActivity() {
		Intent intent = new Intent(this, AddCarActivity.class);
		startActivityForResult(intent, ADD_CAR_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs whatever the result code is; the empty panel is hidden first, and
		// loadMyCar shows it again if there are still no cars.
		if (requestCode == ADD_CAR_REQUEST) {
			findViewById(R.id.mydriver_no_car_alert_layout).setVisibility(
					View.GONE);
			this.loadMyCar();
		} else if (requestCode == CAR_AUTH) {
			this.loadMyCar();
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 1001, with an intent naming IndexActivity, is handed back to the caller in
		// place of the default back behaviour.
		Intent intent = new Intent(this, IndexActivity.class);
		this.setResult(1001, intent);
		this.finish();
	}

	@Override
	public void showPushLayer(PushData pd) {
		// 通知!刷新数据
		if(pd.mType == PushData.PushType.NOTICE){
			this.loadMyCar();
		}
		super.showPushLayer(pd);
	}
}
