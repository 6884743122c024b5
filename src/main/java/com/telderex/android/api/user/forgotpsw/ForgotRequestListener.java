/*
 * Callback contract through which the password-reset task reports its outcome.
 */
package com.telderex.android.api.user.forgotpsw;

public  interface ForgotRequestListener{
	public void updateProgress(int type);
	public void onSuccess(ForgotRequestResult result);
	public void onFailed(ForgotRequestResult result);
}
