/*
 * Base activity that finishes itself on an exit broadcast and turns push messages into screens. A
 * push stored in GlobalVariables by the application is handled directly in onResume. A push
 * broadcast that arrives while the activity is in front is shown as a small top dialog,
 * PushLayerDialog, whose click calls dealPush. The exit receiver lives from onCreate to onDestroy
 * and the push receiver from onResume to onPause, so only the resumed activity reacts to a push
 * broadcast.
 */
package com.telderex.android.normal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.GetRouteDetailAsyncTask;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.push.PushData;
import com.telderex.android.view.NoInternetView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NormalActivity extends Activity {
	
	/**
	 * Every activity extending this class registers for this action, so one broadcast finishes all
	 * of them that are still alive.
	 */
	public static String BROADCAST_ACTION_EXIT = "cn.calrilia.android.exitreceiver";
	
	private BroadcastReceiver normalReceiver;
	
	public static String BROADCAST_ACTION_SHOW_PUSH_LAYER = "cn.calrilia.android.broadcast.action.show.push.layer";
	
	private BroadcastReceiver pushReceiver;
	private NoInternetView noInternetView;
	
	/**
	 * At most one push dialog is kept; showPushLayer dismisses the previous one before creating
	 * another.
	 */
	private PushLayerDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		normalReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if( BROADCAST_ACTION_EXIT.equals(action)){
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_EXIT);
		registerReceiver(normalReceiver, filter);
	}
	
	public void showToast(String text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Counts the user as logged in only if both user_id and access_token are non-empty in
	 * ConfigManager; otherwise it starts LoginActivity before returning false, so a false result
	 * means the login screen was already opened.
	 */
	public boolean checkUserLogin(){
		boolean isLogin = true;
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		if( uid == null || "".equals(uid) || ConfigManager.getInstance(this).getProperty("access_token") == null || ConfigManager.getInstance(this).getProperty("access_token").equals("") ){
			isLogin = false;
			Intent intent = new Intent(this,LoginActivity.class);
			this.startActivity(intent);
		}
		return isLogin;
	}
	
	/**
	 * The first call builds the overlay and adds it to the FrameLayout with the given id; later
	 * calls only make it visible again, so their id and listener are not used.
	 */
	public void showNoInternet(int resId,View.OnClickListener listener){
		FrameLayout listViewParentView = (FrameLayout) findViewById(resId);
		if( noInternetView == null ){
			noInternetView = new NoInternetView(this, listener);
			listViewParentView.addView(noInternetView);
		}else{
			noInternetView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideNoInternet(){
		if( noInternetView != null ){
			noInternetView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("gjh","onResume:" + this.getClass().getName());
		// A push that arrived while no activity was resumed is handled here, and the stored copy
		// is cleared so it is not handled again.
		if( GlobalVariables.pushData != null ){
			dealPush(GlobalVariables.pushData);
			NormalUtil.clearPushData(this);
		}
		
		// A new receiver is created on each resume and unregistered in onPause, which keeps the
		// push layer to the foreground activity.
		pushReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if( BROADCAST_ACTION_SHOW_PUSH_LAYER.equals(action) ){
					PushData pushData = NormalUtil.getPushData(NormalActivity.this);
					if( pushData != null ){
						showPushLayer(pushData);
						NormalUtil.clearPushData(NormalActivity.this);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_SHOW_PUSH_LAYER);
		registerReceiver(pushReceiver, filter);
	}
	
	
	/**
	 * Picks the target screen by push type: chat and group open PersonChatActivity, notice opens
	 * the notice list, route first loads the route detail, and web opens HtmlActivity with the
	 * pushed URL. A null push does nothing.
	 */
	public void dealPush(PushData pushData){
		Log.e("gjh","pushData: " + this.getClass().getName());
		if( pushData != null ){
			if( pushData.mType == PushData.PushType.CHAT ){
				Intent intent = new Intent(this,PersonChatActivity.class);
				Bundle bd = new Bundle();
				// route 0 marks a one-to-one chat keyed by the sender id; the group case below
				// uses route 1 and takes the id from mParam.
				bd.putInt("route", 0);
				bd.putString("user_name", pushData.mTitle);
				bd.putString("creater_uid", pushData.mSendId);
				bd.putString("user_icon", pushData.mIconUrl);
				intent.putExtras(bd);
				startActivity(intent);
			}else if( pushData.mType == PushData.PushType.GROUP ){
				Intent groupIntent = new Intent(this,PersonChatActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("route", 1);
				bd.putString("user_name", pushData.mTitle);
				bd.putInt("from_route_detail", 0);
				bd.putString("creater_uid", pushData.mParam);
				groupIntent.putExtras(bd);
				startActivity(groupIntent);
			}else if( pushData.mType == PushData.PushType.NOTICE ){
				Intent noticeIntent = new Intent(this,NoticeListActivity.class);
				startActivity(noticeIntent);
			}else if( pushData.mType == PushData.PushType.ROUTE ){
				HashMap<String , String> param = new HashMap<String,String>();
				param.put("route_id", pushData.mParam);
				// The detail screen opens only after the route is fetched, with request code 3004;
				// on failure the task's message is shown as a toast.
				GetRouteDetailAsyncTask task = new GetRouteDetailAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String,Object>>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
						Intent intent = new Intent(NormalActivity.this,RouteDetailNewActivity.class);
						RouteUtil.setBundle(intent, (Route)result.getResult().get("route"));
						NormalActivity.this.startActivityForResult(intent, 3004);
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
						NormalActivity.this.showToast(result.getMessage());
					}
				});
				task.execute(param);
			}else if( pushData.mType == PushData.PushType.WEB ){
				Intent scIntent = new Intent(this,HtmlActivity.class);
				Bundle scBd = new Bundle();
				scBd.putString("title", pushData.mTitle);
				scBd.putString("url", pushData.mParam);
				scIntent.putExtras(scBd);
				startActivity(scIntent);
			}
			// Compared by identity, so the global slot is cleared only when this exact object came
			// from it.
			if( pushData == GlobalVariables.pushData ){
				GlobalVariables.pushData = null;
			}
			// Every notification of this app is cleared once any push has been handled.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}
	}
	
	public void showPushLayer(PushData pd){
		if( pd != null ){
			if( dialog != null ){
				dialog.dismiss();
			}
			dialog = new PushLayerDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setPushData(pd);
			
			// The dialog is pinned to the top and moved down by the top of the visible frame, so
			// it sits below the status bar.
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.TOP);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
			Rect rect = new Rect();
			View view = getWindow().getDecorView();                         
			view.getWindowVisibleDisplayFrame(rect); 
	        lp.y = rect.top;
	        dialogWindow.setAttributes(lp);
			dialog.show();
		}
	}
	
	@Override
	protected void onPause() {
		// Paired with the registration in onResume; the dialog is also dismissed so it does not
		// outlive the pause.
		unregisterReceiver(pushReceiver);
		if( dialog != null ){
			dialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(normalReceiver);
		super.onDestroy();
	}
	
	private class PushLayerDialog extends AlertDialog implements android.view.View.OnClickListener{
		private PushData pushData;
		private ImageView pushIcon;
		private TextView pushTitle;
		private TextView pushContent;
		
		protected PushLayerDialog(Context context) {
			super(context);
		}
		
		public PushLayerDialog(Context context,int theme){
			super(context,theme);
		}
		
		/**
		 * Must be set before show, which reads it to fill the views.
		 */
		public void setPushData(PushData data){
			pushData = data;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.push_layer);
			pushIcon = (ImageView) findViewById(R.id.push_icon);
			pushTitle = (TextView) findViewById(R.id.push_title);
			pushContent = (TextView) findViewById(R.id.push_content);
			
			// Tapping the content opens the push through onClick; tapping the dummy area only
			// closes the layer.
			findViewById(R.id.push_layer_layout).setOnClickListener(this);
			findViewById(R.id.dummyArea).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		@Override
		public void show() {
			// super.show comes first because the views are looked up in onCreate, which the first
			// show runs; before that they are null.
			super.show();
			if( pushData != null ){
				pushTitle.setText(pushData.mTitle);
				
				// An empty title falls back to the sender's name for chats and groups, and to a
				// fixed label for other types.
				if( TextUtils.isEmpty(pushData.mTitle) ){
					if( pushData.mType == PushData.PushType.CHAT || pushData.mType == PushData.PushType.GROUP ){
						pushTitle.setText(pushData.mUname);
					}else{
						pushTitle.setText("友车");
					}
				}
				
				if( pushData.mType == PushData.PushType.CHAT ){
					ImageUtil.loadImage(NormalActivity.this, pushData.mIconUrl, pushIcon);
				}else if( pushData.mType == PushData.PushType.GROUP ){
					pushIcon.setImageResource(R.drawable.msg_img_icon_group);
				}else{
					pushIcon.setImageResource(R.drawable.ic_launcher);
				}
				pushContent.setText(pushData.mMsg);
				// The layer closes itself after 3000 ms unless it was already dismissed, and the
				// timer cancels itself after its single run.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						timer.cancel();
						if( PushLayerDialog.this.isShowing() ){
							PushLayerDialog.this.dismiss();
						}
					}
				}, 3000);
			}
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		@Override
		public void cancel() {
			super.cancel();
		}

		@Override
		public void onClick(View v) {
			dealPush(pushData);
			dismiss();
		}
		
	}
}
