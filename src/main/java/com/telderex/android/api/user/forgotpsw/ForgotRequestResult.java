/*
 * Turns the password-reset response JSON into a success flag and a message; parseUser never fills
 * the user field.
 */
package com.telderex.android.api.user.forgotpsw;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotRequestResult {

	private String resultMsg;

	private User user;

	private boolean ifSucess;

    public static final String successCode = "1001";

    public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			// Only retcode 1001 together with a return object counts as success; any other code
			// takes its message from UserCodeUtil.
			if (successCode.equals(o.getString("retcode"))) {
				// fails with a parse error when the "return" object is missing
				o.getJSONObject("return");
				ifSucess = true;
				resultMsg = "重置密码成功";
			} else {
				String msg = UserCodeUtil.getResultMsg(o
						.getString("retcode"));
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			resultMsg = PARSE_ERROR+e.getMessage().toString();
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
