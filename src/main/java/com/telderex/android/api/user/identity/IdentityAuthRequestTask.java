/*
 * Uploads the identity verification file off the main thread and reports the outcome to an
 * IdentityAuthRequestListener. execute takes one map holding the request parameters and the local
 * file path under "fielPath". doInBackground builds the URL, checks connectivity, uploads through
 * HTTPHelper.uploadFile and turns the HttpResult into an IdentityAuthRequestResult. onPostExecute
 * then calls onSuccess or onFailed on the main thread, depending on that result's flag.
 */
package com.telderex.android.api.user.identity;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IdentityAuthRequestTask extends AsyncTask<Map<String,String>,Void,IdentityAuthRequestResult > {
	public static final String NET_CLOSED="网络未开启";
	public static final String UNKNOW_ERROR="未知错误";
	public static final String findUserTag="api.php";
	private Context context;
	private IdentityAuthRequestListener listener;
	private String url;
	

	public IdentityAuthRequestTask(Context context,IdentityAuthRequestListener listener){
		this.context=context;
		this.listener=listener;
	}
	
	/**
	 * Sets url to the user module base, then "/identity/", then whatever StringUtil.getCheck
	 * derives from the parameters. doInBackground calls it before any request, so url is always
	 * set when read.
	 */
	public void createUrl(Map<String,String> param){
		StringBuffer temp=new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/identity/");
		temp.append(StringUtil.getCheck(param, context));
		this.url=temp.toString();
	}
	
	
	@Override
	protected IdentityAuthRequestResult doInBackground(Map<String, String>... params) {
		IdentityAuthRequestResult result = new IdentityAuthRequestResult();
		// Only the first map is used; any further maps passed to execute are ignored.
		createUrl(params[0]);
		if(HTTPHelper.checkNetWorkStatus(this.context)){
			// The map must contain this key, because a null path makes the File constructor throw
			// NullPointerException.
			String fielPath = params[0].get("fielPath");

			File file = new File(fielPath);
		// The cast requires the caller to pass a HashMap; any other Map type fails here with
		// ClassCastException. The same map is handed to uploadFile along with the file.
		HttpResult hr = HTTPHelper.uploadFile(url,file, context,(HashMap<String,String>) params[0]);
		// -1: request failed, 1: request succeeded
		switch(hr.getState()){
		case -1:
			// Only the message is set; the flag stays false from construction, so the listener
			// gets onFailed.
			result.setResultMsg(hr.getErrorMsg());
			break;
		case 1:
			// parseUser decides the flag and message from the response body.
			result.parseUser(hr.getResult(), context);
			break;
		default:
			// Any state other than -1 or 1 is reported as an unknown error.
			result.setIfSucess(false);
			result.setResultMsg(UNKNOW_ERROR);
		}
		}else{
			result.setIfSucess(false);
			// When offline, no request is made and the message comes from the app's string
			// resources.
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onCancelled() {

	}

	
	
	@Override
	protected void onPostExecute(IdentityAuthRequestResult result) {
		// AsyncTask runs this on the main thread, so listener code may update the UI.
		if(result.isIfSucess()){
		listener.onSuccess(result);
		}else{
			listener.onFailed(result);
		}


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
