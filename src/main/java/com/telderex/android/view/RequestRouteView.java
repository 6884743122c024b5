package com.telderex.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.AddRouteCarListViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.user.car.GetMyCarAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 路线详情中的申请弹出框。乘客申请只显示确认；车主接单可调价格并选择车辆
 */
public class RequestRouteView extends LinearLayout {

	private Context context;
	private TextView priceTextView;
	private MyListView carListView;
	private AddRouteCarListViewAdapter carAdapter;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Car> authCars = new ArrayList<Car>();
	private String selectCarId = "";
	private boolean hasLoadCar = false;

	public RequestRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.request_route_new, this);
		priceTextView = (TextView) findViewById(R.id.request_route_new_driver_price_textview);
		carListView = (MyListView) findViewById(R.id.find_passager_car_listview);

		findViewById(R.id.request_route_new_driver_minus_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getPrice() > 0) {
					priceTextView.setText("" + (getPrice() - 1));
				}
			}
		});
		findViewById(R.id.request_route_new_driver_plus_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				priceTextView.setText("" + (getPrice() + 1));
			}
		});
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCarId = authCars.get(position).getCar_id();
				for (HashMap<String, Object> map : data) {
					map.put("select", "0");
				}
				data.get(position).put("select", "1");
				carAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 1为乘客申请，其他为车主接单
	 */
	public void hideView(int type) {
		if (type == 1) {
			findViewById(R.id.request_route_new_passager_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.request_route_new_driver_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.request_route_new_passager_layout).setVisibility(View.GONE);
			findViewById(R.id.request_route_new_driver_layout).setVisibility(View.VISIBLE);
			if (!hasLoadCar) {
				loadMyCar();
			}
		}
	}

	/**
	 * 加载已认证的车辆，默认选中第一辆
	 */
	public void loadMyCar() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", "0");
		GetMyCarAsyncTask task = new GetMyCarAsyncTask(context,
				new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Car>>() {
					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
						hasLoadCar = true;
						data.clear();
						authCars.clear();
						if (result.getResult() != null) {
							for (Car car : result.getResult()) {
								if ("auth".equals(car.getCar_auth_status())) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("select", authCars.size() == 0 ? "1" : "0");
									map.put("brand", car.getBrand() + car.getCar_type());
									map.put("chepai", car.getPlate());
									map.put("carHeader", RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + car.getCar_img());
									data.add(map);
									authCars.add(car);
								}
							}
						}
						if (authCars.size() > 0) {
							selectCarId = authCars.get(0).getCar_id();
						}
						carAdapter = new AddRouteCarListViewAdapter(context, data);
						carListView.setAdapter(carAdapter);
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
						((NormalActivity) context).showToast(result.getMessage());
					}
				});
		task.execute(map);
	}

	public String getSelectCarId() {
		return selectCarId;
	}

	public int getPrice() {
		return Integer.parseInt(priceTextView.getText().toString());
	}
}
