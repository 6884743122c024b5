/*
 * Callbacks that LoadImageRequestTask invokes on the UI thread with the download result.
 */
package com.telderex.android.api.image.request;

public interface LoadImageRequestListener {
	public void onSuccess(LoadImageRequestResult result);

	public void onFailed(LoadImageRequestResult result);

	public void updateProgress(int value);
}
