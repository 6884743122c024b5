/*
 * Turns the car_license upload reply into a success flag, a message and a user field. It follows
 * AddCarRequestResult except for the success text and its handling of malformed replies.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAuthRequestResult {
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	private boolean ifSucess;
	private String resultMsg;
	private User user;

	public CarAuthRequestResult() {
	}

	/**
	 * Uses the same lookup order as the add-car result: ResultCodeUtil, then UserCodeUtil, then
	 * return.val from the reply. Success needs retcode "1001" plus a "return" object.
	 */
	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {

				// 确认返回数据中包含 return 节点
				o.getJSONObject("return");
				ifSucess = true;
				resultMsg = "认证提交成功，请等待平台审核";
			} else {
				String msg = ResultCodeUtil.getResultMsg(o
						.getString("retcode"));
				if (msg == null) {
					// 说明没有通用中取得消息
					msg = UserCodeUtil.getResultMsg(o
							.getString("retcode"));
				}
				resultMsg = msg;
				if (resultMsg == null) {
					// 说明其他模块中也没有取到
					resultMsg = o.getJSONObject("return").getString(
							"val");
				}
				ifSucess = false;
			}
		} catch (JSONException e) {
			// A parse failure clears user and appends the JSONException's message to PARSE_ERROR,
			// so the cause is shown to the user. The success flag stays as it was.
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
