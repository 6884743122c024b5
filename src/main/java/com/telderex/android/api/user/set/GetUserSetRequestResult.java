/*
 * Parses the user-settings reply for GetUserSetRequestTask and mirrors the server's config into
 * ConfigManager. It then exposes a success flag and a message that the task uses to pick the
 * listener callback. On retcode 1001 it stores user_recive_push and user_show_phone as "true" or
 * "false" from the "on" values, but only when a user_id is saved; otherwise it looks up a message
 * for the code. Parsing never sets the user field.
 */
package com.telderex.android.api.user.set;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserSetRequestResult {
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
	 * 解析用户设置信息
	 * @param result
	 * @param context
	 */
	public void parseUser(String result, Context context){
		try {
			JSONObject o = new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))){//成功
				JSONObject uO = o.getJSONObject("return");
				// This is read only to fail early: a reply without config.recive_push throws into
				// the catch before any setting is saved.
				uO.getJSONObject("config").getString("recive_push");

				String uid = ConfigManager.getInstance(context).getProperty("user_id");
				if(uid!=null&&!"".equals(uid)){
					if(uO.getJSONObject("config").getString("recive_push").equals("on")){
						ConfigManager.getInstance(context).updateProperty("user_recive_push", "true", context);
					}else{
						ConfigManager.getInstance(context).updateProperty("user_recive_push", "false", context);
					}
					if(uO.getJSONObject("config").getString("show_phone").equals("on")){
						ConfigManager.getInstance(context).updateProperty("user_show_phone", "true", context);
					}else{
						ConfigManager.getInstance(context).updateProperty("user_show_phone", "false", context);
					}
				}
				// Success leaves resultMsg unset, so it is null on a fresh result.
				this.ifSucess = true;

			}else{
				// ResultCodeUtil is tried before UserCodeUtil; if both give null, the message is
				// null.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg==null)
					msg =  UserCodeUtil.getResultMsg(o.getString("retcode"));
				this.resultMsg = msg;
				this.ifSucess = false;
			}
		} catch (JSONException e) {
			// The flag is not changed here, so it stays at its prior value, which is false on a
			// fresh result.
			this.user = null;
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
