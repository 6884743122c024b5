/*
 * Inflates car_detail_item into this LinearLayout as soon as it is constructed, so the layout is
 * ready at once. It fills in no car data itself.
 */
package com.telderex.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

/**
 * 个人主页中一辆车的信息
 */
public class CarDetailView extends LinearLayout {

	private Context context;

	public CarDetailView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.car_detail_item, this);
	}
}
