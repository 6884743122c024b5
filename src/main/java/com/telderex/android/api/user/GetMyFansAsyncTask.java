/*
 * Loads the list of the current user's fans and maps each JSON entry onto a User model. A GET goes
 * to a fixed user-module path; when retcode matches the inherited successCode, the return.fans
 * array is walked and one User is built per element. The field mapping is the same as for
 * attentions, including the nested auth_status integers and the image-module avatar path. A
 * missing field in any entry aborts the whole list, and an empty array yields success with no
 * list.
 */
package com.telderex.android.api.user;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.User;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.NormalActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyFansAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<User>> {

	public GetMyFansAsyncTask(Context context, OnTaskCompleteListener<ArrayList<User>> listener) {
		super(context, listener);
	}

	/**
	 * The address is constant; param has no effect on it.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API)).append("/fan/allmyfansid/1edasdasda");
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<ArrayList<User>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<User>> result = new TaskResult<ArrayList<User>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			if (hr.getState() == 1) {
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if (successCode.equals(o.getString("retcode"))) {
						result.setSuccess(true);
						JSONArray arr = o.getJSONObject("return").getJSONArray("fans");
						// A zero-length array skips list creation, so listeners receive success
						// without a list.
						if (arr != null && arr.length() > 0) {
							ArrayList<User> fans = new ArrayList<User>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject uo = arr.getJSONObject(i);
								User user = new User();
								user.setId(uo.getString("uid"));
								// Both id and uid take the same uid value from the entry.
								user.setUid(uo.getString("uid"));
								// Only a show_phone value of exactly 1 becomes true.
								user.setShow_phone(uo.getInt("show_phone") == 1);
								user.setNickName(uo.getString("nick"));
								user.setSexuality(uo.getString("sexuality"));
								user.setBirth_date(uo.getString("birth_date"));
								user.setPhone(uo.getString("phone"));
								user.setConstellation(uo.getString("constellation"));
								user.setJob(uo.getString("job"));
								// auth_status is fetched once per field, and each verification
								// value is stored as an int.
								user.setIdentity(uo.getJSONObject("auth_status").getInt("identity"));
								user.setDriving_license(uo.getJSONObject("auth_status").getInt("driving_license"));
								user.setCar_license(uo.getJSONObject("auth_status").getInt("car_license"));
								user.setIs_driver(uo.getInt("is_driver"));
								// An empty profile_img leaves headerPath unset; a value like
								// "b.png" becomes the image base, a slash, then "b.png".
								if (uo.getString("profile_img") != null && !uo.getString("profile_img").equals("")) {
									user.setHeaderPath(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + uo.getString("profile_img"));
								}
								user.setScore(uo.getInt("score"));
								user.setReal_score(uo.getDouble("real_score"));
								fans.add(user);
							}
							result.setResult(fans);
						}
					} else {
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					// A single malformed entry drops the entries already parsed, and the task
					// reports failure with a network-error message.
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
			} else {
				((NormalActivity) context).showToast("网络异常");
			}
		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

}
