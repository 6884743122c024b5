/*
 * Sends the add-car request as a signed POST on a plain AsyncTask and passes the parsed
 * AddCarRequestResult to an AddCarRequestListener. doInBackground first stores the URL in the url
 * field via createUrl, whose last path segment is the getCheck signature of the same parameters
 * that are posted. The reply is parsed into the result, and onPostExecute on the UI thread calls
 * onSuccess or onFailed according to the result's flag.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class AddCarRequestTask extends
		AsyncTask<Map<String, String>, Void, AddCarRequestResult> {

	private String url;
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";

	private AddCarRequestListener listener;
	private Context context;
	public static final String findUserTag = "api.php";

	public AddCarRequestTask(Context context, AddCarRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Writes the url field instead of returning it, so doInBackground must call this before the
	 * post. The path is the MAIN_API base, then /add_user_car/, then the signature.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(this.context).getModuleApi(RootApi.MAIN_API))
				.append("/add_user_car/").append(getCheck(param));
		url = temp.toString();
	}

	/**
	 * Joins key and value for each entry in the map's iteration order, hashing "passwd" values
	 * with sha1 first. The signature is MD5(MD5(joined) + "." + key salt); e.g. {"a":"1"} signs
	 * "a1". A change in order or in the values changes the signature.
	 */
	public String getCheck(Map<String, String> map) {
		StringBuffer check = new StringBuffer();
		for (Map.Entry<String, String> e : map.entrySet()) {
			check.append(e.getKey());
			if (e.getKey().equals("passwd")) {
				check.append(StringUtil.sha1(e.getValue()));
			} else {
				check.append(e.getValue());
			}
		}
		String m1 = StringUtil.MD5(check.toString());
		String m2 = m1 + "." + RootApi.getInstance(this.context).getKeySolt();
		return StringUtil.MD5(m2);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AddCarRequestResult doInBackground(Map<String, String>... params) {
		AddCarRequestResult result = new AddCarRequestResult();
		// Runs before the network check, so the url field is set even when the request is skipped.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(this.context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url, this.context,params[0],params[0].get("kong"));
			switch (hr.getState()) {
			// A transport error keeps the result's default false flag and shows HttpResult's own
			// error message.
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(), this.context);
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(this.context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(AddCarRequestResult result) {
		// Each finished task reports to exactly one of the two listener callbacks.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}

	}

	@Override
	protected void onCancelled() {
	}
}
