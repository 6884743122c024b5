package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

/**
 * 引导页底部介绍的一页
 */
public class FirstBottomView extends LinearLayout {

	private Context context;

	public FirstBottomView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FirstBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.first_bottom_view, this);
	}

	public void setData(String title, String content) {
		((TextView) findViewById(R.id.first_bottom_view_title)).setText(title);
		((TextView) findViewById(R.id.first_bottom_view_content)).setText(content);
	}
}
