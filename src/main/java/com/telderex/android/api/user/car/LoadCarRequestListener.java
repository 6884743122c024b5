/*
 * Callbacks for a car-list request: success and failure, each with the LoadCarRequestResult, plus
 * progress.
 */
package com.telderex.android.api.user.car;

public interface LoadCarRequestListener {
	public void updateProgress(int progress);

	public void onSuccess(LoadCarRequestResult result);

	public void onFailed(LoadCarRequestResult result);
}
