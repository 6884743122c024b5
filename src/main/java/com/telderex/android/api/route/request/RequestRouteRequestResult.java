/*
 * Interprets the reply to a ride-share application: a success retcode needs only a return object
 * and yields a fixed success message. Other codes get a message from the same three-step lookup as
 * the route list parser.
 */
package com.telderex.android.api.route.request;

import android.content.Context;

import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRouteRequestResult {
    /**
     * 返回成功
     */
    public static final String successCode = "1001";

    /**
     * 解析数据出错
     */
    public static final String PARSE_ERROR = "解析数据出错";

    private String resultMsg;

    private boolean ifSucess;

    private User user;

    /**
     * 解析申请合乘返回数据
     * @param result
     * @param context
     */
    public void parseUser(String result, Context context) {
        try {
            JSONObject o = new JSONObject(result);

            if (successCode.equals(o.getString("retcode"))) {
                // The return object's content is not read, but requiring it means a success reply
                // without one ends as a parse error.
                o.getJSONObject("return");
                this.ifSucess = true;
                resultMsg="申请成功";

            } else {
                String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
                if (msg == null) {
                    msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
                }
                if (msg == null) {
                    msg = o.getJSONObject("return").getString("val");
                }
                resultMsg = msg;
                ifSucess = false;
            }
        } catch (JSONException e) {
            // Only the message changes here; ifSucess is set only after return is read, so for a
            // new instance it stays false and the task calls onFailed.
            resultMsg = PARSE_ERROR + e.getMessage().toString();
            e.printStackTrace();
        }
    }


    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isIfSucess() {
        return ifSucess;
    }

    public void setIfSucess(boolean ifSucess) {
        this.ifSucess = ifSucess;
    }
}
