/*
 * Home-screen panel that inflates a layout with work, after-work and nearby-route tiles above a
 * banner strip, then fills them from two background requests. init sizes the banner to the screen
 * width and starts the work-info request (with a progress dialog) and the banner request. The
 * work-info result is kept in workInfoData, which onClick later reads through sendToWorkRouteList
 * to choose between login, address setup or a route list. refreshView restores label visibility
 * and repeats the work-info request without a dialog. The context must be an Activity because init
 * casts it, and the click and failure paths also cast it to IndexActivity or NormalActivity.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AfterWorkRouteActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.NearRouteActivity;
import com.telderex.android.activity.SetWorkAddrMapActivity;
import com.telderex.android.activity.WorkRouteActivity;
import com.telderex.android.api.banner.GetBannerAsyncTask;
import com.telderex.android.api.model.Banner;
import com.telderex.android.api.route.work.GetWorkInfoAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UCarFirstView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private BannerView bannerView;
	/**
	 * Stays null until a work-info request succeeds; sendToWorkRouteList treats null the same as a
	 * missing access token and sends the user to login.
	 */
	private HashMap<String, String> workInfoData;
	private LinearLayout bannerLayout;
	private int banner_width;
	private int banner_height;

	public UCarFirstView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public UCarFirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.index_new_view, this);

		this.findViewById(R.id.index_new_work_layout)
				.setOnClickListener(this);
		this.findViewById(R.id.index_new_after_work_layout)
				.setOnClickListener(this);
		this.findViewById(R.id.index_new_near_layout)
				.setOnClickListener(this);

		bannerLayout = (LinearLayout) this
				.findViewById(R.id.index_new_banner_layout);
		// Reads the full default display width, so the banner spans the whole screen regardless of
		// this view's own measured width.
		WindowManager wm = ((Activity) context).getWindowManager();
		banner_width = wm.getDefaultDisplay().getWidth();
		// Fixed 3.2:1 aspect ratio, truncated by the int cast; for example a 1080 px wide display
		// gives 1080 / 3.2 = 337.5, stored as 337.
		banner_height = (int) (banner_width / 3.2);
		bannerView = (BannerView) this
				.findViewById(R.id.index_new_view_banner_view);

		// The size goes on the container layout rather than on bannerView, so the banner content
		// is bounded by this box.
		LayoutParams p = new LayoutParams(banner_width, banner_height);
		bannerLayout.setLayoutParams(p);

		// Both requests run asynchronously, so the banner request does not wait for work info;
		// only this first call shows a progress dialog.
		getWorkInfo(true);

		initBanner();

	}

	/**
	 * 初始化广告视图
	 */
	public void initBanner() {
		// On success the banner list goes straight to bannerView; on failure nothing happens, so
		// the banner keeps whatever it showed before.
		GetBannerAsyncTask task = new GetBannerAsyncTask(context,
				new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Banner>>() {
					public void onSuccess(
							BlockingUiAsyncTask.TaskResult<ArrayList<Banner>> taskResult) {
						ArrayList<Banner> banners = taskResult.getResult();
						bannerView.setData(banners);
					}

					public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Banner>> result) {

					}
				});
		// The banner request takes no parameters, so an empty map is passed.
		task.execute(new HashMap());
	}

	/**
	 * 获取首页当前的状态
	 * 
	 * @param showDialog
	 */
	public void getWorkInfo(boolean showDialog) {
		HashMap<String, String> param = new HashMap<String, String>();
		// The current coordinates are sent as strings built by concatenating them onto an empty
		// string.
		param.put("lng", "" + GlobalVariables.longitude);
		param.put("lat", "" + GlobalVariables.latitude);

		GetWorkInfoAsyncTask task = new GetWorkInfoAsyncTask(context,
				new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, String>>() {

					public void onSuccess(
							BlockingUiAsyncTask.TaskResult<HashMap<String, String>> taskResult) {
						workInfoData = taskResult.getResult();
						// An empty home or work address means the commute is not set up: the
						// divider lines are hidden and both car-count titles show the set-address
						// alert. Otherwise the unit labels and the four counts are filled from the
						// workstart_ and workover_ keys. In both cases the nearby-route count is
						// filled from normal_routes.
						if ("".equals(workInfoData.get("home_addr").toString())
								|| "".equals(workInfoData.get("work_addr")
										.toString())) {
							// 没有设置 显示去设置地址
							findViewById(R.id.index_new_work_line_textview)
									.setVisibility(View.GONE);
							findViewById(R.id.index_new_after_work_line_textview)
									.setVisibility(View.GONE);

							TextView work_car_count_textview = (TextView) findViewById(R.id.index_new_work_car_count_title_textview);
							work_car_count_textview.setVisibility(View.VISIBLE);
							work_car_count_textview
									.setText(context.getResources().getString(
											R.string.no_work_addr_alert));

							TextView after_work_car_count_textview = (TextView) findViewById(R.id.index_new_after_work_car_count_title_textview);
							after_work_car_count_textview
									.setVisibility(View.VISIBLE);
							after_work_car_count_textview
									.setText(context.getResources().getString(
											R.string.no_work_addr_alert));
						} else {
							((TextView) findViewById(R.id.index_new_work_car_count_title_textview))
									.setText("辆同路车");
							((TextView) findViewById(R.id.index_new_after_work_car_count_title_textview))
									.setText("辆同路车");

							((TextView) findViewById(R.id.index_new_work_people_count_title_textview))
									.setText("位同路人");
							((TextView) findViewById(R.id.index_new_after_work_people_count_title_textview))
									.setText("位同路人");

							((TextView) findViewById(R.id.index_new_near_route_count_title_textview))
									.setText("条路线");

							((TextView) findViewById(R.id.index_new_work_car_count_textview))
									.setText(workInfoData
											.get("workstart_find_passenger"));

							((TextView) findViewById(R.id.index_new_work_people_count_textview))
									.setText(workInfoData
											.get("workstart_find_driver"));

							((TextView) findViewById(R.id.index_new_after_work_car_count_textview))
									.setText(workInfoData
											.get("workover_find_passenger"));

							((TextView) findViewById(R.id.index_new_after_work_people_count_textview))
									.setText(workInfoData
											.get("workover_find_driver"));
						}

						((TextView) findViewById(R.id.index_new_near_route_count_textview))
								.setText(workInfoData.get("normal_routes"));

					}

					// Failure only shows the response message as a toast; any counts already shown
					// stay as they were.
					public void onFailed(
							BlockingUiAsyncTask.TaskResult<HashMap<String, String>> taskResult) {
						((NormalActivity) context).showToast(taskResult
								.getMessage());
					}
				});

		// Must be set before execute; refreshView passes false so a refresh does not block the
		// screen with a dialog.
		task.setShowProgressDialog(showDialog);

		task.execute(param);

	}

	/**
	 * 刷新首页状态
	 */
	public void refreshView() {
		// Makes the info layouts and titles visible again before refetching, in case an earlier
		// empty-address result hid the divider lines; the new result then hides them again if the
		// addresses are still empty.
		this.findViewById(R.id.index_new_work_info_layout).setVisibility(
				View.VISIBLE);
		this.findViewById(R.id.index_new_after_work_info_layout)
				.setVisibility(View.VISIBLE);

		this.findViewById(R.id.index_new_work_car_count_title_textview)
				.setVisibility(View.VISIBLE);
		this.findViewById(R.id.index_new_work_line_textview).setVisibility(
				View.VISIBLE);
		this.findViewById(R.id.index_new_work_people_count_title_textview)
				.setVisibility(View.VISIBLE);
		this.findViewById(R.id.index_new_work_line_textview).setVisibility(
				View.VISIBLE);

		this.findViewById(R.id.index_new_after_work_car_count_title_textview)
				.setVisibility(View.VISIBLE);
		this.findViewById(R.id.index_new_after_work_line_textview)
				.setVisibility(View.VISIBLE);
		this.findViewById(R.id.index_new_after_work_people_count_title_textview)
				.setVisibility(View.VISIBLE);
		this.findViewById(R.id.index_new_after_work_line_textview)
				.setVisibility(View.VISIBLE);

		this.findViewById(R.id.index_new_near_route_count_title_textview)
				.setVisibility(View.VISIBLE);
		getWorkInfo(false);
	}

	/**
	 * 发送到我的同路车主/同车人列表
	 * 
	 * @param type
	 *            1 上班车主群 2 下班车主群
	 */
	public void sendToWorkRouteList(int type) {
		// Login is required both as a stored non-empty access_token and as a completed work-info
		// load; if either is missing, the user gets a toast, LoginActivity is opened and nothing
		// else happens.
		if (workInfoData == null
				|| "".equals(ConfigManager.getInstance(context).getProperty(
						"access_token").toString())) {
			((NormalActivity) context).showToast("请先登录");
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return;
		}
		Bundle bd;
		// With both addresses set, type chooses the screen: 1 opens WorkRouteActivity and any
		// other value opens AfterWorkRouteActivity, both started with request code 2001 and type
		// in the extras.
		if (!"".equals(workInfoData.get("home_addr").toString())
				&& !"".equals(workInfoData.get("work_addr").toString())) {
			Intent intent = new Intent(context,
					type == 1 ? WorkRouteActivity.class
							: AfterWorkRouteActivity.class);
			bd = new Bundle();
			bd.putInt("type", type);

			intent.putExtras(bd);

			((IndexActivity) context).startActivityForResult(intent, 2001);
		} else {
			// Without both addresses, the address map screen opens prefilled with the stored home
			// and work values. Its extras always carry type 1, and the request code (1016 for type
			// 1, 1017 otherwise) is what tells the caller's result handling which tile started it.
			Intent intent = new Intent(context, SetWorkAddrMapActivity.class);
			bd = new Bundle();
			bd.putString("home_addr", workInfoData.get("home_addr"));
			bd.putString("home_lng", workInfoData.get("home_lng"));
			bd.putString("home_lat", workInfoData.get("home_lat"));
			bd.putString("work_addr", workInfoData.get("work_addr"));
			bd.putString("work_lng", workInfoData.get("work_lng"));
			bd.putString("work_lat", workInfoData.get("work_lat"));
			bd.putInt("type", 1);

			intent.putExtras(bd);

			((Activity) context).startActivityForResult(intent, type == 1 ? 1016 : 1017);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The work and after-work tiles go through the login and address checks in
		// sendToWorkRouteList, while the nearby tile opens NearRouteActivity directly with request
		// code 2001 and skips those checks.
		switch (v.getId()) {
		case R.id.index_new_work_layout: // 点击上班，显示上班路线的同路车主/同路车人
			sendToWorkRouteList(1);
			break;

		case R.id.index_new_after_work_layout: // 点击下班，显示下班路线的同路车主/同路车人
			sendToWorkRouteList(2);
			break;

		case R.id.index_new_near_layout: // 其他热门路线
			intent = new Intent(context, NearRouteActivity.class);
			((IndexActivity) context).startActivityForResult(intent, 2001);
			break;
		}
	}
}
