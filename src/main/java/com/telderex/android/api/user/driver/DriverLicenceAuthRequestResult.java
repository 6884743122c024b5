/*
 * Holds the outcome of a driving-licence submission: parseUser reads the server JSON and sets a
 * success flag and a display message, which the task then routes to its listener. parseUser never
 * fills the user field; only setUser does.
 */
package com.telderex.android.api.user.driver;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLicenceAuthRequestResult {
	public final static String successCode = "1001";
	public final static String PARSE_ERROR = "解析数据出错";

	private boolean ifSucess;
	private User user;
	private String resultMsg;

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				// The "return" object must exist even though it is not read; if it is missing,
				// getJSONObject throws before ifSucess becomes true.
				JSONObject uO = o.getJSONObject("return");
				ifSucess = true;
				resultMsg = "认证提交成功，请等待平台审核";
			} else {
				// The message is looked up first in ResultCodeUtil and then in UserCodeUtil, and
				// it is taken from return.val only when both return null.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				if (resultMsg == null) {
					JSONObject uO = o.getJSONObject("return");
					resultMsg = uO.getString("val");
				}
				ifSucess = false;

			}
		} catch (JSONException e) {
			// A parse failure leaves ifSucess unchanged, which is false for a fresh result, so the
			// task reports onFailed with the exception text appended.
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
