/*
 * Shows the user's trips in a pull-to-refresh list. loadMyRoute sends the current type to a
 * background route request. On success, the result is stored in the field for that type, and
 * initListView either fills the list through getData and MyRouteListViewAdapter or shows the
 * empty-state layout. On failure, it shows a toast and a no-internet view whose click repeats the
 * request. Tapping a row opens the route detail screen for a result.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.activity.HistoryRouteActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.adapter.MyRouteListViewAdapter;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.GetMyRouteAsyncTask;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRouteView extends LinearLayout {

	private Context context;
	private Button findDriverButton;
	private Button findPassagerButton;
	/**
	 * Stays null until a non-empty result first arrives, which is why both callbacks check it
	 * before ending the refresh.
	 */
	private PullToRefreshListView listView;
	private OnViewClickManager listener;

	private int type = 1; //1:当前行程, 2:历史行程
	private ArrayList<Route> currentRoutes;
	private ArrayList<Route> prevRoutes;

	public MyRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.my_route, this);

		listener = new OnViewClickManager();
		findViewById(R.id.my_route_history_textview).setOnClickListener(listener);
		findViewById(R.id.my_route_no_data_start_button).setOnClickListener(listener);
	}

	/**
	 * Clearing both stored lists before reloading means neither keeps older routes if the new
	 * request fails.
	 */
	public void reloadMyRoute() {
		currentRoutes = null;
		prevRoutes = null;
		loadMyRoute();
	}
	
	public void loadMyRoute() {
		HashMap<String, String> params = new HashMap<String, String>();
		// type is sent as a decimal string, so 1 becomes "1".
		params.put("type", type + "");
		GetMyRouteAsyncTask getMyRouteTask = new GetMyRouteAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Route>>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				((NormalActivity)context).hideNoInternet();

				// type is read when the response arrives, so the result goes into the field for
				// whatever type is set at that moment.
				if(type == 1) {
					currentRoutes = result.getResult();
					initListView(currentRoutes);
				} else {
					prevRoutes = result.getResult();
					initListView(prevRoutes);
				}

				if(listView != null) {
					// Ends the pull-to-refresh indicator whether this load came from a pull or
					// from a direct call.
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				((NormalActivity)context).showToast(result.getMessage());

				if(listView != null) {
					listView.onRefreshComplete();
				}

				((NormalActivity)context).showNoInternet(R.id.youche_index_listview_parent_layout, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retrying repeats loadMyRoute with the type in effect at click time, and
						// a further failure shows the no-internet view again.
						loadMyRoute();
					}
				});
			}
		});
		getMyRouteTask.execute(params);
	}

	public void initListView(final ArrayList<Route> routes) {
		// A null or empty list shows the empty-state layout, but the list view keeps any adapter
		// it already had.
		if(routes != null && routes.size() > 0) {
			findViewById(R.id.my_route_no_data_layout).setVisibility(View.GONE);
			
			// Each call installs a new adapter and new item and refresh listeners, replacing those
			// from the previous call.
			listView = (PullToRefreshListView) findViewById(R.id.my_route_listview);
			listView.setAdapter(new MyRouteListViewAdapter(context, getData(routes)));
			// The listener keeps the routes list passed in, so taps map onto the list that built
			// the current adapter: a tap on position 1 opens routes.get(0).
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Request code 3004 lets the hosting activity recognise this result when the
					// detail screen returns.
					Intent intent = new Intent(context, RouteDetailNewActivity.class);
					// the pull-to-refresh header occupies the first position
					RouteUtil.setBundle(intent, routes.get(position - 1));
					((Activity)context).startActivityForResult(intent, 3004);
				}
			});
			
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull reloads with the current type, but unlike reloadMyRoute it does not
					// clear the stored lists first.
					loadMyRoute();
				}
			});
		} else {
			findViewById(R.id.my_route_no_data_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies each route into a map keyed by the names the adapter reads. route_schedule_str is
	 * added only when long_flag is 1. carBrand joins brand and car type with one space, so brand
	 * "X" and type "Y" give "X Y"; it is an empty string when the route has no car. A null or
	 * empty input gives an empty list.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routes) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if(routes != null && routes.size() > 0) {
			for(int i = 0; i < routes.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("startTime", routes.get(i).getStart_time());
				map.put("startName",routes.get(i).getStart_name());
				map.put("endName", routes.get(i).getEnd_name());
				map.put("start_area_name", routes.get(i).getStart_area_name());
				map.put("end_area_name", routes.get(i).getEnd_area_name());
				map.put("routeType",routes.get(i).getRoute_type());
				map.put("userHeader",routes.get(i).getUser_icon());
				map.put("userName",routes.get(i).getUser_name());
				map.put("seat",routes.get(i).getSeat());
				map.put("price",routes.get(i).getPrice());
				map.put("participant_status", routes.get(i).getParticipant_status());
				map.put("participant_time", routes.get(i).getParticipant_time());
				
				map.put("gender",routes.get(i).getGender());
				map.put("create_uid",routes.get(i).getCreater_uid());
				
				map.put("long_flag", routes.get(i).getLong_flag());
				if(routes.get(i).getLong_flag() == 1) {
					map.put("route_schedule_str", routes.get(i).getRoute_schedule_str());
				}
				
				if(routes.get(i).getCar() != null) {
					map.put("carBrand", routes.get(i).getCar().getBrand() + " " + routes.get(i).getCar().getCar_type());
				} else {
					map.put("carBrand", "");
				}

				map.put("car_license", routes.get(i).getCar_license());
				
				map.put("identity",routes.get(i).getIdentity());
				map.put("driving_license", routes.get(i).getDriving_license());
				
				data.add(map);
			}
		}
		return data;
	}

	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.my_route_history_textview:
				Intent intent = new Intent(context, HistoryRouteActivity.class);
				context.startActivity(intent);
				break;
			case R.id.my_route_no_data_start_button:
				((IndexActivity)context).setViewPagerTo(0);
				break;
			default:
				break;
			}
		}

	}
}
