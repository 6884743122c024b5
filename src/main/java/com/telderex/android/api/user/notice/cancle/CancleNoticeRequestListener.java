package com.telderex.android.api.user.notice.cancle;

public interface CancleNoticeRequestListener {
	/**
	 * 成功
	 * @param userLoginResult
	 */
	public void onSuccess(CancleNoticeRequestResult userLoginResult);
	/**
	 * 失败
	 * @param userLoginResult
	 */
	public void onFailed(CancleNoticeRequestResult userLoginResult);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	 
}
