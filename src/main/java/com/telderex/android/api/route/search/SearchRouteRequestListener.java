/*
 * Receives a route search outcome: onSuccess or onFailed gets the parsed result object.
 */
package com.telderex.android.api.route.search;

/**
 * 搜索路线请求的监听器
 */
public interface SearchRouteRequestListener {
	public void updateProgress(int total);

	public void onSuccess(SearchRouteRequestResult result);

	public void onFailed(SearchRouteRequestResult result);
}
