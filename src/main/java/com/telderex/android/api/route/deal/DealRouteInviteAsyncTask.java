/*
 * Sends a reply to a route invitation to "/routeapply/invite" and reports a TaskResult<String>. It
 * takes the same connectivity, POST and retcode steps as DealRouteAsyncTask, but its URL has no
 * check string, so the parameters travel only in the POST body.
 */
package com.telderex.android.api.route.deal;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求处理路线邀请到服务端，并验证
 * 
 * 
 */
public class DealRouteInviteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

	public DealRouteInviteAsyncTask(Context context, OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	/** 执行请求 */
	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					// 返回数据，解析并判断请求是否成功
					JSONObject temp = new JSONObject(hr.getResult());
					if (successCode.equals(temp.getString("retcode"))) {
						// The value is discarded; it only throws when "return" is absent, and that
						// case is reported as a network error.
						temp.getJSONObject("return");
						result.setMessage("处理成功");
						result.setSuccess(true);
					} else {
						// As in DealRouteAsyncTask, parseInt failures are outside the
						// JSONException catch.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(temp.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					// Logs the parse failure with this task as its source.
					Log.logE(e, this);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			// When offline no request is sent, and the message comes from the net_is_close string
			// resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}

	/** 创建请求的url */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API));
		temp.append("/routeapply/invite");
		String url = temp.toString();
		return url;
	}

}
