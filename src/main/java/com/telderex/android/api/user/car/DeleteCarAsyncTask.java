/*
 * Posts the request's parameters to the fixed car-delete endpoint and reports a message and a
 * success flag as a TaskResult. doInBackground checks connectivity, posts params[0] unchanged,
 * then compares the retcode in the JSON reply with successCode.
 */
package com.telderex.android.api.user.car;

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

public class DeleteCarAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {


	public DeleteCarAsyncTask(Context context,
			com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}
	
	/**
	 * param is not read, so every call gives the MAIN_API base plus /v2/car/car-delete.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(this.context).getModuleApi(RootApi.MAIN_API))
				.append("/v2/car/car-delete");
		String	url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(this.context)) {
			
			// Unlike the add-car post there is no extra string argument here, so the map is the
			// only data passed.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), this.context,params[0]);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if(successCode.equals(o.getString("retcode"))){
						result.setMessage("删除车辆成功");
						result.setSuccess(true);
					}else{
						// Codes other than success are parsed as ints and mapped to user text by
						// ActionFeedbackUtils. A missing retcode throws JSONException and becomes
						// the network error message.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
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
			result.setMessage(this.context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
}
