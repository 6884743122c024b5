/*
 * Shows the members of a group route in a pull-to-refresh list. init reads "route_id" from the
 * launch Intent and runs GetGroupMembersAsyncTask with it. On success it writes the member count
 * into the title, converts each User into a row map through getData, and hands the shared data
 * list to GroupListViewAdapter. Without a route id it only shows a toast.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.GroupListViewAdapter;
import com.telderex.android.api.model.User;
import com.telderex.android.api.route.GetGroupMembersAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMemberListActivity extends NormalActivity {
	private PullToRefreshListView list;
	/**
	 * Created by getData on first use and appended to on each load, so the adapter built on the
	 * first load reads later rows through this same list.
	 */
	private ArrayList<HashMap<String, Object>> data = null;
	private GroupListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_list);
		list = (PullToRefreshListView) findViewById(R.id.fans_listview);
		init();
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.fans_back_button:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	public void init() {
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("route_id") != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("route_id", getIntent().getExtras().getString("route_id"));
			GetGroupMembersAsyncTask getMembersTask = new GetGroupMembersAsyncTask(
					GroupMemberListActivity.this,
					new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<User>>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
							hideNoInternet();
							// A null result leaves the title unchanged; getData still runs and
							// adds nothing.
							if (result.getResult() != null) {
								((TextView) findViewById(R.id.fans_title_textview))
										.setText("讨论组成员("
												+ result.getResult().size()
												+ ")");
							}
							getData(result.getResult());
							// The adapter is created only once; any later success only ends the
							// pull-to-refresh animation and relies on the shared data list.
							if (adapter == null) {
								adapter = new GroupListViewAdapter(
										GroupMemberListActivity.this, data);
								list.setAdapter(adapter);
							} else {
								list.onRefreshComplete();
							}
						}

						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
							showToast(result.getMessage());
						}
					});
			getMembersTask.execute(map);
		} else {
			showToast("路线ID不能为空");
		}
	}

	/**
	 * Turns each User into a row map; scores are stored as strings through + "", while show_phone
	 * stays a boolean. Null or empty input adds no rows, though data is still created if it does
	 * not exist yet.
	 */
	public void getData(ArrayList<User> users) {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		if (users != null && users.size() > 0) {
			for (User user : users) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uid", user.getUid());
				map.put("name", user.getNickName());
				map.put("userHeader", user.getHeaderPath());
				map.put("age", user.getBirth_date());
				map.put("gender", user.getSexuality());
				map.put("phone", user.getPhone());
				map.put("show_phone", user.isShow_phone());
				map.put("real_score", user.getReal_score() + "");
				map.put("score", user.getScore() + "");
				map.put("identity", user.getIdentity());
				data.add(map);
			}
		}
	}
}
