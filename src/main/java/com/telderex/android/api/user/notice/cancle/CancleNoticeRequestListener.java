package com.telderex.android.api.user.notice.cancle;

public interface CancleNoticeRequestListener {
	/**
	 * 成功
	 * @param result
	 */
	public void onSuccess(CancleNoticeRequestResult result);
	/**
	 * 失败
	 * @param result
	 */
	public void onFailed(CancleNoticeRequestResult result);
	/**
	 * 正在更新任务完成进度
	 * @param postion
	 */
	public void updateProgress(int postion);
	 
}
