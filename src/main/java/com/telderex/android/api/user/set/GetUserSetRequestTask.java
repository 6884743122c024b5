/*
 * Loads the user's configuration with a GET off the UI thread. doInBackground builds the
 * user_config URL, fetches it when the network is up and has GetUserSetRequestResult parse the
 * reply and save the settings. onPostExecute then sends the result to onSuccess or onFailed by its
 * flag. The class also offers getCheck, which computes a signature over a parameter map.
 */
package com.telderex.android.api.user.set;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

/**
 * 获取用户配置信息
 *
 */
public class GetUserSetRequestTask extends AsyncTask<Map<String, String>, Void, GetUserSetRequestResult>{
	
	public static final String NET_CLOSED ="网络未开启";
	public static final String UNKNOW_ERROR ="未知错误";
	
	public static final String findUserTag="api.php";
	private Context context;
	private GetUserSetRequestListener listener;
	private String url;
	
	public GetUserSetRequestTask(Context context, GetUserSetRequestListener listener){
		this.context = context;
		this.listener = listener;
		
	}
	
	/**
	 * 生成URL
	 * @param param
	 */
	public void createUrl(Map<String, String> param){
		// The URL has no parameters and the GET below sends none either, so params[0] only has to
		// exist.
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API))
		.append("/user_config")
		;
		url = temp.toString();
	}
	
	/**
	 * Concatenates each key with its value, in the map's own iteration order, putting the SHA-1 of
	 * the value in place of the passwd value. It then returns MD5 of (MD5 of that text, a dot, and
	 * RootApi's getKeySolt value). E.g. {a=1} gives MD5(MD5("a1") + "." + getKeySolt). Because
	 * order follows the map, two map types holding the same entries can give different results.
	 */
	public String getCheck(Map<String, String> map){
		StringBuffer check = new StringBuffer();
		for (Map.Entry<String,String> e : map.entrySet()) {
			check.append(e.getKey());
			if(e.getKey().equals("passwd")){
				check.append(StringUtil.sha1(e.getValue()));
			}else{
				check.append(e.getValue());
			}
		}
		String m1 = StringUtil.MD5(check.toString());
		String m2 =m1+"."+RootApi.getInstance(context).getKeySolt();
		return StringUtil.MD5(m2);
	}
	
	
	/**
	 * Empty, so cancelling reaches neither listener method.
	 */
	@Override
	protected void onCancelled() {
	}

	@Override
	protected GetUserSetRequestResult doInBackground(Map<String, String>... params) {
		GetUserSetRequestResult result = new GetUserSetRequestResult();
		createUrl(params[0]);
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			// State -1 keeps the HTTP error text, and 1 parses the body, which may update saved
			// settings. Any other state gives the unknown-error message.
			switch (hr.getState()) {
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(),context);
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}//switch
		}else{
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(GetUserSetRequestResult result) {
		if(result.isIfSucess())//sucess
			listener.onSuccess(result);
		else//error
			listener.onFailed(result);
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
