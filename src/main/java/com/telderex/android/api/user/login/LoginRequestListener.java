/*
 * Callbacks for LoginRequestTask, which reports every outcome through onSuccess.
 */
package com.telderex.android.api.user.login;

public interface LoginRequestListener {
	public void updateProgress(int progress);
	public void onSuccess(LoginRequestResult result);
	public void onFailed(LoginRequestResult result);	
}
