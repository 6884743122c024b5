/*
 * Posts the add-car parameters without a file to the same car-add endpoint as AddCarAsyncTask and
 * reports the outcome as a message and a success flag. doInBackground checks connectivity, posts
 * params[0] together with its raw "kong" string, then reads retcode from the JSON reply. Network
 * switched off, a transport state other than 1, or an unparseable body all end as failure.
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

public class AddCarNoFileAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {


	public AddCarNoFileAsyncTask(Context context,
			com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}
	
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(this.context).getModuleApi(RootApi.MAIN_API))
				.append("/v2/car/car-add");
		String	url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(this.context)) {
			
			// Unlike the file upload variant, the "kong" string is passed unsplit as the extra
			// argument of executeHttpPost.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), this.context,params[0],params[0].get("kong"));
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			// Only state 1 has a body to parse. A body without a retcode string throws
			// JSONException and ends in the network error branch below.
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if(successCode.equals(o.getString("retcode"))){
						result.setMessage("添加车辆成功");
						result.setSuccess(true);
					}else{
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
