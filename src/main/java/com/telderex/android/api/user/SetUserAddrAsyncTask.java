/*
 * Posts an address update to the user API's "/v2/user/set-addr" endpoint, sending the caller's map
 * as the form body, and reports the outcome as a TaskResult<String> with a success flag and a
 * user-facing message. The network state is checked first. HTTP state 1 is parsed as JSON, and any
 * other state counts as a network error.
 */
package com.telderex.android.api.user;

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

public class SetUserAddrAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String>{

	public SetUserAddrAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(
					createUrl(params[0]), context, params[0]);

			switch (hr.getState()) {
				case 1: {
					try {
						JSONObject o = new JSONObject(hr.getResult());
						if (successCode.equals(o.getString("retcode"))) {
							//操作成功
							result.setSuccess(true);
							result.setMessage("设置成功");
						} else {
							//被拒绝
							result.setSuccess(false);
							// The rejection message is looked up by the numeric retcode; a
							// non-numeric code throws NumberFormatException, which the generic
							// catch below reports as "网络异常".
							result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						}
					} catch (JSONException e) {
						//设置失败
						result.setSuccess(false);
						result.setMessage("设置失败");
					} catch (Exception e) {
						//网络异常
						result.setSuccess(false);
						result.setMessage("网络异常");
					}
					break;
				}
				case -1: {
					//网络异常
					result.setMessage("网络异常");
					result.setSuccess(false);
					break;
				}
				default: {
					//网络异常
					result.setMessage("网络异常");
					result.setSuccess(false);
					break;
				}
			}

		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}

		return result;
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/v2/user/set-addr");
		String url = temp.toString();
		return url;
	}
}
