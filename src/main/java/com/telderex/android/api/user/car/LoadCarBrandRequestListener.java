/*
 * Callback contract: a progress value, then a LoadCarBrandRequestResult on success or on failure.
 */
package com.telderex.android.api.user.car;

public interface LoadCarBrandRequestListener {
	public void updateProgress(int progress);

	public void onSuccess(LoadCarBrandRequestResult result);

	public void onFailed(LoadCarBrandRequestResult result);
}
