/*
 * Receives AddCarRequestTask's parsed result on success or failure, plus progress updates.
 */
package com.telderex.android.api.user.car;

public interface AddCarRequestListener {
	public void updateProgress(int progress);

	public void onSuccess(AddCarRequestResult result);

	public void onFailed(AddCarRequestResult result);
}
