/*
 * Cancels a follow by posting the caller's parameter map to the user module's delattention path
 * and reports the outcome as a message string. The URL ends with a check suffix that
 * StringUtil.getCheck computes from the same map that is posted. The reply's retcode is compared
 * with the inherited successCode, and codes that do not match are turned into text by
 * ActionFeedbackUtils. When offline, no request is sent and the net_is_close resource text is
 * returned.
 */
package com.telderex.android.api.user;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAttentionAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String>{

	public CancelAttentionAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/fan/delattention/").append(StringUtil.getCheck(param, context));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// params[0] feeds both the check suffix and the POST body, so the two always come from
			// one map.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
			// Any state other than 1 only shows a toast; success and message stay as the new
			// TaskResult left them.
			if(hr.getState() == 1){
				try{
					JSONObject o = new JSONObject(hr.getResult());
					if(successCode.equals(o.getString("retcode"))){
						result.setSuccess(true);
						result.setMessage("已取消");
					}else{
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				}catch(JSONException e){
					// A malformed body, or one missing retcode, ends here with a fixed
					// cancel-failure message.
					result.setSuccess(false);
					result.setMessage("取消 关注失败");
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
