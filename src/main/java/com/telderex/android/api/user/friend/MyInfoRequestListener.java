/*
 * Callback contract through which the user-profile task reports a parsed profile or a failure.
 */
package com.telderex.android.api.user.friend;

public  interface MyInfoRequestListener{
    public void updateProgress(int type);
    public void onSuccess(MyInfoRequestResult result);
    public void onFailed(MyInfoRequestResult result);
}
