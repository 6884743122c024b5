/*
 * Shows the user's saved home and work addresses and lets either one be changed. init fetches both
 * from the server and fills the two text views. Tapping a row opens SelectAddrByInputActivity, and
 * a result with a non-empty name updates the fields and the view, then calls setUserAddr. That
 * call saves the place on the server and, only on success, copies it into ConfigManager under
 * home_* or work_* keys.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.GetUserAddrAsyncTask;
import com.telderex.android.api.user.SetUserAddrAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;

import java.util.HashMap;

/**
 * 家和公司位置
 *
 */
public class CommonAddrActivity extends NormalActivity {

	/**
	 * Filled by init from the server and replaced by picked places; whether the address is
	 * non-empty decides if the current position is passed to the picker.
	 */
	private String homeAddr;     // 家位置
	private String homeLatitude; // 家纬度
	private String homeLongitude; // 家经度
	
	private String companyAddr; // 公司位置
	private String companyLatitude; // 公司纬度
	private String companyLongitude; // 公司经度
	
	/**
	 * Request codes that let onActivityResult tell which row started the picker.
	 */
	public static final int SELECT_HOME_ADDR = 2001;
	public static final int SELECT_COMPANY_ADDR = 2002;
	public static final int SELECT_ADDR_BACK = 2003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_addr);
		
		init();
	}
	
	/**
	 * 加载家和公司位置
	 */
	public void init(){
		// Runs with an empty map; six values come back under home_* and company_* keys, though
		// only the two addresses are shown.
		GetUserAddrAsyncTask task = new GetUserAddrAsyncTask(this, 
				new OnTaskCompleteListener<HashMap<String,String>>() {
			@Override
			public void onSuccess(TaskResult<HashMap<String, String>> result) {
				// 设置控件中的值
				homeAddr = result.getResult().get("home_addr");
				homeLatitude = result.getResult().get("home_lat");
				homeLongitude = result.getResult().get("home_lng");
				companyAddr = result.getResult().get("company_addr");
				companyLatitude = result.getResult().get("company_lat");
				companyLongitude = result.getResult().get("company_lng");
				
				((TextView)findViewById(R.id.common_addr_company_textview))
					.setText(companyAddr);
				((TextView)findViewById(R.id.common_addr_home_textview))
					.setText(homeAddr);
			}

			@Override
			public void onFailed(TaskResult<HashMap<String, String>> result) {
				// On failure the fields stay null, so the picker is then opened without a current
				// position.
				showToast("加载信息出错");
			}
		});
		task.execute(new HashMap<String, String>());
	}
	
	public void onViewClick(View view){
		switch (view.getId()){
			case R.id.common_back_button:
				this.onBackPressed();
				break;
			case R.id.common_addr_home_layout: // 点击修改家位置
				// The target label is always passed, and a known address adds its latitude,
				// longitude and name so the picker can start from it.
				Intent homeIntent = new Intent(CommonAddrActivity.this,SelectAddrByInputActivity.class);
				homeIntent.putExtra("ICON", "ICON_DEFAULT");
				homeIntent.putExtra("TARGET", "居住地");
				if(homeAddr != null && !"".equals(homeAddr)){
					homeIntent.putExtra("POSITION_LATITUDE", homeLatitude);
					homeIntent.putExtra("POSITION_LONGITUDE", homeLongitude);
					homeIntent.putExtra("POSITION_ADDR", homeAddr);
				}
				this.startActivityForResult(homeIntent, SELECT_HOME_ADDR);
				break;
				
			case R.id.common_addr_company_layout: // 点击修改公司位置
				Intent companyIntent = new Intent(CommonAddrActivity.this,SelectAddrByInputActivity.class);
				companyIntent.putExtra("ICON", "ICON_DEFAULT");
				companyIntent.putExtra("TARGET", "工作地");
				if(companyAddr != null && !"".equals(companyAddr)){
					companyIntent.putExtra("POSITION_LATITUDE", companyLatitude);
					companyIntent.putExtra("POSITION_LONGITUDE", companyLongitude);
					companyIntent.putExtra("POSITION_ADDR", companyAddr);
				}
				this.startActivityForResult(companyIntent, SELECT_COMPANY_ADDR);
				break;
		}
	}
	
	/**
	 * Takes longitude before latitude, and both callers pass them in that order; the type chooses
	 * the config keys, with work_addr writing work_* and any other value writing home_*.
	 */
	public void setUserAddr(final String type, final String addr, 
			final String longitude, final String latitude){
		
		HashMap<String, String> addrMap = new HashMap<String, String>();
		addrMap.put("type", type);
		addrMap.put("addr", addr);
		addrMap.put("lng", longitude);
		addrMap.put("lat", latitude);
		
		SetUserAddrAsyncTask setUserAddrTask = new SetUserAddrAsyncTask(this,
				new OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(TaskResult<String> result) {
						showToast(result.getMessage());
						// Local config is written only after the server reports success, so a
						// failed save leaves the stored config unchanged.
						if(type.equals("work_addr")){
							ConfigManager.getInstance(CommonAddrActivity.this).updateProperty("work_addr", addr, CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this).updateProperty("work_lng", longitude, CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this).updateProperty("work_lat", latitude, CommonAddrActivity.this);
						}else{
							ConfigManager.getInstance(CommonAddrActivity.this).updateProperty("home_addr", addr, CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this).updateProperty("home_lng", longitude, CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this).updateProperty("home_lat", latitude, CommonAddrActivity.this);
						}
					}

					@Override
					public void onFailed(TaskResult<String> result) {
						showToast(result.getMessage());
					}
		});
		setUserAddrTask.execute(addrMap);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The picker signals a chosen place with result code 100; any other code is ignored.
		if(requestCode == SELECT_HOME_ADDR && resultCode == 100){
			// A missing or empty name counts as no choice, so nothing is shown or saved.
			if(data.getStringExtra("name")!= null && !"".equals(data.getStringExtra("name"))){
				homeAddr = data.getStringExtra("name");
				homeLatitude = data.getStringExtra("latitude");
				homeLongitude = data.getStringExtra("longitude");
				((TextView)findViewById(R.id.common_addr_home_textview)).setText(homeAddr);
				
				// The view is updated before the server call, so it shows the new place even if
				// saving then fails.
				setUserAddr("home_addr", homeAddr, homeLongitude, homeLatitude);
			}
		}else if(requestCode == SELECT_COMPANY_ADDR && resultCode == 100){
			if(data.getStringExtra("name")!= null && !"".equals(data.getStringExtra("name"))){
				companyAddr = data.getStringExtra("name");
				companyLatitude = data.getStringExtra("latitude");
				companyLongitude = data.getStringExtra("longitude");
				((TextView)findViewById(R.id.common_addr_company_textview)).setText(companyAddr);
				
				// Sent as work_addr, so it is stored under the work_* config keys even though the
				// fields here use the company name.
				setUserAddr("work_addr", companyAddr, companyLongitude, companyLatitude);
			}
		}
	}
}
