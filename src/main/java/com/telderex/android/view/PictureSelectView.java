/*
 * Fills this RelativeLayout with the picture_select layout and makes its main layout's background
 * partly transparent; both constructors run the same init.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.calrilia.android.R;

public class PictureSelectView extends RelativeLayout{
	
	private Context context;

	public PictureSelectView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PictureSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public void init(){
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.picture_select, this);
		
		View layout = findViewById(R.id.picture_select_main_layout);
		// An alpha of 180 out of 255 leaves the background about 71 percent opaque.
		layout.getBackground().setAlpha(180);
		
	}
}
