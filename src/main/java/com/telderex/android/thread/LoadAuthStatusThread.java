/*
 * run performs the request synchronously and blocks its thread for the whole exchange. Every
 * failure, from network to JSON, is caught and only logged.
 */
package com.telderex.android.thread;

import android.content.Context;

import com.telderex.android.api.RootApi;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import org.json.JSONObject;

/**
 * Reloads the user's role and auth states (/v2/user/role) into ConfigManager, without any UI.
 * Same request and stored properties as GetDriverStatusAsyncTask.
 */
public class LoadAuthStatusThread implements Runnable {
	private Context context;

	public LoadAuthStatusThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// Without network it returns before any request and leaves the stored values as they
			// are.
			if (!HTTPHelper.checkNetWorkStatus(context)) {
				return;
			}
			HttpResult hr = HTTPHelper.executeHttpGet(RootApi.getInstance(context).getModuleApi(RootApi.USER_API) + "/v2/user/role", context);
			if (hr.getState() == 1) {
				JSONObject o = new JSONObject(hr.getResult());
				// Only return code 1001, which ActionFeedbackUtils maps to success, updates
				// anything; other codes leave the properties unchanged.
				if ("1001".equals(o.getString("retcode"))) {
					JSONObject uO = o.getJSONObject("return").getJSONObject("user_auth");
					// Each update is separate, so a missing key throws after earlier properties
					// were already written; the catch below logs it.
					ConfigManager.getInstance(context).updateProperty("user_identity", uO.getString("identity"), context);
					ConfigManager.getInstance(context).updateProperty("user_car_license", uO.getString("car_license"), context);
					ConfigManager.getInstance(context).updateProperty("user_driving_license", uO.getString("driving_license"), context);
					// user_is_driver is only ever set to 1 here; a non-driver role leaves any
					// earlier value in place.
					if (o.getJSONObject("return").getString("role").equals("driver")) {
						ConfigManager.getInstance(context).updateProperty("user_is_driver", "1", context);
					}
				}
			}
		} catch (Exception e) {
			Log.logE(e, this);
		}
	}
}
