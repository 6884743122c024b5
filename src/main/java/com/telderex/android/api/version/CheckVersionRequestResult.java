/*
 * Parses a version-check response into update and force flags, a download url, a version name and
 * a message. parseUser is the only method that fills them, and the getters are read after it.
 */
package com.telderex.android.api.version;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of the version check: update (0/1), force (0/1), download url and the new version name.
 */
public class CheckVersionRequestResult {
	public static final String PARSE_ERROR = "解析数据出错";
	public static final String successCode = "1001";
	private String resultMsg;
	private boolean ifSucess;
	private int update;//是否有新版本
	private int force;//是否强制更新
	private String url;//下载地址
	private String vernum;//新版本号

	public void parseUser(String uStr, Context context) {
		try {
			JSONObject o = new JSONObject(uStr);
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");
				// opt reads never throw: a missing update or force gives 0, and a missing url,
				// vernum or val gives an empty string.
				update = uO.optInt("update");
				force = uO.optInt("force");
				url = uO.optString("url");
				vernum = uO.optString("vernum");
				resultMsg = uO.optString("val");
				ifSucess = true;
			} else {
				// The message comes from ResultCodeUtil, else UserCodeUtil, and may stay null when
				// neither knows the code.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				msg = msg == null ? UserCodeUtil.getResultMsg(o.getString("retcode")) : msg;
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			// Only malformed JSON or a missing retcode or return object lands here.
			ifSucess = false;
			resultMsg = PARSE_ERROR + e.getMessage();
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
	public int getUpdate() {
		return update;
	}
	public int getForce() {
		return force;
	}
	public String getUrl() {
		return url;
	}
	public String getVernum() {
		return vernum;
	}
}
