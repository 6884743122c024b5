/*
 * A plain AsyncTask that requests a verification code for one phone number and passes the parsed
 * reply to a ValidateRequestListener. doInBackground writes the signed URL into the url field,
 * sends a GET when the network is up and fills a ValidateRequestResult. onPostExecute then calls
 * onSuccess or onFailed on the main thread, depending on the result's flag. This class never calls
 * the listener's updateProgress.
 */
package com.telderex.android.api.user.validate;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ValidateRequestTask extends
		AsyncTask<String, Void, ValidateRequestResult> {

	public static final String findUserTag = "api.php";
	private Context context;
	private String url;
	public static final String NET_CLOSED="网络未开启";
	public static final String UNKNOW_ERROR="未知错误";
	private ValidateRequestListener listener;

	public ValidateRequestTask(Context context,ValidateRequestListener listener) {
		this.context = context;
		this.listener =listener;
	}
	
	/**
	 * Stores the URL in the url field instead of returning it, so it must run before the GET reads
	 * that field. The path is validate_code/phone/MD5(MD5(phone).salt).
	 */
	public void createUrl(String phone){
		Map<String,String> param = new HashMap<String, String>();
		param.put("phone", phone);
		
		String tP = StringUtil.MD5(phone);
		tP += "." + RootApi.getInstance(context).getKeySolt();
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API))
				.append("/")
				.append("validate_code/")
				.append(phone)
				.append("/")
				.append(StringUtil.MD5(tP));

		url = temp.toString();
	}

	@Override
	protected ValidateRequestResult doInBackground(String... phone) {
		ValidateRequestResult result = new ValidateRequestResult();
		createUrl(phone[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			case 1:
				// The flag is set to true first because parseUser only lowers it, on a retcode
				// other than 1001 or on a parse failure.
				result.setIfSucess(true);
				result.parseUser(hr.getResult());
				break;
			case -1:
				result.setIfSucess(false);
				// For state -1 the message shown to the listener is the HttpResult's own error
				// text, not a fixed string.
				result.setResultMsg(hr.getErrorMsg());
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
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ValidateRequestResult result) {
		// Runs on the main thread, so both listener callbacks may update the UI directly.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled () {
	}
}
