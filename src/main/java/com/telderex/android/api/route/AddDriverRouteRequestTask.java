/*
 * Runs one driver-route request on an AsyncTask worker thread and reports the
 * AddDriverRouteRequestResult to an AddDriverRouteRequestListener on the UI thread. doInBackground
 * first calls createUrl, which stores the signed endpoint in the url field. It then posts the same
 * map and lets the result object parse the reply, and onPostExecute picks onSuccess or onFailed
 * from the result's flag.
 */
package com.telderex.android.api.route;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class AddDriverRouteRequestTask extends
		AsyncTask<Map<String, String>, Void, AddDriverRouteRequestResult> {

	private Context context;

	private AddDriverRouteRequestListener listener;

	private String url;

	public static final String findUserTag = "api.php";

	public static final String NET_CLOSED = "网络未开启";

	public static final String UNKNOW_ERROR = "未知错误";

	public AddDriverRouteRequestTask(Context context,
			AddDriverRouteRequestListener listener) {
		this.context = context;
		this.listener = listener;

	}



	/**
	 * Writes the url field instead of returning it, so it must run before executeHttpPost reads
	 * url.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
			.append("/routes/addproute/").append(getCheck(param));
		url = temp.toString();
	}
	
	/**
	 * Signature of the request parameters: MD5 over all key/value pairs
	 * (password hashed), then MD5 again with the key salt appended.
	 */
	public String getCheck(Map<String, String> map) {

		StringBuffer sb = new StringBuffer();
		// Keys and values are joined with no separator in the map's iteration order, so the same
		// entries in another order give a different signature. For example, {a=1, b=2} iterated in
		// that order gives "a1b2", whose MD5 is suffixed with "." and the key salt and hashed
		// again.
		for (Map.Entry<String, String> e : map.entrySet()) {

			sb.append(e.getKey());

			if (e.getKey().equals("passwd")) {
				sb.append(StringUtil.sha1(e.getValue()));
			} else {
				sb.append(e.getValue());
			}

		}

		String m1 = StringUtil.MD5(sb.toString());
		String m2 = m1 + "." + RootApi.getInstance(context).getKeySolt();
		return StringUtil.MD5(m2);
	}
	

	@Override
	protected AddDriverRouteRequestResult doInBackground(Map<String, String>... params) {

		AddDriverRouteRequestResult result = new AddDriverRouteRequestResult();
		
		
		createUrl(params[0]);

		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr  = HTTPHelper.executeHttpPost(url, context, params[0]);


			switch (hr.getState()) {

			case -1:
				// ifSucess keeps its default false here, so the listener gets onFailed with the
				// helper's error text.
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
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(AddDriverRouteRequestResult result) {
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
	protected void onCancelled() {

	}

}
