/*
 * Fetches the signed-in user's role and verification fields with a GET request, and as a side
 * effect stores them in ConfigManager properties. On a matching retcode, the role string becomes
 * the task result. The three user_auth fields are then written to user_identity, user_car_license
 * and user_driving_license before the role is compared. Only the role "driver" writes
 * user_is_driver as "1"; any other role leaves that property as it was. A JSON error part way
 * through can leave some properties already written while the result reports failure.
 */
package com.telderex.android.api.user;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.NormalActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDriverStatusAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>, String>{

	public GetDriverStatusAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	/**
	 * The URL is fixed and param is never read, so callers may pass any map.
	 */
	public String createUrl(Map<String,String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/v2/user/role");
		String url = temp.toString();
		return url;
	}
	
	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// A GET without a body, so params[0] only reaches createUrl, which ignores it.
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			if(hr.getState() == 1){
				try{
					JSONObject o = new JSONObject(hr.getResult());
					if(successCode.equals(o.getString("retcode"))){
						// Success is set before the nested reads, and if one of them throws, the
						// catch resets it to false.
						result.setSuccess(true);
						result.setResult(o.getJSONObject("return").getString("role"));
						JSONObject uO = o.getJSONObject("return").getJSONObject("user_auth");
						// Each updateProperty call stores its value immediately, so a missing
						// later key such as driving_license leaves identity and car_license
						// already saved.
						ConfigManager.getInstance(context).updateProperty("user_identity", uO.getString("identity"), context);
						ConfigManager.getInstance(context).updateProperty("user_car_license", uO.getString("car_license"), context);
						ConfigManager.getInstance(context).updateProperty("user_driving_license", uO.getString("driving_license"), context);
						// The comparison is exact and case-sensitive, so "Driver" does not set the
						// flag.
						if(o.getJSONObject("return").getString("role").equals("driver")){
							ConfigManager.getInstance(context).updateProperty("user_is_driver", "1", context);
						}
					}else{
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				}catch(JSONException e){
					result.setSuccess(false);
					result.setMessage("获取用户状态失败");
				}
			}else{
				((NormalActivity)context).showToast("网络异常");
			}
		}else{
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

}
