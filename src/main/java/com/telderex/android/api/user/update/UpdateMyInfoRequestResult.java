/*
 * Holds the outcome of a profile-edit response as a success flag and a display message. parseUser
 * reads the JSON body: a retcode of "1001" with a "return" object counts as success. Any other
 * code is turned into text by ResultCodeUtil and, when that returns null, by UserCodeUtil. Parsing
 * never fills the user field.
 */
package com.telderex.android.api.user.update;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMyInfoRequestResult {

	public static final String PARSE_ERROR = "解析数据出错";
	private User user;

	private String resultMsg;

	private boolean ifSucess;

	public static final String successCode = "1001";

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				// Only checks presence: getJSONObject throws when "return" is missing or not an
				// object, so such a reply lands in the catch.
				o.getJSONObject("return");

				ifSucess = true;
				resultMsg = "修改成功";
			} else {

				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {

			// ifSucess is left unchanged here, so on a fresh instance it stays false and the
			// caller sees a failure with PARSE_ERROR plus the exception text.
			user = null;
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
