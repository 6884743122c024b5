/*
 * Runs in the background to ask the server to create a temporary group chat. It builds the URL
 * from the main module's base, "/chart/tempdiscussion/" and a check value taken from the params.
 * It then POSTs the same params and lets AddGroupChatRequestResult parse the reply. On the main
 * thread it calls onSuccess or onFailed on the listener, depending on the parsed flag.
 */
package com.telderex.android.api.chat.group;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

/**
 * 创建临时群
 */
public class AddGroupChatRequestTask extends AsyncTask<Map<String, String>, Void, AddGroupChatRequestResult> {

	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	private Context context;
	private AddGroupChatRequestListener listener;

	public AddGroupChatRequestTask(Context context, AddGroupChatRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	private String url;
	public static final String findUserTag="api.php";
	/**
	 * 组装路由
	 * 
	 * @param param
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// The check value is computed from this same param map, so it must match the params that
		// are POSTed.
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
				.append("/chart/tempdiscussion/").append(StringUtil.getCheck(param,context));
		url = temp.toString();
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected AddGroupChatRequestResult doInBackground(Map<String, String>... params) {
		AddGroupChatRequestResult result = new AddGroupChatRequestResult();
		// The URL is built before the network check and kept in a field, so one task instance
		// serves one request.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				// An HTTP error state leaves ifSucess false, so the listener receives onFailed
				// with the error text.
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
	protected void onPostExecute(AddGroupChatRequestResult result) {
		// The listener is called without a null check, so it must be given to the constructor.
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
