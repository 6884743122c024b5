/*
 * Turns the server's JSON reply to an identity verification upload into a success flag and a
 * message for the user. IdentityAuthRequestTask creates one instance per request. It fills the
 * instance directly for network errors, or passes the raw response body to parseUser, and then
 * hands it to the listener. A retcode of "1001" counts as success. Any other code is mapped to
 * text through ResultCodeUtil and then UserCodeUtil.
 */
package com.telderex.android.api.user.identity;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthRequestResult {
	public static final String PARSE_ERROR="解析数据出错";
	public static final String successCode="1001";
	private User user;
	private String resultMsg;
	/**
	 * False until parseUser sees retcode 1001 or a caller sets it; the task's onPostExecute reads
	 * it to pick the callback.
	 */
	private  boolean ifSucess;

	/**
	 * Fills the flag and message from the body. On success user is left untouched, and on a parse
	 * error it is set to null. A missing "retcode" or malformed JSON lands in the catch block,
	 * where ifSucess keeps its earlier value, which is false for a fresh instance.
	 */
	public void parseUser(String result,Context context){
		try {
			JSONObject o=new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))){
				JSONObject uO=o.getJSONObject("return");
				ifSucess=true;
				resultMsg="认证提交成功，请等待平台审核";
			}else{
				// Messages are looked up in order: generic codes first, then user-module codes.
				// Only when both return null is the server's own return.val text used. If that key
				// is also missing, the JSONException is caught below.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				msg = msg==null?UserCodeUtil.getResultMsg(o.getString("retcode")):msg;
				resultMsg = msg==null?o.getJSONObject("return").getString("val"):msg;
				ifSucess=false;
			}
		} catch (JSONException e) {
			this.user=null;
			// The message is the PARSE_ERROR prefix followed by the exception's own text.
			this.resultMsg=PARSE_ERROR+e.getMessage().toString();
			e.printStackTrace();
		}
	}

	
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}


	public boolean isIfSucess() {
		return ifSucess;
	}


	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}
}
