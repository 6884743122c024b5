package com.telderex.android.api.user.set;

public interface UserSetRequestListener {
	/**
	 * 成功
	 * @param result
	 */
	public void onSuccess(UserSetRequestResult result);
	/**
	 * 失败
	 * @param result
	 */
	public void onFailed(UserSetRequestResult result);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	
}
