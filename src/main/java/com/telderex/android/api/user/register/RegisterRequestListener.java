package com.telderex.android.api.user.register;

public interface RegisterRequestListener {
	/**
	 * 成功
	 * @param userLoginResult
	 */
	public void onSuccess(RegisterRequestResult userLoginResult);
	/**
	 * 失败
	 * @param userLoginResult
	 */
	public void onFailed(RegisterRequestResult userLoginResult);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	
}
