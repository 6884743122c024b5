/*
 * Uploads a local image file as the user's avatar off the UI thread and reports the outcome to an
 * UploadHeaderRequestListener. createUrl builds the endpoint from the user module base, the
 * "/avatar/" segment and a constant final segment, so the URL is the same on every call.
 * doInBackground reads the file path from the parameter map and sends the file through
 * HTTPHelper.uploadFile. UploadHeaderRequestResult parses the reply, and onPostExecute then picks
 * onSuccess or onFailed on the UI thread.
 */
package com.telderex.android.api.user.uploadheader;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadHeaderRequestTask extends
		AsyncTask<Map<String, String>, Void, UploadHeaderRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";

	public static final String findUserTag = "api.php";

	private Context context;

	private String url;

	private UploadHeaderRequestListener listener;

	public UploadHeaderRequestTask(Context tempContext,
			UploadHeaderRequestListener tempListener) {
		this.context = tempContext;
		this.listener = tempListener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		// Unlike the other user requests, no check string from the parameter map is appended here.
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API))
				.append("/avatar/").append("addbdfd");

		url = temp.toString();
	}

	@Override
	protected UploadHeaderRequestResult doInBackground(
			Map<String, String>... params) {
		UploadHeaderRequestResult result = new UploadHeaderRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {

			// Callers must store the path under the exact key "fielPath"; if it is absent, new
			// File(null) throws NullPointerException.
			String fielPath = params[0].get("fielPath");
			File file = new File(fielPath);

			// This map is sent with the file and is empty, so no other fields from params reach
			// the upload.
			HashMap<String, String> map = new HashMap<String, String>();

			HttpResult hr = HTTPHelper.uploadFile(url, file, context, map);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// The success flag keeps its default false, so this path ends in onFailed with the
			// helper's error text.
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
	protected void onPostExecute(UploadHeaderRequestResult result) {
		// On success the listener can read the new image URL through getHeaderUrl.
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
