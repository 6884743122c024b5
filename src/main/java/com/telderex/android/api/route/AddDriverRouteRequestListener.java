/*
 * Callbacks for AddDriverRouteRequestTask, whose onPostExecute calls onSuccess or onFailed
 * according to the result's success flag.
 */
package com.telderex.android.api.route;

public interface AddDriverRouteRequestListener {
	
	public void updateProgress(int progress);
	
	
	public void onFailed(AddDriverRouteRequestResult result);
	
	public void onSuccess(AddDriverRouteRequestResult result);
	

}
