/*
 * Parses the login reply and, on success, makes the logged-in state available to the rest of the
 * app. It builds a User and writes the id, nickname, phone, phone visibility, access and refresh
 * tokens and expiry through ConfigManager. It then installs the User on the NormalApplication.
 * LoginRequestTask creates one instance per request and calls parseUser with the raw body only
 * when the HTTP call succeeded. Any other retcode gives a false flag and a message looked up by
 * code.
 */
package com.telderex.android.api.user.login;

import android.content.Context;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestResult {
	
	private User user;
	private String resultMsg;
	public static final String PARSE_ERROR="解析数据出错";
	public static final String successCode="1001";
	private  boolean ifSucess;
	
	/**
	 * Values are stored one by one as fields are read. If a key is missing midway, JSONException
	 * is thrown after the earlier ConfigManager updates are already stored. The catch then clears
	 * user and the flag but does not undo those writes.
	 */
	public void parseUser(String uStr,Context context){
		try {
			JSONObject o=new JSONObject(uStr);
			if(successCode.equals(o.getString("retcode"))){
				JSONObject uO=o.getJSONObject("return");
				// The flag is set before the fields are read, which is why the catch block must
				// reset it to false.
				ifSucess=true;
				resultMsg="登陆成功";
				this.user=new User();
				// Both id and uid take the same server "uid" value.
				user.setId(uO.getString("uid"));
				user.setUid(uO.getString("uid"));
				ConfigManager.getInstance(context).updateProperty("user_id",uO.getString("uid"), context);
				ConfigManager.getInstance(context).updateProperty("user_name",uO.getString("nick"), context);
				ConfigManager.getInstance(context).updateProperty("user_phone", uO.getString("phone"), context);
				// Stored as text: show_phone "1" gives "true", and any other value, such as "0",
				// gives "false".
				if(uO.getString("show_phone").equals("1")){
					ConfigManager.getInstance(context).updateProperty("user_show_phone","true", context);
				}else{
					ConfigManager.getInstance(context).updateProperty("user_show_phone","false", context);
				}
				user.setNickName(uO.getString("nick"));
				// An empty profile_img leaves headerPath unset. Otherwise it becomes the image
				// module base plus "/" plus the name, so "x.png" gives base + "/x.png".
				if(uO.getString("profile_img")!=null&&!uO.getString("profile_img").equals("")){
					user.setHeaderPath(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API)+"/"+uO.getString("profile_img"));
				}
				// Requires the application context to be a NormalApplication; otherwise the cast
				// throws ClassCastException, which the JSONException handler does not catch.
				NormalApplication app=	((NormalApplication)context.getApplicationContext());
				app.setUser(user);
				// Tokens and expires_in are stored last, so a failure reading any earlier field
				// leaves them unchanged.
				ConfigManager.getInstance(context).updateProperty("access_token", uO.getString("access_token"), context);
				ConfigManager.getInstance(context).updateProperty("refresh_token", uO.getString("refresh_token"), context);
				ConfigManager.getInstance(context).updateProperty("expires_in", uO.getString("expires_in"), context);
			}else{
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				msg = msg==null?UserCodeUtil.getResultMsg(o.getString("retcode")):msg;
                // Can end up null when neither lookup knows the code, because there is no fallback
                // to return.val here.
                resultMsg = msg;
				ifSucess=false;
			}
		} catch (JSONException e) {
			this.user=null;
			this.ifSucess=false;
			// The message is the PARSE_ERROR prefix followed by the exception text.
			this.resultMsg=PARSE_ERROR+e.getMessage().toString();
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
	
	
}
