package com.telderex.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.adapter.InviteRouteListViewAdapter;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.GetMyRouteAsyncTask;
import com.telderex.android.api.route.SendRouteInviteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 车主邀请乘客：列出自己发布的车主路线，选中后发送邀请
 */
public class RouteInviteView extends LinearLayout {

	private Context context;
	private String inviteUid;
	private ListView listView;
	private InviteRouteListViewAdapter adapter;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	public RouteInviteView(Context context, String inviteUid) {
		super(context);
		this.context = context;
		this.inviteUid = inviteUid;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.route_invite, this);
		listView = (ListView) findViewById(R.id.route_invite_listview);
		adapter = new InviteRouteListViewAdapter(context, data, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = data.get(position);
				if ("0".equals(map.get("status").toString())) {
					map.put("select", "1".equals(map.get("select").toString()) ? "0" : "1");
					adapter.notifyDataSetChanged();
				}
			}
		});
		loadMyRoute();
	}

	/**
	 * 加载我发布的车主路线
	 */
	public void loadMyRoute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		GetMyRouteAsyncTask task = new GetMyRouteAsyncTask(context, new OnTaskCompleteListener<ArrayList<Route>>() {
			@Override
			public void onSuccess(TaskResult<ArrayList<Route>> result) {
				data.clear();
				String uid = ConfigManager.getInstance(context).getProperty("user_id");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				SimpleDateFormat tdf = new SimpleDateFormat("HH:mm");
				if (result.getResult() != null) {
					for (Route route : result.getResult()) {
						if (!"find_passenger".equals(route.getRoute_type()) || !route.getCreater_uid().equals(uid)) {
							continue;
						}
						Date startDate = new Date(Long.parseLong(route.getStart_time()) * 1000);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("route_id", route.getId());
						map.put("start_name", route.getStart_name());
						map.put("end_name", route.getEnd_name());
						if (route.getLong_flag() == 1) {
							map.put("date", route.getRoute_schedule_str() + tdf.format(startDate));
						} else {
							map.put("date", sdf.format(startDate));
						}
						map.put("status", "0");
						map.put("select", "0");
						data.add(map);
					}
				}
				adapter.notifyDataSetChanged();
				if (data.size() == 0) {
					listView.setVisibility(View.GONE);
					findViewById(R.id.route_invite_list_blank_textview).setVisibility(View.VISIBLE);
					((RouteDetailNewActivity) context).showNoRouteDialog();
				}
			}

			@Override
			public void onFailed(TaskResult<ArrayList<Route>> result) {
				((NormalActivity) context).showToast(result.getMessage());
			}
		});
		task.execute(params);
	}

	/**
	 * 把选中的路线邀请给乘客路线routeId的发布者
	 */
	public void sendRouteInvite(String routeId) {
		StringBuffer routeIds = new StringBuffer();
		for (HashMap<String, Object> map : data) {
			if ("1".equals(map.get("select").toString())) {
				if (routeIds.length() > 0) {
					routeIds.append(",");
				}
				routeIds.append(map.get("route_id").toString());
			}
		}
		if (routeIds.length() == 0) {
			((NormalActivity) context).showToast("请选择要邀请的路线");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("route_id", routeId);
		map.put("driver_route_id", routeIds.toString());
		map.put("invite_uid", inviteUid);
		map.put("invite_info", URLEncoder.encode(((TextView) findViewById(R.id.route_invite_desc_edittext)).getText().toString()));
		SendRouteInviteAsyncTask task = new SendRouteInviteAsyncTask(context, new OnTaskCompleteListener<String>() {
			@Override
			public void onSuccess(TaskResult<String> result) {
				((NormalActivity) context).showToast(result.getMessage());
				((RouteDetailNewActivity) context).hideInViteWindow();
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				((NormalActivity) context).showToast(result.getMessage());
			}
		});
		task.execute(map);
	}
}
