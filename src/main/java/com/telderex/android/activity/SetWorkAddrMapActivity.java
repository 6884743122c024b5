/*
 * Edits the user's home and work addresses, starting from the values in the launching intent's
 * extras. Tapping either address opens SelectWorkAddrByInputActivity for it, and a result with
 * code 100 and a non-empty name replaces that address and its coordinates. Confirm needs both
 * addresses and then saves them in a fixed order: home is sent first, and only its success
 * triggers the work request. Each success also writes the address and coordinates to
 * ConfigManager, and the screen closes with RESULT_OK after work is saved.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.SetUserAddrAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;

import java.util.HashMap;

/**
 * 设置家和公司位置，保存后返回首页
 */
public class SetWorkAddrMapActivity extends NormalActivity {

	private String homeAddr;
	private String homeLatitude;
	private String homeLongitude;

	private String workAddr;
	private String workLatitude;
	private String workLongitude;

	/**
	 * Request codes that tell onActivityResult which address the picker result belongs to.
	 */
	private static final int SELECT_HOME_ADDR = 2001;
	private static final int SELECT_WORK_ADDR = 2002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_home_addr);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			homeAddr = bd.getString("home_addr");
			homeLatitude = bd.getString("home_lat");
			homeLongitude = bd.getString("home_lng");
			workAddr = bd.getString("work_addr");
			workLatitude = bd.getString("work_lat");
			workLongitude = bd.getString("work_lng");
		}
		((TextView) findViewById(R.id.set_home_addr_name_textview)).setText(homeAddr);
		((TextView) findViewById(R.id.set_home_bottom_addr_name_textview)).setText(workAddr);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.set_home_addr_back_button:
			onBackPressed();
			break;
		case R.id.set_home_addr_name_textview:
			sendToSelectAddr("居住地", homeAddr, homeLatitude, homeLongitude, SELECT_HOME_ADDR);
			break;
		case R.id.set_home_bottom_addr_name_textview:
			sendToSelectAddr("工作地", workAddr, workLatitude, workLongitude, SELECT_WORK_ADDR);
			break;
		case R.id.set_home_addr_confirm_button:
			// Both addresses must be non-empty before any request is made, because the save chain
			// always sends both.
			if (homeAddr == null || "".equals(homeAddr) || workAddr == null || "".equals(workAddr)) {
				showToast("请设置家和公司的位置");
			} else {
				setUserAddr(true);
			}
			break;
		}
	}

	/**
	 * The TARGET extra carries the label shown by the picker; the POSITION_* extras are added only
	 * when an address already exists, so the picker starts there instead of at a default.
	 */
	public void sendToSelectAddr(String target, String addr, String lat, String lng, int requestCode) {
		Intent intent = new Intent(this, SelectWorkAddrByInputActivity.class);
		intent.putExtra("ICON", "ICON_DEFAULT");
		intent.putExtra("TARGET", target);
		if (addr != null && !"".equals(addr)) {
			intent.putExtra("POSITION_LATITUDE", lat);
			intent.putExtra("POSITION_LONGITUDE", lng);
			intent.putExtra("POSITION_ADDR", addr);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 先保存家，成功后保存公司，全部成功后关闭
	 */
	public void setUserAddr(final boolean home) {
		// The flag picks both the server type key and which stored fields are sent.
		final String type = home ? "home_addr" : "work_addr";
		final String addr = home ? homeAddr : workAddr;
		final String lng = home ? homeLongitude : workLongitude;
		final String lat = home ? homeLatitude : workLatitude;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("addr", addr);
		map.put("lng", lng);
		map.put("lat", lat);

		SetUserAddrAsyncTask task = new SetUserAddrAsyncTask(this, new OnTaskCompleteListener<String>() {
			@Override
			public void onSuccess(TaskResult<String> result) {
				String prefix = home ? "home" : "work";
				// The saved values are stored under keys like home_addr, home_lng and home_lat, or
				// the work_ equivalents.
				ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(prefix + "_addr", addr, SetWorkAddrMapActivity.this);
				ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(prefix + "_lng", lng, SetWorkAddrMapActivity.this);
				ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(prefix + "_lat", lat, SetWorkAddrMapActivity.this);
				// Chaining from the home success keeps the order fixed: work is requested only
				// after home is saved.
				if (home) {
					setUserAddr(false);
				} else {
					showToast(result.getMessage());
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				// A failure at either step ends the chain and leaves the screen open; if home
				// fails, work is never sent.
				showToast(result.getMessage());
			}
		});
		task.execute(map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 with a non-empty name is accepted; cancelled or empty picks keep
		// the previous address.
		if (resultCode == 100 && data != null && data.getStringExtra("name") != null
				&& !"".equals(data.getStringExtra("name"))) {
			if (requestCode == SELECT_HOME_ADDR) {
				homeAddr = data.getStringExtra("name");
				homeLatitude = data.getStringExtra("latitude");
				homeLongitude = data.getStringExtra("longitude");
				((TextView) findViewById(R.id.set_home_addr_name_textview)).setText(homeAddr);
			} else if (requestCode == SELECT_WORK_ADDR) {
				workAddr = data.getStringExtra("name");
				workLatitude = data.getStringExtra("latitude");
				workLongitude = data.getStringExtra("longitude");
				((TextView) findViewById(R.id.set_home_bottom_addr_name_textview)).setText(workAddr);
			}
		}
	}
}
