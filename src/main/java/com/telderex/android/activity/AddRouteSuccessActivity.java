/*
 * Confirms that a route was published. When launched with a "name" extra, as in the invitation
 * flow, it shows the invited user's name and avatar and reveals the user panel. Its two buttons
 * return result codes 1200 and 1211, which AddRouteActivity turns into home-screen return codes.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;

/**
 * 新发路线成功界面
 */
public class AddRouteSuccessActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_success);
		// 通过邀请进入时，显示被邀请用户的信息
		if (this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().getString("name") != null) {
				((TextView)this.findViewById(R.id.send_success_content_textview)).setText("您已邀请以上用户加入这条路线");
				((TextView)this.findViewById(R.id.send_success_name_textview)).setText
						(this.getIntent().getExtras().getString("name"));
				// The "header_url" extra is passed to ImageUtil as it is; only "name" is checked
				// before showing the panel.
				ImageUtil.loadImage(this, this.getIntent().getExtras().getString("header_url"),
						(ImageView) this.findViewById(R.id.send_success_header_imageview));
				this.findViewById(R.id.send_success_user_layout).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 事件分发
	 * 
	 * @param view
	 *            视图
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.send_success_my_route_button: // 查看我的路线
			// AddRouteActivity maps 1200 to BACK_TO_INDEX_MY_ROUTE (2001).
			setResult(1200);
			finish();
			break;
		case R.id.send_success_index_button: // 返回小悠首页
			// AddRouteActivity maps 1211 to BACK_TO_INDEX_ROUTE_LIST (2002).
			setResult(1211);
			finish();
			break;
		default:
			break;
		}
	}
}
