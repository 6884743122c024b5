/*
 * Inflates the work-route guide layout into itself and does nothing more. Both constructors run
 * the same inflation, so it works whether it is built in code or from XML.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.calrilia.android.R;

/**
 * 上下班路线的新手引导，由宿主放进PopupWindow并设置按钮事件
 */
public class WorkRouteGuideView extends RelativeLayout {

	private Context context;

	public WorkRouteGuideView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public WorkRouteGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.work_route_guide, this);
	}
}
