package com.telderex.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的ViewPager，只能通过setCurrentItem切换
 */
public class MyViewPagerUnMove extends ViewPager {

	public MyViewPagerUnMove(Context context) {
		super(context);
	}

	public MyViewPagerUnMove(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
