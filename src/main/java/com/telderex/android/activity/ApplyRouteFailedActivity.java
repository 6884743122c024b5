/*
 * Shows the route-application failure screen. Tapping the retry button returns result code 10004
 * to the caller, together with an intent naming RouteDetailNewActivity, and then closes.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**
 * 路线申请失败界面
 */
public class ApplyRouteFailedActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_failed);
	}

	/**
	 * 事件分发
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.apply_failed_request_button:// 再次申请
			// This intent is not started here; it only travels back as result data with code
			// 10004.
			Intent myRouteIntent = new Intent(this, RouteDetailNewActivity.class);
			// 给前一个activity返回结果码
			setResult(10004, myRouteIntent);
			finish();
			break;
		default:
			break;
		}
	}

}
