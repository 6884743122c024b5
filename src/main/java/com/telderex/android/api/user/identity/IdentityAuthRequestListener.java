/*
 * Callbacks through which IdentityAuthRequestTask reports the identity upload outcome, choosing
 * onSuccess or onFailed by the result's success flag.
 */
package com.telderex.android.api.user.identity;

public interface IdentityAuthRequestListener {
	public void updateProgress(int progress);
	public void onSuccess(IdentityAuthRequestResult result);
	public void onFailed(IdentityAuthRequestResult result);	
}
