package com.telderex.android.api.user.mileage;

/**
 * Receives a route mileage result; the task picks onSuccess or onFailed by the result's success
 * flag.
 */
public interface RouteMileageRequestListener {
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
	void onSuccess(RouteMileageRequestResult result);

	/**
	 * 查找失败的处理
	 * 
	 * @param result
	 *            查询结果
	 */
	void onFailed(RouteMileageRequestResult result);

}
