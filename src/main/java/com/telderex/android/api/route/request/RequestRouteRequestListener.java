package com.telderex.android.api.route.request;

/**
 * 申请合乘监听器
 */
public interface RequestRouteRequestListener {
    /**
     * 加载成功回调函数
     * 该函数运行在ui线程中
     * @param result
     */
    public void onSuccess(RequestRouteRequestResult result);

    /**
     * 加载失败回调函数
     * 该函数运行在ui线程中
     * @param result
     */
    public void onFailed(RequestRouteRequestResult result);

    /**
     * 更新进度
     * 该函数运行在ui线程中
     * @param count 更新的进度
     */
    public void updateProgress(int count);
}
