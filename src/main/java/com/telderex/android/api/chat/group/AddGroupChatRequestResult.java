/*
 * Parses the server's JSON reply to a temporary-group request into a success flag and a message.
 * Success requires retcode "1001", and the message then comes from return.val. On any other code
 * the message is taken from ResultCodeUtil first, then UserCodeUtil, then the server's own
 * return.val.
 */
package com.telderex.android.api.chat.group;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  创建临时群
 */
public class AddGroupChatRequestResult {
	private boolean ifSucess;
	private String resultMsg;
	public static final String PARSE_ERROR = "解析数据出错";
	public static final String successCode = "1001";
	/**
	 * parseUser never fills status, role or apply_id; they are set only through their setters.
	 */
	private String status;
	private String role;
	private String apply_id;
	/**
	 * 解析返回信息
	 * 
	 * @param result
	 * @param context
	 */
	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");
				// The flag is set before "val" is read, so a reply missing "val" ends with
				// ifSucess true and a parse-error message.
				ifSucess = true;
				resultMsg = uO.getString("val");
			} else {
				ifSucess = false;
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if (msg == null) {
					msg = o.getJSONObject("return").getString("val");
				}
				resultMsg = msg;
			}
		} catch (JSONException e) {
			// On a parse failure the success flag keeps its previous value, which is false on a
			// new instance unless the case above applies.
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
