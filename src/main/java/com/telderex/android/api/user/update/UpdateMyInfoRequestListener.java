/*
 * Callback contract for the profile-edit request; success and failure each receive the result.
 */
package com.telderex.android.api.user.update;

public interface UpdateMyInfoRequestListener {
	public void onSuccess(UpdateMyInfoRequestResult result);

	public void onFailed(UpdateMyInfoRequestResult result);

	public void updateProgress(int progress);
}
