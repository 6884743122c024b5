/*
 * Receives the result of a route deletion; the task calls onSuccess or onFailed according to the
 * result's success flag.
 */
package com.telderex.android.api.route.cancel;

public interface CancelRouteRequestListener {

	public void updateProgress(int progressStatus);

	public void onSuccess(CancelRouteRequestResult result);

	public void onFailed(CancelRouteRequestResult result);

}
