/*
 * Posts the given parameter map to the user module's "/access_token/" endpoint off the main thread
 * and hands a LoginRequestResult to a LoginRequestListener. doInBackground builds the URL, checks
 * connectivity, posts the map through HTTPHelper.executeHttpPost and converts the HttpResult. When
 * the reply succeeds, parseUser also stores the session. onPostExecute always calls onSuccess, so
 * listeners must read isIfSucess to tell success from failure.
 */
package com.telderex.android.api.user.login;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class LoginRequestTask extends AsyncTask<Map<String,String>,Void,LoginRequestResult > {
	public static final String NET_CLOSED="网络未开启";
	public static final String UNKNOW_ERROR="未知错误";
	public static final String findUserTag="api.php";
	private Context context;
	private LoginRequestListener listener;
	private String url;

	public LoginRequestTask(Context context,LoginRequestListener listener){
		this.context=context;
		this.listener=listener;
	}
	/**
	 * Builds the user module base, then "/access_token/", then StringUtil.getCheck output taken
	 * from the same parameters that are posted.
	 */
	public void createUrl(Map<String,String> param){
		StringBuffer temp=new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/access_token/");
		temp.append(StringUtil.getCheck(param, context));
		this.url=temp.toString();
	}
	
	@Override
	protected LoginRequestResult doInBackground(Map<String, String>... params) {
		LoginRequestResult result = new LoginRequestResult();
		createUrl(params[0]);
		if(HTTPHelper.checkNetWorkStatus(this.context)){
		// The first map is used both for the URL suffix and as the argument to executeHttpPost.
		HttpResult hr = HTTPHelper.executeHttpPost(this.url, this.context, params[0]);
		// -1: request failed, 1: request succeeded
		switch(hr.getState()){
		case -1:
			// The flag stays false from construction.
			result.setResultMsg(hr.getErrorMsg());
			break;
		case 1:
			// parseUser sets the flag and message and, on success, stores the session.
			result.parseUser(hr.getResult(), context);
			break;
		default:
			result.setIfSucess(false);
			result.setResultMsg(UNKNOW_ERROR);
		}
		}else{
			result.setIfSucess(false);
			// When offline, no request is sent and the message comes from string resources.
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(LoginRequestResult result) {
		// Called for every outcome, failures included, so isIfSucess on the result is the only way
		// to tell them apart.
		listener.onSuccess(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}



}
