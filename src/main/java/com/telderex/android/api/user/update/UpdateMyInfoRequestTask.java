/*
 * Sends a profile edit as a POST off the UI thread and reports the parsed outcome to an
 * UpdateMyInfoRequestListener. createUrl joins the user module base, the "/edit/" segment and a
 * check string derived from the parameter map into the url field. doInBackground then posts the
 * same map, and UpdateMyInfoRequestResult.parseUser interprets the body. On the UI thread,
 * onPostExecute chooses onSuccess or onFailed from the result's flag.
 */
package com.telderex.android.api.user.update;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class UpdateMyInfoRequestTask extends
		AsyncTask<Map<String, String>, Void, UpdateMyInfoRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";

	public static final String findUserTag = "api.php";

	private Context context;

	private String url;

	private UpdateMyInfoRequestListener listener;

	public UpdateMyInfoRequestTask(Context tempContext,
			UpdateMyInfoRequestListener tempListener) {
		this.context = tempContext;
		this.listener = tempListener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		// The check string is computed from the same map that is sent as the body, so changing the
		// parameters after this call would make them disagree.
		temp.append(RootApi.getInstance(context).getModuleApi(
				RootApi.USER_API)).append("/edit/").append(StringUtil.getCheck(param, context));


		url = temp.toString();
	}

	@Override
	protected UpdateMyInfoRequestResult doInBackground(
			Map<String, String>... params) {
		UpdateMyInfoRequestResult result = new UpdateMyInfoRequestResult();
		// Must precede the post because executeHttpPost reads the url field set here.
		createUrl(params[0]);
		// With no network no request is made; the message is read from the net_is_close resource.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url,context, params[0]);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// The success flag is not touched here, so it keeps the new result's default of false
			// and the listener gets onFailed with the helper's error text.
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
			result.setResultMsg(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(UpdateMyInfoRequestResult result) {
		// Called on the UI thread with whatever doInBackground returned; a parse failure also ends
		// here as onFailed.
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
