/*
 * Receives the outcome of EvaluateRequestTask, which calls onSuccess or onFailed once from
 * onPostExecute.
 */
package com.telderex.android.api.user.evaluate;

public interface EvaluateRequestListener {
	public void onSuccess(EvaluateRequestResult result);
	public void onFailed(EvaluateRequestResult result);
	public void updateProgress(int progress);
}
