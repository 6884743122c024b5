/*
 * Callback that receives the outcome of a route status request as either a failure or a success.
 */
package com.telderex.android.api.route.status;

public interface RouteStatusRequestListener {
    void updateProgress(int progress);

    void onFailed(RouteStatusRequestResult result);

    void onSuccess(RouteStatusRequestResult result);
}
