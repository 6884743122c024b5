/*
 * Carries the outcome of an image download back to the UI. It holds either an open InputStream or
 * a saved file path, plus the cache flag, target ImageView and source URL, which
 * LoadImageRequestTask copies from its request map. LoadImageRequestTask sets the success flag
 * directly from the download outcome. parseUser instead reads a JSON reply with a retcode and a
 * return object.
 */
package com.telderex.android.api.image.request;

import android.content.Context;
import android.widget.ImageView;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadImageRequestResult {

	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";

	private String filePath;
	private String resultMsg;
	private boolean ifSucess;
	/**
	 * Set when the request had no save path; when a path is given, filePath is set instead.
	 */
	private InputStream inStream;
	/**
	 * Parsed with Boolean.parseBoolean, so any text other than "true" in any letter case gives
	 * false.
	 */
	private boolean cache;
	private ImageView imageView;
	private String url;

	/**
	 * A retcode of 1001 counts as success with a fixed message. Other codes take their message
	 * from ResultCodeUtil, then UserCodeUtil, then return.val.
	 */
	public void parseUser(String userJsonStr, Context context) {
		try {

			JSONObject returnObj = new JSONObject(userJsonStr);
			String retCode = returnObj.getString("retcode");
			if (successCode.equals(retCode)) {
				// 仅校验"return"节点存在
				returnObj.getJSONObject("return");
				// If return is missing, the call above throws before this line, so the reply is
				// handled as a parse error.
				this.ifSucess = true;

				this.resultMsg = "恭喜您，路线已生成";
			} else {
				String msg = ResultCodeUtil.getResultMsg(returnObj.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(returnObj.getString("retcode"));
				}
				if (msg == null) {
					msg = returnObj.getJSONObject("return").getString("val");
				}
				this.resultMsg = msg;
				this.ifSucess = false;
			}

		} catch (JSONException e) {
			// A malformed reply or a missing key ends here, and the message becomes the
			// parse-error prefix followed by the exception text.
			this.resultMsg = PARSE_ERROR + e.getMessage().toString();
			e.printStackTrace();
		}
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public void setInStream(InputStream inStream) {
		this.inStream = inStream;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
