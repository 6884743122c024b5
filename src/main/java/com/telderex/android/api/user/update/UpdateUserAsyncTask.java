/*
 * Posts a profile edit to the user module's "/edit/" endpoint as a BlockingUiAsyncTask and returns
 * a TaskResult<String> holding a success flag and message. createUrl returns the URL instead of
 * storing it, and the same map supplies both the check string and the POST body. doInBackground
 * checks the network, posts, reads "retcode" from the JSON reply and compares it with successCode.
 * Other codes are turned into feedback text through ActionFeedbackUtils.
 */
package com.telderex.android.api.user.update;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserAsyncTask
		extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public UpdateUserAsyncTask(Context tempContext,
			BlockingUiAsyncTask.OnTaskCompleteListener<String> listener) {
		super(tempContext, listener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		temp.append(RootApi.getInstance(context).getModuleApi(
				RootApi.USER_API)).append("/edit/").append(StringUtil.getCheck(param, context));

		String url = temp.toString();
		return url;
	}

	/**
	 * The unchecked warning comes from the generic varargs parameter of doInBackground.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected BlockingUiAsyncTask.TaskResult<String> doInBackground(
			HashMap<String, String>... params) {

		BlockingUiAsyncTask.TaskResult<String> result = new BlockingUiAsyncTask.TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),
					context, params[0]);
			try {
				JSONObject o = new JSONObject(hr.getResult());
				// successCode is not declared in this class, so it resolves to an inherited
				// member.
				if (successCode.equals(o.getString("retcode"))) {
					result.setSuccess(true);
					result.setMessage("修改成功");
				} else {
					result.setSuccess(false);
					// The retcode string is converted with Integer.parseInt before lookup, so it
					// must be numeric; for example "2003" becomes 2003.
					result.setMessage(ActionFeedbackUtils.getFeedback(Integer
							.parseInt(o.getString("retcode"))));
				}
			} catch (JSONException e) {
				// Unparseable JSON or a missing "retcode" gives a generic failure message instead
				// of a code-specific one.
				result.setSuccess(false);
				result.setMessage("修改失败");
			}
		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

}
