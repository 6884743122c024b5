/*
 * Fetches the members of a route's group chat in the background and returns them as User objects
 * in a TaskResult. createUrl builds the request address from the main module prefix and the
 * route_id parameter. doInBackground checks connectivity, runs the GET, and on a success retcode
 * turns each entry of return.members into a User. Every failure path sets success to false with a
 * message: the net_is_close resource, feedback text for the server's retcode, or 网络异常 for a
 * transport or parsing error.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.User;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the members of a route's discussion group (GET module 3 /v2/chart/members?route_id=).
 */
public class GetGroupMembersAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<User>> {

	public GetGroupMembersAsyncTask(Context context, OnTaskCompleteListener<ArrayList<User>> listener) {
		super(context, listener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// route_id is appended as is, with no URL encoding. If the map has no route_id,
		// StringBuffer appends the text "null".
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/v2/chart/members?route_id=")
				.append(param.get("route_id"));
		return temp.toString();
	}

	@Override
	protected TaskResult<ArrayList<User>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<User>> result = new TaskResult<ArrayList<User>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			// Any HttpResult state other than 1 skips parsing and reports 网络异常.
			if (hr.getState() == 1) {
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// retcode is read as a string and compared with the inherited successCode.
					if (successCode.equals(o.getString("retcode"))) {
						JSONArray arr = o.getJSONObject("return").getJSONArray("members");
						ArrayList<User> members = new ArrayList<User>();
						// Each member field uses getString, getInt or getDouble, which throw
						// JSONException on a missing key. One incomplete member fails the whole
						// list with 网络异常 and returns no partial result.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject uo = arr.getJSONObject(i);
							User user = new User();
							user.setId(uo.getString("uid"));
							user.setUid(uo.getString("uid"));
							// show_phone arrives as an int; only 1 becomes true, so 0 and 2 both
							// become false.
							user.setShow_phone(uo.getInt("show_phone") == 1);
							user.setNickName(uo.getString("nick"));
							user.setSexuality(uo.getString("sexuality"));
							user.setBirth_date(uo.getString("birth_date"));
							user.setPhone(uo.getString("phone"));
							user.setConstellation(uo.getString("constellation"));
							user.setJob(uo.getString("job"));
							user.setIdentity(uo.getJSONObject("auth_status").getInt("identity"));
							user.setDriving_license(uo.getJSONObject("auth_status").getInt("driving_license"));
							user.setCar_license(uo.getJSONObject("auth_status").getInt("car_license"));
							user.setIs_driver(uo.getInt("is_driver"));
							// An empty profile_img leaves headerPath null. Otherwise the image
							// module prefix and a slash are prepended, so prefix P and "a.jpg"
							// give "P/a.jpg".
							if (!uo.getString("profile_img").equals("")) {
								user.setHeaderPath(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + uo.getString("profile_img"));
							}
							user.setScore(uo.getInt("score"));
							user.setReal_score(uo.getDouble("real_score"));
							members.add(user);
						}
						result.setResult(members);
						result.setSuccess(true);
					} else {
						result.setSuccess(false);
						// The retcode string is parsed to an int to choose the feedback text from
						// ActionFeedbackUtils.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
			} else {
				result.setSuccess(false);
				result.setMessage("网络异常");
			}
		} else {
			result.setSuccess(false);
			// No request is made when the network check fails, and the message comes from the
			// net_is_close string resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
