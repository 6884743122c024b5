/*
 * Receives the result of a route-application decision; the task calls onSuccess or onFailed
 * according to its flag.
 */
package com.telderex.android.api.route.deal;

/** 请求结果回调监听 */
public interface DealRouteRequestListener {

	public void updateProgress(int progressStatus);

	public void onSuccess(DealRouteRequestResult result);

	public void onFailed(DealRouteRequestResult result);

}
