package com.telderex.android.api.route.myroute;

/**
 * Callbacks for MyRouteListByAddrRequestTask. Each run calls exactly one of onSuccess or onFailed.
 */
public interface MyRouteListByAddrRequestListener {
    /**
     * 加载成功回调函数
     * 该函数运行在ui线程中
     * @param result
     */
    public void onSuccess(MyRouteListByAddrRequestResult result);

    /**
     * 加载失败回调函数
     * 该函数运行在ui线程中
     * @param result
     */
    public void onFailed(MyRouteListByAddrRequestResult result);

    /**
     * 更新进度
     * 该函数运行在ui线程中
     * @param count 更新的进度
     */
    public void updateProgress(int count);
}
