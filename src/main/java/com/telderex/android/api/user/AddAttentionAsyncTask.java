/*
 * Sends a follow request to the user module and turns the server's JSON reply into a TaskResult
 * that carries a message string. createUrl builds the POST address from three parts: the user
 * module base, a fixed path, and a check suffix that StringUtil.getCheck computes from the
 * parameter map. doInBackground posts that same map to the URL. A retcode equal to the inherited
 * successCode marks success, and any other code is turned into text by ActionFeedbackUtils.
 * Network status is checked first, so no request goes out while offline.
 */
package com.telderex.android.api.user;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAttentionAsyncTask extends
        BlockingUiAsyncTask<HashMap<String, String>, String> {
    public AddAttentionAsyncTask(Context context,
            OnTaskCompleteListener<String> listener) {
        super(context, listener);
    }

    /**
     * The check suffix is derived from param, so this map must be the same one later posted as the
     * body, which doInBackground ensures by passing params[0] to both.
     */
    public String createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.USER_API))
                .append("/fan/attention/").append(StringUtil.getCheck(param, context));
        String url = temp.toString();
        return url;
    }

    @Override
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
        TaskResult<String> result = new TaskResult<String>();
        if (HTTPHelper.checkNetWorkStatus(context)) {
            // Only the first map in params is used; any further maps are ignored.
            HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
            // State 1 is the only state treated as a received body; any other state shows a toast
            // and returns the result without setting success or message here.
            if (hr.getState() == 1) {
                try {
                    JSONObject o = new JSONObject(hr.getResult());
                    if (successCode.equals(o.getString("retcode"))) {
                        result.setSuccess(true);
                        result.setMessage("关注成功");
                    } else {
                        result.setSuccess(false);
                        // The failure text is looked up by the integer value of retcode, so a
                        // reply with retcode "1003" passes 1003 to getFeedback.
                        result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or that has no retcode, lands here with a
                    // fixed failure message.
                    result.setSuccess(false);
                    result.setMessage("关注失败");
                }
            } else {
                ((NormalActivity) context).showToast("网络异常");
            }
        } else {
            // In the offline case the message comes from the net_is_close string resource and no
            // request is made.
            result.setSuccess(false);
            result.setMessage(context.getResources().getString(
                    R.string.net_is_close));
        }
        return result;
    }
}
