/*
 * Saves changed user settings by POSTing the first parameter map to set_user_config on the
 * BlockingUiAsyncTask base, with a check value from StringUtil.getCheck appended to the URL. The
 * reply only decides the outcome. A retcode equal to the inherited successCode gives a successful
 * TaskResult, other codes give a feedback message from ActionFeedbackUtils, and transport or JSON
 * failures give the network-error text. No local settings are written here.
 */
package com.telderex.android.api.user.set;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改设置信息
 *
 */
public class UserSetAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>, String>{

	public UserSetAsyncTask(Context context, OnTaskCompleteListener<String> listener){
		super(context, listener);
	}

    
	@Override  
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// createUrl takes the same map that is sent as the POST body.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),context,params[0]);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if(successCode.equals(o.getString("retcode"))){//成功
						result.setMessage("处理成功");
						result.setSuccess(true);
					}else{
						// retcode must be numeric text, since it is parsed as an integer for the
						// feedback lookup.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e1) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					Log.logE(e1, this);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}//switch
		}else{
			// With no network nothing is sent, and the message comes from the net_is_close string
			// resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
    }


	/**
	 * 生成URL
	 * @param param
	 * @return
	 */
	public String createUrl(Map<String, String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API))
		.append("/set_user_config/")
		.append(StringUtil.getCheck(param, context))
		;
		String url = temp.toString();
		return url;
	}
	
}
