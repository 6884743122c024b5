/*
 * Requests a user's notices by uid off the main thread and reports the parsed
 * GetNoticeRequestResult to a GetNoticeRequestListener. doInBackground builds the URL into the url
 * field, checks the network, runs a GET and lets the result parse the body. onPostExecute then
 * picks onSuccess or onFailed on the UI thread from the result's flag.
 */
package com.telderex.android.api.user.notice;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class GetNoticeRequestTask extends
		AsyncTask<Map<String, String>, Void, GetNoticeRequestResult> {
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String NET_CLOSED = "网络未开启";
	private GetNoticeRequestListener listener;
	private String url;
	private Context context;
	public final static String findUserTag = "api.php";

	public GetNoticeRequestTask(Context context,
			GetNoticeRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		// The map must hold "uid"; the path ends with the check value StringUtil.getCheck computes
		// from the whole map, so uid "42" gives the base followed by /notice/collect/42/ and that
		// check value.
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
				.append("/notice/collect/").append(param.get("uid").toString())
				.append("/").append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected GetNoticeRequestResult doInBackground(
			Map<String, String>... params) {

		GetNoticeRequestResult result = new GetNoticeRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);

			switch (hr.getState()) {
			// State -1 carries the HTTP helper's own error text; the flag keeps the false default
			// of a new result, so the listener gets onFailed.
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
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
	protected void onPostExecute(GetNoticeRequestResult result) {
		// This runs on the UI thread, and the listener must be non-null.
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
