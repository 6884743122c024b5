/*
 * Fetches one user's assessment score on a background thread and hands the result to a listener on
 * the UI thread. The caller runs the task with a map holding "uid". doInBackground turns that uid
 * into a GET URL, checks connectivity, and maps the HTTP state onto a MyScroeRequestResult.
 * onPostExecute then sends the result to onSuccess or onFailed according to its success flag.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.Map;

public class MyScroeRequestTask extends
        AsyncTask<Map<String, String>, Void, MyScroeRequestResult> {

    /** 未知错误 */
    public static final String UNKNOW_ERROR = "未知错误";

    /** 网络未开启 */
    public static final String NET_CLOSED = "网络未开启";

    public static final String findUserTag = "api.php";

    private Context context = null;

    private String url;

    private MyScroeRequestListener listener;

    public MyScroeRequestTask(Context context, MyScroeRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Stores the URL in the url field instead of returning it, so it must run before the GET.
     * Example: base B and uid 42 give B/assess/reciveassessscore/42/ followed by the check value
     * that StringUtil.getUidCheck derives from the same uid and context.
     */
    public void createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/assess/reciveassessscore/").append(param.get("uid")).append("/").append(StringUtil.getUidCheck(param.get("uid"), context));
        url = temp.toString();
    }

    @Override
    protected MyScroeRequestResult doInBackground(Map<String, String>... params) {
        MyScroeRequestResult result = new MyScroeRequestResult();
        createUrl(params[0]);
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(url, context);
            // State 1 hands the body to the result's own parser, which decides success; -1 keeps
            // the helper's error message; any other state is reported as the unknown-error text.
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

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(MyScroeRequestResult result) {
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
