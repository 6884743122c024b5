/*
 * Downloads a route map image for a route_id into a local file path supplied by the caller and
 * hands that path to the listener. createUrl joins the main API base, the route_id and the width
 * entry into a /route/locimg/ URL. doInBackground checks connectivity, downloads through
 * HTTPHelper.downLoadFile and reports success or failure.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.log.Log;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;

import java.util.HashMap;
import java.util.Map;

public class LoadRouteMapPictureAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {
	
	public LoadRouteMapPictureAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	/**
	 * 创建URL
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// width must be a decimal integer string. A missing or non-numeric value throws
		// NumberFormatException, and since createUrl is called inside the try below, it ends as
		// 加载图片失败.
		int width = Integer.parseInt(param.get("width"));
		int height = width *0;
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
			.append("/route/locimg/").append(param.get("route_id"))
			.append("/").append(width)
			.append("/").append(height);
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		// 检查网络连接
		if (HTTPHelper.checkNetWorkStatus(context)) {
			try {
				HTTPHelper.downLoadFile(createUrl(params[0]), params[0].get("path"));
				result.setMessage("获取图片成功");
				result.setSuccess(true);
				// The result is the caller's own target path, not the download URL.
				result.setResult(params[0].get("path"));
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.logE(e1, this);
				result.setMessage("加载图片失败");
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
