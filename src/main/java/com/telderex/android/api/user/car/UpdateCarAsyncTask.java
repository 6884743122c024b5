/*
 * Sends a car-edit request that carries a new photo file as a multipart upload, on the background
 * thread of BlockingUiAsyncTask. doInBackground reads the file path and a query-style service
 * string from the parameter map, and turns the service string into an array of values. It uploads
 * all of it to the car-edit URL, then maps the HTTP state and the JSON retcode to a TaskResult
 * message and success flag.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCarAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {
    public UpdateCarAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
        super(context, listener);
    }

    /**
     * Builds the endpoint from the MAIN_API base plus the car-edit path; the map argument does not
     * change the URL.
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
            // The "kong" entry must be present and hold a string such as "&a=1&b=2": substring(1)
            // drops the leading separator, split gives ["a=1","b=2"], and index 1 after splitting
            // on "=" yields service = ["1","2"]. Every pair needs a value after "=", because a
            // pair like "a=" splits to a single element and indexing [1] then throws.
            String serviceStr = params[0].get("kong");
            String[] serviceArr = serviceStr.substring(1).split("&");
            String[] service = null;
            if (serviceArr != null && serviceArr.length > 0) {
                service = new String[serviceArr.length];
                for (int i = 0;i < serviceArr.length;i++) {
                    service[i] = serviceArr[i].split("=")[1];
                }
            }
            // The values are sent under the array field name provide_service_list[], together with
            // the whole map and the file at "filePath".
            HttpResult hr = HTTPHelper.uploadFileHasArrayParam(createUrl(params[0]), new File(params[0].get("filePath")),
                    context, params[0], service, "provide_service_list[]");
            // Only state 1 reads the response body; state -1 and every other state end with the
            // same network-error text.
            switch (hr.getState()) {
                case -1:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    try {
                        JSONObject o = new JSONObject(hr.getResult());
                        if (successCode.equals(o.getString("retcode"))) {
                            result.setMessage("修改车辆成功");
                            result.setSuccess(true);
                        } else {
                            // Non-success retcodes are turned into a user message through
                            // ActionFeedbackUtils, so retcode must be numeric here; a
                            // NumberFormatException from Integer.parseInt is not covered by the
                            // JSONException catch.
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
            // With no network, no request is made and the message comes from the net_is_close
            // string resource.
            result.setMessage(context.getResources().getString(R.string.net_is_close));
            result.setSuccess(false);
        }
        return result;
    }
}
