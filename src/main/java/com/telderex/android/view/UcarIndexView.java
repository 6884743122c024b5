/*
 * Shows routes near the current location for drivers (type 1) or passengers (type 2), lets the
 * user pick a start and end address to search routes, and offers to publish a new route. init
 * inflates the layout, wires the clickable views to one shared OnViewClickManager, and seeds
 * lat/lng and the start address from the last known location. It then calls selectType(1), which
 * clears the list and triggers the first loadRoutes. Paging sends the number of routes already
 * held as the offset and appends each answer to routes, the same list the item click handler
 * indexes. The context must be a NormalActivity, because the view casts it to start activities and
 * to show toasts.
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
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddRouteActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.SearchRouteResultActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.activity.SelectAddrByMapActivity;
import com.telderex.android.adapter.UCarIndexListViewAdapter;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.api.route.routelist.GetRouteListByAddrRequestListener;
import com.telderex.android.api.route.routelist.GetRouteListByAddrRequestResult;
import com.telderex.android.api.route.routelist.GetRouteListByAddrRequestTask;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附近路线：当前位置附近的路线列表、按起终点搜索、发布路线
 */
public class UcarIndexView extends LinearLayout {

	private Context context;
	private MyListView listView;
	private OnViewClickManager listener;
	/**
	 * Holds every route loaded so far, in display order. Its size is the offset for the next page.
	 */
	private ArrayList<Route> routes = new ArrayList<Route>();
	private int type = 1;//1:车主的路线 2:乘客的路线

	/**
	 * Centre of the nearby-route query, kept as text because it goes straight into the request
	 * parameters.
	 */
	private String lat;
	private String lng;
	/**
	 * Current start and end choices. setAddrInfo fills them, and they are passed to the address
	 * pickers and to searchRoute.
	 */
	private String startName;
	private String startLatitude;
	private String startLongitude;
	private String endName;
	private String endLatitude;
	private String endLongitude;

	public UcarIndexView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public UcarIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.youche_index, this);

		listener = new OnViewClickManager();
		findViewById(R.id.find_passager_start_edittext).setOnClickListener(listener);
		findViewById(R.id.find_passager_end_edittext).setOnClickListener(listener);
		findViewById(R.id.find_passager_start_map_select_button).setOnClickListener(listener);
		findViewById(R.id.find_passager_end_map_select_button).setOnClickListener(listener);
		findViewById(R.id.search_route_button).setOnClickListener(listener);
		findViewById(R.id.add_route_button).setOnClickListener(listener);
		findViewById(R.id.youche_index_near_driver_button).setOnClickListener(listener);
		findViewById(R.id.youche_index_near_passager_button).setOnClickListener(listener);
		findViewById(R.id.youche_index_more_layout).setOnClickListener(listener);

		listView = (MyListView) findViewById(R.id.youche_index_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, RouteDetailNewActivity.class);
				// RouteUtil copies the route at the clicked position into the intent for the
				// detail screen.
				RouteUtil.setBundle(intent, routes.get(position));
				((Activity) context).startActivityForResult(intent, 3004);
			}
		});

		// 当前位置作为附近路线的中心和默认起点
		AMapHelper aMapHelper = ((NormalApplication) ((Activity) context).getApplication()).getaMapHelper();
		// Both the helper and its last location are checked, since either can be null. Without a
		// location, the centre falls back to the global coordinates and the start field stays
		// empty.
		if (aMapHelper != null && aMapHelper.getLastAvailableLocation() != null) {
			AMapHelper.AMapHelperLocation location = aMapHelper.getLastAvailableLocation();
			lat = location.getLatitude() + "";
			lng = location.getLongitude() + "";
			((TextView) findViewById(R.id.youche_index_addr_textview)).setText(location.getPoiTitle());
			setAddrInfo(location.getPoiTitle(), lat, lng, 1);
		} else {
			lat = GlobalVariables.latitude + "";
			lng = GlobalVariables.longitude + "";
		}

		// Runs last so that lat and lng are already set when the first request is built.
		selectType(1);
	}

	/**
	 * @param addressType 1:起点；其他:终点
	 */
	public void setAddrInfo(String name, String latitude, String longitude, int addressType) {
		// Any addressType other than 1, such as 2, is treated as the end point.
		if (addressType == 1) {
			startName = name;
			startLatitude = latitude;
			startLongitude = longitude;
			((TextView) findViewById(R.id.find_passager_start_edittext)).setText(name);
		} else {
			endName = name;
			endLatitude = latitude;
			endLongitude = longitude;
			((TextView) findViewById(R.id.find_passager_end_edittext)).setText(name);
		}
	}

	/**
	 * 切换车主/乘客路线并重新加载
	 */
	public void selectType(int type) {
		this.type = type;
		findViewById(R.id.youche_index_near_driver_button).setBackgroundResource(
				type == 1 ? R.drawable.img_tab_left_selected : R.drawable.img_tab_left);
		findViewById(R.id.youche_index_near_passager_button).setBackgroundResource(
				type == 2 ? R.drawable.img_tab_right_selected : R.drawable.img_tab_right);
		// Clearing first makes the next request start from offset 0 and keeps routes of the other
		// type out of the list.
		routes.clear();
		loadRoutes();
	}

	public void loadRoutes() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lng", lng);
		map.put("lat", lat);
		// The offset is the number of routes already loaded, so with 20 routes held it sends "20"
		// and the more row fetches what follows.
		map.put("offset", routes.size() + "");
		map.put("type", type + "");
		new GetRouteListByAddrRequestTask(context, new GetRouteListByAddrRequestListener() {

			@Override
			public void updateProgress(int total) {
			}

			@Override
			public void onSuccess(GetRouteListByAddrRequestResult result) {
				((NormalActivity) context).hideNoInternet();
				// An empty or missing result means there is nothing more: the list is redrawn
				// unchanged and the more row is hidden.
				boolean hasMore = result.getRoutes() != null && result.getRoutes().size() > 0;
				if (hasMore) {
					routes.addAll(result.getRoutes());
				}
				// The adapter is rebuilt from the whole accumulated list, not just the new batch.
				listView.setAdapter(new UCarIndexListViewAdapter(context, getData(routes)));
				findViewById(R.id.youche_index_more_layout).setVisibility(hasMore ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(GetRouteListByAddrRequestResult result) {
				((NormalActivity) context).showToast(result.getResultMsg());
				((NormalActivity) context).showNoInternet(R.id.youche_index_listview_parent_layout,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Retry calls loadRoutes again with the same offset, since the
								// failure did not change routes.
								loadRoutes();
							}
						});
			}
		}).execute(map);
	}

	/**
	 * Turns each route into a map of display fields for UCarIndexListViewAdapter. The order of
	 * routes is kept, so row positions match list indexes.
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
			// The schedule text is added only for routes whose long_flag is 1.
			if (route.getLong_flag() == 1) {
				map.put("route_schedule_str", route.getRoute_schedule_str());
			}
			// Without a car, the brand is stored as an empty string rather than left out. With a
			// car, it is the brand and car type joined by a space.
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
	 * 按起点终点搜索路线
	 */
	public void searchRoute() {
		// Both names are required. A missing or empty one shows a toast and starts nothing.
		if (startName == null || "".equals(startName)) {
			((NormalActivity) context).showToast("请输入起点");
			return;
		}
		if (endName == null || "".equals(endName)) {
			((NormalActivity) context).showToast("请输入终点");
			return;
		}
		// The coordinates come from the stored start and end fields. The search always sends
		// offset "0", an empty start time, the current type and a fixed distance of "5000".
		Intent intent = new Intent(context, SearchRouteResultActivity.class);
		Bundle bd = new Bundle();
		bd.putString("start_lng", startLongitude);
		bd.putString("start_lat", startLatitude);
		bd.putString("end_lng", endLongitude);
		bd.putString("end_lat", endLatitude);
		bd.putString("start_time", "");
		bd.putString("offset", "0");
		bd.putString("type", type + "");
		bd.putString("distance", "5000");
		intent.putExtras(bd);
		((Activity) context).startActivityForResult(intent, 3004);
	}

	/**
	 * 选择以车主或乘客身份发布路线
	 */
	public void showAddRouteSelect() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window's content is replaced with the custom selection
		// layout.
		dialog.show();
		View selectView = LayoutInflater.from(context).inflate(R.layout.add_route_select, null);
		dialog.getWindow().setContentView(selectView);
		View.OnClickListener selectListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every button, cancel included, first dismisses the dialog. Only the driver and
				// passenger buttons then open AddRouteActivity, with type "1" or "2".
				dialog.dismiss();
				String routeType;
				if (v.getId() == R.id.add_route_select_driver_button) {
					routeType = "1";
				} else if (v.getId() == R.id.add_route_select_passager_button) {
					routeType = "2";
				} else {
					return;
				}
				Intent intent = new Intent(context, AddRouteActivity.class);
				Bundle bd = new Bundle();
				bd.putString("type", routeType);
				intent.putExtras(bd);
				((Activity) context).startActivityForResult(intent, 2001);
			}
		};
		selectView.findViewById(R.id.add_route_select_driver_button).setOnClickListener(selectListener);
		selectView.findViewById(R.id.add_route_select_passager_button).setOnClickListener(selectListener);
		selectView.findViewById(R.id.add_route_select_cancel_button).setOnClickListener(selectListener);
	}

	private void startAddrSelect(Class<?> cls, int addressType, int requestCode) {
		Intent intent = new Intent(context, cls);
		Bundle bd = new Bundle();
		// The picker receives the stored name and coordinates of the chosen end. These may be null
		// if none has been set yet.
		bd.putString("name", addressType == 1 ? startName : endName);
		bd.putString("latitude", addressType == 1 ? startLatitude : endLatitude);
		bd.putString("longitude", addressType == 1 ? startLongitude : endLongitude);
		intent.putExtras(bd);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * One listener for all the clickable views set in init, dispatching on view id. Unknown ids do
	 * nothing.
	 */
	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_passager_start_edittext:
				// Start and end, chosen by text input or by map, each use their own request code
				// so the returned address can be told apart.
				startAddrSelect(SelectAddrByInputActivity.class, 1, AddRouteActivity.START_INPUT_REQUEST_CODE);
				break;
			case R.id.find_passager_end_edittext:
				startAddrSelect(SelectAddrByInputActivity.class, 2, AddRouteActivity.END_INPUT_REQUEST_CODE);
				break;
			case R.id.find_passager_start_map_select_button:
				startAddrSelect(SelectAddrByMapActivity.class, 1, AddRouteActivity.START_MAP_REQUEST_CODE);
				break;
			case R.id.find_passager_end_map_select_button:
				startAddrSelect(SelectAddrByMapActivity.class, 2, AddRouteActivity.END_MAP_REQUEST_CODE);
				break;
			case R.id.search_route_button:
				searchRoute();
				break;
			case R.id.add_route_button:
				showAddRouteSelect();
				break;
			case R.id.youche_index_near_driver_button:
				selectType(1);
				break;
			case R.id.youche_index_near_passager_button:
				selectType(2);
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
