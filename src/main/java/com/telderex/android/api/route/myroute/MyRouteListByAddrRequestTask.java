/*
 * Runs the route list request off the UI thread: doInBackground builds a GET URL with a check
 * value from the first parameter map, checks connectivity, fetches the reply and fills a
 * MyRouteListByAddrRequestResult. onPostExecute then hands that result to the listener's onSuccess
 * or onFailed on the UI thread. The url field carries the address from createUrl to the request,
 * so createUrl must run first.
 */
package com.telderex.android.api.route.myroute;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

/**
 * 获取我参与的路线列表的异步任务
 */
public class MyRouteListByAddrRequestTask
        extends AsyncTask<Map<String, String>, Void, MyRouteListByAddrRequestResult> {

    public static final String NET_CLOSED = "网络未开启";

    public static final String UNKNOW_ERROR = "未知错误";

    public static final String findUserTag = "api.php";

    private Context context;

    private MyRouteListByAddrRequestListener listener;

    private String url;

    /**
     * The URL is the MAIN_API base, "/v2/route/partinroute/", the check value of the whole map,
     * then "?type=" and the map's type; a map without "type" throws NullPointerException here.
     */
    public void createUrl(Map<String, String> param){
        StringBuffer temp=new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
                .append("/v2/route/partinroute/")
                .append(StringUtil.getCheck(param, context))
                .append("?type="+param.get("type").toString());
        url=temp.toString();
    }

    /**
     * 实例化任务
     * @param context
     * @param listener
     */
    public MyRouteListByAddrRequestTask(Context context, MyRouteListByAddrRequestListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    /**
     * 异步任务的后台执行方法
     * @param params
     * @return
     */
    @Override
    protected MyRouteListByAddrRequestResult doInBackground(Map<String, String>... params) {
        MyRouteListByAddrRequestResult result = new MyRouteListByAddrRequestResult();
        // Only params[0] is used; further maps passed to execute are ignored.
        createUrl(params[0]);


        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(url, context);
            switch (hr.getState()) {
                // State -1 sets only the message; ifSucess keeps its default false, so the
                // listener still gets onFailed.
                case -1:
                    result.setResultMsg(hr.getErrorMsg());
                    break;
                case 1:
                    result.parseUser(hr.getResult(), context);
                    break;
                default:
                    result.setIfSucess(false);
                    result.setResultMsg(UNKNOW_ERROR);
            }

        } else {
            result.setIfSucess(false);
            // The no-network text comes from the string resource, not from NET_CLOSED.
            result.setResultMsg(context.getResources().getString(R.string.net_is_close));
        }
        return result;
    }

    /**
     * 当异步任务被取消时执行该方法
     */
    @Override
    protected void onCancelled() {

    }

    /**
     * 异步任务执行完毕之后，在UI线程中渲染的任务
     * @param result
     */
    @Override
    protected void onPostExecute(final MyRouteListByAddrRequestResult result) {
        if (result.isIfSucess()) {
            listener.onSuccess(result);
        } else {
            listener.onFailed(result);
        }
    }

    /**
     * 在执行第一步操作之前要进行的操作
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 更新进度，该方法运行在主线程
     * @param values
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
