package com.telderex.android.api.user.set;

public interface GetUserSetRequestListener {
	/**
	 * 成功
	 * @param userLoginResult
	 */
	public void onSuccess(GetUserSetRequestResult userLoginResult);
	/**
	 * 失败
	 * @param userLoginResult
	 */
	public void onFailed(GetUserSetRequestResult userLoginResult);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	
}
