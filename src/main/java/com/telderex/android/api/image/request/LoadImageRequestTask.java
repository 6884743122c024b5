/*
 * Downloads an image off the UI thread using one request map with url, optional path, cache and
 * imageView entries. With no path, the download stream is stored in the result; with a path, the
 * file is saved and its path recorded. onPostExecute passes the result to the listener's onSuccess
 * or onFailed according to its success flag.
 */
package com.telderex.android.api.image.request;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.telderex.android.normal.HTTPHelper;

import java.util.Map;

public class LoadImageRequestTask extends AsyncTask<Map<String, Object>, Void, LoadImageRequestResult> {

	private String url;
	public final static String findUserTag = "api.php";
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String NET_CLOSED = "网络未开启";
	private Context context;

	private LoadImageRequestListener listener;

	public LoadImageRequestTask(Context context, LoadImageRequestListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected LoadImageRequestResult doInBackground(Map<String, Object>... param) {
		LoadImageRequestResult result = new LoadImageRequestResult();

		if (HTTPHelper.checkNetWorkStatus(context)) {
			// Stays false unless a download step completes.
			boolean isSucess=false;
			
			try {
				// 下载：无保存路径时返回输入流，否则保存到文件
				if (param[0].get("path") == null) {
					result.setInStream(HTTPHelper.downLoadFile(param[0].get("url").toString()));
					isSucess=true;
				} else {
					// The boolean returned by the save-to-file download becomes the success flag.
					isSucess=HTTPHelper.downLoadFile(param[0].get("url").toString(), param[0].get("path").toString());
					result.setFilePath(param[0].get("path").toString());
				}
				// The url and cache entries are read with toString, so a missing one throws and
				// control goes to the catch below. The imageView entry is only cast, so it may be
				// null.
				result.setCache(Boolean.parseBoolean(param[0].get("cache").toString()));
				result.setImageView((ImageView) param[0].get("imageView"));
				result.setUrl(param[0].get("url").toString());
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			// Applied after the try block, so the flag reflects the download step even if a later
			// read threw. When the network is up, resultMsg stays null.
			result.setIfSucess(isSucess);
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(LoadImageRequestResult result) {

		// Runs on the UI thread with the object returned by doInBackground.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}

	@Override
	protected void onCancelled() {
		
	}
}
