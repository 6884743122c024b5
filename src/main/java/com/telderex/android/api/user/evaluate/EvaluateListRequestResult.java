/*
 * Parses the server reply that lists the evaluations a user has received into Evaluate objects,
 * plus the success flag and message that EvaluateListRequestTask uses to choose the listener
 * callback. On success, the message comes from return.val and each entry of return.assess becomes
 * one Evaluate, in array order.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;

import com.telderex.android.api.model.Evaluate;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateListRequestResult {
	public final static String successCode = "1001";
	public final static String PARSE_ERROR = "解析数据出错";

	private boolean ifSucess;
	private User user;
	private String resultMsg;
	/**
	 * Stays null when the reply is a failure or the assess array is empty, so callers must handle
	 * null rather than expect an empty list.
	 */
	private ArrayList<Evaluate> evaluates = null;
	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject returnO = o.getJSONObject("return");
				JSONArray data = returnO.getJSONArray("assess");
				// ifSucess is set to true before the items are read, which is why the catch block
				// has to reset it to false.
				ifSucess = true;
				resultMsg = returnO.getString("val");
				if (data != null) {
					// Every item must carry content, score, timestamp and a user object holding
					// uid, profile_img, nick and user_auth.identity; a single missing key throws
					// and fails the whole parse.
					if (data.length() > 0) {
						evaluates = new ArrayList<Evaluate>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject eleObj = data.getJSONObject(i);
							Evaluate ele = new Evaluate();
							ele.setContent(eleObj.getString("content"));
							ele.setScore(eleObj.getInt("score"));
							ele.setCreateTime(eleObj.getLong("timestamp"));
							ele.setUid(eleObj.getJSONObject("user").getInt("uid"));
							ele.setUserHeader(eleObj.getJSONObject("user").getString("profile_img"));
							ele.setUsername(eleObj.getJSONObject("user").getString("nick"));
							ele.setIdentity(eleObj.getJSONObject("user").getJSONObject("user_auth").getInt("identity"));
							evaluates.add(ele);
						}
					}
				}
			} else {
				// There is no return.val fallback here, so resultMsg is null when neither lookup
				// recognises the retcode.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				ifSucess = false;

			}
		} catch (JSONException e) {
			user = null;
			// Clears a success flag that may already be true when an item fails to parse;
			// evaluates can then still hold the entries read before the failure.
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

	public ArrayList<Evaluate> getEvaluates() {
		return evaluates;
	}

	public void setEvaluates(ArrayList<Evaluate> evaluates) {
		this.evaluates = evaluates;
	}

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}

}
