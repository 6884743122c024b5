/*
 * Loads commute data for a location. doInBackground builds a URL from the lng/lat map, checks
 * connectivity and issues a GET. On a success retcode it flattens the reply into one string map of
 * eleven values: the four work_routes entries, normal_routes, and the six home/work address
 * fields. That map is returned in a TaskResult. The six address values are also written through
 * ConfigManager. context and successCode are not declared here and come from the
 * BlockingUiAsyncTask base, which also receives the listener from the constructor.
 */
package com.telderex.android.api.route.work;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkInfoAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, String>> {

    public GetWorkInfoAsyncTask(Context context, OnTaskCompleteListener<HashMap<String, String>> listener) {
        super(context, listener);
    }

    @Override
    protected TaskResult<HashMap<String, String>> doInBackground(
            HashMap<String, String>... params) {
        TaskResult<HashMap<String, String>> result = new TaskResult<HashMap<String, String>>();
        if (HTTPHelper.checkNetWorkStatus(context)) {
            // Only the first map is used. It must not be null, because createUrl reads lng and lat
            // from it.
            HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
            switch (hr.getState()) {
                case -1:
                    // A transport error gets a fixed network-error message and no result data.
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    JSONObject o;
                    try {
                        o = new JSONObject(hr.getResult());
                        if (successCode.equals(o.getString("retcode"))) {
                            result.setMessage("请求成功");
                            result.setSuccess(true);
                            // Every key read below is required. If work_routes, user_addr_info or
                            // any one field is missing, a JSONException is thrown and the whole
                            // result becomes a failure.
                            JSONObject or = o.getJSONObject("return");

                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("workstart_find_driver", or.getJSONObject("work_routes").getString("workstart_find_driver"));
                            data.put("workstart_find_passenger", or.getJSONObject("work_routes").getString("workstart_find_passenger"));
                            data.put("workover_find_driver", or.getJSONObject("work_routes").getString("workover_find_driver"));
                            data.put("workover_find_passenger", or.getJSONObject("work_routes").getString("workover_find_passenger"));
                            // normal_routes is read with getString, so it is passed on as text
                            // rather than parsed.
                            data.put("normal_routes", or.getString("normal_routes"));
                            data.put("home_addr", or.getJSONObject("user_addr_info").getString("home_addr"));
                            data.put("home_lng", or.getJSONObject("user_addr_info").getString("home_lng"));
                            data.put("home_lat", or.getJSONObject("user_addr_info").getString("home_lat"));
                            data.put("work_addr", or.getJSONObject("user_addr_info").getString("work_addr"));
                            data.put("work_lng", or.getJSONObject("user_addr_info").getString("work_lng"));
                            data.put("work_lat", or.getJSONObject("user_addr_info").getString("work_lat"));
                            // These writes re-read the same six keys that the map has already read
                            // successfully. They therefore run only after every field is known to
                            // be present, and a missing key stops the method before any write
                            // happens.
                            ConfigManager.getInstance(context).updateProperty("home_addr", or.getJSONObject("user_addr_info").getString("home_addr"), context);
                            ConfigManager.getInstance(context).updateProperty("home_lng", or.getJSONObject("user_addr_info").getString("home_lng"), context);
                            ConfigManager.getInstance(context).updateProperty("home_lat", or.getJSONObject("user_addr_info").getString("home_lat"), context);
                            ConfigManager.getInstance(context).updateProperty("work_addr", or.getJSONObject("user_addr_info").getString("work_addr"), context);
                            ConfigManager.getInstance(context).updateProperty("work_lng", or.getJSONObject("user_addr_info").getString("work_lng"), context);
                            ConfigManager.getInstance(context).updateProperty("work_lat", or.getJSONObject("user_addr_info").getString("work_lat"), context);
                            // Result data is set only on this path. On every failure path the
                            // result carries only a message and the false flag.
                            result.setResult(data);

                        } else {
                            // The retcode must be numeric text here, because Integer.parseInt
                            // converts it before ActionFeedbackUtils maps it to a message.
                            result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
                            result.setSuccess(false);
                        }
                    } catch (JSONException e) {
                        result.setMessage("网络异常");
                        result.setSuccess(false);
                        Log.logE(e, this);
                    }
                    break;
                default:
                    // Any unexpected HTTP state reports the same network-off string as having no
                    // connectivity.
                    result.setMessage(context.getResources().getString(R.string.net_is_close));
                    result.setSuccess(false);
                    break;
            }
        } else {
            result.setMessage(context.getResources().getString(R.string.net_is_close));
            result.setSuccess(false);

        }
        return result;
    }

    /**
     * The URL is returned rather than stored in a field. For lng "116.4" and lat "39.9" it is
     * base/v2/route/app-main/<check>?lng=116.4&lat=39.9, where the check value comes from
     * StringUtil.getCheck over the whole map.
     */
    public String createUrl(Map<String, String> param) {

        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
                .append("/v2/route/app-main/")
                .append(StringUtil.getCheck(param, context))
                .append("?lng=").append(param.get("lng"))
                .append("&lat=").append(param.get("lat"));
        String url = temp.toString();
        return url;
    }
}
