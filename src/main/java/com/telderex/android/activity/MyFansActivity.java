/*
 * Loads the current user's followers and lists them in a pull-to-refresh list. onCreate shows the
 * "count" extra in the title and calls init, which runs GetMyFansAsyncTask. On success, getData
 * turns each User into a row map for FansListViewAdapter. On failure, a toast and a retry view
 * appear, and the retry view calls init again.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.FansListViewAdapter;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.GetMyFansAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFansActivity extends NormalActivity {

	private PullToRefreshListView list;
	private FansListViewAdapter adapter;
	private ArrayList<HashMap<String, Object>> data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans);

		// Without extras the title keeps its layout text; extras lacking "count" make it show 0.
		if (getIntent().getExtras() != null) {
			((TextView) findViewById(R.id.fans_title_textview)).setText("粉丝（"
					+ getIntent().getExtras().getInt("count", 0) + "）");
		}

		this.list = (PullToRefreshListView) findViewById(R.id.fans_listview);
		this.init();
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
		GetMyFansAsyncTask task = new GetMyFansAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<User>>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
						MyFansActivity.this.hideNoInternet();
						MyFansActivity.this
								.getData(result.getResult());
						// The first success creates the adapter over data; later successes reuse
						// it and only stop the refresh animation.
						if (MyFansActivity.this.adapter == null) {
							MyFansActivity.this.adapter = new FansListViewAdapter(
									MyFansActivity.this, MyFansActivity.this.data);
							list.setAdapter(MyFansActivity.this.adapter);

						} else {
							list.onRefreshComplete();
						}
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
						MyFansActivity.this.showToast(result.getMessage());
						// Retrying calls init again, which creates a fresh task and listener.
						MyFansActivity.this.showNoInternet(
								R.id.youche_index_listview_parent_layout,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										MyFansActivity.this.init();
									}
								});
					}
				});
		// The task gets an empty parameter map, so no query values come from this screen.
		task.execute(new HashMap<String, String>());
	}

	/**
	 * 获取数据
	 */
	public void getData(ArrayList<User> users) {
		// data is made once and then kept, so the adapter keeps the same list object while new
		// follower rows are appended.
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		// A null or empty user list adds no rows; the first call still leaves data as an empty
		// list.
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
				// Concatenating with "" stores both scores as strings for the adapter.
				map.put("real_score", user.getReal_score() + "");
				map.put("score", user.getScore() + "");
				map.put("identity", user.getIdentity());
				data.add(map);
			}

		}
	}
}
