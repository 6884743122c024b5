/*
 * Sends a route invitation by POSTing the caller's parameter map to the main API's
 * /v2/routes/invite endpoint and reports the outcome to the listener. createUrl ignores its
 * argument and returns the same endpoint every time. doInBackground checks connectivity, posts
 * params[0], and maps the reply's retcode either to success with 邀请已发送 or to a feedback message.
 */
package com.telderex.android.api.route;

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

import org.json.JSONObject;

public class SendRouteInviteAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {
	
	public SendRouteInviteAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	/**
	 * 创建URL
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/v2/routes/invite");
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		// 检查网络连接
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// 执行请求
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
			// State 1 is the only one whose body is read; -1 and every other state report 网络异常.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				// This catch takes any Exception, so a malformed body or a non-numeric retcode
				// both end as 网络异常.
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if (successCode.equals(o.getString("retcode"))) {
						// No result value is set; the listener gets only the success flag and the
						// message.
						result.setMessage("邀请已发送");
						result.setSuccess(true);
					} else {
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (Exception e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					Log.logE(e, this);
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
}
