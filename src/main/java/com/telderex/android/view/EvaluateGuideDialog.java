package com.telderex.android.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.ConfigManager;

/**
 * 引导用户去应用市场评分，任一按钮点过后不再显示
 */
public class EvaluateGuideDialog extends Dialog implements View.OnClickListener {

	private Context context;

	public EvaluateGuideDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_guide_dialog);
		findViewById(R.id.refuse_evaluate).setOnClickListener(this);
		findViewById(R.id.goto_market).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The flag is written before checking which button was pressed, so refusing is recorded
		// the same way as going to the market.
		ConfigManager.getInstance(context).updateProperty("show_evaluate_guide", "1", context);
		if (v.getId() == R.id.goto_market) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName()));
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		dismiss();
	}
}
