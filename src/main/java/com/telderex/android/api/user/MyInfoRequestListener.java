/*
 * Callback contract for a personal-center data request: progress updates, plus success and failure
 * callbacks that both receive a MyInfoRequestResult.
 */
package com.telderex.android.api.user;

/**
 * 我的个人中心数据请求监听
 */
public interface MyInfoRequestListener {
    public void updateProgress(int progress);

    public void onSuccess(MyInfoRequestResult result);

    public void onFailed(MyInfoRequestResult result);
}
