/*
 * Fetches the evaluations one user has received with a GET request on an AsyncTask and delivers
 * them through EvaluateListRequestListener. doInBackground builds the URL into the url field,
 * checks connectivity, and hands a state-1 reply to EvaluateListRequestResult for parsing.
 * onPostExecute then chooses onSuccess or onFailed from the result's flag.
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

public class EvaluateListRequestTask extends AsyncTask<Map<String, String>, Void, EvaluateListRequestResult> {

	public final static String NET_CLOSED = "网络未开启";
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String findUserTag = "api.php";

	private EvaluateListRequestListener listener;
	private Context context;
	private String url;

	public EvaluateListRequestTask(Context context, EvaluateListRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The map must contain "uid"; the URL is the base, then "/assess/reciveassess/", the uid, "/",
	 * and the check string that StringUtil.getUidCheck derives from that uid, so uid 42 gives
	 * .../reciveassess/42/ followed by its check.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
				.append("/assess/reciveassess/")
				.append(param.get("uid").toString())
				.append("/")
				.append(StringUtil.getUidCheck(param.get("uid").toString(), context));
		url = temp.toString();
	}

	@Override
	protected EvaluateListRequestResult doInBackground(Map<String, String>... params) {

		EvaluateListRequestResult result = new EvaluateListRequestResult();

		// createUrl must run before the request, because it fills the url field that the GET
		// reads.
		createUrl(params[0]);

		boolean checkNet = HTTPHelper.checkNetWorkStatus(context);
		if (checkNet) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
				case 1:
					result.parseUser(hr.getResult(), context);
					break;
				case -1:
					// State -1 keeps the default false flag, so the helper's error text reaches
					// onFailed.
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
	protected void onPostExecute(EvaluateListRequestResult result) {
		// Runs on the UI thread; parse errors, network errors and unknown states all arrive at
		// onFailed.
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
