/*
 * Holds the outcome of one driver-route request: parseUser reads the server JSON and sets the
 * success flag and message that AddDriverRouteRequestTask uses to pick a listener callback.
 */
package com.telderex.android.api.route;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDriverRouteRequestResult {

	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";

	private boolean ifSucess;
	private String resultMsg;
	private User user;

	
	/**
	 * Success needs retcode "1001" and a "return" object. Otherwise the message is the first
	 * non-null of ResultCodeUtil, UserCodeUtil and return.val. Any JSONException sets PARSE_ERROR
	 * plus the exception text and leaves ifSucess unchanged, so a fresh instance stays false; the
	 * user field is not filled here.
	 */
	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
			
				// fails with a parse error when the success response has no "return" object
				o.getJSONObject("return");
				
				setIfSucess(true);
				resultMsg = "恭喜您，路线已生成";

			} else {

				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg == null){
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if(msg == null){
					msg =o.getJSONObject("return").getString("val");
				}
				resultMsg = msg;

				setIfSucess(false);
			}

		} catch (JSONException e) {
			resultMsg = PARSE_ERROR + e.getMessage().toString();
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
