/*
 * Callbacks for RefreshTokenRequestTask, which reports every outcome through onSuccess.
 */
package com.telderex.android.api.user.login;

public interface RefreshTokenRequestListener {
	public void updateProgress(int progress);
	public void onSuccess(RefreshTokenRequestResult result);
	public void onFailed(RefreshTokenRequestResult result);	
}
