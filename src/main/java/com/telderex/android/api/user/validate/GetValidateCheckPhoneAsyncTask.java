/*
 * Requests a registration verification code for a phone number and reports the outcome as a
 * TaskResult. It follows the same steps as the reset-code task; only the path differs,
 * validate_code_reg. createUrl signs the phone as MD5(MD5(phone) + "." + key salt). doInBackground
 * issues the GET only when HTTPHelper reports connectivity, and the JSON retcode picks either the
 * "code sent" message or the ActionFeedbackUtils text. The constructor's listener receives the
 * result through BlockingUiAsyncTask.
 */
package com.telderex.android.api.user.validate;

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

public class GetValidateCheckPhoneAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public GetValidateCheckPhoneAsyncTask(final Context context,
			final OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	public String createUrl(final Map<String, String> param) {
		final StringBuffer temp = new StringBuffer();
		// A missing "phone" entry throws NullPointerException; the raw phone goes into the path
		// and its hash into the salted signature.
		String tP = StringUtil.MD5(param.get("phone").toString());
		tP += "." + RootApi.getInstance(context).getKeySolt();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API))
				.append("/validate_code_reg/").append(param.get("phone").toString())
				.append("/").append(StringUtil.MD5(tP));
		final String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(
			final HashMap<String, String>... params) {
		final TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {
			final HttpResult hr = HTTPHelper.executeHttpGet(
					createUrl(params[0]), context);
			switch (hr.getState()) {
			case 1:
				try {
					final JSONObject o = new JSONObject(hr.getResult());
					if (successCode.equals(o.getString("retcode"))) {
						// Success needs both the inherited successCode as retcode and an object
						// under "return"; without that object, control falls to the JSONException
						// branch.
						o.getJSONObject("return"); // 中间对象
						result.setMessage("发送验证码成功");
						result.setSuccess(true);
					} else {
						// A retcode that does not match is converted with Integer.parseInt, so it
						// has to be numeric; a NumberFormatException lies outside the
						// JSONException handler below.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (final JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					Log.logE(e, this);
				}
				break;
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
		} else {
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}

		return result;
	}

}
