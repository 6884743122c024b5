/*
 * Parses the token refresh reply. On retcode "1001" it takes the message from return.val and
 * overwrites the stored access_token, refresh_token and expires_in through ConfigManager; these
 * are the same keys LoginRequestResult writes at login. Any other retcode sets the flag false,
 * with a message looked up first in ResultCodeUtil and then in UserCodeUtil.
 * RefreshTokenRequestTask creates the instance and calls parseUser only when the HTTP call
 * succeeded.
 */
package com.telderex.android.api.user.login;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenRequestResult {
	private String resultMsg;
	public static final String PARSE_ERROR="解析数据出错";
	public static final String successCode="1001";
	private  boolean ifSucess;
	
	public void parseUser(String uStr,Context context){
		try {
			JSONObject o=new JSONObject(uStr);
			if(successCode.equals(o.getString("retcode"))){
				JSONObject uO=o.getJSONObject("return");
				ifSucess=true;
				// Read before the tokens, so a missing "val" fails the whole refresh and keeps the
				// old tokens.
				resultMsg=uO.getString("val");
				// Written one at a time. If refresh_token or expires_in is missing, access_token
				// has already been replaced by the time the catch resets the flag.
				ConfigManager.getInstance(context).updateProperty("access_token", uO.getString("access_token"), context);
				ConfigManager.getInstance(context).updateProperty("refresh_token", uO.getString("refresh_token"), context);
				ConfigManager.getInstance(context).updateProperty("expires_in", uO.getString("expires_in"), context);
			}else{
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				msg = msg==null?UserCodeUtil.getResultMsg(o.getString("retcode")):msg;
				// Null when neither lookup knows the code.
				resultMsg = msg;
				ifSucess=false;
			}
		} catch (JSONException e) {
			// A parse failure marks the result as failed, sets the message and logs it.
			ifSucess=false;
			resultMsg=PARSE_ERROR+e.getMessage().toString();
			// The same exception text is also written to the debug log.
			Log.debug("refresh_token接口出错："+e.getMessage().toString());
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
