/*
 * Sends a route-application cancel request as a BlockingUiAsyncTask and turns the reply into a
 * TaskResult<String> with a success flag and a user-facing message. doInBackground checks
 * connectivity, posts the first parameter map to the URL from createUrl, and maps each failure
 * path to a message. This class does not deliver the result itself; the listener is passed to the
 * base constructor.
 */
package com.telderex.android.api.route.cancel;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求取消路线申请到服务端，并验证
 * 
 * 
 */
public class CancleRouteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

	public CancleRouteAsyncTask(Context context, OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	/** 执行请求 */
	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The parameters go only in the POST body, because this URL has no check string
			// appended.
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
					// successCode and context are not declared in this class, so they come from
					// BlockingUiAsyncTask.
					if (successCode.equals(temp.getString("retcode"))) {
						// The value is discarded; a reply without a "return" object throws
						// JSONException and is reported as a network error.
						temp.getJSONObject("return");
						result.setMessage("取消成功");
						result.setSuccess(true);
					} else {
						// Failure codes are parsed as int and turned into text by
						// ActionFeedbackUtils; a non-numeric retcode throws NumberFormatException.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(temp.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
				} catch (Exception e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}

	/** 创建请求的url */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/routeapply/cancel");
		String url = temp.toString();
		return url;
	}

}
