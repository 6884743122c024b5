/*
 * Main screen for publishing a route. onCreate reads the route type and starts a driver-status
 * check. The success callback then adds exactly one route view to mainView: FindPassagerView for
 * type "1" (owners only) or FindDriverView otherwise. It also prefills the start point from the
 * last known location, and the invited start and end when an invitation is present.
 * onActivityResult routes map picks, text input and descriptions into that single child view,
 * which it finds at index 0. Results from the success screen are translated into home-screen
 * return codes.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.api.user.GetDriverStatusAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.view.FindDriverView;
import com.telderex.android.view.FindPassagerView;

import java.util.HashMap;

/**
 * 发布路线的主页面
 */
public class AddRouteActivity extends NormalActivity {

	/** 返回到首页的我的路线里 */
	public static final int BACK_TO_INDEX_MY_ROUTE = 2001;
	/** 返回到首页的路线列表里 */
	public static final int BACK_TO_INDEX_ROUTE_LIST = 2002;
	/** 从发布成功界面返回的请求码 */
	public static final int BACK_FROM_SUCCESS = 2003;
	
	/**开始地图选择请求码*/
	public static final int START_MAP_REQUEST_CODE = 1001;
	/**结束地图选择请求码*/
	public static final int END_MAP_REQUEST_CODE = 1002;
	/**开始文本输入请求码*/
	public static final int START_INPUT_REQUEST_CODE = 1003;
	/**结束文本输入请求码*/
	public static final int END_INPUT_REQUEST_CODE = 1004;
	/**填写描述输入请求码*/
	public static final int INPUT_DESC_CODE = 1005;
	/**乘客开始地图选择请求码*/
	public static final int START_DRIVER_MAP_REQUEST_CODE = 1006;
	/**乘客结束地图选择请求码*/
	public static final int END_DRIVER_MAP_REQUEST_CODE = 1007;
	/**乘客开始文本选择请求码*/
	public static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
	/**乘客结束文本输入请求码*/
	public static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
	/**填写乘客描述输入请求码*/
	public static final int INPUT_DRIVER_DESC_CODE = 1010;
	
	/**日期选择弹出框*/
	public static final int DATE_DIALOG = 10;
	/**时间选择弹出框*/
	public static final int TIME_DIALOG = 11;
	
	/**用来存放路线视图的顶层布局*/
	private LinearLayout mainView;
	/**路线类型  1-寻找乘客，2-寻找车主*/
	private String type;
	
	/**地图选择名称*/
	private String name;
	/**地图选择纬度*/
	private String latitude;
	/**地图选择经度*/
	private String longitude;
	
	/**本地纬度*/
	private double localLatitude;
	/**本地经度*/
	private double localLongitude;
	/**本地地址*/
	private String localName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_route);
		mainView = (LinearLayout)findViewById(R.id.add_route_main_layout);
		// The extras are required; "type" decides which view is built and which request codes take
		// effect.
		type=getIntent().getExtras().getString("type");
		
		GetDriverStatusAsyncTask getDriverStatus = new GetDriverStatusAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						// Only type "1" needs the car-owner check. Any other type value gets
						// FindDriverView without checking the status result.
						if("1".equals(type)) {
							//判断是否是车主
							
							if(result.getResult() != null&&"driver".equals(result.getResult())){
								// Each later cast reads mainView.getChildAt(0), so exactly one
								// route view must be added here and before any result arrives.
								mainView.addView(new FindPassagerView(AddRouteActivity.this));
							}else{
								AddRouteActivity.this.showToast("请先认证车辆");
								Intent intent = new Intent(AddRouteActivity.this, MyDriveActivity.class);
								startActivity(intent);
								AddRouteActivity.this.finish();
								// Returning skips the location and invitation prefill, since this
								// screen is closing.
								return;
							}
						}else{
							mainView.addView(new FindDriverView(AddRouteActivity.this));
						}
						
						NormalApplication naf = ((NormalApplication) AddRouteActivity.this.getApplication());
						// The start is prefilled only when both the map helper and a last location
						// exist; otherwise the start field keeps the view's own default.
						if(naf.getaMapHelper() != null && naf.getaMapHelper().getLastAvailableLocation() != null) {
							localName = naf.getaMapHelper().getLastAvailableLocation().getPoiTitle();
							localLatitude = naf.getaMapHelper().getLastAvailableLocation().getLatitude();
							localLongitude = naf.getaMapHelper().getLastAvailableLocation().getLongitude();
							// This cast must agree with the view chosen by the same type test
							// above, or it throws ClassCastException.
							if("1".equals(type)){
								((FindPassagerView)mainView.getChildAt(0)).setStartInfo(localName, localLatitude, localLongitude);
							}else{
								((FindDriverView)mainView.getChildAt(0)).setStartInfo(localName, localLatitude, localLongitude);
							}
						}
						// 通过邀请进入时，自动填入传入的起点和终点信息
						if("1".equals(type)&&getIntent().getExtras().getString("invite")!=null&&(getIntent().getExtras().getString("invite").equals("1")))
						{
							FindPassagerView findPassagerView=(FindPassagerView)mainView.getChildAt(0);
							// The last argument picks the slot: 1 is the start point and 2 is the
							// end point. The same numbering is used in onActivityResult.
							findPassagerView.setAddrInfo(getIntent().getExtras().getString("start_name"), 
									getIntent().getExtras().getString("start_latitude"), 
									getIntent().getExtras().getString("start_longitude"), 
									1);
							findPassagerView.setAddrInfo(getIntent().getExtras().getString("end_name"), 
									getIntent().getExtras().getString("end_latitude"), 
									getIntent().getExtras().getString("end_longitude"), 
									2);
						}
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						AddRouteActivity.this.showToast("获取用户状态失败");
						AddRouteActivity.this.finish();
					}
					
				});
		getDriverStatus.execute(new HashMap());
	}

	/**
	 * 事件分发
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.find_passager_back_button:
			onBackPressed();
			break;
		default:
			break;

		}
	}
	
	/**
	 * 跳转过来的返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every result first; the branches below then add this screen's
		// handling.
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick returns null data, so the null check leaves the view unchanged. The
		// name, latitude and longitude fields hold only the most recent pick.
		if(requestCode == START_MAP_REQUEST_CODE || requestCode == START_INPUT_REQUEST_CODE) {
			if(data != null) {
				name = data.getExtras().getString("name");
				latitude = data.getExtras().getString("latitude");
				longitude = data.getExtras().getString("longitude");
				// Passenger-search results are applied only while type is "1". With another type
				// they are stored in the fields but not shown.
				if("1".equals(type)) {
					FindPassagerView fpv = (FindPassagerView)mainView.getChildAt(0);
					fpv.setAddrInfo(name, latitude, longitude, 1);
				}
			}
		} else if(requestCode == END_MAP_REQUEST_CODE || requestCode == END_INPUT_REQUEST_CODE){
			if(data != null) {
				name = data.getExtras().getString("name");
				latitude = data.getExtras().getString("latitude");
				longitude = data.getExtras().getString("longitude");
				if("1".equals(type)) {
					FindPassagerView fpv = (FindPassagerView)mainView.getChildAt(0);
					fpv.setAddrInfo(name, latitude, longitude, 2);
				}
			}
		} else if(requestCode == INPUT_DESC_CODE) {
			if(data != null) {
				if("1".equals(type)) {
					FindPassagerView fpv = (FindPassagerView)mainView.getChildAt(0);
					fpv.setDesc(data.getExtras().getString("text"));
				}
			}
		} else if(requestCode == START_DRIVER_MAP_REQUEST_CODE || requestCode == START_DRIVER_INPUT_REQUEST_CODE) {
			if(data != null) {
				name = data.getExtras().getString("name");
				latitude = data.getExtras().getString("latitude");
				longitude = data.getExtras().getString("longitude");
				// Driver-search start and end results are applied only while type is "2".
				if("2".equals(type)) {
					FindDriverView fdv = (FindDriverView)mainView.getChildAt(0);
					fdv.setAddrInfo(name, latitude, longitude, 1);
				}
			}
		} else if(requestCode == END_DRIVER_MAP_REQUEST_CODE || requestCode == END_DRIVER_INPUT_REQUEST_CODE){
			if(data != null) {
				name = data.getExtras().getString("name");
				latitude = data.getExtras().getString("latitude");
				longitude = data.getExtras().getString("longitude");
				if("2".equals(type)) {
					FindDriverView fdv = (FindDriverView)mainView.getChildAt(0);
					fdv.setAddrInfo(name, latitude, longitude, 2);
				}
			}
		} else if(requestCode == INPUT_DRIVER_DESC_CODE) {
			if(data != null) {
				// This branch casts child 0 to FindDriverView without checking the type.
				FindDriverView fdv = (FindDriverView)mainView.getChildAt(0);
				fdv.setDesc(data.getExtras().getString("text"));
			}
		} else if(requestCode == BACK_FROM_SUCCESS && resultCode == 1200) {
			setResult(BACK_TO_INDEX_MY_ROUTE);
			finish();
		} else if(requestCode == BACK_FROM_SUCCESS && resultCode == 1211) {
			setResult(BACK_TO_INDEX_ROUTE_LIST);
			finish();
		}
		
	}

	/**
	 * 返回到首页
	 */
	public void backToIndexActivity() {
		// The IndexActivity intent is not started; it is returned as result data along with
		// BACK_TO_INDEX_MY_ROUTE before this screen closes.
		Intent intent = new Intent(this, IndexActivity.class);
		// 给前一个activity返回BACK_TO_INDEX_MY_ROUTE
		setResult(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE, intent);
		finish();
	}
	
}
