/*
 * Uploads a file and the request's parameters to the fixed car-add endpoint in the background,
 * then turns the reply into a message and a success flag. doInBackground gets the URL from
 * createUrl and extracts the values in the "kong" string to send as the provide_service_list[]
 * array. It then reads retcode from the JSON reply and returns the outcome as a TaskResult.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {


	public AddCarAsyncTask(Context context,
			com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}
	
	/**
	 * param is not read, so every call gives the MAIN_API module base plus /v2/car/car-add.
	 */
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
			
			// The "kong" entry must be present and begin with one separator character. For
			// example, "&a=1&b=2" becomes "a=1&b=2" and is split into pairs, and the text after
			// "=" in each pair is kept, giving {"1","2"}.
			String serviceStr = params[0].get("kong");
			serviceStr = serviceStr.substring(1);
			String[] serviceArr = serviceStr.split("&");
			String[] service = null;
			if (serviceArr != null && serviceArr.length > 0) {
				service = new String[serviceArr.length];
				for (int i = 0; i < serviceArr.length; i++) {
					service[i] = serviceArr[i].split("=")[1];
				}
			}
			// params[0] is passed whole, with the file taken from its "filePath" entry and the
			// extracted values passed as the provide_service_list[] array.
			HttpResult hr = HTTPHelper.uploadFileHasArrayParam(createUrl(params[0]),new File(params[0].get("filePath")), this.context,params[0],service,"provide_service_list[]");
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Any retcode other than successCode is parsed as an int and mapped to user
					// feedback text.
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
