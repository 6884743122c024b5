/*
 * Lets a user publish a route looking for passengers, but only after the server confirms the user
 * is a verified car owner. onCreate only starts GetDriverStatusAsyncTask; the page content and the
 * route view field are created in its success callback. Any answer other than "driver" sends the
 * user to the car-verification screen. A failed lookup just closes the screen. Later results from
 * child screens either close this screen or fill in the view's description.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.api.user.GetDriverStatusAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.AddFindPassagerWorkRouteView;

import java.util.HashMap;

/**
 * 新发驾友路线页面
 */
public class AddFindPassagerWorkRouteActivity extends NormalActivity {

	/** 返回到首页我的路线标签返回值 */
	public static final int BACK_TO_INDEX_MY_ROUTE = 2001;
	/** 返回到首页路线列表标签返回值 */
	public static final int BACK_TO_INDEX_ROUTE_LIST = 2002;
	/** 返回到上个界面的返回值 */
	public static final int BACK_FROM_SUCCESS = 2002;
	
	/**路线类别*/
	public String route_category;

	/** 添加路线界面 */
	private AddFindPassagerWorkRouteView addWorkRouteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 发布路线前先判断当前用户是否是认证车主
		GetDriverStatusAsyncTask getDriverStatus = new GetDriverStatusAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						// Putting the literal first means a null result cannot throw. Any value
						// other than "driver", including null, is treated as an unverified owner.
						if (result.getResult() != null && "driver".equals(result.getResult())) {
							// The category is read here rather than in onCreate, so it is only set
							// for verified owners. It must be a numeric string for the parseInt on
							// the title line.
							AddFindPassagerWorkRouteActivity.this.route_category = getIntent().getExtras()
									.getString("route_category");
							AddFindPassagerWorkRouteActivity.this.addWorkRouteView = new AddFindPassagerWorkRouteView(
									AddFindPassagerWorkRouteActivity.this);
							addWorkRouteView.setTitle(Integer.parseInt(AddFindPassagerWorkRouteActivity.this.route_category));
							AddFindPassagerWorkRouteActivity.this.setContentView(addWorkRouteView);
						} else {
							AddFindPassagerWorkRouteActivity.this.showToast("请先认证车辆");
							Intent intent = new Intent(AddFindPassagerWorkRouteActivity.this, MyDriveActivity.class);
							startActivity(intent);
							// Finishing after starting MyDriveActivity means pressing back there
							// does not return to this empty, half-built screen.
							AddFindPassagerWorkRouteActivity.this.finish();
						}
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						AddFindPassagerWorkRouteActivity.this.showToast("获取用户状态失败");
						AddFindPassagerWorkRouteActivity.this.finish();
					}
					
				});
		// The status check is started with an empty parameter map. Everything that depends on its
		// answer happens in the callbacks above.
		getDriverStatus.execute(new HashMap());
		

	}

	/**
	 * 事件分发
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_work_route_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理子界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AddRouteActivity.BACK_FROM_SUCCESS) {
			// The child's result code is passed straight through to whoever launched this screen.
			setResult(resultCode);
			finish();
		} else if (requestCode == AddRouteActivity.INPUT_DESC_CODE && data != null) {
			// This relies on the success callback having already assigned addWorkRouteView,
			// because the field is set nowhere else.
			addWorkRouteView.setDesc(data.getExtras().getString("text"));
		}

	}

}
