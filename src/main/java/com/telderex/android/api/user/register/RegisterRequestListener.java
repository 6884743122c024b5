package com.telderex.android.api.user.register;

public interface RegisterRequestListener {
	/**
	 * 成功
	 * @param result
	 */
	public void onSuccess(RegisterRequestResult result);
	/**
	 * 失败
	 * @param result
	 */
	public void onFailed(RegisterRequestResult result);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	
}
