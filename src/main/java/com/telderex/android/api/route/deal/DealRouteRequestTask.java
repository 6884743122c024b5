/*
 * Runs a route-application decision request off the UI thread and reports it to a
 * DealRouteRequestListener. doInBackground stores the "/routeapply/check/" URL in the url field,
 * checks connectivity, posts the first parameter map and converts the HTTP state into a
 * DealRouteRequestResult. onPostExecute then calls onSuccess or onFailed according to the result's
 * flag.
 */
package com.telderex.android.api.route.deal;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

/**
 * 请求处理路线申请到服务端，并验证
 * 
 */
public class DealRouteRequestTask extends
		AsyncTask<Map<String, String>, Void, DealRouteRequestResult> {

	public static final String findUserTag = "api.php";
	/** 请求的url地址 */
	private String url;
	/** 回调监听 */
	private DealRouteRequestListener listener;
	/** 网络未开启 */
	public static final String NET_CLOSED = "网络未开启";
	/** 未知错误 */
	public static final String UNKNOW_ERROR = "未知错误";
	/** 上下文 */
	private Context context;

	/**
	 * @param context
	 *            上下文
	 * @param listener
	 *            处理消息回调
	 */
	public DealRouteRequestTask(Context context,
			DealRouteRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** 创建请求的url */
	public void createUrl(Map<String, String> param) {
		// URL = base from getModuleApi(RootApi.MAIN_API) + "/routeapply/check/" + StringUtil.getCheck over the
		// same params.
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API));
		temp.append("/routeapply/check/");
		temp.append(StringUtil.getCheck(param,context));
		// Kept in a field instead of returned, so doInBackground calls createUrl before reading
		// url.
		url = temp.toString();
	}

	/** 执行请求 */
	@Override
	protected DealRouteRequestResult doInBackground(
			Map<String, String>... params) {
		DealRouteRequestResult result = new DealRouteRequestResult();
		// 创建url地址
		createUrl(params[0]);
		// The URL is built even when offline, but the POST runs only if the connectivity check
		// passes.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			switch (hr.getState()) {
			case -1:
				// The flag stays at its default false here, so the listener gets onFailed with
				// HttpResult's error text.
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				// Only state 1 is parsed; the success flag then comes entirely from parseUser.
				result.parseUser(hr.getResult(), context);
				break;
			default:
				result.setIfSucess(false);
				// Any state other than -1 or 1 becomes a failure with the UNKNOW_ERROR text.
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
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
	}

	/** 投递结果到监听器 */
	@Override
	protected void onPostExecute(DealRouteRequestResult result) {
		// Runs on the UI thread; each run calls one of the two callbacks, so listener must be
		// non-null.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}

	/** 任务取消的时候触发 */
	@Override
	protected void onCancelled() {

	}

	/** 任务开始之前 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
