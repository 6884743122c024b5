/*
 * Holds the outcome of an add-chat request. parseUser reads a JSON reply that has a retcode and a
 * return object, and sets the success flag and message from it. AddPersonChatRequestTask sets the
 * same flag and message directly when the network is off or the HTTP call fails.
 */
package com.telderex.android.api.chat.person;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonChatRequestResult {

	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	
	private String resultMsg;
	private boolean  ifSucess;
	private String status;
	private String role;
	private String apply_id;
	
	
	/**
	 * A retcode of 1001 means success, and the message is taken from return.val. For any other
	 * code, the message is looked up in ResultCodeUtil first, then in UserCodeUtil, and only then
	 * taken from return.val.
	 */
	public void parseUser(String userJsonStr,Context context){
		try {
			
			JSONObject returnObj = new JSONObject(userJsonStr);
			String retCode = returnObj.getString("retcode");
			if(successCode.equals(retCode)){
				JSONObject uO = returnObj.getJSONObject("return");
				this.ifSucess=true;
				
				this.resultMsg=uO.getString("val");
			}else{
				String msg = ResultCodeUtil.getResultMsg(returnObj.getString("retcode"));
         		if(msg==null){
         			msg = UserCodeUtil.getResultMsg(returnObj.getString("retcode"));
         		}
         		if(msg==null){
         			msg=returnObj.getJSONObject("return").getString("val");
         		}
         		this.resultMsg=msg;
				this.ifSucess=false;
			}
			
		} catch (JSONException e) {
			// A malformed reply or a missing key ends here, and the message becomes the
			// parse-error prefix followed by the JSON exception text.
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

	public boolean isIfSucess() {
		return ifSucess;
	}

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
