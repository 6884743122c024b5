/*
 * Performs one route search in the background and reports the parsed result to a listener.
 * doInBackground first builds the URL from the first parameter map into the url field, then checks
 * connectivity, issues a GET and hands the body to SearchRouteRequestResult.parseUser.
 * onPostExecute runs on the main thread and calls onSuccess or onFailed based on the result's
 * flag. createUrl must run before the GET because the request reads the field it sets.
 */
package com.telderex.android.api.route.search;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

/**
 * 搜索路线的异步任务
 */
public class SearchRouteRequestTask extends
        AsyncTask<Map<String, String>, Void, SearchRouteRequestResult> {

    private Context context;
    private String url;
    private SearchRouteRequestListener listener;

    /**
     * 标示 网络未开启的情况
     */
    public static final String NET_CLOSED = "网络未开启";
    /**
     * 标示 未知错误的情况
     */
    public static final String UNKNOW_ERROR = "未知错误";

    public static final String findUserTag = "api.php";

    /**
     * 把传过来的参数组装成url请求
     * 
     * @param map
     */
    public void createUrl(Map<String, String> map) {
        // The map must contain start_lng, start_lat, end_lng, end_lat, offset, type, distance and
        // start_time, since toString is called on every lookup. The query keeps that order, so
        // values 1 to 8 give
        // ?start_lng=1&start_lat=2&end_lng=3&end_lat=4&offset=5&type=6&distance=7&start_time=8.
        // Values are appended as given, after the main base, the search path and the check
        // segment.
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
                .append("/v2/route/search/").append(StringUtil.getCheck(map, context))
                .append("?start_lng=").append(map.get("start_lng").toString())
                .append("&start_lat=").append(map.get("start_lat").toString())
                .append("&end_lng=").append(map.get("end_lng").toString())
                .append("&end_lat=").append(map.get("end_lat").toString())
                .append("&offset=").append(map.get("offset").toString())
                .append("&type=").append(map.get("type").toString())
                .append("&distance=").append(map.get("distance").toString())
                .append("&start_time=").append(map.get("start_time").toString());
        this.url = temp.toString();
    }

    @Override
    protected void onCancelled() {

    }

    public SearchRouteRequestTask(Context context,
            SearchRouteRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected SearchRouteRequestResult doInBackground(
            Map<String, String>... params) {
        SearchRouteRequestResult result = new SearchRouteRequestResult();

        // Any maps after the first are ignored.
        createUrl(params[0]);
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(url, context);
            switch (hr.getState()) {
                // The flag stays at its default false, so the listener receives onFailed with the
                // HttpResult error message.
                case -1:
                    result.setResultMsg(hr.getErrorMsg());
                    break;
                case 1:
                    result.parseUser(hr.getResult(), context);
                    break;
                // States other than -1 and 1 are reported with the UNKNOW_ERROR text.
                default:
                    result.setIfSucess(false);
                    result.setResultMsg(UNKNOW_ERROR);
                    break;
            }
        } else {
            // 网络未开启
            result.setIfSucess(false);
            // When the network is off, the message comes from the net_is_close string resource.
            result.setResultMsg(context.getResources().getString(R.string.net_is_close));
        }
        
        return result;
    }

    @Override
    protected void onPostExecute(SearchRouteRequestResult result) {
        // Called on the main thread; the listener from the constructor must not be null.
        if (result.isIfSucess()) {
            listener.onSuccess(result);
        } else {
            listener.onFailed(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

}
