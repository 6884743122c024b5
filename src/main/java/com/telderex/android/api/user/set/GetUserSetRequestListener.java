package com.telderex.android.api.user.set;

public interface GetUserSetRequestListener {
	/**
	 * 成功
	 * @param result
	 */
	public void onSuccess(GetUserSetRequestResult result);
	/**
	 * 失败
	 * @param result
	 */
	public void onFailed(GetUserSetRequestResult result);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	
}
