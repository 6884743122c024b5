/*
 * Posts one bug-report text to the server off the UI thread, using the loading dialog and listener
 * routing from BlockingUiAsyncTask. The URL path carries the SDK level, app version name, and
 * stored user_id. The outcome is a TaskResult whose success flag requires both an HTTP state of 1
 * and a JSON retcode equal to successCode. A Chinese message describes which stage failed.
 */
package com.telderex.android.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendBugToServerAsynctask extends
        BlockingUiAsyncTask<String, String> {

    public SendBugToServerAsynctask(Context context,
            OnTaskCompleteListener<String> listener) {
        super(context, listener);
    }

    /**
     * The version name comes from PackageManager. If that lookup throws, version stays null and
     * StringBuffer appends the text "null" to the path.
     */
    public String createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        String version = null;
        try {
            String channelNumber = String
                    .valueOf(context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                            .get("channel"));
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/log/01/")
                .append(Build.VERSION.SDK).append("/")
                .append(version).append("/")
                .append(ConfigManager.getInstance(context).getProperty("user_id"));
        String url = temp.toString();
        return url;
    }

    @Override
    protected TaskResult<String> doInBackground(String... params) {
        TaskResult<String> result = new TaskResult<String>();
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Only params[0] is sent, as the POST field "msg"; execute() must be given at least
            // one argument.
            map.put("msg", params[0]);
            HttpResult hr = HTTPHelper.executeHttpPost(createUrl(null),
                    context, map);
            try {
                // Both checks must pass: state 1 from HTTPHelper, then retcode "1001" in the JSON
                // body. Any other retcode yields "发送日志失败".
                if (hr.getState() == 1) {
                    JSONObject jo = new JSONObject(hr.getResult());
                    String retcode = jo.getString("retcode");
                    if (retcode.equals(successCode)) {
                        result.setSuccess(true);
                        result.setMessage("发送日志成功");
                    } else {
                        result.setSuccess(false);
                        result.setMessage("发送日志失败");
                    }
                } else {
                    result.setSuccess(false);
                    result.setMessage("网络异常");
                }
            } catch (Exception e) {
                result.setSuccess(false);
                result.setMessage("网络异常");
                Log.logE(e,this);
            }
        } else {
            result.setSuccess(false);
            result.setMessage("网络不可用");
        }
        return result;
    }

}
