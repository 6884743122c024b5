/*
 * Fetches the banner list with an HTTP GET to the main module's base URL plus "/v2/banner". It
 * parses the JSON reply into Banner objects and returns them inside a TaskResult, with success and
 * a message. The parsing runs in doInBackground, and the result is handed to BlockingUiAsyncTask
 * and the listener given to the constructor.
 */
package com.telderex.android.api.banner;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Banner;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBannerAsyncTask
		extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Banner>> {

	public GetBannerAsyncTask(Context context,
			OnTaskCompleteListener<ArrayList<Banner>> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	/**
	 * 组装路由
	 * 
	 * @param param
	 * @return
	 */
	public String createUrl(Map<String, String> param) {
		// The param map is not used, so the URL is the same for every call.
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
				.append("/v2/banner");
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<ArrayList<Banner>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<ArrayList<Banner>> result = new TaskResult<ArrayList<Banner>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// params[0] is read here, so execute must be given at least one argument even though
			// it is not used.
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			// When the response body is null, this method sets neither success nor a message on
			// the result.
			if (hr.getResult() != null) {
				try {
					JSONObject o =  new JSONObject(hr.getResult());
					if (successCode.equals(o.getString("retcode"))) {
						result.setSuccess(true);
						JSONArray arr = o.getJSONObject("return").getJSONArray("banner");
						// An empty banner array still counts as success, but no list is set on the
						// result.
						if(arr!=null && arr.length()>0){
							ArrayList<Banner> data = new ArrayList<Banner>();
							for(int i = 0;i<arr.length();i++){
								Banner banner = new Banner();
								JSONObject oB = arr.getJSONObject(i);
								banner.setImg(oB.getString("img"));
								banner.setType(oB.getString("type"));
								banner.setUrl(oB.getString("url"));
								banner.setOut(oB.getString("out"));
								data.add(banner);
							}
							result.setResult(data);
						}
					} else {
						result.setSuccess(false);
						// A retcode that is not numeric makes parseInt throw, and the catch below
						// then reports "网络异常".
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
					}
				} catch (Exception e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
			}
		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources()
					.getString(R.string.net_is_close));
		}
		return result;
	}
}
