/*
 * Holds the form a driver fills in to publish a route: both addresses, the departure time, a
 * single or long-term schedule with weekdays, seats, price, description, car and agreement. The
 * host activity passes picked addresses back through setAddrInfo and setStartInfo. Once both ends
 * are set, an AMap drive search fills in the distance and a price suggestion. addRoute checks the
 * input, packs every field into a string map and sends it with one of two async tasks, chosen by
 * whether the screen was opened to invite a passenger. The context is cast to Activity,
 * NormalActivity and AddRouteActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddRouteActivity;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.FindPassagerDescActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.activity.SelectAddrByMapActivity;
import com.telderex.android.adapter.AddRouteCarListViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.route.AddInviteRouteAsyncTask;
import com.telderex.android.api.route.AddPassagerRouteAsyncTask;
import com.telderex.android.api.user.car.LoadCarRequestListener;
import com.telderex.android.api.user.car.LoadCarRequestResult;
import com.telderex.android.api.user.car.LoadCarRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.normal.StringUtil;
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
 * 车主发布路线（找乘客）的视图，乘客的表单见FindDriverView。
 * 从路线详情邀请乘客进入时（invite为"1"）发布后同时邀请该乘客。
 */
@SuppressLint("SimpleDateFormat")
public class FindPassagerView extends LinearLayout implements RouteSearch.OnRouteSearchListener {

	/**
	 * DAY_BUTTONS, DAY_NAMES and daySelect are parallel arrays from Monday (index 0) to Sunday
	 * (index 6). Index i in one array means the same day in the others.
	 */
	private static final int[] DAY_BUTTONS = { R.id.add_work_route_date_select_monday_button,
			R.id.add_work_route_date_select_tuesday_button, R.id.add_work_route_date_select_wednesday_button,
			R.id.add_work_route_date_select_thursday_button, R.id.add_work_route_date_select_friday_button,
			R.id.add_work_route_date_select_saturday_button, R.id.add_work_route_date_select_sunday_button };
	private static final String[] DAY_NAMES = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };
	/**
	 * Monday to Friday start selected and the weekend does not. The default branch of
	 * OnViewClickManager toggles these entries.
	 */
	private boolean[] daySelect = { true, true, true, true, true, false, false };

	private Context context;
	private OnViewClickManager listener;
	private TextView startEditText;
	private TextView endEditText;
	private TextView startTimeTextView;
	private TextView startDateTextView;
	private TextView seatCountTextView;
	private EditText priceEditText;
	private TextView descTextView;
	private TextView distancePriceTextview;
	private Spinner plantSpinner;
	/**
	 * Entries come from R.array.price_plate. The chosen entry's text is copied into
	 * seatCountTextView and sent as person_num.
	 */
	private String[] plants = null;

	private String startName;
	/**
	 * Coordinates are kept as strings, exactly as they are sent. An empty start or end latitude
	 * makes checkInput refuse the form.
	 */
	private String startLatitude;
	private String startLongitude;
	private String endName;
	private String endLatitude;
	private String endLongitude;
	/**
	 * Every reader parses this with the pattern above. A failed parse is only logged.
	 */
	private String selectDateTime;//yyyy-MM-dd HH:mm
	private int route_type = 2;//1:长期；2：单次
	private boolean agree_select = true;
	private boolean addButtonCanClick = true;
	private RouteSearch routeSearch;
	/**
	 * Stays 0 until a drive search succeeds. It is sent as mileage.
	 */
	private float distance;//行驶距离，单位米

	/**
	 * cars holds the server's full list. tempCars keeps only authenticated cars, in the same order
	 * as data, so one list position indexes both.
	 */
	private ArrayList<Car> cars = null;
	private ArrayList<Car> tempCars = new ArrayList<Car>();
	private ArrayList<HashMap<String, Object>> data;
	private MyListView myCarListView;
	private AddRouteCarListViewAdapter listCarAdapter;
	/**
	 * An empty id means no car is chosen, and checkInput then refuses.
	 */
	private String car_id = "";

	/** 邀请乘客时的附加信息 */
	private boolean invite = false;
	/**
	 * Filled from intent extras only when invite is set.
	 */
	private String passenger_uid;
	private String inviteUserName;
	private String inviteHeaderUrl;

	public FindPassagerView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FindPassagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Checks run in a fixed order, and only the first failure shows a toast. A true result is
	 * required before addRoute builds anything.
	 */
	public boolean checkInput() {
		if (startName == null || startName.equals("") || startLatitude == null || startLatitude.equals("")) {
			((NormalActivity) context).showToast("请输入起点");
			return false;
		}
		if (endName == null || endName.equals("") || endLatitude == null || endLatitude.equals("")) {
			((NormalActivity) context).showToast("请输入终点");
			return false;
		}
		try {
			// Only single routes must depart in the future. If selectDateTime cannot be parsed,
			// the exception is logged and this check is skipped.
			if (route_type == 2 && new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(selectDateTime).getTime() < System.currentTimeMillis()) {
				((NormalActivity) context).showToast("您选择的出发时间已过期，请重新选择");
				return false;
			}
		} catch (Exception e) {
			Log.logE(e, this);
		}
		if ("".equals(car_id)) {
			((NormalActivity) context).showToast("请选择车辆");
			return false;
		}
		if (!agree_select) {
			((NormalActivity) context).showToast("您还未同意《合乘协议》");
			return false;
		}
		// A long-term route needs at least one weekday. The first selected day returns true at
		// once.
		if (route_type == 1) {
			for (boolean select : daySelect) {
				if (select) {
					return true;
				}
			}
			((NormalActivity) context).showToast(context.getResources().getString(R.string.add_route_long_alert));
			return false;
		}
		return true;
	}

	public void addRoute() {
		if (!checkInput()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("start_name", startName);
		map.put("start_lat", startLatitude);
		map.put("start_lng", startLongitude);
		map.put("end_name", endName);
		map.put("end_lat", endLatitude);
		map.put("end_lng", endLongitude);
		// The float is sent as-is, e.g. 12345.0 becomes "12345.0".
		map.put("mileage", distance + "");
		map.put("start_time", selectDateTime);
		map.put("long_flag", route_type == 1 ? "1" : "0");
		if (route_type == 1) {
			try {
				// For long-term routes, start_time is overwritten with only the HH:mm part, e.g.
				// "08:30". If parsing fails, the full value set above is kept.
				map.put("start_time", new SimpleDateFormat("HH:mm", Locale.CHINA).format(
						new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(selectDateTime)));
			} catch (Exception e) {
				Log.logE(e, this);
			}
			// Builds a query fragment stored under "kong". For example, Monday and Wednesday
			// selected give "&route_schedule[]=mon&route_schedule[]=wed".
			StringBuffer dateSb = new StringBuffer();
			for (int i = 0; i < DAY_NAMES.length; i++) {
				if (daySelect[i]) {
					dateSb.append("&route_schedule[]=").append(DAY_NAMES[i]);
				}
			}
			map.put("kong", dateSb.toString());
			map.put("route_category", "0");
		}
		map.put("person_num", seatCountTextView.getText().toString());
		try {
			// The whole-number price is multiplied by 100, so 15 becomes "1500". Empty or decimal
			// input throws, shows a toast and aborts before any request is sent.
			map.put("price", Integer.parseInt(priceEditText.getText().toString()) * 100 + "");
		} catch (Exception e) {
			((NormalActivity) context).showToast("价格不合法");
			return;
		}
		// The placeholder text counts as no description.
		String desc = "请输入说明".equals(descTextView.getText().toString()) ? "" : descTextView.getText().toString();
		try {
			// The description is URL-encoded as UTF-8. If encoding fails, the raw text is sent
			// instead.
			map.put("desc", URLEncoder.encode(desc, "UTF-8"));
		} catch (Exception e) {
			map.put("desc", desc);
			Log.logE(e, this);
		}
		map.put("agreement", "yes");
		map.put("car_id", car_id);

		BlockingUiAsyncTask.OnTaskCompleteListener<String> taskListener = new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				// On success, the success screen opens for a result. When inviting, it also gets
				// the invited user's name and avatar URL.
				Intent intent = new Intent(context, AddRouteSuccessActivity.class);
				if (invite) {
					Bundle bd = new Bundle();
					bd.putString("name", inviteUserName);
					bd.putString("header_url", inviteHeaderUrl);
					intent.putExtras(bd);
				}
				((AddRouteActivity) context).startActivityForResult(intent, AddRouteActivity.BACK_FROM_SUCCESS);
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				((NormalActivity) context).showToast(result.getMessage());
			}
		};
		// Only the invite request carries passenger_uid. Both tasks share the same completion
		// listener.
		if (invite) {
			map.put("passenger_uid", passenger_uid);
			new AddInviteRouteAsyncTask(context, taskListener).execute(map);
		} else {
			new AddPassagerRouteAsyncTask(context, taskListener).execute(map);
		}
	}

	/**
	 * @param addressType 1:起点；其他:终点
	 */
	public void setAddrInfo(String name, String latitude, String longitude, int addressType) {
		// addressType 1 updates the start fields and any other value updates the end fields. The
		// matching text view shows either the name or a grey placeholder.
		TextView textView = addressType == 1 ? startEditText : endEditText;
		if (addressType == 1) {
			startName = name;
			startLatitude = latitude;
			startLongitude = longitude;
		} else {
			endName = name;
			endLatitude = latitude;
			endLongitude = longitude;
		}
		if (name == null || "".equals(name)) {
			textView.setText(addressType == 1 ? "请输入起点" : "请输入终点");
			textView.setTextColor(getResources().getColor(R.color.edittext_default_color));
		} else {
			textView.setText(name);
			textView.setTextColor(getResources().getColor(R.color.edittext_normal_color));
		}
		// Runs each time both ends have a name and latitude, so changing either end recomputes the
		// distance and the price suggestion.
		if (startName != null && !"".equals(startName) && endName != null && !"".equals(endName)
				&& startLatitude != null && !"".equals(startLatitude) && endLatitude != null && !"".equals(endLatitude)) {
			searchRouteResult(new LatLonPoint(Double.parseDouble(startLatitude), Double.parseDouble(startLongitude)),
					new LatLonPoint(Double.parseDouble(endLatitude), Double.parseDouble(endLongitude)));
		}
	}

	/**
	 * 用当前位置填入起点（仅在起点为空时）
	 */
	public void setStartInfo(String name, double latitude, double longitude) {
		// Does nothing once a start exists, so the current location never replaces an address the
		// user chose.
		if (startName == null || startName.equals("")) {
			startName = name;
			startLatitude = latitude + "";
			startLongitude = longitude + "";
			startEditText.setText(startName);
			startEditText.setTextColor(getResources().getColor(R.color.edittext_normal_color));
		}
	}

	public void setDesc(String text) {
		descTextView.setText(text);
		descTextView.setTextColor(getResources().getColor(R.color.edittext_normal_color));
	}

	/**
	 * Inflation must come first so findViewById works. The final onSingleButtonSelect or
	 * onLongButtonSelect call runs setSelectTime, so the text views and selectDateTime must be set
	 * before it.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.find_passager, this);
		listener = new OnViewClickManager();

		startEditText = (TextView) findViewById(R.id.find_passager_start_edittext);
		endEditText = (TextView) findViewById(R.id.find_passager_end_edittext);
		startTimeTextView = (TextView) findViewById(R.id.find_passager_start_time_textview);
		startDateTextView = (TextView) findViewById(R.id.find_passager_start_date_textview);
		seatCountTextView = (TextView) findViewById(R.id.find_passage_seat_count_textview);
		priceEditText = (EditText) findViewById(R.id.find_passage_price_eidttext);
		descTextView = (TextView) findViewById(R.id.find_passage_desc_textview2);
		distancePriceTextview = (TextView) findViewById(R.id.distance_price_textview);

		// Every clickable view, and each day button below, shares one OnViewClickManager, which
		// switches on the view id.
		int[] clickIds = { R.id.find_passager_start_edittext, R.id.find_passager_end_edittext,
				R.id.find_passager_start_map_select_button, R.id.find_passager_end_map_select_button,
				R.id.find_passager_start_time_textview, R.id.find_passager_start_date_textview,
				R.id.find_passager_single_select_button, R.id.find_passager_long_select_button,
				R.id.find_passage_seat_count_textview, R.id.find_passage_desc_layout,
				R.id.find_passager_cooperation_textview, R.id.register_xieyi_select_imageview,
				R.id.find_passager_add_route_button };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(listener);
		}
		for (int id : DAY_BUTTONS) {
			findViewById(id).setOnClickListener(listener);
		}

		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);

		// Hides the soft keyboard when a touch starts on the form. Returning false lets child
		// views still receive the event.
		findViewById(R.id.find_passager_main_layout).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SoftInputManager.hideSoftInput(context);
				}
				return false;
			}
		});

		plantSpinner = (Spinner) findViewById(R.id.find_passage_price_spinner);
		plants = getResources().getStringArray(R.array.price_plate);
		ArrayAdapter<String> plantAdapter = new ArrayAdapter<String>(context, R.layout.my_spinner, plants);
		plantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plantSpinner.setAdapter(plantAdapter);
		plantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
				seatCountTextView.setText(plants[index]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Selects the first seat entry, so the seat count starts from it.
		plantSpinner.setSelection(0, true);

		// The car list loads asynchronously, and car_id stays empty until it returns.
		myCarListView = (MyListView) findViewById(R.id.find_passager_car_listview);
		setMyCarList();

		// 默认明天此刻30分钟后出发，长期路线
		selectDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000 + 1800000));
		Bundle extras = ((Activity) context).getIntent().getExtras();
		if (extras != null && "1".equals(extras.getString("invite"))) {
			invite = true;
			passenger_uid = extras.getString("passenger_uid");
			inviteUserName = extras.getString("user_name");
			inviteHeaderUrl = extras.getString("header_url");
			// The start_time extra is read as Unix seconds and multiplied by 1000 to get
			// milliseconds.
			selectDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(extras.getString("start_time")) * 1000));
		}
		// Only an invite whose long_flag is not "1" starts in single mode. Every other case,
		// including a normal launch, starts long-term. Because invite is true only when extras
		// exist, extras is not read when it is null.
		if (invite && !"1".equals(extras.getString("long_flag"))) {
			onSingleButtonSelect();
		} else {
			onLongButtonSelect();
		}
	}

	public void setMyCarList() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", "0");
		new LoadCarRequestTask(context, new LoadCarRequestListener() {

			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(LoadCarRequestResult result) {
				// Builds the adapter from authenticated cars only. The click handler then maps
				// each position back through tempCars.
				cars = result.getCars();
				listCarAdapter = new AddRouteCarListViewAdapter(context, getAdapterData());
				myCarListView.setAdapter(listCarAdapter);
				myCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Clears every mark and then marks only the tapped row, so exactly one row
						// shows as selected.
						car_id = tempCars.get(position).getCar_id();
						setListUnSelect();
						data.get(position).put("select", "1");
						listCarAdapter.notifyDataSetChanged();
					}
				});
				// Picks the first authenticated car by default, matching the row getAdapterData
				// marked. If there is none, car_id stays empty and checkInput blocks publishing.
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

	/**
	 * 只列出已认证的车辆，默认选中第一辆
	 */
	public ArrayList<HashMap<String, Object>> getAdapterData() {
		// data and tempCars are rebuilt from scratch on each call and filled in step, so their
		// indices always match.
		data = new ArrayList<HashMap<String, Object>>();
		tempCars.clear();
		if (cars != null) {
			for (Car car : cars) {
				if ("auth".equals(car.getCar_auth_status())) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("brand", car.getBrand() + car.getCar_type());
					map.put("chepai", car.getPlate());
					// data is still empty for the first authenticated car, so only that row starts
					// with select "1".
					map.put("select", data.size() == 0 ? "1" : "0");
					// The avatar URL is the image module's base URL plus "/" plus the car's image
					// name.
					map.put("carHeader", RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + car.getCar_img());
					data.add(map);
					tempCars.add(car);
				}
			}
		}
		return data;
	}

	public void onSingleButtonSelect() {
		// route_type 2 means single. The weekday row is hidden, but daySelect is kept and only
		// sent for long-term routes.
		route_type = 2;
		((Button) findViewById(R.id.find_passager_single_select_button)).setTextColor(0xFFFFFFFF);
		((Button) findViewById(R.id.find_passager_long_select_button)).setTextColor(0xFF000000);
		findViewById(R.id.find_passager_single_select_button).setBackgroundResource(R.drawable.btn_selected_left_pressed);
		findViewById(R.id.find_passager_long_select_button).setBackgroundResource(R.drawable.btn_selected_right);
		findViewById(R.id.find_passager_week_date_layout).setVisibility(View.GONE);
		setSelectTime();
	}

	public void onLongButtonSelect() {
		// route_type 1 means long-term. Showing the weekday row lets the user toggle days, and the
		// labels switch to the long-term wording.
		route_type = 1;
		((Button) findViewById(R.id.find_passager_single_select_button)).setTextColor(0xFF000000);
		((Button) findViewById(R.id.find_passager_long_select_button)).setTextColor(0xFFFFFFFF);
		findViewById(R.id.find_passager_single_select_button).setBackgroundResource(R.drawable.btn_selected_left);
		findViewById(R.id.find_passager_long_select_button).setBackgroundResource(R.drawable.btn_selected_right_pressed);
		findViewById(R.id.find_passager_week_date_layout).setVisibility(View.VISIBLE);
		setSelectTime();
	}

	/**
	 * 按selectDateTime刷新时间、日期和标题
	 */
	public void setSelectTime() {
		// Long-term routes show a fixed "long-term valid" label instead of a date, because only
		// the time is sent. Single routes show the month and day plus a title from
		// StringUtil.getTimeTitle.
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(selectDateTime);
			startTimeTextView.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date));
			TextView titleTextView = (TextView) findViewById(R.id.find_passager_time_title);
			if (route_type == 1) {
				startDateTextView.setText("长期有效");
				titleTextView.setText("长期");
			} else {
				startDateTextView.setText(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date));
				titleTextView.setText(StringUtil.getTimeTitle(date));
			}
		} catch (Exception e) {
			Log.logE(e, this);
		}
	}

	public void showDateTimeDialog() {
		// The dialog is shown before its window content is replaced with the date-time picker.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		Calendar date = new GregorianCalendar();
		try {
			// If parsing fails, the picker starts from the current time.
			date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(selectDateTime));
		} catch (Exception e) {
			Log.logE(e, this);
		}
		DateTimeView dateTimeView = new DateTimeView(context, date, new DateTimeView.onDateTimeSelectListener() {
			@Override
			public void onDateTimeSelect(int year, int month, int date, int hour, int minute) {
				// The picker's month is 0-based, so 1 is added, e.g. 0 becomes "01".
				selectDateTime = String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", year, month + 1, date, hour, minute);
			}
		});
		// Long-term routes only need a time of day, so the date picker is hidden.
		if (route_type == 1) {
			dateTimeView.hideDatePicker();
		}
		window.setContentView(dateTimeView);
		// The listener above stores each pick at once. The labels are refreshed only here, when OK
		// is pressed.
		dateTimeView.getOkButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectTime();
				dialog.dismiss();
			}
		});
	}

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// Asks for a driving route in mode 0 with no waypoints or avoided areas. The answer
		// arrives in onDriveRouteSearched.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
		// Only a result with rCode 0 and at least one path is used. Anything else leaves the old
		// distance and text in place.
		if (rCode == 0 && driveRouteResult != null && driveRouteResult.getPaths() != null
				&& driveRouteResult.getPaths().size() > 0) {
			// Resets the distance so repeated searches do not add up. Only the first path's steps
			// are summed.
			distance = 0;
			DrivePath drivePath = driveRouteResult.getPaths().get(0);
			for (DriveStep sp : drivePath.getSteps()) {
				distance += sp.getDistance();
			}
			DecimalFormat df = new DecimalFormat("0.0");
			// 建议价格按公里数向下取整到5的倍数
			int kmCount = (int) (distance / 1000);
			int price = kmCount - (kmCount % 5);
			distancePriceTextview.setVisibility(View.VISIBLE);
			distancePriceTextview.setText("总路程为" + df.format(distance / 1000) + "KM，建议您的单座价格为" + price + "-" + (price + 5) + "元");
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
	}

	/**
	 * Passes the current values of the chosen end so the picker can start from them. The chosen
	 * address returns to the host activity under requestCode.
	 */
	private void startAddrSelect(Class<?> cls, int addressType, int requestCode) {
		Intent intent = new Intent(context, cls);
		Bundle bd = new Bundle();
		bd.putString("name", addressType == 1 ? startName : endName);
		bd.putString("latitude", addressType == 1 ? startLatitude : endLatitude);
		bd.putString("longitude", addressType == 1 ? startLongitude : endLongitude);
		intent.putExtras(bd);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_passager_start_edittext:
				startAddrSelect(SelectAddrByInputActivity.class, 1, AddRouteActivity.START_INPUT_REQUEST_CODE);
				break;
			case R.id.find_passager_end_edittext:
				startAddrSelect(SelectAddrByInputActivity.class, 2, AddRouteActivity.END_INPUT_REQUEST_CODE);
				break;
			case R.id.find_passager_start_map_select_button:
				startAddrSelect(SelectAddrByMapActivity.class, 1, AddRouteActivity.START_MAP_REQUEST_CODE);
				break;
			case R.id.find_passager_end_map_select_button:
				startAddrSelect(SelectAddrByMapActivity.class, 2, AddRouteActivity.END_MAP_REQUEST_CODE);
				break;
			case R.id.find_passager_single_select_button:
				onSingleButtonSelect();
				break;
			case R.id.find_passager_long_select_button:
				onLongButtonSelect();
				break;
			case R.id.find_passager_start_time_textview:
			case R.id.find_passager_start_date_textview:
				showDateTimeDialog();
				break;
			case R.id.find_passage_seat_count_textview:
				// Tapping the seat text opens the hidden spinner's dropdown.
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
				// Toggles agreement to the cooperation terms and swaps the checkbox image to
				// match.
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
				// Blocks repeat taps for 2 seconds whether or not addRoute sends anything, so a
				// double tap cannot post the route twice.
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
				// Day buttons have no case of their own. Their index in DAY_BUTTONS selects the
				// daySelect entry to toggle and the background to show.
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
