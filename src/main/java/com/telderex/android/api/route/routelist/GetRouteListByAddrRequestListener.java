/*
 * Callbacks a route-list request reports to; onSuccess or onFailed receives the parsed result.
 */
package com.telderex.android.api.route.routelist;

public interface GetRouteListByAddrRequestListener {
	public void updateProgress(int total);

	public void onSuccess(GetRouteListByAddrRequestResult result);

	public void onFailed(GetRouteListByAddrRequestResult result);
}
