/*
 * Submits a forgotten-password request in the background and passes the parsed outcome to a
 * listener. The caller runs it with one parameter map, which is used twice. StringUtil.getCheck
 * turns that map into the URL's trailing check segment, and the same map is posted as the request
 * body.
 */
package com.telderex.android.api.user.forgotpsw;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class ForgotRequestTask extends
		AsyncTask<Map<String, String>, Void, ForgotRequestResult> {


    public static final String findUserTag = "api.php";

	/** 未知错误 */
	public static final String UNKNOW_ERROR = "未知错误";

	/** 网络未开启 */
	public static final String NET_CLOSED = "网络未开启";

	private ForgotRequestListener listener;

	private String url;

    public ForgotRequestTask(Context context, ForgotRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

	private Context context = null;


    public void createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/forget_passwd/").append(StringUtil.getCheck(param, context));
        url = temp.toString();
    }

	@Override
	protected ForgotRequestResult doInBackground(Map<String, String>... params) {
		ForgotRequestResult result = new ForgotRequestResult();
        createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// Unlike the profile and score tasks, this request is a POST. State 1 parses the body,
			// while -1 keeps the helper's message and leaves the success flag false from
			// construction.
			HttpResult hr = HTTPHelper.executeHttpPost(url, context,params[0]);
			switch (hr.getState()) {
			case -1:
				result.setResultMsg((hr.getErrorMsg()));
				break;
			case 1:
				result.parseUser(hr.getResult(), context);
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
	protected void onPostExecute(ForgotRequestResult result) {
		// Every result, successful or not, arrives through onSuccess, so the listener reads
		// isIfSucess and getResultMsg to tell the outcomes apart.
		listener.onSuccess(result);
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
