/*
 * Builds a form for publishing a recurring commute route on a LinearLayout. It prefills the start
 * and end addresses from ConfigManager, swapping home and work when the host activity's
 * route_category is "2". It then asks AMap's RouteSearch for a driving route between the stored
 * coordinates, and the callback shows the total distance with a suggested per-seat price band. One
 * inner click listener toggles the weekday flags, opens the address, description and agreement
 * screens, and shows a time dialog that writes selectDateTime. On submit, addRoute runs
 * checkInput, builds a parameter map and hands it to AddDriverRouteAsyncTask. The context is cast
 * to NormalActivity, Activity and AddFindDriverWorkRouteActivity, so it must be all three.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddRouteActivity;
import com.telderex.android.activity.AddFindDriverWorkRouteActivity;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.FindPassagerDescActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.activity.SelectAddrByMapActivity;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.route.AddDriverRouteAsyncTask;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 这个类主要是写找司机的拼车路线
 */
public class AddFindDriverWorkRouteView extends LinearLayout implements RouteSearch.OnRouteSearchListener {
	/**
	 * Single click handler shared by every registered child view; it is created in init before any
	 * setOnClickListener call.
	 */
	private OnViewClickManager listener;
	
	/**
	 * Current start and end values, passed as extras to the address picker activities when they
	 * are opened.
	 */
	private String startName;
	private String startLatitude;
	private String startLongitude;
	private String endName;
	private String endLatitude;
	private String endLongitude;
	
	/**
	 * Set to 0 and then summed from the steps of the first driving path on each successful search;
	 * it stays 0 until a result arrives and is sent as "mileage".
	 */
	private float distance;  // 总共路程，单位米
	
	private TextView startTimeTextView;
	private TextView seatCountTextView;
	private EditText priceEditText;
	private TextView descTextView;
	private TextView distancePriceTextview;
	
	private ArrayAdapter plantAdapter;
	private Spinner plantSpinner;
	private RouteSearch routeSearch;
	/**
	 * Set just before the time dialog opens; setTime only writes the start time when this is 1.
	 */
	private int timeMode = 1 ; // 1 代表 出发时间选择， 2代表 生效日期选择	
	
	private Context context;
	
	/**
	 * cars is read by getAdapterData, which rebuilds data from it and appends the kept cars to
	 * tempCars in the same order as the data rows.
	 */
	private ArrayList<Car> cars = null;   // 用户车辆信息
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<Car> tempCars = new ArrayList<Car>();
	private String car_id="";
	/**
	 * Held as "yyyy-MM-dd HH:mm"; init sets it, the dialog rewrites it, and addRoute and
	 * setSelectTime take only its HH:mm part.
	 */
	private String selectDateTime;
	/**
	 * Starts true; checkInput refuses to submit while it is false.
	 */
	private boolean agree_select = true;
	/**
	 * Passed as the mode argument of every DriveRouteQuery built in searchRouteResult.
	 */
	private int drivingMode = 0;// 驾车路线规划模式
	/**
	 * Debounce flag for the submit button; it is cleared on tap and restored 2000 ms later.
	 */
	private boolean addButtonCanClick = true;
	private String[] plants = null; 
	/**
	 * One-based index of the chosen entry in plants; the spinner callback sets it to the position
	 * plus 1.
	 */
	private int select_plant_id=0;
	/**
	 * 1 means multi-trip and 2 means single-trip; init calls onLongButtonSelect, so the form ends
	 * up at 1.
	 */
	private int route_type = 2;
	/**
	 * Weekday flags that default to Monday through Friday on; checkInput needs at least one of the
	 * seven to be true.
	 */
	private boolean mondaySelect = true;//周一选中
	private boolean tuesdaySelect = true;
	private boolean wednesdaySelect = true;
	private boolean thursdaySelect = true;
	private boolean fridaySelect = true;
	private boolean saturdaySelect = false;
	private boolean sundaySelect = false;
	
	/**
	 * The context is stored before init because init inflates the layout and reads config through
	 * it.
	 */
	public AddFindDriverWorkRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public AddFindDriverWorkRouteView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}
	
	/**
	 * 新增线路的输入检查
	 * @return
	 */
	public boolean checkInput(){
		// 检查是否填写了起点
		if("".equals(((TextView)findViewById(R.id.find_passager_start_edittext)).getText().toString())){
			((NormalActivity)context).showToast("请输入起点");
			return false;
		}
		
		// The start field is checked first, so only its toast shows when both fields are empty;
		// each failed check shows one toast and returns false.
		if("".equals(((TextView)findViewById(R.id.find_passager_end_edittext)).getText().toString())){ 
			((NormalActivity)context).showToast("请输入终点");
			return false;			
		}
		
		// 检查是否同意协议
		if(!agree_select){
			((NormalActivity)context).showToast("您还未同意《合乘协议》");
			return false;
		}
		
		// Rejects the form when all seven weekday flags are false; the message comes from a string
		// resource.
		if((mondaySelect ==false && tuesdaySelect==false && wednesdaySelect == false && thursdaySelect == false && fridaySelect == false && saturdaySelect == false && sundaySelect == false)){
			((NormalActivity)context).showToast(context.getResources().getString(R.string.add_route_long_alert));
			return false;
		}
		
		return true;
	}

	
	/**
	 * 发送新增线路请求
	 */
	public void addRoute(){		
		// Nothing is built or sent unless validation passes.
		if(checkInput()){
			HashMap<String, String> map = new HashMap<String, String>();
			// Float concatenation gives the meters with a decimal point, for example 12345.0
			// meters becomes "12345.0".
			map.put("mileage", distance+"");			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.CHINA);
			
			// 处理出发时间，并将其放入start_time
			try {
				// Keeps only the time, so a selectDateTime whose time is 7:45 becomes "07:45"; if
				// parsing fails, start_time is left out and submission goes on.
				map.put("start_time", sdf2.format(sdf.parse(this.selectDateTime)));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}	
			// The seat text is whatever spinner entry was mirrored into this view.
			map.put("person_num", seatCountTextView.getText().toString());
			try {
				// Whole yuan are converted to cents, so 25 becomes "2500"; empty or non-integer
				// input such as "25.5" shows a toast and returns before the task is created.
				int price = Integer.parseInt(priceEditText.getText().toString());
				double sumTotal = price * 100.0;
				map.put("price",(int)sumTotal+"");
			} catch (Exception e) {
				e.printStackTrace();
				((NormalActivity)context).showToast("价格只能为数字");
				return ;
			}
			
			// The placeholder text counts as no description and is sent as an empty string.
			if(descTextView.getText().toString().equals("请输入说明")){
				map.put("desc", "");
			}else
			try{
				// The description is URL-encoded as UTF-8; if encoding throws, the raw text is
				// sent instead and the error is logged.
				map.put("desc", URLEncoder.encode(descTextView.getText().toString(),"UTF-8"));
			}catch(Exception e){
				map.put("desc", descTextView.getText().toString());
				Log.logE(e,this);
			}
			
			// route_category is read from the host activity, the same field init uses to decide
			// the direction.
			map.put("route_category", ((AddFindDriverWorkRouteActivity)context).route_category);
			map.put("agreement", "yes");
			
			map.put("long_flag", "1");
			
			// 处理选择了哪天
					StringBuffer dateSb = new StringBuffer();
					// The string starts with "&" and each selected day appends
					// "route_schedule[]=day&"; the trailing "&" is then cut. For example, Monday
					// and Friday give "&route_schedule[]=mon&route_schedule[]=fri".
					dateSb.append("&");
					if(mondaySelect == true){
						dateSb.append("route_schedule[]=mon&");
					}
					if(tuesdaySelect == true){
						dateSb.append("route_schedule[]=tues&");
					}
					if(wednesdaySelect == true){
						dateSb.append("route_schedule[]=wed&");
					}
					if(thursdaySelect == true){
						dateSb.append("route_schedule[]=thur&");
					}
					if(fridaySelect == true){
						dateSb.append("route_schedule[]=fri&");
					}
					if(saturdaySelect == true){
						dateSb.append("route_schedule[]=sat&");
					}
					if(sundaySelect == true){
						dateSb.append("route_schedule[]=sun&");
					}
				String dateStr =	dateSb.toString();
				if(dateStr.length()>0){
					dateStr = dateStr.substring(0, dateStr.length()-1);
				}
				// The pre-joined weekday fragment travels in the map under the key "kong".
				map.put("kong", dateStr);
			
			
			// The task reports back through this listener; on success it opens the success screen
			// for a result and finishes the host activity, and on failure it toasts the server
			// message.
			AddDriverRouteAsyncTask addDriverTask = new AddDriverRouteAsyncTask(context,
					new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
							Intent intent = new Intent(context,AddRouteSuccessActivity.class);								
							((Activity)context).startActivityForResult(intent,AddRouteActivity.BACK_FROM_SUCCESS);
							((Activity)context).finish();
						}
						
						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
							((NormalActivity)context).showToast(result.getMessage());
						}
					});
			// Runs asynchronously, so addRoute returns before either callback fires.
			addDriverTask.execute(map);
		}
	}

	/**
	 * 设置标题的文字
	 * type 1:是上班线路 2:下班线路
	 * @param type
	 */
	public void setTitle(int type){
		// A type of 1 gives the to-work title, and any other value gives the from-work title.
		if(1==type){
			((TextView)findViewById(R.id.add_work_route_title_textview)).setText("发布上班线路");
		}else{
			((TextView)findViewById(R.id.add_work_route_title_textview)).setText("发布下班线路");

		}
	}
	
	/**
	 * 初始化界面
	 */
	@SuppressLint("SimpleDateFormat")
	public void init(){
		// Inflates with this view as the parent, so the findViewById calls that follow search the
		// inflated children.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.add_find_driver_work_route, this);
		((TextView)findViewById(R.id.find_passager_start_edittext)).setText(ConfigManager.getInstance(context).getProperty("home_addr"));
		((TextView)findViewById(R.id.find_passager_end_edittext)).setText(ConfigManager.getInstance(context).getProperty("work_addr"));
		listener = new OnViewClickManager();

		// view定义 
		startTimeTextView = (TextView)findViewById(R.id.find_passager_start_time_textview);
		seatCountTextView = (TextView)findViewById(R.id.find_passage_seat_count_textview);
		priceEditText = (EditText)findViewById(R.id.find_passage_price_eidttext);
		descTextView = (TextView)findViewById(R.id.find_passage_desc_textview2);
		distancePriceTextview = (TextView)findViewById(R.id.distance_price_textview);

		// view加监听 
		seatCountTextView.setOnClickListener(listener);
		startTimeTextView.setOnClickListener(listener);
		findViewById(R.id.find_passager_cooperation_textview).setOnClickListener(listener);
		findViewById(R.id.find_passage_desc_layout).setOnClickListener(listener);
		findViewById(R.id.find_passager_add_route_button).setOnClickListener(listener);
		findViewById(R.id.register_xieyi_select_imageview).setOnClickListener(listener);
		// All weekday buttons share one listener, and the switch in OnViewClickManager tells them
		// apart by view id.
		findViewById(R.id.add_work_route_date_select_monday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_tuesday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_thursday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_wednesday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_friday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_saturday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_sunday_button).setOnClickListener(listener);
        findViewById(R.id.search_route_date_layout).setOnClickListener(listener); 
		
		//routeSearch
		routeSearch = new RouteSearch(context);
		// This view receives the asynchronous result in onDriveRouteSearched.
		routeSearch.setRouteSearchListener(this);
		
		// Any touch-down on the main layout hides the soft keyboard; returning false lets the
		// event still reach the child views.
		findViewById(R.id.find_passager_main_layout).setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					SoftInputManager.hideSoftInput(context);
				}
				return false;
			}
			
		});
    
		
		//初始化出发时间
		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
		// 1800000 ms is 30 minutes. route_type still holds its default 2 here, so the start time
		// shows now plus 30 minutes until onLongButtonSelect below rewrites it.
		Date date = new Date(System.currentTimeMillis() + 1800000);	
		if(this.route_type != 1){
			startTimeTextView.setText(timeSdf.format(date));
		}
		
		//初始化生效日期
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 86400000 + 1800000 ms puts the default time 24 hours 30 minutes ahead, which
		// setSelectTime then shows as HH:mm.
		this.selectDateTime = sdf3.format(new Date(System.currentTimeMillis() + 86400000 + 1800000));
		
		// 座位 
		plantSpinner = (Spinner) findViewById(R.id.find_passage_price_spinner);/*//获取Spinner控件*/
		plants = getResources().getStringArray(R.array.price_plate);
		plantAdapter = new ArrayAdapter<String>(context,R.layout.my_spinner,plants);
		plantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plantSpinner.setAdapter(plantAdapter);
		// The chosen entry's text is copied into the seat view, which addRoute sends as
		// person_num.
		plantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int index, long arg3) 
			{  
				select_plant_id = index + 1;
				seatCountTextView.setText(plants[index]);
			}  
			

			public void onNothingSelected(AdapterView<?> arg0) {  
			}  
		});
		// 默认座位 
		plantSpinner.setSelection(2, true);   
		
		// Switches to multi-trip and rewrites the start time from selectDateTime, replacing the
		// value set above.
		this.onLongButtonSelect();
		
		// 获得乘客起点和终点的经纬度
		LatLonPoint sL;
		LatLonPoint eL;
		//主页总共两个地址，按上班下班给起点终点
		if("2".equals(((AddFindDriverWorkRouteActivity)context).route_category)){
			sL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(context).getProperty("work_lat")),Double.parseDouble(ConfigManager.getInstance(context).getProperty("work_lng")));
			eL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(context).getProperty("home_lat")),Double.parseDouble(ConfigManager.getInstance(context).getProperty("home_lng")));
			((TextView)findViewById(R.id.find_passager_start_title_textview)).setText("工作地");
			((TextView)findViewById(R.id.find_passager_end_title_textview)).setText("居住地");
			((TextView)findViewById(R.id.find_passager_start_edittext)).setText(ConfigManager.getInstance(context).getProperty("work_addr"));
			((TextView)findViewById(R.id.find_passager_end_edittext)).setText(ConfigManager.getInstance(context).getProperty("home_addr"));
		}else{
			sL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(context).getProperty("home_lat")),Double.parseDouble(ConfigManager.getInstance(context).getProperty("home_lng")));
			eL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(context).getProperty("work_lat")),Double.parseDouble(ConfigManager.getInstance(context).getProperty("work_lng")));		
			((TextView)findViewById(R.id.find_passager_start_title_textview)).setText("居住地");
			((TextView)findViewById(R.id.find_passager_end_title_textview)).setText("工作地");
			((TextView)findViewById(R.id.find_passager_start_edittext)).setText(ConfigManager.getInstance(context).getProperty("home_addr"));
			((TextView)findViewById(R.id.find_passager_end_edittext)).setText(ConfigManager.getInstance(context).getProperty("work_addr"));
		}
		
		// The route search is started last, after every view it later updates has been found.
		this.searchRouteResult(sL, eL);
		
	}
	
	
	
	  /** 
     * 动态控制listview高度 
     *  
     * @param listView 
     */  
    public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();  
        // Without an adapter there is nothing to measure, and the height stays unchanged.
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        // Each row is created fresh and measured with an unspecified size to get its natural
        // height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Adds one divider between each pair of rows; three 60 px rows with a 1 px divider give
        // 182 px.
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    } 
    
    /**
     * data must already be built by getAdapterData, otherwise the iterator call has nothing to
     * iterate.
     */
    public void setListUnSelect(){
    	Iterator<HashMap<String, Object>> iterator = data.iterator();
    	while(iterator.hasNext()){
    		HashMap<String, Object> map = iterator.next();
    		map.put("select", "0");
    	}
    }
	
	
	//获取适配器的数据
	public ArrayList<HashMap<String, Object>> getAdapterData(){
		// Replaces data on each call; only cars whose auth status is "auth" are kept, and the
		// first kept car is marked selected with "1".
		data = new ArrayList<HashMap<String,Object>>();
		
		if(cars!=null&&cars.size()>0){
			Iterator<Car> iterator = cars.iterator();
			int index=0;
			while(iterator.hasNext()){
				Car car = iterator.next();
				if(car.getCar_auth_status().equals("auth")){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("brand", car.getBrand()+car.getCar_type());
					map.put("chepai", car.getPlate());
					if(index==0){
						map.put("select", "1");
					}else{
						map.put("select", "0");
					}
					// The car image URL is the image API base, then "/", then the car's image
					// name.
					map.put("carHeader",RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API)+"/"+car.getCar_img());
					data.add(map);
					index++;
					this.tempCars.add(car);
				}
			}
		}
		return data;
	}
	
	/**
	 *切换到单程路线
	 */
	public void onSingleButtonSelect(){
		
		// Single-trip is 2; the left button is highlighted and the shown time is refreshed.
		route_type = 2;
		
		//更改按钮颜色和背景
		((Button)findViewById(R.id.find_passager_single_select_button)).setTextColor(Color.WHITE);
		((Button)findViewById(R.id.find_passager_long_select_button)).setTextColor(Color.BLACK);
		
		findViewById(R.id.find_passager_single_select_button).setBackgroundResource(R.drawable.btn_selected_left_pressed);
		findViewById(R.id.find_passager_long_select_button).setBackgroundResource(R.drawable.btn_selected_right);
		
		// 更换时间选择
		this.setSelectTime();
	}
	
	/**
	 * 切换到多程路线
	 */
	public void onLongButtonSelect(){
		
		// Multi-trip is 1; the right button is highlighted and the shown time is refreshed.
		route_type = 1;
		
		//更改按钮颜色和背景
		((Button)findViewById(R.id.find_passager_single_select_button)).setTextColor(Color.BLACK);
		((Button)findViewById(R.id.find_passager_long_select_button)).setTextColor(Color.WHITE);
		
		findViewById(R.id.find_passager_single_select_button).setBackgroundResource(R.drawable.btn_selected_left);
		findViewById(R.id.find_passager_long_select_button).setBackgroundResource(R.drawable.btn_selected_right_pressed);
		
		// 更换时间选择
		this.setSelectTime();
	}
	

	/**
	 * Writes the start time only when the dialog was opened in mode 1.
	 */
	public void setTime(String time){
		if(this.timeMode == 1){
			startTimeTextView.setText(time);
		}
	}
	
	public void setDate(String date){
		if(this.timeMode == 1){			
		}
	}
	
	/**
	 * Replaces the text and switches from the placeholder color to the normal input color.
	 */
	public void setDesc(String text){
		
		this.descTextView.setText(text);
		this.descTextView.setTextColor(getResources().getColor(
				R.color.edittext_normal_color));

	}

	/**
	 * 计算一条线路
	 * 
	 * @param startPoint 起点
	 * @param endPoint 终点
	 */
	public void searchRouteResult(LatLonPoint startPoint,
			LatLonPoint endPoint) {
		
		// A driving query with drivingMode and no pass-through points, avoid areas or avoided
		// road.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
				null, "");
		// Returns at once, and the result arrives in onDriveRouteSearched.
		routeSearch.calculateDriveRouteAsyn(query); // 异步路径规划驾车模式查询
	}
	
	/**
	 * Only driving routes are requested, so these callbacks do nothing.
	 */
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {}
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {}

	// 计算完一条路程之后的处理
	@Override
	public void onDriveRouteSearched(DriveRouteResult dRouteResult,int rCode) {
		// Only rCode 0 with at least one path updates the display; any other outcome leaves the
		// distance text unchanged.
		if (rCode == 0) {
			if (dRouteResult != null && dRouteResult.getPaths() != null) {
				if (dRouteResult.getPaths().size() > 0) {
					distance = 0;
					// Only the first path is used, and its step distances in meters are summed
					// into distance.
					final DrivePath drivePath = dRouteResult.getPaths().get(0);  // 获得第一条路线
					
					List<DriveStep> steps = drivePath.getSteps();  // 得到路程
					Iterator<DriveStep> iterator = steps.iterator();
					while(iterator.hasNext()){
						DriveStep sp = iterator.next();
						distance += sp.getDistance();
					}
					
					DecimalFormat df = new DecimalFormat();
					String style = "0.0";//定义要显示的数字的格式
					df.applyPattern(style);
					
					// The kilometers are truncated and then rounded down to a multiple of 5. For
					// example, 23400 m shows "23.4KM" with a range of 20-25 yuan, and anything
					// under 5 km suggests 0-5.
					int kmCount = (int)(distance/1000);
					int price =kmCount - (kmCount%5);
					
					distancePriceTextview.setVisibility(View.VISIBLE);
					distancePriceTextview.setText("总路程为"+df.format(distance/1000)+"KM，建议您的单座价格为"+price+"-"+(price+5)+"元" );
					
				}
			}
		}
	}
	
	/**
	 * 显示时间选择对话框 
	 */
	public void showDateTimeDialog(){
		// The dialog is shown before its window content is replaced by the picker view.
		final AlertDialog dialog =new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();

		Calendar date = new GregorianCalendar();
		// The fallback time is 24 hours ahead, used when selectDateTime is empty or fails to
		// parse.
		Date now = new Date(System.currentTimeMillis() + 86400000);
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.CHINA);

		if (this.selectDateTime == null || "".equals(this.selectDateTime)) {
			now = new Date(System.currentTimeMillis() + 86400000);
			// Builds an unpadded string, so 7:05 becomes "7:5"; the parsers here read it with
			// their default lenient parsing.
			selectDateTime = now.getYear() + 1900 + "-" + (now.getMonth() + 1)
					+ "-" + now.getDate() + " " + now.getHours() + ":"
					+ now.getMinutes();
		} else {
			try {
				now = sdf.parse(this.selectDateTime);
			} catch (Exception e) {
				Log.logE(e, this);
			}
		}
		// The picker opens at the parsed or fallback time.
		date.setTime(now);

		final DateTimeView dateTimeView = new DateTimeView(context, date,
				new DateTimeView.onDateTimeSelectListener() {
					@Override
					public void onDateTimeSelect(int year, int month, int date,
							int hour, int minute) {
						// The picker's month is zero-based, hence the +1; fields are unpadded, in
						// the same format as above.
						selectDateTime = new StringBuffer().append(year)
								.append("-").append(month + 1).append("-")
								.append(date).append(" ").append(hour)
								.append(":").append(minute).toString();
					}
				});

		//多程隐藏日期选择
		if(route_type == 1){
			// In multi-trip mode only the time matters, so the date part of the picker is hidden.
			dateTimeView.hideDatePicker();
		}
		
		window.setContentView(dateTimeView);
		
		// OK parses the chosen value and shows its HH:mm as the start time; a parse failure is
		// logged, and the dialog is dismissed either way.
		dateTimeView.getOkButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Date date = sdf.parse(selectDateTime);
							// 设置出发时间
							startTimeTextView.setText(sdf2.format(date));
						} catch (Exception e) {
							Log.logE(e, this);
						}
						dialog.dismiss();
					}
				});

	}
	

	/**
	 * 设置单程和长程的时间选择按钮内容
	 */
	public void setSelectTime(){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.CHINA);
			
			// A null or malformed selectDateTime throws here; the error is logged and the shown
			// time keeps its old value.
			Date date = sdf.parse(this.selectDateTime);

			startTimeTextView.setText(sdf2.format(date));
			
		} catch (Exception e) {
			Log.logE(e, this);
			e.printStackTrace();
		}
	}

	
	/**
	 * Dispatches taps by view id; the address, description and agreement cases open activities
	 * whose results go back to the host activity under AddRouteActivity's request codes.
	 */
	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.find_passager_start_edittext:
				// The current name and coordinates are passed along so the picker can open at
				// them.
				Intent startInputIntent = new Intent(context, SelectAddrByInputActivity.class);
				Bundle startInputBd = new Bundle();
				startInputBd.putString("name", startName);
				startInputBd.putString("latitude", startLatitude);
				startInputBd.putString("longitude", startLongitude);
				startInputIntent.putExtras(startInputBd);
				((NormalActivity) context).startActivityForResult(startInputIntent, AddRouteActivity.START_INPUT_REQUEST_CODE); //输入起始点
				break;

			case R.id.find_passager_start_map_select_button:
				Intent startMapIntent = new Intent(context, SelectAddrByMapActivity.class);
				Bundle bd = new Bundle();
				bd.putString("name", startName);
				bd.putString("latitude", startLatitude);
				bd.putString("longitude", startLongitude);
				startMapIntent.putExtras(bd);
				((NormalActivity) context).startActivityForResult(startMapIntent, AddRouteActivity.START_MAP_REQUEST_CODE); //地图起始点
				break;

			case R.id.find_passager_end_edittext:
				Intent endInputIntent = new Intent(context, SelectAddrByInputActivity.class);
				Bundle endInputBd = new Bundle();
				endInputBd.putString("name", endName);
				endInputBd.putString("latitude", endLatitude);
				endInputBd.putString("longitude", endLongitude);
				endInputIntent.putExtras(endInputBd);
				((NormalActivity) context).startActivityForResult(endInputIntent, AddRouteActivity.END_INPUT_REQUEST_CODE);  //输入终点
				break;

			case R.id.find_passager_end_map_select_button:
				// The result comes back to the host activity under END_MAP_REQUEST_CODE.
				Intent endMapIntent = new Intent(context, SelectAddrByMapActivity.class);
				Bundle endBd = new Bundle();
				endBd.putString("name", startName);
				endBd.putString("latitude", startLatitude);
				endBd.putString("longitude", startLongitude);
				endMapIntent.putExtras(endBd);
				((NormalActivity) context).startActivityForResult(endMapIntent, AddRouteActivity.END_MAP_REQUEST_CODE);    //地图终点
				break;
				
				// 单程进行选择
			case R.id.find_passager_single_select_button:
				
				onSingleButtonSelect();
				
				break;
				
				// 长程进行选择	
			case R.id.find_passager_long_select_button:
				onLongButtonSelect();
				break;
			
			case R.id.search_route_date_layout:
				// Mode 2 is recorded before the same dialog that the start-time tap opens.
				timeMode = 2;
				showDateTimeDialog();
				break;
				
			case R.id.find_passager_start_time_textview:
				timeMode = 1;
				showDateTimeDialog();
				break;
			
			
			// 选择星期
			case R.id.add_work_route_date_select_monday_button:
				// Each weekday case flips its flag and swaps the button drawable to match;
				// checkInput and addRoute read the flags later.
				mondaySelect = !mondaySelect;
				if(mondaySelect){
					((Button)findViewById(R.id.add_work_route_date_select_monday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				}else{
					((Button)findViewById(R.id.add_work_route_date_select_monday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				
				break;
				
			case R.id.add_work_route_date_select_tuesday_button:
			    tuesdaySelect = !tuesdaySelect;

				if(tuesdaySelect){
					((Button)findViewById(R.id.add_work_route_date_select_tuesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				}else{
					((Button)findViewById(R.id.add_work_route_date_select_tuesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
				
			case R.id.add_work_route_date_select_thursday_button:
				thursdaySelect = !thursdaySelect;
				
				if(thursdaySelect){
					((Button)findViewById(R.id.add_work_route_date_select_thursday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				}else{
					((Button)findViewById(R.id.add_work_route_date_select_thursday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
				
			case R.id.add_work_route_date_select_wednesday_button:
				wednesdaySelect = !wednesdaySelect;

				if(wednesdaySelect){
					((Button)findViewById(R.id.add_work_route_date_select_wednesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				}else{
					((Button)findViewById(R.id.add_work_route_date_select_wednesday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
				
			case R.id.add_work_route_date_select_friday_button:
				fridaySelect = !fridaySelect;
				if(fridaySelect){
					((Button)findViewById(R.id.add_work_route_date_select_friday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				}else{
					((Button)findViewById(R.id.add_work_route_date_select_friday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
				
			case R.id.add_work_route_date_select_saturday_button:
				saturdaySelect = !saturdaySelect;
				if(saturdaySelect){
					((Button)findViewById(R.id.add_work_route_date_select_saturday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				}else{
					((Button)findViewById(R.id.add_work_route_date_select_saturday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}break;
				
			case R.id.add_work_route_date_select_sunday_button:
				sundaySelect = !sundaySelect;
				if(sundaySelect){
					((Button)findViewById(R.id.add_work_route_date_select_sunday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				}else{
					((Button)findViewById(R.id.add_work_route_date_select_sunday_button)).setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}break;
				
//			选择座位
			case R.id.find_passage_seat_count_textview:
				// A tap on the seat text opens the hidden spinner's dropdown, whose selection
				// callback writes the text back.
				plantSpinner.performClick();
				
				break;
				
			case R.id.find_passage_desc_layout:
				// The current text, which can be the placeholder, is handed to the description
				// editor, and its result returns under INPUT_DESC_CODE.
				Intent descIntent = new Intent(context,FindPassagerDescActivity.class);
				Bundle descBd = new Bundle();
				descBd.putString("text", descTextView.getText().toString());
				descIntent.putExtras(descBd);
				((NormalActivity)context).startActivityForResult(descIntent, AddRouteActivity.INPUT_DESC_CODE);
				break;
				
			case R.id.register_xieyi_select_imageview:
				// Flips the agreement flag and the checkbox image; checkInput blocks submission
				// while the flag is false.
				agree_select =!agree_select;
				if(agree_select){
					((ImageView)findViewById(R.id.register_xieyi_select_imageview)).setImageResource(R.drawable.chk_chk_selected);
				}else{				
					((ImageView)findViewById(R.id.register_xieyi_select_imageview)).setImageResource(R.drawable.chk_chk_bg);
				}
				break;
				
			case R.id.find_passager_cooperation_textview:
				Intent scIntent = new Intent(context,HtmlActivity.class);
				Bundle scBd = new Bundle();
				scBd.putString("title", "合乘协议");
				// The agreement page URL is the main API base followed by "/setting/coop-term".
				scBd.putString("url", RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)+"/setting/coop-term");
				scIntent.putExtras(scBd);
				context.startActivity(scIntent);
				break;
				
			case R.id.find_passager_add_route_button:
				// Blocks repeat taps for 2000 ms; the Handler reset runs whether or not validation
				// passed, and addRoute itself returns once the task is started.
				if(addButtonCanClick){
					addButtonCanClick = false;					
					addRoute();
					Handler handle = new Handler();
					handle.postDelayed(new Runnable(){
						@Override
						public void run() {
							addButtonCanClick = true;
						}
					}, 2000);
				}
				break;
			// The date and end-time ids only set timeMode; of these three, only the start-date id
			// also opens the dialog.
			case R.id.find_passager_start_date_textview:
				timeMode = 1;
				showDateTimeDialog();
				break;
			case R.id.find_passager_end_date_textview:
				timeMode = 2;
				
				break;
			case R.id.find_passager_end_time_textview:
				timeMode = 2;
				
				break;
			}

		}

		
	}


}
