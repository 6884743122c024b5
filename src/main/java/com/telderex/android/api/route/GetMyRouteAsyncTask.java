/*
 * Fetches the routes the user takes part in, of the requested type, as a background GET. createUrl
 * joins the main API base, the partinroute path, a check segment built from the parameter map and
 * the type query. doInBackground checks the network, runs the request and, on HTTP state 1, lets
 * MyRouteListByAddrRequestResult parse the body. It then copies that parser's success flag, routes
 * and message into the TaskResult. Other states and a closed network give a failed result that
 * carries only a message.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.myroute.MyRouteListByAddrRequestResult;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the routes the user takes part in, type 1 current and 2 history. Same endpoint and parse
 * as MyRouteListByAddrRequestTask.
 */
public class GetMyRouteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Route>> {

	public GetMyRouteAsyncTask(Context context, OnTaskCompleteListener<ArrayList<Route>> listener) {
		super(context, listener);
	}

	/**
	 * A missing "type" entry is appended as the text "null".
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/v2/route/partinroute/")
				.append(StringUtil.getCheck(param, context)).append("?type=").append(param.get("type"));
		return temp.toString();
	}

	@Override
	protected TaskResult<ArrayList<Route>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<Route>> result = new TaskResult<ArrayList<Route>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// Only the first parameter map is read, so execute needs at least one.
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			switch (hr.getState()) {
			case 1:
				MyRouteListByAddrRequestResult r = new MyRouteListByAddrRequestResult();
				r.parseUser(hr.getResult(), context);
				result.setSuccess(r.isIfSucess());
				result.setResult(r.getRoutes());
				result.setMessage(r.getResultMsg());
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
}
