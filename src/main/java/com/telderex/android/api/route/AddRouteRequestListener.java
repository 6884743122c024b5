/*
 * AddRouteRequestTask calls onSuccess or onFailed here according to the result's success flag.
 */
package com.telderex.android.api.route;

public interface AddRouteRequestListener {
	
	public void updateProgress(int progress);
	
	
	public void onFailed(AddRouteRequestResult result);
	
	public void onSuccess(AddRouteRequestResult result);
	

}
