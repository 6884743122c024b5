/*
 * Runs a cancel request off the UI thread and reports back on it. doInBackground builds the URL,
 * checks connectivity, POSTs the first parameter map and turns the reply into a
 * CancleNoticeRequestResult. onPostExecute then routes that result to the listener's onSuccess or
 * onFailed by its success flag. execute must be given at least one map, since only params[0] is
 * read.
 */
package com.telderex.android.api.user.notice.cancle;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.Map;

public class CancleNoticeRequestTask extends AsyncTask<Map<String, String>, Void, CancleNoticeRequestResult>{
	
	public static final String NET_CLOSED ="网络未开启";
	public static final String UNKNOW_ERROR ="未知错误";
	
	public static final String findUserTag="api.php";
	private Context context;
	private CancleNoticeRequestListener listener;
	private String url;
	
	public CancleNoticeRequestTask(Context context, CancleNoticeRequestListener listener){
		this.context = context;
		this.listener = listener;
		
	}
	
	/**
	 * 生成URL
	 * @param param
	 */
	public void createUrl(Map<String, String> param){
		// The URL is the main API base plus a fixed path; the parameter map does not go into the
		// URL, only into the POST body.
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
		.append("/routeapply/cancel")
		;
		url = temp.toString();
	}
	
	
	/**
	 * Empty, so a cancelled task calls neither listener method.
	 */
	@Override
	protected void onCancelled() {
	}

	@Override
	protected CancleNoticeRequestResult doInBackground(Map<String, String>... params) {
		CancleNoticeRequestResult result = new CancleNoticeRequestResult();
		createUrl(params[0]);
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			// State -1 keeps the HTTP error text with the flag at its default false, 1 hands the
			// body to parseUser, and any other state is reported as an unknown error.
			switch (hr.getState()) {
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(),context);
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}//switch
		}else{
			// With no network nothing is sent, and the message comes from the net_is_close string
			// resource.
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(CancleNoticeRequestResult result) {
		if(result.isIfSucess())//sucess
			listener.onSuccess(result);
		else//error
			listener.onFailed(result);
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
