/*
 * Holds the outcome of a route-application decision and fills it from the server's JSON reply.
 * parseUser sets the flag and message, while the task writes them directly through the setters for
 * network failures. Notices are only stored and returned.
 */
package com.telderex.android.api.route.deal;

import android.content.Context;

import com.telderex.android.api.model.Notice;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求结果
 * 
 * 
 */
public class DealRouteRequestResult {
	/** 成功标志码 */
	public static final String successCode = "1001";
	/** 解析错误 */
	public static final String PARSE_ERROR = "解析数据出错";

	/** 结果消息 */
	private String resultMsg;

	/** 是否成功 */
	private boolean ifSucess;
	/** 通知列表 */
	private ArrayList<Notice> notices;

	/** 解析返回结果 */
	public void parseUser(String result, Context context) {
		try {
			JSONObject temp = new JSONObject(result);
			// The "retcode" string alone decides success; a missing retcode throws and ends in the
			// catch.
			if (successCode.equals(temp.getString("retcode"))) {
				// Discarded, but a missing "return" object throws here, so ifSucess never becomes
				// true for that reply.
				temp.getJSONObject("return");
				ifSucess = true;
				resultMsg = "处理成功";
			} else {
				// 验证公共列表是否有对应错误
				String resultMsg = ResultCodeUtil.getResultMsg(temp
						.getString("retcode"));
				// Lookup order: shared code table, then user code table, then the server's
				// return.val text as the last fallback.
				if (resultMsg == null)// 验证用户错误列表是否有对应错误
					resultMsg = UserCodeUtil.getResultMsg(temp
							.getString("retcode"));
				if (resultMsg == null)// 设置从服务器上返回到结果
					resultMsg = temp.getJSONObject("return")
							.getString("val");
				this.resultMsg = resultMsg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			// The flag is left unchanged, so a new result reports failure with this parse error
			// text.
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

	public ArrayList<Notice> getNotices() {
		return notices;
	}

	public void setNotices(ArrayList<Notice> notices) {
		this.notices = notices;
	}

}
