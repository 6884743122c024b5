/*
 * Fills itself with the no_internet layout and attaches the caller's click listener to that
 * layout's main view, so a tap anywhere on it runs the caller's retry. Both constructors store the
 * listener before calling init, because init attaches it at once.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

public class NoInternetView extends LinearLayout {

	private Context context;
	private View.OnClickListener listener;
	
	public NoInternetView(Context context, OnClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		init();
	}

	public NoInternetView(Context context, AttributeSet attrs,
			OnClickListener listener) {
		super(context, attrs);
		this.context = context;
		this.listener = listener;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.no_internet, this);
		findViewById(R.id.no_internet_main_layout).setOnClickListener(listener);
	}
	

}
