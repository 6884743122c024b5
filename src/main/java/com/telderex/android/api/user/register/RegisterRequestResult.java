/*
 * Parses the registration reply and, on success, signs the new user in locally. It builds a User
 * from the returned uid and nick, stores it on the application object, and writes uid, nick,
 * phone, phone visibility and the token fields through ConfigManager. The registration task calls
 * parseUser and then reads isIfSucess and getResultMsg to pick and fill the listener callback. On
 * any other retcode only a looked-up message is kept and nothing is written.
 */
package com.telderex.android.api.user.register;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequestResult {
	/***
	 * 处理成功
	 */
	public static final String successCode ="1001";
	/**
	 * 数据解析错误
	 */
	public static final String PARSE_ERROR ="解析数据出错";
	
	private boolean ifSucess;
	private String resultMsg;
	private User user;

	/**
	 * 解析用户信息
	 * @param result
	 * @param context
	 */
	public void parseUser(String result, Context context){
		try {
			JSONObject o = new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))){//成功
				JSONObject uO = o.getJSONObject("return");
				this.ifSucess = true;
				this.resultMsg = "注册成功";
				user = new User();
				user.setId(uO.getString("uid"));
				user.setUid(uO.getString("uid"));
				// Properties are written one by one in this order, so if a later key such as
				// access_token is missing, the earlier properties and the application user are
				// already set when the catch marks the result failed.
				ConfigManager.getInstance(context).updateProperty("user_id", uO.getString("uid"),context);
				ConfigManager.getInstance(context).updateProperty("user_name", uO.getString("nick"),context);
				ConfigManager.getInstance(context).updateProperty("user_phone", uO.getString("phone"),context);
				// A show_phone of "1" is stored as "true"; any other value, e.g. "0", is stored as
				// "false".
				if(uO.getString("show_phone").equals("1")){
					ConfigManager.getInstance(context).updateProperty("user_show_phone", "true", context);
				}else{
					ConfigManager.getInstance(context).updateProperty("user_show_phone", "false", context);
				}
				user.setNickName(uO.getString("nick"));
				// The application context must be a NormalApplication, otherwise this cast throws.
				NormalApplication app = (NormalApplication)context.getApplicationContext();
				app.setUser(user);
				ConfigManager.getInstance(context).updateProperty("access_token", uO.getString("access_token"),context);
				ConfigManager.getInstance(context).updateProperty("refresh_token", uO.getString("refresh_token"),context);
				ConfigManager.getInstance(context).updateProperty("expires_in", uO.getString("expires_in"),context);

			}else{
				// ResultCodeUtil is tried first and UserCodeUtil only when it gives null; if both
				// give null, the message stays null.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg==null)
					msg =  UserCodeUtil.getResultMsg(o.getString("retcode"));
				this.resultMsg = msg;
				this.ifSucess = false;
			}
		} catch (JSONException e) {
			// Clearing user and the flag keeps a half-parsed reply from being reported as success.
			this.user = null;
			this.ifSucess = false;
			this.resultMsg = PARSE_ERROR+e.getMessage().toString();
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 获取结果信息
	 * @return
	 */
	public String getResultMsg() {
		return resultMsg;
	}
	/**
	 * 设置结果信息
	 * @param resultMsg
	 */
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	/**
	 * 获取用户
	 * @return
	 */
	public User getUser() {
		return user;
	}
	/**
	 * 设置用户信息
	 * @param user
	 */
	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * 是否成功
	 * @return
	 */
	public boolean isIfSucess() {
		return ifSucess;
	}

	/**
	 * 设置是否成功
	 * @param ifSucess
	 */
	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}
	
}
