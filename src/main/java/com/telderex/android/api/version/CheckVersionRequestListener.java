/*
 * Callbacks for the version check: success and failure, each with the CheckVersionRequestResult,
 * plus progress.
 */
package com.telderex.android.api.version;

public interface CheckVersionRequestListener {
	public void updateProgress(int progress);

	public void onSuccess(CheckVersionRequestResult result);

	public void onFailed(CheckVersionRequestResult result);
}
