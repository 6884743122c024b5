/*
 * Loads the user's routes through a request task (type "2") behind a loading dialog, shows them in
 * a pull-to-refresh list and opens RouteDetailNewActivity for a tapped route. loadMyRoute starts
 * the task; a successful result with its flag set replaces currentRoutes and rebuilds the list
 * through initListView, which converts each route into a row map with getData. Both success and
 * failure end the pull-to-refresh state and dismiss the dialog; failure also shows a no-network
 * view whose retry calls loadMyRoute again, as does pulling the list.
 */
package com.telderex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.MyRouteListViewAdapter;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.api.route.myroute.MyRouteListByAddrRequestListener;
import com.telderex.android.api.route.myroute.MyRouteListByAddrRequestResult;
import com.telderex.android.api.route.myroute.MyRouteListByAddrRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryRouteActivity extends NormalActivity {

	private PullToRefreshListView listView;
	private Dialog dialog;
	private ArrayList<Route> currentRoutes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_route);

		listView = (PullToRefreshListView) findViewById(R.id.history_route_listview);

		loadMyRoute();

	}

	public void loadMyRoute() {
		// The dialog is created once and reused for every reload.
		if (dialog == null)
			dialog = NormalUtil.getLoadingDialog(HistoryRouteActivity.this);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		MyRouteListByAddrRequestTask task = new MyRouteListByAddrRequestTask(
				HistoryRouteActivity.this,
				new MyRouteListByAddrRequestListener() {

					@Override
					public void updateProgress(int progress) {

					}

					@Override
					public void onSuccess(MyRouteListByAddrRequestResult result) {
						
						// Clears a no-network view left by an earlier failed load.
						hideNoInternet();
						
						// When the flag is false, the list keeps its previous adapter and only the
						// refresh state and dialog are reset.
						if (result.isIfSucess()) {
							currentRoutes = result.getRoutes();
							initListView(currentRoutes);
						}
						listView.onRefreshComplete();
						if (dialog != null)
							dialog.dismiss();
					}

					@Override
					public void onFailed(MyRouteListByAddrRequestResult result) {
						
						listView.onRefreshComplete();
						if (dialog != null)
							dialog.dismiss();
						
						showNoInternet(R.id.youche_index_listview_parent_layout, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								loadMyRoute();
								
							}
						});
					
					}
				});
		
		// The params map is passed as the single element of a raw Map array.
		task.execute(new Map[] { params });

	}

	/**
	 * routes is final so the click listener indexes the same list this adapter was built from,
	 * even after a later reload builds a new one.
	 */
	public void initListView(final ArrayList<Route> routes) {

		listView.setAdapter(new MyRouteListViewAdapter(this, getData(routes)));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						Intent intent = new Intent(HistoryRouteActivity.this,
								RouteDetailNewActivity.class);

						// The position is shifted down by one before indexing routes, so position
						// 1 maps to the first route.
						RouteUtil.setBundle(intent, routes.get(position - 1));

						startActivityForResult(intent, 3004);

					}
				});

		// Reattached on every rebuild; each pull starts a full reload rather than a partial one.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMyRoute();
			}

		});

	}

	/**
	 * Builds one map per route in order; a null or empty list yields an empty result.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routes) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		if (routes != null) {
			if (routes.size() > 0) {
				for (int i = 0; i < routes.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("startTime", routes.get(i).getStart_time());
					map.put("startName", routes.get(i).getStart_name());
					map.put("endName", routes.get(i).getEnd_name());
					map.put("start_area_name", routes.get(i)
							.getStart_area_name());
					map.put("end_area_name", routes.get(i).getEnd_area_name());
					map.put("routeType", routes.get(i).getRoute_type());
					map.put("userHeader", routes.get(i).getUser_icon());
					map.put("userName", routes.get(i).getUser_name());
					map.put("seat", routes.get(i).getSeat());
					map.put("price", routes.get(i).getPrice());
					map.put("participant_status",
							routes.get(i).getParticipant_status());
					map.put("participant_time",
							routes.get(i).getParticipant_time());
					map.put("gender", routes.get(i).getGender());
					map.put("create_uid", routes.get(i).getCreater_uid());
					map.put("long_flag", routes.get(i).getLong_flag());

					// Only routes with long_flag 1 get a schedule string; for other routes the key
					// is absent from the map.
					if (routes.get(i).getLong_flag() == 1) {
						map.put("route_schedule_str", routes.get(i)
								.getRoute_schedule_str());
					}

					// With a car present the label is brand, a space, then car type, e.g. "Brand
					// Model"; without one it is an empty string.
					if(routes.get(i).getCar()!=null){
						map.put(
								"carBrand",
								routes.get(i).getCar().getBrand()
										+ " "
										+ routes.get(i).getCar()
												.getCar_type());
					}else{
						map.put("carBrand","");
					}

					map.put("car_license", routes.get(i).getCar_license());
					map.put("identity", routes.get(i).getIdentity());
					map.put("driving_license",
							routes.get(i).getDriving_license());

					list.add(map);
				}
			}
		}

		return list;
	}

	public void onViewClick(View v) {
		switch (v.getId()) {

		case R.id.history_back_button:
			onBackPressed();
			break;
		}
	}

}
