/*
 * Callback contract for avatar uploads; success and failure each receive the result.
 */
package com.telderex.android.api.user.uploadheader;

public interface UploadHeaderRequestListener {
	public void onSuccess(UploadHeaderRequestResult result);

	public void onFailed(UploadHeaderRequestResult result);

	public void updateProgress(int progress);
}
