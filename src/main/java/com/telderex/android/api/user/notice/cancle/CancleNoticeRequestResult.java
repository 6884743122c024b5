/*
 * Holds the outcome of a cancel request. parseUser reads the server's JSON reply and sets the
 * success flag and a message, and the task then reads isIfSucess to choose which listener callback
 * to fire. A reply counts as success only when retcode equals 1001, and the message then comes
 * from return.val. status, role and apply_id are plain holders that parseUser never fills.
 */
package com.telderex.android.api.user.notice.cancle;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CancleNoticeRequestResult {
	/***
	 * 处理成功
	 */
	public static final String successCode ="1001";
	/**
	 * 数据解析错误
	 */
	public static final String PARSE_ERROR ="解析数据出错";
	
	private boolean ifSucess;
	private String status;
	private String role;
	private String apply_id;
	private String resultMsg;

	/**
	 * 解析返回数据
	 * @param result
	 * @param context
	 */
	public void parseUser(String result, Context context){
		try {
			JSONObject o = new JSONObject(result);
			// getString throws when retcode is missing, which lands in the catch with the
			// parse-error message.
			if(successCode.equals(o.getString("retcode"))){//成功
				JSONObject uO = o.getJSONObject("return");
				this.ifSucess = true;
				this.resultMsg = uO.getString("val");
			}else{
				// Failure text is looked up in ResultCodeUtil first, then in UserCodeUtil, and the
				// server's own return.val is used only if both give null; e.g. a code neither
				// knows, with return.val "x", yields "x".
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg==null)
					msg =  UserCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg==null)
					msg =  o.getJSONObject("return").getString("val");
				this.resultMsg = msg;
				this.ifSucess = false;
			}
		} catch (JSONException e) {
			// ifSucess is not touched here, so it keeps its prior value, which is false on a fresh
			// object.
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


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getRole() {
		return role;
	}


	public void setRole(String role) {
		this.role = role;
	}


	public String getApply_id() {
		return apply_id;
	} 

	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	} 
}
