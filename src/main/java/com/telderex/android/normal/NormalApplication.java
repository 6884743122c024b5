/*
 * Sets up the application on start: it registers a receiver that stores incoming push data in
 * GlobalVariables, installs the crash handler and starts NormalService. It also holds the current
 * user parsed from a server JSON reply, an AMapHelper reference, and an interval read lazily from
 * the pull_chat_slow property.
 */
package com.telderex.android.normal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.push.PushData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalApplication extends Application {
	
	/**
	 * A reply counts as successful only when its retcode string equals this value.
	 */
	public static final String successCode = "1001";
	private User user;
	private AMapHelper aMapHelper;
	
	public static String PUSH_ACTION = "BROADCAST_ACTION_PUSH";
	
	private BroadcastReceiver pushReceiver;
	
	private int request_time;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Registered for the whole process life and unregistered in onTerminate.
		initBroadcastReceiver();
		// 初始化异常捕获类
		ApplicationExceptionHandler crashHandler = ApplicationExceptionHandler
				.getInstance();
		crashHandler.init(getApplicationContext());
		Intent service = new Intent(this,NormalService.class);
		startService(service);
	}
	
	private void initBroadcastReceiver(){
		pushReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.e("gjh","NormalApplication onReceive action:" + action);
				// The push is only stored here; NormalActivity.onResume picks it up, handles it
				// and clears it.
				if( PUSH_ACTION.equals(action) ){
					PushData pushData = NormalUtil.getPushData(NormalApplication.this);
					if( pushData != null ){
						GlobalVariables.pushData = pushData;
						Log.e("gjh","NormalApplication GlobalVariables.pushData = pushData;");
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(PUSH_ACTION);
		registerReceiver(pushReceiver, filter);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		if( pushReceiver != null ){
			unregisterReceiver(pushReceiver);
		}
	}
	
	/**
	 * On the success code the user is rebuilt from the "return" object. Any missing or wrongly
	 * typed field throws JSONException and leaves user null, even if a new User was already partly
	 * filled. Any other code leaves the previous user in place.
	 */
	public void parseUser(String result){
		try{
			JSONObject o = new JSONObject(result);
			if( successCode.equals(o.getString("retcode")) ){
				JSONObject uO = o.getJSONObject("return");
				user = new User();
				user.setId(uO.getString("uid"));
				user.setUid(uO.getString("uid"));
				user.setNickName(uO.getString("nick"));
				user.setPhone(uO.getString("phone"));
				user.setSexuality(uO.getString("sexuality"));
				user.setBirth_date(uO.getString("birth_date"));
				user.setJob(uO.getString("job"));
				user.setIs_driver(uO.getInt("is_driver"));
				
				JSONObject authO = uO.getJSONObject("auth_status");
				user.setIdentity(authO.getInt("identity"));
				user.setDriving_license(authO.getInt("driving_license"));
				user.setCar_license(authO.getInt("car_license"));
				
				// The hobit array must be present, since getJSONArray throws when it is missing;
				// an empty array leaves setHobits uncalled.
				JSONArray hobitArr = uO.getJSONArray("hobit");
				if( hobitArr != null && hobitArr.length() > 0 ){
					ArrayList<HashMap<String,String>> hobits = new ArrayList<HashMap<String,String>>();
					for(int i=0;i<hobitArr.length();i++){
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("idx", hobitArr.getJSONObject(i).getString("idx"));
						map.put("name", hobitArr.getJSONObject(i).getString("name"));
						hobits.add(map);
					}
					user.setHobits(hobits);
				}
				
			}else{
				// The message is looked up in ResultCodeUtil first and in UserCodeUtil second.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if( msg==null )
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
			}
		}catch(JSONException e){
			user = null;
		}
	}

	public void setUser(User user) {
		this.user = user;
	}

	public AMapHelper getaMapHelper() {
		return aMapHelper;
	}

	public void setaMapHelper(AMapHelper aMapHelper) {
		this.aMapHelper = aMapHelper;
	}

	public int getRequest_time() {
		// Zero means not yet read, so the first call parses pull_chat_slow from ConfigManager; a
		// non-numeric value throws NumberFormatException, and setting 0 forces a re-read.
		if( request_time == 0 ){
			request_time = Integer.parseInt(ConfigManager.getInstance(this).getProperty("pull_chat_slow"));
		}
		return request_time;
	}

	public void setRequest_time(int request_time) {
		this.request_time = request_time;
	}

}
