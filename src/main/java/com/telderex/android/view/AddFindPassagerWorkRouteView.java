/*
 * Form view with which a driver publishes a recurring commute route. It assumes its Context is an
 * AddFindPassagerWorkRouteActivity, whose route_category it reads, that is also a NormalActivity.
 * init fills the form: start and end come from the stored home and work addresses, an asynchronous
 * driving route search sets distance and a suggested price, and the user's authenticated cars are
 * loaded into a list. A single OnViewClickManager updates the shared fields selectDateTime,
 * daySelect, agree_select and car_id, and addRoute validates them through checkInput and submits
 * through AddPassagerRouteAsyncTask.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddRouteActivity;
import com.telderex.android.activity.AddFindPassagerWorkRouteActivity;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.FindPassagerDescActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.adapter.AddRouteCarListViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.route.AddPassagerRouteAsyncTask;
import com.telderex.android.api.user.car.LoadCarRequestListener;
import com.telderex.android.api.user.car.LoadCarRequestResult;
import com.telderex.android.api.user.car.LoadCarRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.SoftInputManager;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 车主发布上下班路线（找乘客），乘客的表单见AddFindDriverWorkRouteView
 */
public class AddFindPassagerWorkRouteView extends LinearLayout implements RouteSearch.OnRouteSearchListener {

	/**
	 * Index-aligned with DAY_NAMES and daySelect, Monday first; the click handler identifies a day
	 * by its position here.
	 */
	private static final int[] DAY_BUTTONS = { R.id.add_work_route_date_select_monday_button,
			R.id.add_work_route_date_select_tuesday_button, R.id.add_work_route_date_select_wednesday_button,
			R.id.add_work_route_date_select_thursday_button, R.id.add_work_route_date_select_friday_button,
			R.id.add_work_route_date_select_saturday_button, R.id.add_work_route_date_select_sunday_button };
	/**
	 * Sent as route_schedule[] values, e.g. Monday and Wednesday selected gives
	 * &route_schedule[]=mon&route_schedule[]=wed.
	 */
	private static final String[] DAY_NAMES = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };
	/**
	 * Monday through Friday start selected.
	 */
	private boolean[] daySelect = { true, true, true, true, true, false, false };

	private Context context;
	private OnViewClickManager listener;
	private TextView startTimeTextView;
	private TextView seatCountTextView;
	private EditText priceEditText;
	private TextView descTextView;
	private TextView distancePriceTextview;
	private Spinner plantSpinner;
	/**
	 * Seat-count choices from R.array.price_plate; both the spinner adapter and its listener index
	 * into this array.
	 */
	private String[] plants = null;
	private RouteSearch routeSearch;
	private float distance;//总路程，单位米
	/**
	 * Held as yyyy-MM-dd HH:mm text; only the HH:mm part is shown and submitted.
	 */
	private String selectDateTime;
	private boolean agree_select = true;
	/**
	 * Guard for the submit button, set back to true 2 s after each accepted press.
	 */
	private boolean addButtonCanClick = true;

	/**
	 * cars holds every car returned by the server; tempCars holds only the authenticated ones in
	 * the same order as the rows in data, so one list position indexes both.
	 */
	private ArrayList<Car> cars = null;
	private ArrayList<Car> tempCars = new ArrayList<Car>();
	private ArrayList<HashMap<String, Object>> data;
	private MyListView myCarListView;
	private AddRouteCarListViewAdapter listCarAdapter;
	/**
	 * Empty means no car is chosen, which checkInput rejects.
	 */
	private String car_id = "";

	public AddFindPassagerWorkRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AddFindPassagerWorkRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Checks run in order, and only the first failure is toasted: start, end, car, agreement, then
	 * at least one weekday. A text field counts as filled when it is non-empty, even if it holds
	 * only spaces.
	 */
	public boolean checkInput() {
		if ("".equals(((TextView) findViewById(R.id.find_passager_start_edittext)).getText().toString())) {
			((NormalActivity) context).showToast("请输入起点");
			return false;
		}
		if ("".equals(((TextView) findViewById(R.id.find_passager_end_edittext)).getText().toString())) {
			((NormalActivity) context).showToast("请输入终点");
			return false;
		}
		if ("".equals(car_id)) {
			((NormalActivity) context).showToast("请选择车辆");
			return false;
		}
		if (!agree_select) {
			((NormalActivity) context).showToast("您还未同意《合乘协议》");
			return false;
		}
		for (boolean select : daySelect) {
			if (select) {
				return true;
			}
		}
		((NormalActivity) context).showToast(context.getResources().getString(R.string.add_route_long_alert));
		return false;
	}

	public void addRoute() {
		if (checkInput()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// distance is in meters as a float, e.g. 12345.0; if the asynchronous route search has
			// not answered yet, it is still 0.0.
			map.put("mileage", distance + "");
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
				// Keeps only the time of day; a parse failure is logged, and start_time is then
				// left out of the request.
				map.put("start_time", sdf2.format(sdf.parse(selectDateTime)));
			} catch (Exception e) {
				Log.logE(e, this);
			}
			map.put("person_num", seatCountTextView.getText().toString());
			try {
				// Accepts whole numbers only and multiplies them by 100, e.g. 25 gives 2500; an
				// empty field or a decimal such as 25.5 stops the submit with a toast, after
				// checkInput has already passed.
				map.put("price", Integer.parseInt(priceEditText.getText().toString()) * 100 + "");
			} catch (Exception e) {
				((NormalActivity) context).showToast("价格只能为数字");
				return;
			}
			// The placeholder text counts as no description.
			String desc = "请输入说明".equals(descTextView.getText().toString()) ? "" : descTextView.getText().toString();
			try {
				map.put("desc", URLEncoder.encode(desc, "UTF-8"));
			} catch (Exception e) {
				map.put("desc", desc);
				Log.logE(e, this);
			}
			map.put("route_category", ((AddFindPassagerWorkRouteActivity) context).route_category);
			map.put("agreement", "yes");
			map.put("long_flag", "1");
			map.put("car_id", car_id);

			StringBuffer dateSb = new StringBuffer();
			for (int i = 0; i < DAY_NAMES.length; i++) {
				if (daySelect[i]) {
					dateSb.append("&route_schedule[]=").append(DAY_NAMES[i]);
				}
			}
			// Holds the weekday form fragment built above rather than a single value.
			map.put("kong", dateSb.toString());

			new AddPassagerRouteAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

				@Override
				public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
					// The success screen is started for result, and the hosting activity finishes
					// right away.
					Intent intent = new Intent(context, AddRouteSuccessActivity.class);
					((Activity) context).startActivityForResult(intent, AddRouteActivity.BACK_FROM_SUCCESS);
					((Activity) context).finish();
				}

				@Override
				public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
					((NormalActivity) context).showToast(result.getMessage());
				}
			}).execute(map);
		}
	}

	/**
	 * @param type 1:上班线路 其他:下班线路
	 */
	public void setTitle(int type) {
		((TextView) findViewById(R.id.add_work_route_title_textview)).setText(1 == type ? "发布上班线路" : "发布下班线路");
	}

	/**
	 * Runs from both constructors, and the order of its steps matters: the layout is inflated
	 * before any findViewById, selectDateTime is set before setSelectTime reads it, and plants is
	 * filled before the spinner listener indexes it.
	 */
	@SuppressLint("SimpleDateFormat")
	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.add_work_route, this);
		listener = new OnViewClickManager();

		startTimeTextView = (TextView) findViewById(R.id.find_passager_start_time_textview);
		seatCountTextView = (TextView) findViewById(R.id.find_passage_seat_count_textview);
		priceEditText = (EditText) findViewById(R.id.find_passage_price_eidttext);
		descTextView = (TextView) findViewById(R.id.find_passage_desc_textview2);
		distancePriceTextview = (TextView) findViewById(R.id.distance_price_textview);

		seatCountTextView.setOnClickListener(listener);
		startTimeTextView.setOnClickListener(listener);
		findViewById(R.id.find_passager_cooperation_textview).setOnClickListener(listener);
		findViewById(R.id.find_passage_desc_layout).setOnClickListener(listener);
		findViewById(R.id.find_passager_add_route_button).setOnClickListener(listener);
		findViewById(R.id.register_xieyi_select_imageview).setOnClickListener(listener);
		for (int id : DAY_BUTTONS) {
			findViewById(id).setOnClickListener(listener);
		}

		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);

		// A touch-down anywhere on the main layout hides the keyboard; returning false lets the
		// touch continue to its normal handling.
		findViewById(R.id.find_passager_main_layout).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SoftInputManager.hideSoftInput(context);
				}
				return false;
			}
		});

		// 默认明天此刻30分钟后，长期路线只用其中的时刻
		selectDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000 + 1800000));
		setSelectTime();

		plantSpinner = (Spinner) findViewById(R.id.find_passage_price_spinner);
		plants = getResources().getStringArray(R.array.price_plate);
		ArrayAdapter<String> plantAdapter = new ArrayAdapter<String>(context, R.layout.my_spinner, plants);
		plantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plantSpinner.setAdapter(plantAdapter);
		plantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
				seatCountTextView.setText(plants[index]);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Selecting index 2 also fires onItemSelected, so the seat label starts as plants[2].
		plantSpinner.setSelection(2, true);

		// 起点终点取自常用地址：上班 居住地->工作地，下班 工作地->居住地
		ConfigManager cm = ConfigManager.getInstance(context);
		// route_category 2 runs from work to home and any other value from home to work; the
		// choice picks the keys read below, e.g. work_addr, work_lat and work_lng.
		String from = "2".equals(((AddFindPassagerWorkRouteActivity) context).route_category) ? "work" : "home";
		String to = "work".equals(from) ? "home" : "work";
		((TextView) findViewById(R.id.find_passager_start_title_textview)).setText("work".equals(from) ? "工作地" : "居住地");
		((TextView) findViewById(R.id.find_passager_end_title_textview)).setText("work".equals(to) ? "工作地" : "居住地");
		((TextView) findViewById(R.id.find_passager_start_edittext)).setText(cm.getProperty(from + "_addr"));
		((TextView) findViewById(R.id.find_passager_end_edittext)).setText(cm.getProperty(to + "_addr"));
		// Requires stored coordinates for both places; a missing or non-numeric value throws here
		// and aborts construction.
		LatLonPoint sL = new LatLonPoint(Double.parseDouble(cm.getProperty(from + "_lat")), Double.parseDouble(cm.getProperty(from + "_lng")));
		LatLonPoint eL = new LatLonPoint(Double.parseDouble(cm.getProperty(to + "_lat")), Double.parseDouble(cm.getProperty(to + "_lng")));
		// Only starts the search; the result arrives later in onDriveRouteSearched.
		searchRouteResult(sL, eL);

		myCarListView = (MyListView) findViewById(R.id.find_passager_car_listview);
		setMyCarList();
	}

	/**
	 * 加载我的车辆，只列出已认证的车，默认选中第一辆
	 */
	public void setMyCarList() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", "0");
		new LoadCarRequestTask(context, new LoadCarRequestListener() {

			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(LoadCarRequestResult result) {
				cars = result.getCars();
				// getAdapterData also refills tempCars, which the item click below depends on.
				listCarAdapter = new AddRouteCarListViewAdapter(context, getAdapterData());
				myCarListView.setAdapter(listCarAdapter);
				myCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						car_id = tempCars.get(position).getCar_id();
						// Single selection: every row is cleared, then only the tapped one is
						// marked.
						setListUnSelect();
						data.get(position).put("select", "1");
						listCarAdapter.notifyDataSetChanged();
					}
				});
				// Matches the first row preselected in getAdapterData; with no authenticated car,
				// car_id stays empty.
				if (tempCars.size() > 0) {
					car_id = tempCars.get(0).getCar_id();
				}
			}

			@Override
			public void onFailed(LoadCarRequestResult result) {
				((NormalActivity) context).showToast(result.getResultMsg());
			}
		}).execute(param);
	}

	public void setListUnSelect() {
		for (HashMap<String, Object> map : data) {
			map.put("select", "0");
		}
	}

	public ArrayList<HashMap<String, Object>> getAdapterData() {
		// Rebuilds data and tempCars together from cars and keeps only cars whose status is auth,
		// so a row index matches a tempCars index; only the first kept car gets select 1.
		data = new ArrayList<HashMap<String, Object>>();
		tempCars.clear();
		if (cars != null) {
			for (Car car : cars) {
				if ("auth".equals(car.getCar_auth_status())) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Brand and car type are joined with no separator.
					map.put("brand", car.getBrand() + car.getCar_type());
					map.put("chepai", car.getPlate());
					map.put("select", data.size() == 0 ? "1" : "0");
					// The image URL is the image module base, a slash, then the car's image path.
					map.put("carHeader", RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + car.getCar_img());
					data.add(map);
					tempCars.add(car);
				}
			}
		}
		return data;
	}

	public void setDesc(String text) {
		// Switches from the placeholder color to the normal text color; addRoute tells the
		// placeholder from real input by its text alone.
		descTextView.setText(text);
		descTextView.setTextColor(getResources().getColor(R.color.edittext_normal_color));
	}

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// Mode 0 with no waypoints or avoid areas; the call returns at once, and the answer comes
		// to onDriveRouteSearched.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult dRouteResult, int rCode) {
		// rCode 0 with at least one path counts as success; any other result leaves distance and
		// the hint unchanged.
		if (rCode == 0 && dRouteResult != null && dRouteResult.getPaths() != null && dRouteResult.getPaths().size() > 0) {
			distance = 0;
			DrivePath drivePath = dRouteResult.getPaths().get(0);
			for (DriveStep sp : drivePath.getSteps()) {
				distance += sp.getDistance();
			}
			DecimalFormat df = new DecimalFormat("0.0");
			// 建议价格按公里数向下取整到5的倍数
			int kmCount = (int) (distance / 1000);
			// For 23456 m the hint shows 23.5KM, kmCount is 23 and price is 20, so it suggests
			// 20-25; any route under 5 km suggests 0-5.
			int price = kmCount - (kmCount % 5);
			distancePriceTextview.setVisibility(View.VISIBLE);
			distancePriceTextview.setText("总路程为" + df.format(distance / 1000) + "KM，建议您的单座价格为" + price + "-" + (price + 5) + "元");
		}
	}

	/**
	 * 只选时刻的时间对话框
	 */
	public void showDateTimeDialog() {
		// The dialog is shown first, and its window content is then replaced with the picker view.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Calendar date = new GregorianCalendar();
		try {
			// The picker starts from the current selection; an unparsable value leaves it at the
			// current time.
			date.setTime(sdf.parse(selectDateTime));
		} catch (Exception e) {
			Log.logE(e, this);
		}
		DateTimeView dateTimeView = new DateTimeView(context, date, new DateTimeView.onDateTimeSelectListener() {
			@Override
			public void onDateTimeSelect(int year, int month, int date, int hour, int minute) {
				// Each change is stored at once. month is 0-based, hence the +1, and no field is
				// zero-padded: hour 8 and minute 5 give 8:5, which the HH:mm parse in
				// setSelectTime still reads as 08:05.
				selectDateTime = new StringBuffer().append(year).append("-").append(month + 1).append("-")
						.append(date).append(" ").append(hour).append(":").append(minute).toString();
			}
		});
		// Only the time of day is picked.
		dateTimeView.hideDatePicker();
		window.setContentView(dateTimeView);
		dateTimeView.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK only refreshes the label from the selection already stored and closes the
				// dialog.
				setSelectTime();
				dialog.dismiss();
			}
		});
	}

	public void setSelectTime() {
		try {
			// A parse failure is logged, and the label keeps its old text.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(selectDateTime);
			startTimeTextView.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date));
		} catch (Exception e) {
			Log.logE(e, this);
		}
	}

	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_passager_start_time_textview:
				showDateTimeDialog();
				break;
			case R.id.find_passage_seat_count_textview:
				plantSpinner.performClick();
				break;
			case R.id.find_passage_desc_layout: {
				Intent descIntent = new Intent(context, FindPassagerDescActivity.class);
				Bundle descBd = new Bundle();
				descBd.putString("text", descTextView.getText().toString());
				descIntent.putExtras(descBd);
				((Activity) context).startActivityForResult(descIntent, AddRouteActivity.INPUT_DESC_CODE);
				break;
			}
			case R.id.register_xieyi_select_imageview:
				// Toggles the agreement flag and its checkbox image together.
				agree_select = !agree_select;
				((ImageView) v).setImageResource(agree_select ? R.drawable.chk_chk_selected : R.drawable.chk_chk_bg);
				break;
			case R.id.find_passager_cooperation_textview: {
				Intent scIntent = new Intent(context, HtmlActivity.class);
				Bundle scBd = new Bundle();
				scBd.putString("title", "合乘协议");
				scBd.putString("url", RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API) + "/setting/coop-term");
				scIntent.putExtras(scBd);
				context.startActivity(scIntent);
				break;
			}
			case R.id.find_passager_add_route_button:
				// Blocks repeat taps for 2 s whether or not addRoute got past validation.
				if (addButtonCanClick) {
					addButtonCanClick = false;
					addRoute();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							addButtonCanClick = true;
						}
					}, 2000);
				}
				break;
			default:
				// Any other id is treated as a day button, and that day's flag and background are
				// toggled together.
				for (int i = 0; i < DAY_BUTTONS.length; i++) {
					if (v.getId() == DAY_BUTTONS[i]) {
						daySelect[i] = !daySelect[i];
						v.setBackgroundResource(daySelect[i] ? R.drawable.index_add_route_btn_date_check
								: R.drawable.index_add_route_btn_date_check_blank);
					}
				}
				break;
			}
		}
	}
}
