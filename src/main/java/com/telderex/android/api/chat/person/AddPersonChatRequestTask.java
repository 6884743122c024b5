/*
 * Runs an add-chat request off the UI thread. doInBackground builds the URL from the request map,
 * then posts that same map if the network is up, and turns the HTTP outcome into an
 * AddPersonChatRequestResult. onPostExecute then calls the listener's onSuccess or onFailed
 * according to the result's success flag. Only the first map passed to execute is read.
 */
package com.telderex.android.api.chat.person;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class AddPersonChatRequestTask extends AsyncTask<Map<String, String>, Void, AddPersonChatRequestResult> {

	private String url;
	public final static String findUserTag = "api.php";
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String NET_CLOSED = "网络未开启";
	private Context context;

	private AddPersonChatRequestListener listener;

	public AddPersonChatRequestTask(Context context, AddPersonChatRequestListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 创建聊天请求的url
	 * 
	 * @param requestParams
	 */
	public void createUrl(Map<String, String> requestParams) {
		StringBuffer temp = new StringBuffer();
		// The URL is the main API module root, then /chart/talk/, then whatever
		// StringUtil.getCheck derives from the parameters and context.
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/chart/talk/").append(StringUtil.getCheck(requestParams, context));
		


		this.url = temp.toString();
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected AddPersonChatRequestResult doInBackground(Map<String, String>... param) {
		AddPersonChatRequestResult result = new AddPersonChatRequestResult();
		// The url field is rewritten on each run and must be set before the post below reads it.
		this.createUrl(param[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, param[0]);
			
			switch (hr.getState()) {
			// State 1 means a response body arrived, and parseUser interprets it. State -1 carries
			// an error text and leaves the success flag at its default false.
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			// Any other state is reported as an unknown error.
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
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(AddPersonChatRequestResult result) {

		// Runs on the UI thread; doInBackground returns a new result object on each of its paths.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
