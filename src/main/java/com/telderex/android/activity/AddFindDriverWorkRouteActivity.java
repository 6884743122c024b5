/*
 * Hosts the form for a passenger's common route. It reads the route category extra, builds the
 * route view titled by that category, and relays results from the screens it launches. A
 * publish-success result closes this screen and forwards the child's result code unchanged. A
 * description result fills the view's description field.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.AddFindDriverWorkRouteView;

/**
 * 添加乘客常用路线页面
 */
public class AddFindDriverWorkRouteActivity extends NormalActivity {

	/** 返回到首页我的路线标签返回值 */
	public static final int BACK_TO_INDEX_MY_ROUTE = 2001;
	/** 返回到首页路线列表标签返回值 */
	public static final int BACK_TO_INDEX_ROUTE_LIST = 2002;
	/** 返回到上个界面的返回值 */
	public static final int BACK_FROM_SUCCESS = 2002;
	
	/**路线类别*/
	public String route_category;

	/** 添加路线界面 */
	private AddFindDriverWorkRouteView addWorkRouteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must carry "route_category" as a numeric string, because the title step
		// parses it with Integer.parseInt.
		route_category = getIntent().getExtras().getString("route_category");
		// 将页面布局嵌入
		addWorkRouteView = new AddFindDriverWorkRouteView(this);
		addWorkRouteView.setTitle(Integer.parseInt(route_category));
		setContentView(addWorkRouteView);

	}

	/**
	 * 事件分发
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_work_route_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理子界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This matches against AddRouteActivity's request codes (2003 and 1005), not the constants
		// declared in this class.
		if (requestCode == AddRouteActivity.BACK_FROM_SUCCESS) {
			setResult(resultCode);
			finish();
		} else if (requestCode == AddRouteActivity.INPUT_DESC_CODE && data != null) {
			addWorkRouteView.setDesc(data.getExtras().getString("text"));
		}

	}

}
