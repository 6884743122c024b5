/*
 * Holds the outcome of an avatar upload: a success flag, a message and, on success, the new image
 * URL read from "return.profile_img". parseUser treats retcode "1001" as success. For other codes
 * it looks up text in ResultCodeUtil, then UserCodeUtil, and finally uses the server's own
 * "return.val". Any missing JSON key sends control to the catch, which marks failure.
 */
package com.telderex.android.api.user.uploadheader;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHeaderRequestResult {

	public static final String PARSE_ERROR = "解析数据出错";
	private User user;

	private String resultMsg;

	private String headerUrl;

	private boolean ifSucess;

	public static final String successCode = "1001";

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");

				ifSucess = true;
				resultMsg = "上传头像成功";
				// ifSucess is already true at this point, so a missing "profile_img" throws into
				// the catch, which must reset the flag.
				headerUrl = uO.getString("profile_img");
			} else {

				String msg = ResultCodeUtil.getResultMsg(o
						.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				// Reached only when neither lookup table knows the code; the server's "val" text
				// then becomes the message, and a missing "return" or "val" throws into the catch.
				if (resultMsg == null) {
					JSONObject uO = o.getJSONObject("return");
					resultMsg=uO.getString("val");
				}
				ifSucess = false;
			}
		} catch (JSONException e) {

			user = null;
			// Needed because the success branch may have set the flag before a later key lookup
			// failed.
			ifSucess = false;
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

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

}
