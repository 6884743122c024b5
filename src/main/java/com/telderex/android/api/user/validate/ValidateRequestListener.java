package com.telderex.android.api.user.validate;

public interface ValidateRequestListener {

	/**
	 * 处理验证请求结果
	 * 
	 * @param result
	 *            验证请求结果
	 */
	public void onSuccess(ValidateRequestResult result);

	/**
	 * 处理验证请求结果
	 * 
	 * @param result
	 *            验证请求结果
	 */
	public void onFailed(ValidateRequestResult result);

	/**
	 * 通知调用者，进度更新
	 */
	public void updateProgress(int progressVaule);
}
