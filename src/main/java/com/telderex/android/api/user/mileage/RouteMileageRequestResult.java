/*
 * Parses the JSON reply of the route-mileage request into a success flag, a message and two route
 * counts. RouteMileageRequestTask hands the filled result to its listener. The setters let the
 * task record network failures without parsing the body.
 */
package com.telderex.android.api.user.mileage;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteMileageRequestResult {
	/**
	 * Only this exact retcode string counts as success; any other value goes to the message lookup
	 * below.
	 */
	public final static String successCode = "1001";
	private String resultMsg;
	private boolean ifSucess;
	private int route_num;
	private int route_mileage; 
	
	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result, Context context) {

		try {
			JSONObject json = new JSONObject(result);
			if (successCode.equals(json.getString("retcode"))) {
				JSONObject returnJson = json.getJSONObject("return");
				// The flag is raised before the route fields are read, so a missing key throws and
				// the catch below lowers it again.
				ifSucess = true;
				resultMsg = returnJson.getString("val");
				// Both counts come from the nested routes object; on any failure they keep their
				// default of 0.
				route_num = returnJson.getJSONObject("routes").getInt("route_num");
				route_mileage = returnJson.getJSONObject("routes").getInt("route_mileage");
				
			} else {
				// Messages are tried in order: the general result-code table, then the user table,
				// then the server's return.val text; the first non-null one is kept.
				String msg = ResultCodeUtil.getResultMsg(json
						.getString("retcode"));
				if (msg == null)
					msg = UserCodeUtil.getResultMsg(json.getString("retcode"));
				if (msg == null)
					msg = json.getJSONObject("return").getString("val");
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			resultMsg = PARSE_ERROR + e.getMessage().toString();
			ifSucess = false;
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
