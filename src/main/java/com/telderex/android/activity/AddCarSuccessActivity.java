/*
 * Shows the car-added confirmation screen. Tapping the car-management button hands result code 20
 * back to the activity that launched it, then closes this screen.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**
 * 添加车辆成功界面
 */
public class AddCarSuccessActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_success);
	}

	/**
	 * 事件分发
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {
		// Only the car-management button is handled; any other click falls to default and does
		// nothing.
		switch (view.getId()) {
		case R.id.car_manager_button:// 车辆管理
			// The intent is not started; it only travels back as result data alongside code 20.
			Intent intent = new Intent(this, AddCarActivity.class);
			// 给前一个activity返回结果码
			setResult(20, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
