/*
 * Runs a user-configuration POST off the UI thread and hands the outcome to a listener.
 * doInBackground builds the endpoint from the user module base, the "/set_user_config/" segment
 * and a check string computed from the same parameter map, then posts that map. It turns the HTTP
 * state or a missing network into a result. onPostExecute routes that result to onSuccess or
 * onFailed by its success flag.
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

public class UserSetRequestTask extends AsyncTask<Map<String, String>, Void, UserSetRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";

	public static final String findUserTag = "api.php";

	private Context context;

	private String url;

	private UserSetRequestListener listener;

	public UserSetRequestTask(Context tempContext, UserSetRequestListener tempListener) {
		this.context = tempContext;
		this.listener = tempListener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/set_user_config/").append(StringUtil.getCheck(param, context));

		url = temp.toString();
	}

	@Override
	protected UserSetRequestResult doInBackground(Map<String, String>... params) {
		UserSetRequestResult result = new UserSetRequestResult();
		// createUrl must run first because it fills the url field that the post reads; only the
		// first map is used, for both the check string and the body.
		createUrl(params[0]);
		// With no network the request is skipped and the message comes from the net_is_close
		// string resource.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			// State 1 hands the response body to the result's parser, -1 copies the helper's error
			// text, and any other state gives UNKNOW_ERROR.
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(UserSetRequestResult result) {
		// Runs on the UI thread after doInBackground returns, so the listener must be non-null by
		// then.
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
