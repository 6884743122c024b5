/*
 * Sends the same ride-share application through BlockingUiAsyncTask and returns a
 * TaskResult<String> whose message is the text to show and whose flag tells the outcome. The URL
 * carries StringUtil.getCheck's check value, and the same map is posted as parameters. Transport
 * errors, unknown states and unparsable replies all get the same network-error text, server error
 * codes get a feedback text, and a closed network gets the resource text.
 */
package com.telderex.android.api.route.request;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请合乘的异步任务
 */
public class RouteRequestAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

    public RouteRequestAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
        super(context, listener);
    }

    /**
     * Builds the URL anew on each call from the MAIN_API base, the path and the map's check value,
     * and returns it rather than storing it.
     */
    public String createUrl(Map<String, String> param){
        StringBuffer temp=new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
                .append("/routeapply/apply/")
                .append(StringUtil.getCheck(param,context));
        return temp.toString();
    }

    @Override
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
        TaskResult<String> result=new TaskResult<String>();
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
            switch (hr.getState()) {
                case -1:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    try {
                        JSONObject o = new JSONObject(hr.getResult());
                        // successCode and context are not declared in this class and are
                        // inherited.
                        if (successCode.equals(o.getString("retcode"))) {
                            result.setMessage("申请成功");
                            result.setSuccess(true);
                        } else {
                            // retcode must be an integer string here, since Integer.parseInt turns
                            // it into the code whose default feedback text is shown.
                            result.setMessage(ActionFeedbackUtils.getDefaultFeedback(Integer.parseInt(o.getString("retcode"))));
                            result.setSuccess(false);
                        }
                    } catch (JSONException e) {
                        result.setMessage("网络异常");
                        result.setSuccess(false);
                        // Parse failures are logged with this task as the source, then reported as
                        // a network error.
                        Log.logE(e,this);
                    }
                    break;
                default:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
            }
        } else {
            result.setMessage(context.getResources().getString(R.string.net_is_close));
            result.setSuccess(false);
        }
        return result;
    }

}
