/*
 * Sends the same car-edit request as the photo-upload task, but as a plain POST with no file, for
 * edits where the car photo is unchanged. The parameter map is posted together with its "kong"
 * string. On the background thread, the HTTP state and JSON retcode are then mapped to a
 * TaskResult message and success flag.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改车辆照片未修改的情况下
 */
public class UpdateCarNoFileAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {
    public UpdateCarNoFileAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
        super(context, listener);
    }

    /**
     * The URL is the MAIN_API base plus the car-edit path, identical to the upload variant; param
     * has no effect on it.
     */
    public String createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
                .append("/v2/car/car-edit");
        String url = temp.toString();
        return url;
    }

    @Override
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
        TaskResult<String> result = new TaskResult<String>();
        if (HTTPHelper.checkNetWorkStatus(context)) {
            // Here "kong" is passed to executeHttpPost as is, while the upload variant first
            // splits it into an array of values.
            HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),
                    context, params[0], params[0].get("kong"));
            // Only state 1 reads the body; state -1 and any other value produce the same
            // network-error text.
            switch (hr.getState()) {
                case -1:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    try {
                        JSONObject o = new JSONObject(hr.getResult());
                        // successCode is inherited from BlockingUiAsyncTask, and a matching
                        // retcode is the only path that sets success to true.
                        if (successCode.equals(o.getString("retcode"))) {
                            result.setMessage("修改车辆成功");
                            result.setSuccess(true);
                        } else {
                            // retcode must parse as an int for the feedback lookup; a
                            // NumberFormatException is not handled by the JSONException catch.
                            result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
                            result.setSuccess(false);
                        }
                    } catch (JSONException e) {
                        result.setMessage("网络异常");
                        result.setSuccess(false);
                    }
                    break;
                default:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
            }

        } else {
            // With no network, no request is sent and the message is read from the net_is_close
            // resource.
            result.setMessage(context.getResources().getString(R.string.net_is_close));
            result.setSuccess(false);
        }
        return result;
    }
}
