/*
 * Receives the outcome of EvaluateListRequestTask, which calls onSuccess or onFailed once from
 * onPostExecute.
 */
package com.telderex.android.api.user.evaluate;

public interface EvaluateListRequestListener {
	public void onSuccess(EvaluateListRequestResult result);
	public void onFailed(EvaluateListRequestResult result);
	public void updateProgress(int progress);
}
