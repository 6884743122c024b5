/*
 * Asks the server whether the installed version is current and reports to a
 * CheckVersionRequestListener on the UI thread. doInBackground builds the URL into the url field
 * first, then checks the network, runs the GET and lets CheckVersionRequestResult parse a state-1
 * body. onPostExecute then calls onSuccess or onFailed according to the result's flag.
 */
package com.telderex.android.api.version;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.Map;

/**
 * Asks the server whether a newer version exists: GET module 3 /v2/version?os=android&version=.
 */
public class CheckVersionRequestTask extends AsyncTask<Map<String, String>, Void, CheckVersionRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	private Context context;
	private CheckVersionRequestListener listener;
	private String url;

	public CheckVersionRequestTask(Context context, CheckVersionRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The version sent is the app's own versionName from the PackageManager; if that lookup
	 * throws, the URL ends with version=null.
	 */
	public void createUrl(Map<String, String> param) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/v2/version?os=android&version=")
				.append(version);
		this.url = temp.toString();
	}

	@Override
	protected CheckVersionRequestResult doInBackground(Map<String, String>... params) {
		CheckVersionRequestResult result = new CheckVersionRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(this.context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(this.url, this.context);
			switch (hr.getState()) {
			// A state of -1 carries HTTPHelper's error message; any other state but 1 gets
			// UNKNOW_ERROR.
			case -1:
				result.setIfSucess(false);
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(CheckVersionRequestResult result) {
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
