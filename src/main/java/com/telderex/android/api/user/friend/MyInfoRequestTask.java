/*
 * Loads a user's complete profile in the background and reports it to a listener on the UI thread.
 * The caller passes a map with "uid", and doInBackground builds a GET URL from it. The request is
 * skipped when no network is available; otherwise MyInfoRequestResult parses a successful body.
 * onPostExecute then calls onSuccess or onFailed according to the result's flag.
 */
package com.telderex.android.api.user.friend;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class MyInfoRequestTask extends
        AsyncTask<Map<String, String>, Void, MyInfoRequestResult> {

    /** 未知错误 */
    public static final String UNKNOW_ERROR = "未知错误";

    /** 网络未开启 */
    public static final String NET_CLOSED = "网络未开启";

    public static final String findUserTag = "api.php";

    private Context context = null;

    private String url;

    private MyInfoRequestListener listener;

    public MyInfoRequestTask(Context context, MyInfoRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Writes the url field that doInBackground reads next. Example: base B and uid 42 give
     * B/v2/all_user_info/42/ plus the check value from StringUtil.getUidCheck. The map must
     * contain uid, because its value is dereferenced with toString.
     */
    public void createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/v2/all_user_info/")
                .append(param.get("uid").toString()).append("/").append(StringUtil.getUidCheck(param.get("uid").toString(), context));
        url = temp.toString();
    }

    @Override
    protected MyInfoRequestResult doInBackground(Map<String, String>... params) {
        MyInfoRequestResult result = new MyInfoRequestResult();
        createUrl(params[0]);
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(url, context);
            // State -1 keeps the helper's message and leaves the flag false from construction; any
            // state other than -1 or 1 gets the unknown-error text.
            switch (hr.getState()) {
                case -1:
                    result.setResultMsg((hr.getErrorMsg()));
                    break;
                case 1:
                    result.parseUser(hr.getResult(), context);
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

    /**
     * A cancelled AsyncTask does not run onPostExecute, so after cancel the listener receives
     * neither callback.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(MyInfoRequestResult result) {
        if (result.isIfSucess()) {
            listener.onSuccess(result);
        } else {
            listener.onFailed(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

}
