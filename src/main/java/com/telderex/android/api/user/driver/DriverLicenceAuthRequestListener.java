/*
 * Receives the outcome of DriverLicenceAuthRequestTask, which calls onSuccess or onFailed once
 * from onPostExecute.
 */
package com.telderex.android.api.user.driver;

public interface DriverLicenceAuthRequestListener {
	public void onSuccess(DriverLicenceAuthRequestResult result);
	public void onFailed(DriverLicenceAuthRequestResult result);
	public void updateProgress(int progress);
}
