/*
 * Fetches the user's route count and mileage off the main thread and passes the parsed result to a
 * RouteMileageRequestListener. doInBackground builds the URL, checks connectivity, runs a GET and
 * fills a RouteMileageRequestResult. onPostExecute then calls onSuccess or onFailed on the UI
 * thread according to the result's flag.
 */
package com.telderex.android.api.user.mileage;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.Map;

public class RouteMileageRequestTask extends
		AsyncTask<Map<String, String>, Void, RouteMileageRequestResult> {
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String NET_CLOSED = "网络未开启";
	private RouteMileageRequestListener listener;
	private String url;
	private Context context;
	public final static String findUserTag = "api.php";

	public RouteMileageRequestTask(Context context,
			RouteMileageRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// The URL is the main API base from RootApi followed by the fixed path
		// /route/userrouteinfo.
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/route/userrouteinfo");
		url = temp.toString();
	}

	@Override
	protected RouteMileageRequestResult doInBackground(
			Map<String, String>... params) {

		RouteMileageRequestResult result = new RouteMileageRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);

			switch (hr.getState()) {
			// State -1 only sets the message; the flag keeps the false default of a new result, so
			// the listener still gets onFailed.
			case -1:
				result.setResultMsg("网络异常");
				break;
			case 1:
				result.parseUser(hr.getResult(), context);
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
	protected void onPostExecute(RouteMileageRequestResult result) {
		// This runs on the UI thread, and the callback is chosen only by the flag, so every
		// failure path above must leave it false.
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
