/*
 * Lets the user apply to join another user's route: the names from the intent extras fill the
 * header, an agreement checkbox must stay checked, and the submit sends the route id, role and
 * description through RequestRouteRequestTask. onViewClick dispatches by view id to back, checkbox
 * toggle, submit or the agreement page. The role comes from stored config and decides whether a
 * passenger may apply to this route type.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.route.request.RequestRouteRequestListener;
import com.telderex.android.api.route.request.RequestRouteRequestResult;
import com.telderex.android.api.route.request.RequestRouteRequestTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.SoftInputManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PassagerRequestActivity extends NormalActivity {

	/**
	 * Starts checked; sendRouteReuest refuses to send while it is false.
	 */
	private boolean agree = true;
	private TextView nameTextView;
	private TextView addrTextView;
	private EditText descEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passager_request);

		String identity = ConfigManager.getInstance(this).getProperty(
				"user_identity");
		// An identity of "2" hides the alert text.
		if(identity!=null && "2".equals(identity))
			findViewById(R.id.passager_request_alert_textview).setVisibility(View.GONE);
		nameTextView = (TextView) findViewById(R.id.passager_request_name_textview);
		addrTextView = (TextView) findViewById(R.id.passager_request_addr_textview);
		descEditText = (EditText) findViewById(R.id.passager_requeset_desc_textview);

		init();
		
		// A touch-down anywhere on the main layout hides the keyboard; returning false lets the
		// touch reach other handlers.
		findViewById(R.id.passager_request_main_layout).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					SoftInputManager.hideSoftInput(PassagerRequestActivity.this);
				return false;
			}
			
		});
	}

	/**
	 * Needs the extras user_name, start_name and end_name.
	 */
	public void init() {
		nameTextView.setText("申请加入 "
				+ getIntent().getExtras().getString("user_name") + "的线路");
		addrTextView.setText(getIntent().getExtras().getString("start_name")
				+ "-" + getIntent().getExtras().getString("end_name"));
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.passager_request_back_button:
			onBackPressed();
			break;
		case R.id.passager_request_xieyi_select_imageview:
			// Flips the flag and shows the matching checkbox image.
			agree = !agree;
			if (agree)
				((ImageView) view)
						.setImageResource(R.drawable.chk_chk_selected);
			else
				((ImageView) view).setImageResource(R.drawable.chk_chk_bg);
			break;
		case R.id.passager_request_submit_button:
			sendRouteReuest();
			break;
		case R.id.passager_request_cooperation_textview:
			Intent scIntent = new Intent(this, HtmlActivity.class);
			Bundle scBd = new Bundle();
			scBd.putString("title", "合乘协议");
			// The page URL is the MAIN_API module base plus the agreement path.
			scBd.putString("url", RootApi.getInstance(this).getModuleApi(RootApi.MAIN_API) + "/setting/coop-term");
			scIntent.putExtras(scBd);
			startActivity(scIntent);
			break;
		}
	}

	public void sendRouteReuest() {
		if (!agree) {
			showToast("您还未同意《合乘协议》");
			return;
		}
		NormalApplication application = (NormalApplication) getApplication();
		String is_driver = ConfigManager.getInstance(this).getProperty(
				"user_is_driver");
		String userType = "passenger";
		// A user_is_driver value other than null or "0", e.g. "1", makes the user a driver;
		// otherwise passenger.
		if (is_driver != null && !"0".equals(is_driver)) {
			userType = "driver";
		}
		// A passenger's request goes out only when the "route_type" extra is "find_passenger";
		// any other route type shows the driver notice.
		if (!getIntent().getExtras().getString("route_type")
				.equals("find_passenger") && userType.equals("passenger")) {
			showToast("先认证为司机才能接单哦");
			return;
		}
		
		Map<String,String> map = new HashMap<String,String>() ;
		map.put("route_id", getIntent().getExtras().getString("route_id")) ;
		map.put("applyer_role", userType) ;
		// Description is URL-encoded with the one-argument encode, which uses the platform default
		// charset.
		map.put("apply_info", URLEncoder.encode(descEditText.getText().toString()));
		RequestRouteRequestTask task = new RequestRouteRequestTask(this, new RequestRouteRequestListener(){

			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(RequestRouteRequestResult result) {
				// A successful reply closes the screen; a reply flagged unsuccessful shows the
				// server message.
				if(result.isIfSucess()){
					onBackPressed();
				}else{
					showToast(result.getResultMsg());
				}
			}

			@Override
			public void onFailed(RequestRouteRequestResult result) {
				showToast(result.getResultMsg());
			}
			
		});
		task.execute(map);
	}
}
