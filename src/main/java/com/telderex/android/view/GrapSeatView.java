package com.telderex.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.activity.RouteDetailActivity;

/**
 * 抢座弹出框：点任一座位抢座，点空白处关闭
 */
public class GrapSeatView extends LinearLayout {

	private Context context;
	private Handler handler;

	public GrapSeatView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.grab_seat, this);

		OnClickListener seatListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(RouteDetailActivity.RESET_SEAT_COUNT);
			}
		};
		findViewById(R.id.grab_seat_first).setOnClickListener(seatListener);
		findViewById(R.id.grab_seat_second).setOnClickListener(seatListener);
		findViewById(R.id.grab_seat_third).setOnClickListener(seatListener);
		findViewById(R.id.grab_seat_forth).setOnClickListener(seatListener);

		findViewById(R.id.grab_seat_main_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(RouteDetailActivity.HIDE_GRAB_SEAT);
			}
		});
	}
}
