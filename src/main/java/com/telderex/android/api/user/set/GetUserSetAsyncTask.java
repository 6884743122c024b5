/*
 * Fetches the user's settings with a GET on the BlockingUiAsyncTask base and copies them into
 * ConfigManager. The reply's config.recive_push and config.show_phone become user_recive_push and
 * user_show_phone, each "true" when the server says "on". The outcome goes back as a TaskResult
 * with a success flag and a message, and successCode and context come from the base class. Every
 * transport or parse failure is reported with the same network-error text.
 */
package com.telderex.android.api.user.set;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设置信息
 *
 */
public class GetUserSetAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>, String>{

	public GetUserSetAsyncTask(Context context, OnTaskCompleteListener<String> listener){
		super(context, listener);
	}

    
	@Override  
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// The parameter map only reaches createUrl, which does not use it, so the GET carries
			// nothing from it.
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if(successCode.equals(o.getString("retcode"))){//成功
						JSONObject uO = o.getJSONObject("return");
						// The value is read and dropped; this makes a reply without
						// config.recive_push fail into the catch before any property is written.
						uO.getJSONObject("config").getString("recive_push");
						String uid = ConfigManager.getInstance(context).getProperty("user_id");
						// Settings are saved only when a non-empty user_id is stored, yet the
						// result is still success when nothing is saved, e.g. with no one signed
						// in.
						if(uid!=null&&!"".equals(uid)){
							if(uO.getJSONObject("config").getString("recive_push").equals("on")){
								ConfigManager.getInstance(context).updateProperty("user_recive_push", "true", context);
							}else{
								ConfigManager.getInstance(context).updateProperty("user_recive_push", "false", context);
							}
							if(uO.getJSONObject("config").getString("show_phone").equals("on")){
								ConfigManager.getInstance(context).updateProperty("user_show_phone", "true", context);
							}else{
								ConfigManager.getInstance(context).updateProperty("user_show_phone", "false", context);
							}
						}
						result.setMessage("处理成功");
						result.setSuccess(true);
					}else{
						// Failure codes are parsed as integers for ActionFeedbackUtils, so retcode
						// must be numeric text.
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
		.append("/user_config")
		;
		String url = temp.toString();
		return url;
	}
	
}
