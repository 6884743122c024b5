/*
 * Fetches the user's saved work and home locations and returns them as a flat string map.
 * doInBackground sends a GET to a fixed path, and on a matching retcode copies the six fields of
 * return.addrs into the map. The server's work_* keys are renamed to company_* keys, so consumers
 * read company_addr, company_lng and company_lat. The home_* keys keep their names. Coordinates
 * stay as the strings that were sent; nothing is parsed as a number.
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

public class GetUserAddrAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>, HashMap<String,String>>{
	public GetUserAddrAsyncTask(Context context, OnTaskCompleteListener<HashMap<String,String>> listener) {
        super(context, listener);
    }
    
    /**
     * The path is fixed and param is not read.
     */
    public String createUrl(Map<String,String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/v2/user/addr");
        String url = temp.toString();
        return url;
    }
    
    @Override
    protected TaskResult<HashMap<String,String>> doInBackground(HashMap<String,String>... params) {
        TaskResult<HashMap<String,String>> result = new TaskResult<HashMap<String,String>>();
        if(HTTPHelper.checkNetWorkStatus(context)){
	        HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
	        // Unlike the other user tasks, every HTTP state sets an outcome here: -1 and any state
	        // other than 1 both give a network-error message with success false.
	        switch (hr.getState()) {
				case -1:
					result.setMessage("网络异常");
					result.setSuccess(false);
					break;
				case 1:
					try{
						JSONObject o = new JSONObject(hr.getResult());
						if(successCode.equals(o.getString("retcode"))){
							result.setSuccess(true);
							// The addrs object must hold all six keys; a missing key throws
							// JSONException and no partial map is returned.
							JSONObject addrO = o.getJSONObject("return").getJSONObject("addrs");
							HashMap<String, String> map = new HashMap<String, String>();
							// The work_addr key is stored as company_addr, and the two work
							// coordinates are renamed the same way.
							map.put("company_addr", addrO.getString("work_addr"));
							map.put("company_lng", addrO.getString("work_lng"));
							map.put("company_lat", addrO.getString("work_lat"));
							map.put("home_addr", addrO.getString("home_addr"));
							map.put("home_lng", addrO.getString("home_lng"));
							map.put("home_lat", addrO.getString("home_lat"));
							result.setResult(map);
						}else{
							result.setSuccess(false);
							result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						}
					}catch(JSONException e){
						result.setSuccess(false);
						result.setMessage("设置失败");
					}
					break;
				default:
					result.setMessage("网络异常");
					result.setSuccess(false);
					break;
			}
        }else{
        	// When offline, no request is made and the net_is_close resource text becomes the
        	// message.
        	result.setSuccess(false);
        	result.setMessage(context.getResources().getString(R.string.net_is_close));
        }
        return result;
    }
}
