/*
 * A LinearLayout form for publishing a driver's route. It inflates its layout and collects the
 * start and end places, departure date and time, seat count, price, description, agreement flag
 * and weekday schedule, then submits them as a string map through AddDriverRouteAsyncTask. Place
 * pickers, the description editor and the agreement page run as other activities launched from
 * OnViewClickManager, and their results reach this view through setAddrInfo, setDesc, setTime and
 * setDate. Once both endpoints are set, setAddrInfo starts an asynchronous drive route search, and
 * onDriveRouteSearched stores the distance in metres and shows a suggested price. route_type (1
 * long-term, 2 single) decides which date widgets show, how selectDateTime is validated and how
 * start_time is sent.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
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
import com.telderex.android.adapter.AddRouteCarGridViewAdapter;
import com.telderex.android.adapter.AddRouteCarListViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.route.AddDriverRouteAsyncTask;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <p>Description:司机线路发布界面的视图</p>
 */
@SuppressLint("SimpleDateFormat")
public class FindDriverView extends LinearLayout implements RouteSearch.OnRouteSearchListener {
    /**
     * Hosting context. It is cast to NormalActivity for toasts and startActivityForResult, and to
     * AddRouteActivity on a successful submit, so the view only works inside such an activity.
     */
    private Context context;
    private TextView startEditText;//发车地点
    private TextView endEditText;//到达地点
    private Button startMapButton;//发车点通过地图选择点坐标
    private Button endMapButton;//到达点通过地图选择点坐标
    private TextView startTimeTextView;//发车时间
    private TextView startNewTimeTextView;//新长线
    private TextView startDateTextView;//发车日期
    private TextView seatCountTextView;//空座数
    private EditText priceEditText;//报价
    private TextView descTextView;//线路描述
    private TextView distancePriceTextview;//建议价格
    
    /**
     * setTime and setDate write to the views only while this is 1. The start-time cases set it to
     * 1 before opening the dialog; the end-date and end-time cases set it to 2.
     */
    private int timeMode = 1;//时间选择模式:1,表示选择出发时间;2,结束时间
    /**
     * Place name and coordinates are kept as strings. They are filled by setAddrInfo or
     * setStartInfo, and null or empty means not yet chosen, which checkInput rejects.
     */
    private String startName;//起始地名称
    private String startLatitude;//发车点纬度
    private String startLongitude;//发车点经度
    private String endName;//结束地名称
    private String endLatitude;//到达点纬度
    private String endLongitude;//到达点经度
    /**
     * Always in "yyyy-MM-dd HH:mm" form where it is parsed: checkInput, addRoute, setSelectTime
     * and the dialog's OK button. init seeds it with the current time plus 24 hours 30 minutes.
     */
    private String selectDateTime;//选中的日期时间
    private OnViewClickManager listener;//对界面默认事件的响应类
    /**
     * Stays null until LoadCarRequestTask succeeds. getAdapterData builds one row per car in list
     * order, so a list position indexes this list directly.
     */
    private ArrayList<Car> cars = null;//车辆列表
    private MyGridView carListGridView;
    private MyListView myCarListView;
    private AddRouteCarGridViewAdapter gridViewAdapter;
    private AddRouteCarListViewAdapter listCarAdapter;
    /**
     * Overwritten with the id of whichever car row is tapped in the car list.
     */
    private String car_id = "12";
    /**
     * Starts true and is flipped by the agreement image. While it is false, checkInput blocks
     * submission.
     */
    private boolean agree_select = true;
    
    /**
     * Passed as the mode argument of every DriveRouteQuery built by searchRouteResult.
     */
    private int drivingMode = 0;// 驾车模式
    
    /**
     * Entries come from R.array.price_plate. The selected entry is copied into seatCountTextView,
     * and addRoute sends that text as person_num.
     */
    private String[] plants = null;
    private Spinner plantSpinner;//报价列表
    private ArrayAdapter plantAdapter;//报价下拉项
    /**
     * Holds the spinner index plus one, so the first entry gives 1.
     */
    private int select_plant_id = 0;//选中的报价id
    /**
     * Although the field starts at 2, init ends by calling onLongButtonSelect, so the form opens
     * in long-term mode.
     */
    private int route_type = 2;//1:长期；2：单次
    
    /**
     * Monday to Friday start selected and the weekend starts cleared. Each flag is toggled by its
     * button, checked by checkInput and turned into route_schedule[] entries by addRoute for
     * long-term routes.
     */
    private boolean mondaySelect = true;
    private boolean tuesdaySelect = true;
    private boolean wednesdaySelect = true;
    private boolean thursdaySelect = true;
    private boolean fridaySelect = true;
    private boolean saturdaySelect = false;
    private boolean sundaySelect = false;

    /**
     * Set false for 2 seconds after each tap on the publish button, so taps in that window are
     * ignored.
     */
    private boolean addButtonCanClick = true;//控制添加按钮重复点击
    
    private RouteSearch routeSearch;
    /**
     * The sum of the step distances of the first drive path. It stays 0 until a search succeeds,
     * and addRoute sends it as mileage.
     */
    private float distance;//行费的距离，单位米
    
	/**
	 * context must be stored before init, because init uses it for the inflater, the car request
	 * and the route search.
	 */
	public FindDriverView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	/**
	 * Layout-inflation constructor. Like the other one, it stores context before calling init.
	 */
	public FindDriverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * @param @return 说明：验证输入信息
	 */
	public boolean checkInput() {
		// The checks run in a fixed order: start place, end place, expired departure (single
		// routes only), agreement, then weekdays (long-term only). The first failure toasts a
		// message and returns false.
		boolean result = true;
		if(startName == null || startName.equals("") || startLatitude == null || startLatitude.equals("") || startLongitude == null || startLongitude.equals("")){
			((NormalActivity)context).showToast("请输入起点");
			return false;
		}
		if(endName == null || endName.equals("") || endLatitude == null || endLatitude.equals("") || endLongitude == null || endLongitude.equals("")){
			((NormalActivity)context).showToast("请输入终点");
			return false;
		}

		// Only single routes are rejected for a past time, since long-term routes use only the
		// time of day. If parsing throws, the exception message is toasted and validation carries
		// on to the next checks.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 try {
			if(sdf.parse(selectDateTime).getTime() < System.currentTimeMillis() && this.route_type == 2){
				((NormalActivity)context).showToast("您选择的出发时间已过期，请重新选择");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			((NormalActivity)context).showToast(e.getMessage().toString());
		}
		if(!agree_select){
			((NormalActivity)context).showToast("您还未同意《合乘协议》");
			return false;
		}
		
		
		//检查周期日期
		if(route_type == 1 && !mondaySelect && !tuesdaySelect && !wednesdaySelect && !thursdaySelect && !fridaySelect && !saturdaySelect && !sundaySelect){
			((NormalActivity)context).showToast(context.getResources().getString(R.string.add_route_long_alert));
			return false;
		}

		return result;
    }
    
    /**
     * Validates with checkInput, then builds the request map and starts AddDriverRouteAsyncTask.
     * An unparsable price returns after a toast without sending anything.
     */
    public void addRoute(){
		if (checkInput()) {
			// 增加请求参数
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("start_name", startName);
			map.put("start_lat", startLatitude);
			map.put("start_lng", startLongitude);
			map.put("end_name", endName);
			map.put("end_lat", endLatitude);
			map.put("end_lng", endLongitude);
			// The float is converted by concatenation, for example 23456.0 becomes "23456.0". It
			// is "0.0" if no route search has succeeded yet.
			map.put("mileage", distance+"");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.CHINA);
			
			// Single routes send the full selectDateTime. For long-term routes the value is
			// replaced just below by its HH:mm part, so "yyyy-MM-dd 08:30" becomes "08:30". If
			// parsing fails, the full string is kept.
			map.put("start_time", selectDateTime);
			
			String long_flag = "0";
			if(route_type == 1){
				long_flag = "1";
				try {
					map.put("start_time", sdf2.format(sdf.parse(selectDateTime)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// Builds a query fragment for the selected days and stores it under "kong". Each day
			// is appended with a trailing "&", which is then cut off; Monday and Friday give
			// "&route_schedule[]=mon&route_schedule[]=fri". route_category is sent as "0" only on
			// this path.
			if("1".equals(long_flag)){
				StringBuffer dateSb = new StringBuffer();
				dateSb.append("&");
				if(mondaySelect){
					dateSb.append("route_schedule[]=mon&");
				}
				if(tuesdaySelect){
					dateSb.append("route_schedule[]=tues&");
				}
				if(wednesdaySelect){
					dateSb.append("route_schedule[]=wed&");
				}
				if(thursdaySelect){
					dateSb.append("route_schedule[]=thur&");
				}
				if(fridaySelect){
					dateSb.append("route_schedule[]=fri&");
				}
				if(saturdaySelect){
					dateSb.append("route_schedule[]=sat&");
				}
				if(sundaySelect){
					dateSb.append("route_schedule[]=sun&");
				}
				String dateStr = dateSb.toString();
				if(dateStr.length() >0){
					dateStr = dateStr.substring(0, dateStr.length()-1);
				}
				map.put("kong", dateStr);
				map.put("route_category", "0");
			}
			
			map.put("long_flag", long_flag);
			
			// This is the spinner entry copied into seatCountTextView, not a number typed by the
			// user.
			map.put("person_num", seatCountTextView.getText().toString());
			
			//价格处理
			int currentPrice;
			try{
				// The price must be whole-number text. Input such as "12.5" or an empty field
				// throws, shows "价格不合法" and returns before the request.
				currentPrice = Integer.parseInt(priceEditText.getText().toString());
			}catch(Exception ex){
				ex.printStackTrace();
				((NormalActivity)context).showToast("价格不合法");
				return;
			}
			
			// The integer price is scaled by 100 before sending, so 25 becomes "2500".
			double val = 100d;
			map.put("price",  ((int)(currentPrice * val)) + "");
			// The placeholder text counts as no description and is sent as empty. Other text is
			// URL-encoded as UTF-8, and if encoding throws, the raw text is sent and the error is
			// logged.
			if(descTextView.getText().toString().equals("请输入说明")){
				map.put("desc", "");
			}else try{
				map.put("desc", URLEncoder.encode(descTextView.getText().toString(),"UTF-8"));
			}catch(Exception ex){
				map.put("desc", descTextView.getText().toString());
				com.telderex.android.log.Log.logE(ex, this);
			}
			
			map.put("agreement", "yes");
			
			
			// On success, AddRouteSuccessActivity is opened for result BACK_FROM_SUCCESS through a
			// cast to AddRouteActivity. On failure, the task's message is toasted.
			AddDriverRouteAsyncTask addDriverTask = new AddDriverRouteAsyncTask(
					context, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
							Intent intent = new Intent(context,
									AddRouteSuccessActivity.class);
							((AddRouteActivity) context).startActivityForResult(
									intent, AddRouteActivity.BACK_FROM_SUCCESS);
						}

						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
							((NormalActivity)context).showToast(result.getMessage());
						}
					});
			addDriverTask.execute(map);
		}
    }
    /**
     * <p>Description:设置选择的地址信息</p>
     * @param name
     * @param latitude
     * @param longitude 
     * @param addressType 1:起点；其他:终点
     */
    public void setAddrInfo(String name,String latitude,String longitude,int addressType){
    	
    	// addressType 1 sets the start; any other value sets the end. An empty name restores the
    	// placeholder text and default colour, but the given coordinates are still stored.
    	if(addressType == 1){
	    	startName = name;
			startLatitude = latitude;
			startLongitude = longitude;
			
			startEditText.setText(name);
			startEditText.setTextColor(getResources().getColor(R.color.edittext_normal_color));
    	
			if("".equals(name)){
				startEditText.setText("请输入起点");
				startEditText.setTextColor(getResources().getColor(R.color.edittext_default_color));
			}
    	}else{
    		endName = name;
			endLatitude = latitude;
			endLongitude = longitude;
			
			endEditText.setText(name);
			endEditText.setTextColor(getResources().getColor(R.color.edittext_normal_color));
			if("".equals(name)){
				endEditText.setText("请输入终点");
				endEditText.setTextColor(getResources().getColor(R.color.edittext_default_color));
			}
    	}
    	
    	// A route search starts only once the checked names and coordinates are non-empty. The
    	// coordinate strings must be numeric, because Double.parseDouble throws
    	// NumberFormatException otherwise.
    	if( startName != null && !"".equals(startName) && endName != null && !"".equals(endName)
    			&& startLatitude != null && !"".equals(startLatitude) && endLatitude != null &&!"".equals(endLatitude)
    			&& endLatitude != null && !"".equals(endLatitude)&& endLongitude != null &&!"".equals(endLongitude)){
			LatLonPoint sL = new LatLonPoint(
				Double.parseDouble(startLatitude),
				Double.parseDouble(startLongitude));
    		LatLonPoint eL = new LatLonPoint(
				Double.parseDouble(endLatitude),
				Double.parseDouble(endLongitude));
    		searchRouteResult(sL, eL);
    	}
    }
    
    /**
     * The order matters: the layout is inflated before any findViewById, the shared listener is
     * created before it is registered, and selectDateTime is set before onLongButtonSelect parses
     * it at the end.
     */
    public void init() {
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	inflater.inflate(R.layout.find_driver, this);
	
	listener = new OnViewClickManager();//初始化事件响应类
	
	startEditText = (TextView) findViewById(R.id.find_passager_start_edittext);
	endEditText = (TextView) findViewById(R.id.find_passager_end_edittext);
	startMapButton = (Button) findViewById(R.id.find_passager_start_map_select_button);
	endMapButton = (Button) findViewById(R.id.find_passager_end_map_select_button);
	startTimeTextView = (TextView) findViewById(R.id.find_passager_start_time_textview);
	startNewTimeTextView = (TextView) findViewById(R.id.add_route_start_time_textview);
	startDateTextView = (TextView) findViewById(R.id.find_passager_start_date_textview);
	seatCountTextView = (TextView) findViewById(R.id.find_passage_seat_count_textview);
	priceEditText = (EditText)findViewById(R.id.find_passage_price_eidttext);
	descTextView = (TextView) findViewById(R.id.find_passage_desc_textview2);
	distancePriceTextview = (TextView)findViewById(R.id.distance_price_textview);
	findViewById(R.id.find_passager_time_title).setOnClickListener(listener);
	
	//注册界面各种事件
	startEditText.setOnClickListener(listener);
	endEditText.setOnClickListener(listener);
	startMapButton.setOnClickListener(listener);
	endMapButton.setOnClickListener(listener);
	startTimeTextView.setOnClickListener(listener);
	startNewTimeTextView.setOnClickListener(listener);
	startDateTextView.setOnClickListener(listener);
	
	findViewById(R.id.find_driver_cooperation_textview).setOnClickListener(listener);
	findViewById(R.id.find_passage_seat_count_textview).setOnClickListener(listener);
    findViewById(R.id.find_passage_desc_layout).setOnClickListener(listener);
	findViewById(R.id.find_passager_add_route_button).setOnClickListener(listener);
	findViewById(R.id.register_xieyi_select_imageview).setOnClickListener(listener);
	findViewById(R.id.add_route_date_layout).setOnClickListener(listener);
	findViewById(R.id.add_route_new_date_layout).setOnClickListener(listener);
	findViewById(R.id.add_route_start_time_textview).setOnClickListener(listener);
	
	//单次和长期选择按钮注册
	findViewById(R.id.find_passager_single_select_button).setOnClickListener(listener);
	findViewById(R.id.find_passager_long_select_button).setOnClickListener(listener);
	
	findViewById(R.id.add_work_route_date_select_monday_button).setOnClickListener(listener);
	findViewById(R.id.add_work_route_date_select_tuesday_button).setOnClickListener(listener);
	findViewById(R.id.add_work_route_date_select_thursday_button).setOnClickListener(listener);
	findViewById(R.id.add_work_route_date_select_wednesday_button).setOnClickListener(listener);
	findViewById(R.id.add_work_route_date_select_friday_button).setOnClickListener(listener);
	findViewById(R.id.add_work_route_date_select_saturday_button).setOnClickListener(listener);
	findViewById(R.id.add_work_route_date_select_sunday_button).setOnClickListener(listener);
    
    // The list view is assigned before setMyCarList starts its request, because the success
    // callback sets the adapter on it.
    myCarListView = (MyListView)findViewById(R.id.find_passager_car_listview);
    //初始化我的车辆列表
    setMyCarList();
    

    // Registering this view as the listener routes drive search results to onDriveRouteSearched.
    routeSearch = new RouteSearch(context);
    routeSearch.setRouteSearchListener(this);
    
    // Returning false lets the touch continue to child views; the keyboard is hidden only on
    // ACTION_DOWN.
    findViewById(R.id.find_driver_main_layout).setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				//点击屏幕即隐藏键盘
				SoftInputManager.hideSoftInput(context);
			}
			return false;
		}
	});
    
    //初始化界面
    SimpleDateFormat dataSdf=new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeSdf=new SimpleDateFormat("HH:mm");
    // now is 24 hours ahead and date is 30 minutes ahead, so the date field shows tomorrow and the
    // time fields show now plus 30 minutes. Traced at 09:10, the time shows 09:40 and
    // selectDateTime is tomorrow at 09:40.
    long now = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
    Date date = new Date(System.currentTimeMillis() + 30 * 60 * 1000);
    startDateTextView.setText(dataSdf.format(new Date(now)));
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    selectDateTime = sdf.format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000 + 30 * 60 * 1000));
    // route_type is still 2 at this point, so the else branch runs. The call to onLongButtonSelect
    // at the end then switches to long-term and re-renders through setSelectTime.
    if(route_type == 1){
    	startDateTextView.setText("长期有效");
    	((TextView)findViewById(R.id.find_passager_time_title)).setText("长期");
    }else{
    	startTimeTextView.setText(timeSdf.format(date));
        startNewTimeTextView.setText(timeSdf.format(date));
            	
        TextView tv = (TextView)findViewById(R.id.find_passager_time_title);
        tv.setText(StringUtil.getTimeTitle(new Date(now)));
    }
    
	  //初始化价格
	plantSpinner = (Spinner) findViewById(R.id.find_passage_price_spinner);

	// The listener copies the chosen entry into seatCountTextView and stores index + 1 in
	// select_plant_id; index 0 is preselected.
	plants = getResources().getStringArray(R.array.price_plate);
	plantAdapter = new ArrayAdapter<String>(context,
			R.layout.my_spinner, plants);
	plantAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	// 给spinner绑定设置数据适配器  
	plantSpinner.setAdapter(plantAdapter);

	plantSpinner
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int index, long id) {
					select_plant_id = index + 1;
					seatCountTextView.setText(plants[index]);
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
	plantSpinner.setSelection(0, true);// 默认第一个
    
	// Must stay last: it parses selectDateTime and toggles layouts that have all been set up
	// above.
	onLongButtonSelect();
	
    }
	/**
	 * Fills the start only when none is set yet, so a place the user already picked is not
	 * overwritten. Unlike setAddrInfo, it does not trigger a route search.
	 */
	public void setStartInfo(String name,double latitude, double longitude){
		if(startName == null || startName.equals("")){
			startName = name;
			startLatitude = latitude+"";
			startLongitude = longitude+"";
			
			startEditText.setText(startName);
			startEditText.setTextColor(getResources().getColor(R.color.edittext_normal_color));
		}
	}
    
    /**
     * Requests the car list with uid "0". On success, it stores cars, builds the list adapter and
     * installs the row click handler; on failure, it toasts the result message.
     */
    public void setMyCarList(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", "0");
		new LoadCarRequestTask(context, new LoadCarRequestListener() {
			
			@Override
			public void onSuccess(LoadCarRequestResult result) {
				cars = result.getCars();
		    	
		    	listCarAdapter = new AddRouteCarListViewAdapter(context,getAdapterData());
		       
		        myCarListView.setAdapter(listCarAdapter);
		        myCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View v,
							int pos, long id) {
						// pos indexes cars directly because adapter rows follow the list order.
						// After the adapter is told to refresh, the selection mark on the tapped
						// row view v is made visible 100 ms later, once the rows have been
						// redrawn.
						car_id = cars.get(pos).getCar_id();
						listCarAdapter.notifyDataSetChanged();
						
						// 等列表刷新后再显示选中标记
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								v.findViewById(R.id.add_route_car_list_item_select_imageview).setVisibility(View.VISIBLE);
							}
						}, 100);
						
						
					}
				});
			}
			
			@Override
			public void onFailed(LoadCarRequestResult result) {
				((NormalActivity)context).showToast(result.getResultMsg());

			}
			
			@Override
			public void updateProgress(int progress) {
				
			}
		}).execute(map);
    }
    
    /**
	 * @return 说明:获取车辆列表信息数据
	 */
    public ArrayList<HashMap<String,Object>> getAdapterData(){
		// Returns an empty list when cars is null or empty. Each row maps brand (brand and car
		// type joined with no separator), plate, select "0", and an image URL made from the
		// IMAGE_API module base, "/", and the car image name.
		ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
		if(cars != null && cars.size() > 0){
			for(Car car : cars){
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("brand", car.getBrand()+car.getCar_type());
				map.put("chepai", car.getPlate());
				map.put("select", "0");
				map.put("carHeader", RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API)+"/"+car.getCar_img());
				
				data.add(map);
			}
		}
		return data;
	}
    
    /**
     * <p>Description:"单次"按钮选中</p> 
     */
    public void onSignleButtonSelect(){
    	// Switches to single-route mode: it swaps the button colours and backgrounds, hides the
    	// weekday and long-term time layouts, shows the date layout, then re-renders the chosen
    	// time.
    	route_type = 2;
    	((Button)findViewById(R.id.find_passager_single_select_button)).setTextColor(0xFFFFFFFF);
    	((Button)findViewById(R.id.find_passager_long_select_button)).setTextColor(0xFF000000);
    	findViewById(R.id.find_passager_single_select_button).setBackgroundResource(R.drawable.btn_selected_left_pressed);
    	findViewById(R.id.find_passager_long_select_button).setBackgroundResource(R.drawable.btn_selected_right);
    	
    	findViewById(R.id.find_passager_week_date_layout).setVisibility(View.GONE);
    	findViewById(R.id.add_route_new_date_layout).setVisibility(View.GONE);
    	findViewById(R.id.add_route_date_layout).setVisibility(View.VISIBLE);
    	
    	setSelectTime();
    }
    
    /**
     * <p>Description:"长期"按钮选中</p> 
     */
    public void onLongButtonSelect(){
    	// Mirror of onSignleButtonSelect for long-term mode. It shows the weekday and long-term
    	// time layouts and hides the single-date layout.
    	route_type = 1;
    	((Button)findViewById(R.id.find_passager_single_select_button)).setTextColor(0xFF000000);
    	((Button)findViewById(R.id.find_passager_long_select_button)).setTextColor(0xFFFFFFFF);
    	findViewById(R.id.find_passager_single_select_button).setBackgroundResource(R.drawable.btn_selected_left);
    	findViewById(R.id.find_passager_long_select_button).setBackgroundResource(R.drawable.btn_selected_right_pressed);
    	
    	findViewById(R.id.find_passager_week_date_layout).setVisibility(View.VISIBLE);
    	findViewById(R.id.add_route_new_date_layout).setVisibility(View.VISIBLE);
    	findViewById(R.id.add_route_date_layout).setVisibility(View.GONE);
    	
    	setSelectTime();
    }
    
    /**
     * Renders selectDateTime into both time views. Long-term mode shows fixed labels; single mode
     * shows the date as "MM月dd日" and a title from StringUtil.getTimeTitle. A parse failure is
     * logged and leaves the views as they were.
     */
    public void setSelectTime(){
    	try {
        	//selectDateTime的格式为yyyy-MM-dd HH:mm
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
    		SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日",Locale.CHINA);
    		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.CHINA);
    		Date date=sdf.parse(selectDateTime);
    		startTimeTextView.setText(sdf2.format(date));
    		startNewTimeTextView.setText(sdf2.format(date));
        	
        	if(route_type == 1){
				startDateTextView.setText("长期有效");
				((TextView)findViewById(R.id.find_passager_time_title)).setText("长期");
			} else {
				startDateTextView.setText(sdf1.format(date));
				
	        	TextView tv = (TextView)findViewById(R.id.find_passager_time_title);
	        	tv.setText(StringUtil.getTimeTitle(date));
			}
		} catch (Exception e) {
			Log.logE(e, this);
			e.printStackTrace();
		}
    }
    	
    /**
     * <p>Description:动态设置时间信息</p>
     * @param time 设置的时间信息 
     */
    public void setTime(String time){
    	// The time views change only while timeMode is 1; other modes ignore the value.
    	if(timeMode == 1){
    		startTimeTextView.setText(time);
    		startNewTimeTextView.setText(time);
    	}
    }
    /**
     * <p>Description:显示日期和时间选择对话框</p> 
     */
    public void showDateTimeDialog(){
    	// The dialog is shown first, and its window content is then replaced with a DateTimeView
    	// seeded from selectDateTime.
    	final AlertDialog dialog = new AlertDialog.Builder(context).create();
    	dialog.show();
    	Window window = dialog.getWindow();
    	Calendar date = new GregorianCalendar();
    	Date now = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
    	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		final SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日",Locale.CHINA);
		final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.CHINA);
    	// A parse failure is logged and leaves the seed at tomorrow. When selectDateTime is empty,
    	// it is rebuilt from the Date getters, adding 1900 to the year and 1 to the zero-based
    	// month.
    	if(selectDateTime != null && !"".equals(selectDateTime)){
    		try{
    			now = sdf.parse(selectDateTime);
    		}catch(Exception ex){
    			Log.logE(ex, this);
    		}
    	}else{
			now = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        	selectDateTime = (now.getYear()+1900)+"-"
        	     +(now.getMonth()+1)+"-"
        	     +now.getDate()+" "
        	     +now.getHours()+":"
        	     +now.getMinutes();
    	}
    	date.setTime(now);
    	// selectDateTime is rewritten on every picker change, not only on OK. Each field is
    	// zero-padded and the month gets 1 added, so month index 2 and day 7 give "-03-07".
    	DateTimeView dateTimeView = new DateTimeView(context, date, new DateTimeView.onDateTimeSelectListener() {
    		@Override
				public void onDateTimeSelect(int year, int month, int date, int hour, int minute) {
					String monthStr = (month + 1) + "";
				    if(month + 1 < 10){
						monthStr = "0" + monthStr;
					}
					String dateStr = date + "";
					if(date < 10){
						dateStr = "0" + dateStr;
					}
					String hourStr = hour + "";
					if(hour < 10){
						hourStr = "0" + hourStr;
					}
					String minuteStr = minute + "";
					if(minute < 10){
						minuteStr = "0" + minuteStr;
					}
					selectDateTime = new StringBuffer().append(year).append("-").append(monthStr).append("-").append(dateStr).append(" ").append(hourStr).append(":").append(minuteStr).toString();
				}
			});
    	// Long-term routes use only the time of day, so the date picker is hidden.
    	if(route_type == 1){
    		dateTimeView.hideDatePicker();
    	}
		window.setContentView(dateTimeView);
				// 时间选择对话框的确定按钮
		dateTimeView.getOkButton().setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				try{
					Date date=sdf.parse(selectDateTime);
					startTimeTextView.setText(sdf2.format(date));
					startNewTimeTextView.setText(sdf2.format(date));
					
					if(route_type == 1){
						startDateTextView.setText("长期有效");
						((TextView)findViewById(R.id.find_passager_time_title)).setText("长期");
					} else {
						startDateTextView.setText(sdf1.format(date));
	
						TextView tv = (TextView)findViewById(R.id.find_passager_time_title);
						tv.setText(StringUtil.getTimeTitle(date));
					}
				}catch(Exception ex){
					Log.logE(ex, this);
				}
				dialog.dismiss();
				}
			});
	}
    
    /**
     * <p>Description:动态设置日期信息</p>
     * @param date 设置的日期信息 
     */
    public void setDate(String date){
    	// Like setTime, this writes only while timeMode is 1.
    	if(timeMode == 1){
    		startDateTextView.setText(date);
    	}
    }
    
    /**
     * <p>Description:动态设置备注信息</p>
     * @param text 备注信息 
     */
    public void setDesc(String text){
    	// Switching to the normal colour marks the text as user input. addRoute still compares the
    	// text itself with the placeholder.
    	descTextView.setText(text);
    	
    	descTextView.setTextColor(getResources().getColor(R.color.edittext_normal_color));
    }
    
    /***
     * 驾车路径搜索
     * @param startPoint 起点
     * @param endPoint 终点
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

	    // The query runs asynchronously; its result arrives in onDriveRouteSearched on this view.
	    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
	    
	    RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
	                null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点
	                           // ，第四个参数表示避让区域，第五个参数表示避让道路
	    
	    routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

    }

	/**
	 * This view issues only drive queries, so the bus callback does nothing.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
		// Only rCode 0 with at least one path updates anything. Other codes or empty results keep
		// the previous distance and suggestion.
		if (rCode == 0) {
	        if (driveRouteResult != null && driveRouteResult.getPaths() != null
	                && driveRouteResult.getPaths().size() > 0) {
	        	
		        // The distance is reset so that results from repeated searches do not add up.
		        distance = 0;

	            DrivePath drivePath = driveRouteResult.getPaths()
	                    .get(0);
	            List<DriveStep> steps = drivePath.getSteps();
	            for(DriveStep sp : steps){
	            	distance += sp.getDistance();
	            }
	            
	            DecimalFormat df = new DecimalFormat();
	            String style="0.0";
	            df.applyPattern(style);
	            
	            // 建议价格按公里数向下取整到5的倍数
	            int kmCount = (int)(distance / 1000);
	            int price = kmCount - (kmCount % 5);

	            distancePriceTextview.setVisibility(View.VISIBLE);
	            distancePriceTextview.setText("总路程为"+df.format(distance / 1000)+"KM，建议您的单座价格为"+(price)+"-"+(price+5)+"元");
	        }
		}
		
	}

	/**
	 * This view issues only drive queries, so the walk callback does nothing.
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
		
	}

	/**
     * @ClassName: OnViewClickManager
     * @Description: 对界面默认事件的响应类
     */
    private class OnViewClickManager implements OnClickListener{

		@Override
		public void onClick(View v) {
			// One shared instance, registered in init, handles every clickable view by dispatching
			// on its id.
			switch(v.getId()){
				case R.id.find_passager_start_edittext ://发车地点
				{
					// The picker receives the current start name and coordinates as extras. Its
					// result returns to the host activity under START_DRIVER_INPUT_REQUEST_CODE.
					Intent startInputIntent = new Intent(context,SelectAddrByInputActivity.class);
					Bundle startInputBd = new Bundle();
					startInputBd.putString("name", startName);
					startInputBd.putString("latitude", startLatitude);
					startInputBd.putString("longitude", startLongitude);
					startInputIntent.putExtras(startInputBd);
					((NormalActivity)context).startActivityForResult(startInputIntent, AddRouteActivity.START_DRIVER_INPUT_REQUEST_CODE);
					break;
				}
				case R.id.find_passager_start_map_select_button :
				{
					// The map picker for the start uses the same extras, with
					// START_DRIVER_MAP_REQUEST_CODE.
					Intent startMapIntent = new Intent(context,SelectAddrByMapActivity.class);
					Bundle bd = new Bundle();
					bd.putString("name", startName);
					bd.putString("latitude", startLatitude);
					bd.putString("longitude", startLongitude);
					startMapIntent.putExtras(bd);
					((NormalActivity)context).startActivityForResult(startMapIntent, AddRouteActivity.START_DRIVER_MAP_REQUEST_CODE);
					break;
				}
				case R.id.find_passager_end_edittext ://到达地点
				{
					// The end-place pickers mirror the start ones with the end fields and the
					// END_DRIVER request codes.
					Intent endInputIntent = new Intent(context,SelectAddrByInputActivity.class);
					Bundle endInputBd = new Bundle();
					endInputBd.putString("name", endName);
					endInputBd.putString("latitude", endLatitude);
					endInputBd.putString("longitude", endLongitude);
					endInputIntent.putExtras(endInputBd);
					((NormalActivity)context).startActivityForResult(endInputIntent, AddRouteActivity.END_DRIVER_INPUT_REQUEST_CODE);
					break;
				}
				case R.id.find_passager_end_map_select_button :
				{
					Intent endMapIntent = new Intent(context,SelectAddrByMapActivity.class);
					Bundle endBd = new Bundle();
					endBd.putString("name", endName);
					endBd.putString("latitude", endLatitude);
					endBd.putString("longitude", endLongitude);
					endMapIntent.putExtras(endBd);
					((NormalActivity)context).startActivityForResult(endMapIntent, AddRouteActivity.END_DRIVER_MAP_REQUEST_CODE);
					break;
				}
				case R.id.find_passager_single_select_button:
				{
					onSignleButtonSelect();
					
					break;
				}
				case R.id.find_passager_long_select_button:
				{
					onLongButtonSelect();
					
					break;
				}
				// Sets timeMode to 2 before opening the dialog, so setTime and setDate ignore
				// values until a mode-1 case runs.
				case R.id.search_route_date_layout :
				{
					timeMode = 2;
					showDateTimeDialog();
					break;
				}
				case R.id.find_passager_start_time_textview ://发车时间
				{
					timeMode = 1;
					showDateTimeDialog();							
					break;
				}
				// Each weekday button flips its flag and swaps its background between the check
				// and blank drawables. The flags are read by checkInput and addRoute.
				case R.id.add_work_route_date_select_monday_button :
					mondaySelect = !mondaySelect;
					if(mondaySelect){	
						((Button)findViewById(R.id.add_work_route_date_select_monday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
					}else{
						((Button)findViewById(R.id.add_work_route_date_select_monday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
					}
					break;
				case R.id.add_work_route_date_select_tuesday_button :
					tuesdaySelect = !tuesdaySelect;
					if(tuesdaySelect){	
						((Button)findViewById(R.id.add_work_route_date_select_tuesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
					}else{
						((Button)findViewById(R.id.add_work_route_date_select_tuesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
					}
					break;
				case R.id.add_work_route_date_select_thursday_button :
					thursdaySelect = !thursdaySelect;
					if(thursdaySelect){	
						((Button)findViewById(R.id.add_work_route_date_select_thursday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
					}else{
						((Button)findViewById(R.id.add_work_route_date_select_thursday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
					}
					break;
				case R.id.add_work_route_date_select_wednesday_button :
					wednesdaySelect = !wednesdaySelect;
					if(wednesdaySelect){	
						((Button)findViewById(R.id.add_work_route_date_select_wednesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
					}else{
						((Button)findViewById(R.id.add_work_route_date_select_wednesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
					}
					break;
				case R.id.add_work_route_date_select_friday_button :
					fridaySelect = !fridaySelect;
					
					if(fridaySelect){	
						((Button)findViewById(R.id.add_work_route_date_select_friday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
					}else{
						((Button)findViewById(R.id.add_work_route_date_select_friday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
					}
					break;
					
				case R.id.add_work_route_date_select_saturday_button :
					saturdaySelect = !saturdaySelect;
					if(saturdaySelect){	
						((Button)findViewById(R.id.add_work_route_date_select_saturday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
					}else{
						((Button)findViewById(R.id.add_work_route_date_select_saturday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
					}
					
					break;
					
				case R.id.add_work_route_date_select_sunday_button :
					sundaySelect = !sundaySelect;
					if(sundaySelect){	
						((Button)findViewById(R.id.add_work_route_date_select_sunday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
					}else{
						((Button)findViewById(R.id.add_work_route_date_select_sunday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
					}
					
					break;
					
				case R.id.find_passage_seat_count_textview ://空座数
					{
						// Tapping the seat count opens the spinner's dropdown, so seats are chosen
						// only from the listed entries.
						plantSpinner.performClick();
						break;
					}
				case R.id.find_passage_desc_layout ://备注
					{
						// The editor receives the current description text, which may be the
						// placeholder. The result returns under INPUT_DRIVER_DESC_CODE.
						Intent descIntent = new Intent(context,FindPassagerDescActivity.class);
						Bundle descBd = new Bundle();
						descBd.putString("text", descTextView.getText().toString());
						descIntent.putExtras(descBd);
						((NormalActivity)context).startActivityForResult(descIntent, AddRouteActivity.INPUT_DRIVER_DESC_CODE);
						break;
					}
					
				case R.id.register_xieyi_select_imageview:
				{
					// Flips the agreement flag and swaps the checkbox image to match.
					agree_select = !agree_select;
					
					if(agree_select){
						((ImageView)findViewById(R.id.register_xieyi_select_imageview)).setImageResource(R.drawable.chk_chk_selected);
					}else{
						((ImageView)findViewById(R.id.register_xieyi_select_imageview)).setImageResource(R.drawable.chk_chk_bg);
						
					}
					break;
				}
				
				case R.id.find_passager_add_route_button ://发布线路
				{
					// The flag resets 2 seconds after the tap whether validation failed or the
					// request is still running. The Handler is created on the UI thread that
					// delivers the click.
					if(addButtonCanClick){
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
				}
				case R.id.find_passager_end_date_textview ://结束日期
				{
					// Opens the activity's managed DATE_DIALOG in mode 2.
					timeMode = 2;
					((NormalActivity)context).showDialog(AddRouteActivity.DATE_DIALOG);
					
					break;
				}
				case R.id.find_passager_end_time_textview ://结束时间
				{
					// Opens the activity's managed TIME_DIALOG in mode 2.
					timeMode = 2;
					((NormalActivity)context).showDialog(AddRouteActivity.TIME_DIALOG);
					break;
				}
				case R.id.add_route_date_layout :
				case R.id.find_passager_time_title ://发车时间
				case R.id.find_passager_start_date_textview ://发车时间
				case R.id.add_route_start_time_textview ://发车时间
				case R.id.add_route_new_date_layout://发车时间
				{
					// All of the start date and time views above share this path: mode 1, then the
					// combined date and time dialog.
					timeMode = 1;
					showDateTimeDialog();
					break;
				}
				case R.id.find_driver_cooperation_textview://合乘协议
				{
					// Opens HtmlActivity with the agreement title and a URL built from the
					// MAIN_API module base.
					Intent scIntent = new Intent(context, HtmlActivity.class);
					Bundle scBd = new Bundle();
					scBd.putString("title", "合乘协议");
					scBd.putString("url", RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)+"/setting/coop-term");
					scIntent.putExtras(scBd);
					context.startActivity(scIntent);
					
				}
			}
		}
    }

}
