/*
 * Fetches the ticket endpoint in the background. doInBackground builds a fixed URL, checks
 * connectivity, issues a GET and fills a TicketRequestResult, and onPostExecute then delivers the
 * result to the listener. HTTP state 1 marks success before the body is parsed. As a result, a
 * reply with a code other than "200", or a body that fails to parse, still reaches onSuccess with
 * a null route.
 */
package com.telderex.android.api.route.ticket;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.Map;

public class TicketRequestTask extends AsyncTask<Map<String, String>, Void, TicketRequestResult> {
    private Context context;
    private TicketRequestListener listener;
    private String url;
    public static final String findRouteTag = "api.php";

    public static final String UNKNOW_ERROR = "未知错误";
    public static final String NET_CLOSED = "网络未开启";

    public TicketRequestTask(Context context, TicketRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The map is not read, so the URL is always the main API base plus "/ticket". This is also why
     * a null map is accepted.
     */
    public void createUrl(Map<String, String> params) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/ticket");
        url = temp.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected TicketRequestResult doInBackground(Map<String, String>... params) {
        TicketRequestResult result = new TicketRequestResult();
        // The task can be executed with no arguments at all. createUrl(null) works here because
        // the map is never used.
        if (params != null && params.length > 0) {
            createUrl(params[0]);
        } else {
            createUrl(null);
        }

        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(url, context);
            switch (hr.getState()) {
                case -1:
                    result.setIfSucess(false);
                    result.setResultMsg(hr.getErrorMsg());
                    break;
                // The flag is set to true on transport success alone, and parseRoute does not
                // change it. A listener's onSuccess therefore has to check getRoute() for null.
                case 1:
                    result.setIfSucess(true);
                    result.parseRoute(hr.getResult());
                    break;
                default:
                    result.setIfSucess(false);
                    result.setResultMsg(UNKNOW_ERROR);
                    break;
            }
        } else {
            result.setIfSucess(false);
            result.setResultMsg(context.getResources().getString(R.string.net_is_close));
        }
        return result;

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(TicketRequestResult result) {
        // These setIfSucess calls write back the value that was just tested. The flag stays
        // exactly as doInBackground left it.
        if (result.isIfSucess()) {
            result.setIfSucess(true);
            this.listener.onSuccess(result);
        } else {
            result.setIfSucess(false);
            this.listener.onFailed(result);
        }
    }

    @Override
    protected void onCancelled() {

    }

}
