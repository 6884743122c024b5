/*
 * Form for applying to join another user's route. It shows route details from the intent extras,
 * loads the user's cars, and collects a chosen authorized car, an end date and time, a
 * whole-number price, a description and agreement consent before sending the request. The extras
 * must hold start_time (seconds, as a string), user_name, start_name, end_name, route_type and
 * route_id, and getExtras is read without null checks. The end time defaults to 30 minutes after
 * the start time, and the pickers open at that default. checkInput must pass before
 * sendRouteReuest builds the request.
 */
package com.telderex.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import com.telderex.android.adapter.AddRouteCarListViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.route.request.RequestRouteRequestListener;
import com.telderex.android.api.route.request.RequestRouteRequestResult;
import com.telderex.android.api.route.request.RequestRouteRequestTask;
import com.telderex.android.api.user.car.LoadCarRequestListener;
import com.telderex.android.api.user.car.LoadCarRequestResult;
import com.telderex.android.api.user.car.LoadCarRequestTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.view.MyListView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DriverRequestActivity extends NormalActivity{
	private EditText descEditText;
	private EditText priceEditText;
	private TextView addrTextView;
	private TextView dateTextView;
	private TextView timeTextView;
	private TextView nameTextView;
	private AddRouteCarListViewAdapter listCarAdapter;
	private MyListView myCarListView;
	/**
	 * Row maps for the car list, with a "select" key of "1" or "0". Row i is meant to line up with
	 * tempCars entry i, since getAdapterData fills both together.
	 */
	private ArrayList<HashMap<String,Object>> data;
	
	/**
	 * Starts as agreed, and is toggled by tapping the agreement checkbox image.
	 */
	private boolean agree=true;
	private ArrayList<Car> cars=null;
	private ArrayList<Car> tempCars=new ArrayList<Car>();
	
	/**
	 * An empty string means no car has been chosen, and checkInput rejects it.
	 */
	private String	car_id="";
	private Date startDate;
	public static final int DATE_DIALOG = 10;
	public static final int TIME_DIALOG = 11;
	private Calendar c = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_request);
		
		String is_driver = ConfigManager.getInstance(this).getProperty("user_is_driver");
		// The alert is hidden only when the property is exactly "1".
		if(is_driver!=null && "1".equals(is_driver)) {
			findViewById(R.id.driver_request_alert_textview).setVisibility(View.GONE);
		}
		nameTextView=(TextView) findViewById(R.id.passager_request_name_textview);
		addrTextView=(TextView)findViewById(R.id.passager_request_addr_textview);
		descEditText=(EditText)findViewById(R.id.passager_requeset_desc_textview);
		dateTextView=(TextView)findViewById(R.id.driver_request_end_date_textview);
		timeTextView=(TextView)findViewById(R.id.driver_request_end_time_textview);
		priceEditText=(EditText)findViewById(R.id.driver_request_price_eidttext);
		
		init();
		
		
		myCarListView=(MyListView) findViewById(R.id.find_passager_car_listview);
		setMyCarList();
		
		
		// On ACTION_DOWN anywhere in the layout, the keyboard is hidden. Returning false lets
		// child views still receive the touch.
		findViewById(R.id.driver_request_main_layout).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						SoftInputManager.hideSoftInput(DriverRequestActivity.this);
						
						break;
				}
				return false;
			}
			
		});
		
		// start_time is in seconds. Multiplying by 1000 gives milliseconds, and 1800000 ms adds 30
		// minutes. For example, 1700000000 becomes 1700001800000.
		long tStartTime=Long.parseLong(getIntent().getExtras().getString("start_time")) * 1000L + 1800000;
		startDate=new Date(tStartTime);
	}

	public boolean checkInput(){
		String tEndTime=dateTextView.getText().toString()+" "+timeTextView.getText().toString();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		long tStartTime=Long.parseLong(getIntent().getExtras().getString("start_time")) * 1000L;
		try {
			// Requires the end time to be at least 10 minutes (600000 ms) after the raw start
			// time. A start of 12:00 with an end of 12:09 is rejected, and 12:10 passes because
			// the comparison is strict.
			if(tStartTime>simpleDateFormat.parse(tEndTime).getTime()-600000){
				showToast("到达时间必须在出发时间10分钟之后");
				return false;
			}
				
		} catch (Exception e) {
			// A parse failure shows the exception message, and validation continues with the
			// remaining checks.
			e.printStackTrace();
			showToast(e.getMessage().toString());
		}
		if(!agree){
			showToast("您还未同意《合乘协议》");
			return false;
		}
		else if("".equals(car_id)){
			showToast("请选择车辆");
			return false;
		}
		else{
			try {
				// Only whether the text parses as an int matters here. Input such as "12.5" or an
				// empty field fails, and the price message is shown.
				double d=Integer.parseInt(priceEditText.getText().toString())*100.0;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				showToast("价格只能为数字");
			}
			
		}
		return false;
	}
	
	/**
	 * Sets the list height to the sum of every row's measured height plus the dividers between
	 * rows, so all rows show without the list scrolling itself. For example, three rows of 60 px
	 * with 2 px dividers give 180 + 2×2 = 184.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
		  
        // 获取ListView对应的Adapter  
  
        ListAdapter listAdapter = listView.getAdapter();   
  
        if (listAdapter == null) {  
  
            return;  
  
        }  
  
       
  
        int totalHeight = 0;  
  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
  
            View listItem = listAdapter.getView(i, null, listView);  
  
            // Each 0 argument is an UNSPECIFIED measure spec, so the row reports its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高  
  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
  
        }  
  
  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
  
        params.height = totalHeight  
  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
  
        // params.height最后得到整个ListView完整显示需要的高度  
  
        listView.setLayoutParams(params);  
  
    } 
	/**
	 * Clears every row's mark, so exactly one row is marked after a click sets its own.
	 */
	public void setListUnSelect(){
		
		for(HashMap<String,Object> map:data){
			map.put("select", "0");	
		}
		
	}

	
	public void setMyCarList(){

		HashMap<String,String> param=new HashMap<String,String>();
		param.put("uid", "0");
		
		LoadCarRequestTask task=new LoadCarRequestTask(this,new LoadCarRequestListener(){

			@Override
			public void updateProgress(int percent) {
				
			}

			@Override
			public void onSuccess(LoadCarRequestResult result) {
				// Runs when the car load returns. It filters the cars into adapter rows, sizes the
				// list, and wires the selection listener.
				cars=result.getCars();
				
				listCarAdapter=new AddRouteCarListViewAdapter(DriverRequestActivity.this,getAdapterData());
				myCarListView.setAdapter(listCarAdapter);
				setListViewHeightBasedOnChildren(myCarListView);
				
				myCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes both tempCars and data, which rely on being filled in
						// the same order.
						car_id=tempCars.get(position).getCar_id();
						
						setListUnSelect();
						HashMap<String,Object> map=data.get(position);
						map.put("select", "1");
						
						listCarAdapter.notifyDataSetChanged();
						
					}
					
				});

				// Defaults the chosen car to the first authorized car, which is the row
				// getAdapterData pre-marks with "1".
				if(tempCars!=null&&tempCars.size()>0)
					car_id=tempCars.get(0).getCar_id();
			}

			@Override
			public void onFailed(LoadCarRequestResult result) {
				showToast(result.getResultMsg());
				
			}
			
		});
		task.execute(param);
		
	}
	
	public ArrayList<HashMap<String,Object>> getAdapterData(){
		
		data=new ArrayList<HashMap<String,Object>>();
		if(cars!=null&&cars.size()>0){
			int temp=0;
			for(Car car:cars){
				// Only cars whose auth status equals "auth" become rows. The first such car gets
				// select "1" and the rest "0".
				if(car.getCar_auth_status().equals("auth")){
					
					HashMap<String,Object> map=new HashMap<String,Object>();
					if(temp==0)
						map.put("select", "1");
					else
						map.put("select", "0");
					map.put("brand",car.getBrand()+car.getCar_type());
					map.put("chepai",car.getPlate());
					// The image URL is the image API base, then a slash, then the car's image
					// name.
					map.put("carHeader",RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API)+"/"+car.getCar_img());
					data.add(map);
					temp++;
					tempCars.add(car);
				}
				
			}
		}
		
		return data;
	}
	public void init(){
		nameTextView.setText("申请加入 "+getIntent().getExtras().getString("user_name")+"的线路");
		addrTextView.setText(getIntent().getExtras().getString("start_name")+"-"+getIntent().getExtras().getString("end_name"));
		
		// Uses the same 30-minute offset as startDate, so the end fields and the picker defaults
		// start at the same moment.
		long start_time=Long.parseLong(getIntent().getExtras().getString("start_time")) * 1000L + 1800000;
		Date d=new Date(start_time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        dateTextView.setText(simpleDateFormat.format(d));
        timeTextView.setText(simpleTimeFormat.format(d));
	}
	public void onViewClick(View v){
		switch(v.getId()){
		case R.id.passager_request_back_button:
			onBackPressed();
			break;
			
		case R.id.driver_request_end_date_textview:
			showDialog(DATE_DIALOG);
			break;
			
		case R.id.driver_request_end_time_textview:
			showDialog(TIME_DIALOG);
			break;
			
		case R.id.passager_request_xieyi_select_imageview:
			// Flips the consent flag and swaps the checkbox image to match.
			agree=!agree;
			if(agree)
				((ImageView)v).setImageResource(R.drawable.chk_chk_selected);
			else
				((ImageView)v).setImageResource(R.drawable.chk_chk_bg);
			break;
			
		case R.id.driver_request_cooperation_textview:
			Intent scIntent = new Intent(this, HtmlActivity.class);
			Bundle scBd = new Bundle();
	        scBd.putString("title", "合乘协议");
	        scBd.putString("url", RootApi.getInstance(this).getModuleApi(RootApi.MAIN_API)+"/setting/coop-term");
			scIntent.putExtras(scBd);
			startActivity(scIntent);
			break;
		case R.id.passager_request_submit_button:
				sendRouteReuest();
			break;
					
		}
	}
	
	public void sendRouteReuest(){
		
		if(checkInput()){
			NormalApplication na = (NormalApplication) this.getApplication();



			String user_type="passenger";
			// The user counts as a driver unless the property is null or "0". This is looser than
			// the "1" check in onCreate.
			String is_driver = ConfigManager.getInstance(this).getProperty("user_is_driver");
			if(is_driver!=null && !"0".equals(is_driver))
				user_type="driver";
			// A passenger may apply only to routes whose route_type is find_passenger. Any other
			// route type requires the driver role.
			if(!getIntent().getExtras().getString("route_type").equals("find_passenger")&&user_type.equals("passenger")){
				showToast("先认证为司机才能接单哦");
			}else{
				HashMap<String,String> data=new HashMap<String,String>();
				data.put("route_id", getIntent().getExtras().getString("route_id"));
				data.put("applyer_role", user_type);
				// The description is URL-encoded with the platform default charset by the
				// one-argument encode.
				data.put("apply_info", URLEncoder.encode(descEditText.getText().toString()));
				data.put("car_id", car_id);
				// The price is sent multiplied by 100, so "25" becomes "2500". The parse cannot
				// fail here because checkInput already parsed it.
				data.put("price", (Integer.parseInt(priceEditText.getText().toString())*100)+"");
				data.put("end_time",dateTextView.getText().toString()+" "+timeTextView.getText().toString());
				
				RequestRouteRequestTask task=new RequestRouteRequestTask(this,new RequestRouteRequestListener(){

					@Override
					public void updateProgress(int percent) {
						
					}

					@Override
					public void onSuccess(RequestRouteRequestResult result) {
						// A delivered result still has to report success before the screen closes.
						// Otherwise its message is shown.
						if(result.isIfSucess())
							onBackPressed();
						else{
							showToast(result.getResultMsg());
						}
					}

					@Override
					public void onFailed(RequestRouteRequestResult result) {
						showToast(result.getResultMsg());
						
					}
					
				});
				task.execute(data);
			}
		}
		
	}

	/**
	 * Dialogs requested through showDialog are created once per id and then reused, so the
	 * startDate defaults apply only the first time each picker opens.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {   
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();   
			// Date.getYear counts years from 1900, so 1900 is added, while getMonth is already
			// zero-based, as the picker expects.
			dialog = new DatePickerDialog(
					this, 
					new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker dp, int year, int month,
								int dayOfMonth) {
							
							// The picker's month is zero-based, so index 2 is written as "03". Day
							// and month are zero-padded to match the yyyy-MM-dd pattern parsed in
							// checkInput.
							int tempMonth=month+1;
							String temp=year+"-";
							if(tempMonth<10)
								temp+="0"+tempMonth;
							else
								temp+=tempMonth;
							
							temp+="-";
							if(dayOfMonth<10)
								temp+="0"+dayOfMonth;
							else
								temp+=dayOfMonth;
							dateTextView.setText(temp);
							
						}},
					startDate.getYear()+1900, 
					startDate.getMonth(),
					startDate.getDate());
			break;
			
		case TIME_DIALOG:
			
			c = Calendar.getInstance();   
			// The final true argument opens the picker in 24-hour mode, and the result is padded
			// to the HH:mm form that checkInput parses.
			dialog = new TimePickerDialog(
					this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							String temp="";
							if(hourOfDay<10)
								temp+="0"+hourOfDay;
							else
								temp+=hourOfDay;
							temp+=":";
							if(minute<10)
								temp+="0"+minute;
							else
								temp+=minute;
							timeTextView.setText(temp);
							
						}
					},
					startDate.getHours(), 
					startDate.getMinutes(), 
					true);
			break;
		}
			
		return dialog;
	}


}
