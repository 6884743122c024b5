/*
 * Lists routes of one category (WorkRouteActivity.WORK here) page by page, opens route details on
 * click and offers to publish a new route. init inflates the layout given by getLayoutId, wires
 * the add and more views, and starts the first loadRoutes. Each successful load appends to routes,
 * advances page and redraws through initListView. getRouteCategory, getLayoutId, isHostRun and
 * showHostGuide are protected hooks that a subclass can override to reuse this flow for another
 * category. On the first successful load, the host's guide may be shown once.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddRouteActivity;
import com.telderex.android.activity.AddFindDriverWorkRouteActivity;
import com.telderex.android.activity.AddFindPassagerWorkRouteActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.WorkRouteActivity;
import com.telderex.android.adapter.UCarIndexListViewAdapter;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.GetWorkRouteAsyncTask;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上班路线列表（同路车主/同路人），下班列表见AfterWorkRouteView
 */
public class WorkRouteView extends LinearLayout {

	protected Context context;
	private MyListView listView;
	private OnViewClickManager listener;
	/**
	 * Every route loaded so far. Its size is sent as the offset, and the click handler indexes it
	 * by row position.
	 */
	private ArrayList<Route> routes = new ArrayList<Route>();
	/**
	 * Number of pages loaded successfully. Each request asks for page + 1.
	 */
	private int page = 0;
	/**
	 * Set after the first successful load, so the guide check runs at most once per view.
	 */
	private boolean guideChecked = false;

	public WorkRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public WorkRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/** 1:上班 2:下班 */
	protected int getRouteCategory() {
		return WorkRouteActivity.WORK;
	}

	/**
	 * Called from init during construction, so an override must not depend on subclass fields,
	 * which are not yet assigned at that point.
	 */
	protected int getLayoutId() {
		return R.layout.work_route_view;
	}

	/**
	 * Both host hooks cast the context, so by default the view must live in a WorkRouteActivity.
	 */
	protected boolean isHostRun() {
		return ((WorkRouteActivity) context).isActivityRun;
	}

	protected void showHostGuide() {
		((WorkRouteActivity) context).showGuideView();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(getLayoutId(), this);

		listener = new OnViewClickManager();
		findViewById(R.id.add_route_button).setOnClickListener(listener);
		findViewById(R.id.youche_index_more_layout).setOnClickListener(listener);

		listView = (MyListView) findViewById(R.id.youche_index_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, RouteDetailNewActivity.class);
				RouteUtil.setBundle(intent, routes.get(position));
				((Activity) context).startActivityForResult(intent, 3004);
			}
		});

		loadRoutes();
	}

	public void loadRoutes() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offset", routes.size() + "");
		// Offset and page advance together. For example, after one load of 8 routes the next
		// request sends offset "8" and page "2".
		params.put("page", (page + 1) + "");
		params.put("type", getRouteCategory() + "");
		GetWorkRouteAsyncTask task = new GetWorkRouteAsyncTask(context,
				new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, Object>>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
						((NormalActivity) context).hideNoInternet();
						HashMap<String, Object> data = result.getResult();
						// The result map must hold a "routes" list. The list may be empty, which
						// hides the more row.
						ArrayList<Route> newRoutes = (ArrayList<Route>) data.get("routes");
						// page grows only on success, so a retry after a failure asks for the same
						// page again.
						page++;
						routes.addAll(newRoutes);
						initListView(newRoutes.size() > 0);

						// The guide keys are prefixed "workstart" for the work category and
						// "workover" otherwise, giving for example "workstart_find_driver".
						String prefix = getRouteCategory() == WorkRouteActivity.WORK ? "workstart" : "workover";
						// The guide is shown only on the first successful load, only while the
						// host is running, and only when both counts are the string "0".
						if (!guideChecked && isHostRun()
								&& "0".equals(data.get(prefix + "_find_driver"))
								&& "0".equals(data.get(prefix + "_find_passenger"))) {
							showHostGuide();
						}
						guideChecked = true;
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
						((NormalActivity) context).showToast(result.getMessage());
						((NormalActivity) context).showNoInternet(R.id.youche_index_listview_parent_layout,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Retry repeats the request with the offset and page
										// unchanged.
										loadRoutes();
									}
								});
					}
				});
		task.execute(params);
	}

	/**
	 * @param hasMore 本次是否加载到了新路线
	 */
	public void initListView(boolean hasMore) {
		listView.setAdapter(new UCarIndexListViewAdapter(context, getData(routes)));
		// The empty-state layout shows only when no routes are held at all. The more row depends
		// on whether the last batch brought any.
		findViewById(R.id.after_work_route_no_data_layout).setVisibility(routes.size() > 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.youche_index_more_layout).setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	/**
	 * The same route-to-map conversion as in UcarIndexView, kept in list order so rows match the
	 * indexes of routes.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routes) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (Route route : routes) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("startTime", route.getStart_time());
			map.put("startName", route.getStart_name());
			map.put("endName", route.getEnd_name());
			map.put("start_area_name", route.getStart_area_name());
			map.put("end_area_name", route.getEnd_area_name());
			map.put("routeType", route.getRoute_type());
			map.put("userHeader", route.getUser_icon());
			map.put("userName", route.getUser_name());
			map.put("seat", route.getSeat());
			map.put("price", route.getPrice());
			map.put("gender", route.getGender());
			map.put("long_flag", route.getLong_flag());
			map.put("create_uid", route.getCreater_uid());
			if (route.getLong_flag() == 1) {
				map.put("route_schedule_str", route.getRoute_schedule_str());
			}
			if (route.getCar() != null) {
				map.put("carBrand", route.getCar().getBrand() + " " + route.getCar().getCar_type());
			} else {
				map.put("carBrand", "");
			}
			map.put("car_license", route.getCar_license());
			map.put("identity", route.getIdentity());
			map.put("driving_license", route.getDriving_license());
			data.add(map);
		}
		return data;
	}

	/**
	 * 选择以车主或乘客身份发布上下班路线
	 */
	public void showAddRouteSelect() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View selectView = LayoutInflater.from(context).inflate(R.layout.add_route_select, null);
		dialog.getWindow().setContentView(selectView);
		View.OnClickListener selectListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent;
				// The driver button opens publishing a route that looks for passengers, and the
				// passenger button one that looks for drivers. Each passes the current category as
				// route_category, and cancel only dismisses.
				if (v.getId() == R.id.add_route_select_driver_button) {
					intent = new Intent(context, AddFindPassagerWorkRouteActivity.class);
				} else if (v.getId() == R.id.add_route_select_passager_button) {
					intent = new Intent(context, AddFindDriverWorkRouteActivity.class);
				} else {
					return;
				}
				Bundle bd = new Bundle();
				bd.putString("route_category", getRouteCategory() + "");
				intent.putExtras(bd);
				((Activity) context).startActivityForResult(intent, AddRouteActivity.BACK_FROM_SUCCESS);
			}
		};
		selectView.findViewById(R.id.add_route_select_driver_button).setOnClickListener(selectListener);
		selectView.findViewById(R.id.add_route_select_passager_button).setOnClickListener(selectListener);
		selectView.findViewById(R.id.add_route_select_cancel_button).setOnClickListener(selectListener);
	}

	/**
	 * Dispatches clicks from the add and more views by id. Other ids are ignored.
	 */
	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_route_button:
				showAddRouteSelect();
				break;
			case R.id.youche_index_more_layout:
				loadRoutes();
				break;
			default:
				break;
			}
		}
	}
}
