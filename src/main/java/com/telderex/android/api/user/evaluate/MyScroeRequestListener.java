/*
 * Receives a parsed score result as MyScroeRequestResult through onSuccess or onFailed.
 */
package com.telderex.android.api.user.evaluate;

public interface MyScroeRequestListener {
	public void onSuccess(MyScroeRequestResult result);
	public void onFailed(MyScroeRequestResult result);
	public void updateProgress(int progress);
}
