/*
 * Parses a score reply: on success it stores the raw response in SharedPreferences and reads
 * return.score as a float; on failure it maps the retcode to a message.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScroeRequestResult {
	public final static String successCode = "1001";
	public final static String PARSE_ERROR = "解析数据出错";

	private boolean ifSucess;
	private float score;
	private String resultMsg;

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				// The whole reply string is saved under "data" in the private "uData" preferences
				// with a synchronous commit before score is read, so it stays saved even if
				// reading score then fails.
				SharedPreferences share = context.getSharedPreferences("uData", Context.MODE_PRIVATE);
				share.edit().putString("data", result).commit();
				JSONObject uO = o.getJSONObject("return");
				ifSucess = true;
				// score is read as a double and narrowed to a float; resultMsg stays null on
				// success.
				score = (float) uO.getDouble("score");
			} else {
				// With no return.val fallback, resultMsg is null when neither lookup recognises
				// the retcode.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				ifSucess = false;

			}
		} catch (JSONException e) {
			resultMsg = PARSE_ERROR + e.getMessage().toString();
			// Resets the flag because ifSucess is already true when a missing score throws.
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

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

}
