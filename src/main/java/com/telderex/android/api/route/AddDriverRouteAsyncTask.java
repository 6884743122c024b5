/*
 * Posts a route-creation request on a background thread and turns the server reply into a
 * TaskResult<String> for the listener held by BlockingUiAsyncTask. createUrl builds the endpoint
 * with a signature over the same parameter map that doInBackground then sends as the POST body.
 * doInBackground then maps the HTTP state and the JSON retcode to a success flag and a user-facing
 * message.
 */
package com.telderex.android.api.route;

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

import org.json.JSONObject;

public class AddDriverRouteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

	public AddDriverRouteAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}



	/**
	 * The signature from StringUtil.getCheck is computed over every entry of param, including
	 * "kong" when present.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
			.append("/v2/routes/addproute/").append(StringUtil.getCheck(param,context));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
        TaskResult<String> result = new TaskResult<String>();
		

		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr;
			// Only the first map is read, so execute needs at least one. A non-null, non-empty
			// "kong" value is passed as the extra argument of the four-argument executeHttpPost; a
			// missing or empty one uses the three-argument form.
			if(params[0].get("kong") != null && !"".equals(params[0].get("kong").toString())){
				hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0],params[0].get("kong").toString());
			}else{
				hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
			}

			switch (hr.getState()) {

			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:

				try {
					JSONObject o = new JSONObject(hr.getResult());
					if (successCode.equals(o.getString("retcode"))) {
						result.setMessage("恭喜您，路线已生成");
						result.setSuccess(true);
					} else {
						// A non-numeric retcode makes parseInt throw, which lands in the catch
						// below and reports the generic network-error message.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}

				} catch (Exception e) {
					result.setMessage("网络异常");
                    result.setSuccess(false);
                    Log.logE(e, this);
				}

				break;

			default:
				result.setMessage("网络异常");
				result.setSuccess(false);

			}

		} else {

            result.setMessage(context.getResources().getString(R.string.net_is_close));
            result.setSuccess(false);
		}

		return result;
	}


}
