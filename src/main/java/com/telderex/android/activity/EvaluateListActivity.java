/*
 * Lists the ratings left for one user. onCreate puts the "count" extra in the title, then loadData
 * sends the "uid" extra with EvaluateListRequestTask. On success the title is rewritten with the
 * number of ratings returned, and getData turns each Evaluate into a map for
 * PersonEvaluateListViewAdapter. On failure a retry view runs loadData again.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.PersonEvaluateListViewAdapter;
import com.telderex.android.api.model.Evaluate;
import com.telderex.android.api.user.evaluate.EvaluateListRequestListener;
import com.telderex.android.api.user.evaluate.EvaluateListRequestResult;
import com.telderex.android.api.user.evaluate.EvaluateListRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class EvaluateListActivity extends NormalActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_list);
		
		// A null or "-1" count leaves the layout's own title unchanged.
		if (getIntent().getExtras().getString("count") != null
				&& !"-1".equals(getIntent().getExtras().getString("count"))) {
			((TextView)findViewById(R.id.evaluate_title_textview)).setText("评价(" + getIntent().getExtras().getString("count") + ")");
		}
		
		listView = (MyListView) findViewById(R.id.evaluate_listview);
		
		loadData();
	}
	
	public void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", getIntent().getExtras().getString("uid"));
				
		EvaluateListRequestTask task = new EvaluateListRequestTask(this, new EvaluateListRequestListener() {
			
			@Override
			public void updateProgress(int progress) {
				
			}
			
			@Override
			public void onSuccess(EvaluateListRequestResult result) {
				// Clears any retry view left by an earlier failure.
				hideNoInternet();
				// The title count from the extra is replaced by the size of the list actually
				// returned.
				if(result.getEvaluates() != null && result.getEvaluates().size()>0) {
					((TextView)findViewById(R.id.evaluate_title_textview)).setText("评价(" + result.getEvaluates().size() + ")");
					PersonEvaluateListViewAdapter adapter = new PersonEvaluateListViewAdapter(EvaluateListActivity.this, getData(result.getEvaluates()));
					listView.setAdapter(adapter);
				}
				else {
					// A null or empty list keeps any earlier adapter and only shows a toast.
					showToast("暂无评价");
				}
			}
			
			@Override
			public void onFailed(EvaluateListRequestResult result) {
				showToast(result.getResultMsg());
				// Tapping the retry view calls loadData again, and this can repeat any number of
				// times.
				showNoInternet(R.id.youche_index_listview_parent_layout, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadData();
					}
				});
			}
		});
		task.execute(map);
	}
	
	/**
	 * Copies each Evaluate into a map under the fixed keys name, uid, content, score, time,
	 * userHeader and identity; null or empty input gives an empty list.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Evaluate> list) {

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		if (list != null && list.size() > 0) {

			for (Evaluate ele : list) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", ele.getUsername());
				map.put("uid", ele.getUid());
				map.put("content", ele.getContent());

				map.put("score", ele.getScore());
				map.put("time", ele.getCreateTime());
				map.put("userHeader", ele.getUserHeader());
				map.put("identity", ele.getIdentity());

				data.add(map);
			}
		}
		return data;
	}

	public void onViewClick(View view) {

		switch (view.getId()) {
		case R.id.evaluate_back_button:
			onBackPressed();
			break;
		}
	}
	
	private MyListView listView;
}
