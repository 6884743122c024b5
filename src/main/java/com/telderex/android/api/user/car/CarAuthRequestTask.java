/*
 * Uploads a file with its car_id to the USER_API /car_license/ endpoint on a plain AsyncTask and
 * hands the parsed CarAuthRequestResult to a CarAuthRequestListener. createUrl stores a signed URL
 * in the url field, and doInBackground uploads to it and parses the reply. onPostExecute then
 * picks onSuccess or onFailed on the UI thread.
 */
package com.telderex.android.api.user.car;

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

public class CarAuthRequestTask extends
		AsyncTask<Map<String, String>, Void, CarAuthRequestResult> {

	private String url;
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";

	private CarAuthRequestListener listener;
	private Context context;
	public static final String findUserTag = "api.php";

	public CarAuthRequestTask(Context context, CarAuthRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The signature covers only the photo and car_id entries, not every parameter. A missing entry
	 * goes into the map as null.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("photo", param.get("photo"));
		map.put("car_id", param.get("car_id"));
		temp.append(RootApi.getInstance(this.context).getModuleApi(RootApi.USER_API))
				.append("/car_license/").append(StringUtil.getCheck(map, this.context));
		url = temp.toString();
	}

	@Override
	protected CarAuthRequestResult doInBackground(Map<String, String>... params) {
		CarAuthRequestResult result = new CarAuthRequestResult();
		// Must come before the upload, because uploadFile reads the url field this call sets.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(this.context)) {
			// The file path comes from the "fielPath" entry, which is separate from the signed
			// "photo" entry. Only car_id goes into the map passed along with the file.
			String fielPath = params[0].get("fielPath");
			String car_id = params[0].get("car_id");
			File file = new File(fielPath);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("car_id", car_id);
			HttpResult hr = HTTPHelper.uploadFile(url, file, this.context,
					map);
			switch (hr.getState()) {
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
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(CarAuthRequestResult result) {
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
