/*
 * Sends a ride-share application as a POST: doInBackground builds the URL with a check value from
 * getCheck, posts the first parameter map and parses the reply into a RequestRouteRequestResult.
 * onPostExecute passes that result to the listener's onSuccess or onFailed on the UI thread.
 * createUrl stores the address in url, which the POST then reads, so it must run first.
 */
package com.telderex.android.api.route.request;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

/**
 * 申请合乘的异步任务
 */
public class RequestRouteRequestTask
        extends AsyncTask<Map<String, String>, Void, RequestRouteRequestResult> {

    public static final String NET_CLOSED = "网络未开启";

    public static final String UNKNOW_ERROR = "未知错误";

    public static final String findUserTag = "api.php";

    private Context context;

    private RequestRouteRequestListener listener;

    private String url;

    public void createUrl(Map<String, String> param){
        StringBuffer temp=new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
                .append("/routeapply/apply/")
                .append(getCheck(param));
        url=temp.toString();
    }

    /**
     * 计算请求参数的校验值，passwd 参数先做哈希处理
     */
    public String getCheck(Map<String, String> map) {
        // The check text is each key followed by its value in the map's iteration order, so for
        // a=1 then b=2 it is "a1b2", and the same entries in another order give a different check.
        StringBuffer check=new StringBuffer();
        for(Map.Entry<String, String> e:map.entrySet()){
            check.append(e.getKey());
            if(e.getKey().equals("passwd")){
                // Only the "passwd" value is hashed with StringUtil.sha1 before being appended.
                // Its key is appended as is.
                check.append(StringUtil.sha1(e.getValue()));
            }else{
                check.append(e.getValue());
            }
        }
        // The result is MD5(MD5(text) + "." + key salt), with the salt taken from RootApi for this
        // context.
        String m1=StringUtil.MD5(check.toString());
        String m2=m1+"."+RootApi.getInstance(context).getKeySolt();
        return StringUtil.MD5(m2);
    }

    /**
     * 实例化申请合乘任务
     * @param context
     * @param listener
     */
    public RequestRouteRequestTask(Context context, RequestRouteRequestListener listener) {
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
    protected RequestRouteRequestResult doInBackground(Map<String, String>... params) {
        RequestRouteRequestResult result = new RequestRouteRequestResult();
        // The URL is built before the network check, so the check value is computed even when no
        // request is sent.
        createUrl(params[0]);


        if (HTTPHelper.checkNetWorkStatus(context)) {
            // The same map gives the check value in the path and is also passed to executeHttpPost
            // as the request parameters.
            HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
            switch (hr.getState()) {
                // As in the route list task, state -1 leaves ifSucess false, so onFailed receives
                // the transport error text.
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
    protected void onPostExecute(final RequestRouteRequestResult result) {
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
