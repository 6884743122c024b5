/*
 * Start screen that sends two buttons to other screens: one ViewClickListener serves both views
 * and switches on the clicked view's id to start either FirstActivity or RouteActivity.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

public class MainActivity extends NormalActivity {

	private ViewClickListener listener;

	public static final String UNKNOW_BUTTON = "未知按钮";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// One listener instance is shared by both buttons, and the id switch in onClick tells them
		// apart.
		listener = new ViewClickListener();
		findViewById(R.id.main_route).setOnClickListener(listener);
		findViewById(R.id.main_user).setOnClickListener(listener);
	}

	protected class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_user: {
				Intent intent = new Intent(MainActivity.this, FirstActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.main_route: {
				Intent intent = new Intent(MainActivity.this, RouteActivity.class);
				startActivity(intent);
				break;
			}
			// Reached only if this listener is attached to a view other than the two registered in
			// onCreate; that view gets a toast.
			default:
				MainActivity.this.showToast(UNKNOW_BUTTON);
				break;
			}
		}
	}
}
