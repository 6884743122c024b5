/*
 * Holds the message and success flag of one verification-code request and fills them from the
 * server's JSON reply. ValidateRequestTask sets the flag before it calls parseUser. parseUser can
 * only clear the flag, so the caller's value survives a 1001 retcode.
 */
package com.telderex.android.api.user.validate;

import com.telderex.android.log.Log;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateRequestResult {
	
	public static final String PARSE_ERROR ="解析数据出错";
	public static final String successCode = "200";
	
	private String resultMsg;
	private boolean ifSucess;
		
	public void parseUser(String result) {
		try {
			JSONObject o = new JSONObject(result);
			o.getString("retcode");
			// Retcode 1001 is the only success here: it sets a fixed "code sent" message, and any
			// other code gets its message from ResultCodeUtil.
			if (o.getString("retcode").equals("1001")) {
				 resultMsg = "发送验证码成功";
			} else {
				// 返回错误信息
			  ifSucess = false;
			  resultMsg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
			}

			if (result == null) {
				resultMsg = "其他错误："+o.getString("retcode");
			}

		} catch (JSONException e) {
			// A malformed body or a missing retcode lands here and leaves PARSE_ERROR as the
			// message.
			resultMsg = PARSE_ERROR;
			ifSucess = false;
			Log.debug("手机验证码解析出错："+e.getMessage().toString());
			e.printStackTrace();
		} catch (Exception e) {
			resultMsg = "解析数据时，发生未知错误";
			ifSucess = false;
			Log.debug("手机验证码解析发生未知错误："+e.getMessage().toString());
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
}
