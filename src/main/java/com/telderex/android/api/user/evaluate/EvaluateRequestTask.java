/*
 * Submits an evaluation by POSTing the parameter map on an AsyncTask and reports the outcome
 * through EvaluateRequestListener. doInBackground builds the URL into the url field, checks
 * connectivity, sends the request, and has EvaluateRequestResult parse a state-1 reply.
 * onPostExecute then chooses onSuccess or onFailed by the result's flag.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class EvaluateRequestTask extends AsyncTask<Map<String, String>, Void, EvaluateRequestResult> {

	public final static String NET_CLOSED = "网络未开启";
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String findUserTag = "api.php";

	private EvaluateRequestListener listener;
	private Context context;
	private String url;

	public EvaluateRequestTask(Context context, EvaluateRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The check string appended after "/assess/setassesses/" is computed by StringUtil.getCheck
	 * from the same map that is then posted.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
				.append("/assess/setassesses/")
				.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected EvaluateRequestResult doInBackground(Map<String, String>... params) {

		EvaluateRequestResult result = new EvaluateRequestResult();

		createUrl(params[0]);

		boolean checkNet = HTTPHelper.checkNetWorkStatus(context);
		if (checkNet) {
			// params[0] serves both as the POST body and, through createUrl, as the source of the
			// URL's check string.
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			switch (hr.getState()) {
				case 1:
					result.parseUser(hr.getResult(), context);
					break;
				case -1:
					// State -1 sets only the message, so the flag stays at its default false and
					// the result goes to onFailed.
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
	protected void onPostExecute(EvaluateRequestResult result) {
		// Runs on the UI thread after doInBackground; the listener is called without a null check,
		// so it must be set.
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
