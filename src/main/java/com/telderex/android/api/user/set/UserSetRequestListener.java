package com.telderex.android.api.user.set;

public interface UserSetRequestListener {
	/**
	 * 成功
	 * @param userLoginResult
	 */
	public void onSuccess(UserSetRequestResult userLoginResult);
	/**
	 * 失败
	 * @param userLoginResult
	 */
	public void onFailed(UserSetRequestResult userLoginResult);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	
}
