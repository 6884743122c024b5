/*
 * Provides the after-work version of WorkRouteView. The base class asks these overrides for the
 * route category, the layout and the host's state. Both host calls cast the context to
 * AfterWorkRouteActivity, so this view only works inside that activity.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.calrilia.android.R;

import com.telderex.android.activity.AfterWorkRouteActivity;

/**
 * 下班路线列表，与上班列表只差方向、布局和宿主
 */
public class AfterWorkRouteView extends WorkRouteView {

	public AfterWorkRouteView(Context context) {
		super(context);
	}

	public AfterWorkRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getRouteCategory() {
		return AfterWorkRouteActivity.AFTER_WORK;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.after_work_route_view;
	}

	@Override
	protected boolean isHostRun() {
		return ((AfterWorkRouteActivity) context).isActivityRun;
	}

	@Override
	protected void showHostGuide() {
		((AfterWorkRouteActivity) context).showGuideView();
	}
}
