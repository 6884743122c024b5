/*
 * Receives CarAuthRequestTask's parsed result on success or failure, plus progress updates.
 */
package com.telderex.android.api.user.car;

public interface CarAuthRequestListener {
	public void updateProgress(int progress);

	public void onSuccess(CarAuthRequestResult result);

	public void onFailed(CarAuthRequestResult result);
}
