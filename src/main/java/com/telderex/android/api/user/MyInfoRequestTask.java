/*
 * Fetches the signed-in user's full profile off the UI thread: doInBackground builds the URL,
 * checks the network, issues a GET and lets MyInfoRequestResult parse the body. onPostExecute then
 * hands the result to the listener's onSuccess or onFailed according to isIfSucess. Every path
 * returns a non-null result, so the listener always receives one.
 */
package com.telderex.android.api.user;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class MyInfoRequestTask extends
		AsyncTask<Map<String, String>, Void, MyInfoRequestResult> {
	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	private Context context;
	private MyInfoRequestListener listener;
	private String url;
	public static final String findUserTag = "api.php";

	public MyInfoRequestTask(Context context, MyInfoRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The URL is the main API base, "/v2/all_user_info/", the stored user_id and its check value
	 * from StringUtil; for uid 42 it is base + "/v2/all_user_info/42/" + check.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		String uid=ConfigManager.getInstance(context).getProperty("user_id").toString();
		temp.append(RootApi.getInstance(context).getModuleApi(
				RootApi.MAIN_API)).append("/v2/all_user_info/");
		temp.append(uid).append("/").append(StringUtil.getUidCheck(uid, context));
		url = temp.toString();
	}

	@Override
	protected MyInfoRequestResult doInBackground(Map<String, String>... params) {
		MyInfoRequestResult result = new MyInfoRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url,context);
			// Only state 1 carries a body to parse; any other state yields the "网络异常" message with
			// ifSucess false, which for -1 is the field's default.
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(),context);
				break;
			case -1:
				result.setResultMsg("网络异常");
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg("网络异常");
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(MyInfoRequestResult result) {
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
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
