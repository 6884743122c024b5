/*
 * Fetches a car list in the background and reports it to a LoadCarRequestListener on the UI
 * thread. doInBackground first builds the URL into the url field, then checks the network, runs
 * the GET and lets LoadCarRequestResult parse a state-1 body. onPostExecute then calls onSuccess
 * or onFailed according to the result's flag.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

/**
 * Loads a user's cars (uid "0" = the logged-in user) from the same endpoint as GetMyCarAsyncTask.
 */
public class LoadCarRequestTask extends
		AsyncTask<Map<String, String>, Void, LoadCarRequestResult> {

	private String url;
	public static final String UNKNOW_ERROR = "未知错误";

	private LoadCarRequestListener listener;
	private Context context;

	public LoadCarRequestTask(Context context, LoadCarRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Stores the URL in the url field instead of returning it, so it must run before the request
	 * is made.
	 */
	public void createUrl(Map<String, String> param) {
		String uid = param.get("uid") != null ? param.get("uid") : "0";
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(this.context).getModuleApi(RootApi.MAIN_API))
				.append("/v2/car/car-list/").append(uid).append("/")
				.append(StringUtil.getCheck(param, this.context));
		url = temp.toString();
	}

	@Override
	protected LoadCarRequestResult doInBackground(Map<String, String>... params) {
		LoadCarRequestResult result = new LoadCarRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(this.context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, this.context);
			switch (hr.getState()) {
			// State -1 sets only the error message; the flag stays at its default false, so
			// onFailed is called.
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(), this.context);
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(this.context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(LoadCarRequestResult result) {
		// The listener given to the constructor must not be null.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
