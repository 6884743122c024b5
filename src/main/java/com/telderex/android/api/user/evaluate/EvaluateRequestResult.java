/*
 * Parses the server reply to an evaluation submission into a success flag and a display message
 * for EvaluateRequestTask. route_num and route_mileage are set only through their setters, because
 * parseUser never touches them.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateRequestResult {
	public final static String successCode = "1001";
	public final static String PARSE_ERROR = "解析数据出错";

	private boolean ifSucess;
	private String resultMsg;
	private int route_num;
	private int route_mileage;

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				// The "return" object must be present on success even though its content is
				// unused; if it is missing, the parse fails before ifSucess is set.
				JSONObject uO = o.getJSONObject("return");
				ifSucess = true;
				resultMsg = "评价成功";
			} else {
				// The message is looked up in ResultCodeUtil, then UserCodeUtil, and finally taken
				// from return.val in the reply.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if (msg == null) {
					JSONObject uO = o.getJSONObject("return");
					msg = uO.getString("val");
				}
				resultMsg = msg;

				ifSucess = false;

			}
		} catch (JSONException e) {
			// ifSucess is not changed here; it is true only if it was set earlier, so a fresh
			// result ends up as a failure.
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

	public int getRoute_num() {
		return route_num;
	}

	public void setRoute_num(int route_num) {
		this.route_num = route_num;
	}

	public int getRoute_mileage() {
		return route_mileage;
	}

	public void setRoute_mileage(int route_mileage) {
		this.route_mileage = route_mileage;
	}

}
