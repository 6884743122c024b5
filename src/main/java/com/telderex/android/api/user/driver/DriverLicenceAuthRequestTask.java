/*
 * Uploads a driving-licence image to the user API on an AsyncTask and reports back through
 * DriverLicenceAuthRequestListener. doInBackground builds the URL, checks connectivity, uploads
 * the file, and lets DriverLicenceAuthRequestResult parse the reply. onPostExecute then calls
 * onSuccess or onFailed according to the result's success flag. createUrl writes the url field
 * that the upload reads, so it must run first.
 */
package com.telderex.android.api.user.driver;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DriverLicenceAuthRequestTask extends AsyncTask<Map<String, String>, Void, DriverLicenceAuthRequestResult> {

	public final static String NET_CLOSED = "网络未开启";
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String findUserTag = "api.php";

	private DriverLicenceAuthRequestListener listener;
	private Context context;
	private String url;

	public DriverLicenceAuthRequestTask(Context context, DriverLicenceAuthRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Appends a check string that StringUtil.getCheck computes from the parameter map, so the
	 * map's contents shape the URL; the result is stored in the url field instead of being
	 * returned.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API))
				.append("/driving_license/")
				.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected DriverLicenceAuthRequestResult doInBackground(Map<String, String>... params) {
		DriverLicenceAuthRequestResult result = new DriverLicenceAuthRequestResult();
		createUrl(params[0]);
		boolean checkNet = HTTPHelper.checkNetWorkStatus(context);
		if (checkNet) {
			// The file path is read from the key "fielPath", spelled exactly as shown, so callers
			// must use that key.
			String fielPath = params[0].get("fielPath");
			File file = new File(fielPath);
			// The upload sends an empty form map, so the entries of params[0] affect the request
			// only through the check string in the URL.
			HashMap<String,String> map = new HashMap<String, String>();

			HttpResult hr = HTTPHelper.uploadFile(url, file, context, map);

			switch (hr.getState()) {
				case 1:
					result.parseUser(hr.getResult(), context);
					break;
				case -1:
					// State -1 copies the helper's error text but leaves ifSucess at its default
					// false, which routes the result to onFailed.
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
	protected void onPostExecute(DriverLicenceAuthRequestResult result) {
		// Runs on the UI thread; any result not marked successful, including parse, network and
		// unknown-state failures, goes to onFailed.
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
