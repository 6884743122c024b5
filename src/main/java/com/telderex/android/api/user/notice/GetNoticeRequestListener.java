package com.telderex.android.api.user.notice;

/**
 * Callbacks for GetNoticeRequestTask; exactly one of onSuccess or onFailed fires per completed
 * request.
 */
public interface GetNoticeRequestListener {
	/**
	 * 更新信息进度
	 * 
	 * @param num 百分比进度
	 */
	void updateProgress(int num);

	/**
	 * 查找成功的处理
	 * 
	 * @param result
	 *            查询结果
	 */
	void onSuccess(GetNoticeRequestResult result);

	/**
	 * 查找失败的处理
	 * 
	 * @param result
	 *            查询结果
	 */
	void onFailed(GetNoticeRequestResult result);

}
