/*
 * Shows the planned-trip route view, with an optional first-use guide popup laid over its title
 * bar. showGuideView builds the guide view and popup once and reuses them on later calls. Each of
 * the guide's three click targets simply dismisses the popup. isActivityRun is true only between
 * onResume and onPause. Two kinds of child result close this screen and return
 * BACK_TO_INDEX_MY_ROUTE.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.AfterWorkRouteView;
import com.telderex.android.view.WorkRouteGuideView;

/**
 * 拟行程页面
 */
public class AfterWorkRouteActivity extends NormalActivity {

	/**上班*/
	public static final int WORK = 1;
	/**下班*/
	public static final int AFTER_WORK = 2;

	/**
	 * Set in onResume and cleared in onPause. It is not read in this class; it is public so other
	 * code can check whether the screen is in the foreground.
	 */
	public boolean isActivityRun;
	
	/** 添加路线界面 */
	private AfterWorkRouteView workRouteView;
	/** 新手引导弹出框 */
	private PopupWindow guideWindow;
	/** 新手引导界面 */
	private WorkRouteGuideView guideView;
	/** 是否显示引导界面标识位 */
	private boolean hasShowGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workRouteView = new AfterWorkRouteView(this);
		setContentView(workRouteView);
	}

	/**
	 * 事件分发
	 * 
	 * @param view
	 *            视图
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.near_route_back_button: // 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示新手引导界面
	 */
	public void showGuideView() {
		// The guide view is built once and reused, so repeat calls show the same instance.
		if (guideView == null) {
			guideView = new WorkRouteGuideView(this);
		}
		// Listeners are attached again on every call, each replacing the one set on the previous
		// call.
		OnWindowButtonClickListener listener = new OnWindowButtonClickListener();
		// 设置按钮事件
		guideView.findViewById(R.id.work_route_guide_window_skip_button).setOnClickListener(listener);
		guideView.findViewById(R.id.work_route_guide_main_layout).setOnClickListener(listener);
		guideView.findViewById(R.id.work_route_guide_window_add_button).setOnClickListener(listener);

		if (guideWindow == null) {
			guideWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		}
		// 设置焦点，这样点击窗口外部才可以关闭
		guideWindow.setFocusable(true);
		// On PopupWindow, a non-null background together with focusable is what lets touches
		// outside the popup close it.
		guideWindow.setBackgroundDrawable(new BitmapDrawable());
		// A negative y offset equal to the title's height lifts the popup's top to the title's
		// top. For example, with a 96px title the offset is -96, so the guide covers the title
		// instead of dropping below it. Before layout the height is 0 and the popup sits below the
		// title.
		guideWindow.showAsDropDown(workRouteView.findViewById(R.id.youche_index_title_layout), 0, -workRouteView.findViewById(R.id.youche_index_title_layout).getHeight());
	}

	@Override
	protected void onResume() {
		isActivityRun = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isActivityRun = false;
		super.onPause();
	}
	
	/**
	 * Left empty without calling super, so window focus changes trigger nothing here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * 接收到跳转回首页的返回值
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the publish-success request closes this screen.
		if (requestCode == AddRouteActivity.BACK_FROM_SUCCESS) {
			setResult(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE);
			finish();
		} else if(requestCode == 3004 && resultCode == 10055) {
			setResult(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE);
			finish();
		}
	}

	/**
	 * 定义popupWindow上的按钮事件处理器
	 */
	private class OnWindowButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			// 暂不添加
			case R.id.work_route_guide_window_add_button:
				// All three guide targets only dismiss the popup; none of them opens another
				// screen.
				guideWindow.dismiss();
				break;
			// 跳过
			case R.id.work_route_guide_window_skip_button:
				guideWindow.dismiss();
				break;
			// 点击整个页面
			case R.id.work_route_guide_main_layout:
				guideWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
