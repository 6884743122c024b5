/*
 * Runs the route application status query off the UI thread. doInBackground builds the URL from
 * the parameter map, checks connectivity, issues a GET and turns the outcome into a
 * RouteStatusRequestResult. onPostExecute then passes that result to the listener's onSuccess or
 * onFailed, chosen only by the result's success flag.
 */
package com.telderex.android.api.route.status;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class RouteStatusRequestTask extends
		AsyncTask<Map<String, String>, Void, RouteStatusRequestResult> {
	private Context context;
	private RouteStatusRequestListener listener;
	private String url;
	public static final String findUserTag = "api.php";

	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";

	public RouteStatusRequestTask(Context context,
			RouteStatusRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The path is the main API base plus "/routeapply/applystatus/", then the check value that
	 * StringUtil.getCheck derives from the whole map, then the query. Values are appended exactly
	 * as given. For uid "7" and rid "3" this yields
	 * base/routeapply/applystatus/<check>?uid=7&rid=3. A missing key appends the text "null".
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/routeapply/applystatus/")
				.append(StringUtil.getCheck(param, context))
				.append("?uid=").append(param.get("uid"))
				.append("&rid=").append(param.get("rid"));
		url = temp.toString();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected RouteStatusRequestResult doInBackground(Map<String, String>... params) {
		RouteStatusRequestResult result = new RouteStatusRequestResult();
		// Only the first map is used, and it must not be null because createUrl reads from it.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			// For state -1 only the message is copied. The flag keeps its default of false, so the
			// listener gets onFailed.
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			// Success is decided by parseUser from the reply's retcode, not by the HTTP state
			// alone.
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
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(RouteStatusRequestResult result) {
		// onFailed covers several cases: no connectivity, HTTP errors, unknown states, a
		// non-success retcode and JSON parse errors.
		if (result.isIfSucess()) {
			this.listener.onSuccess(result);
		} else {
			this.listener.onFailed(result);
		}
	}

	@Override
	protected void onCancelled() {

	}

}
