/*
 * Turns a route status JSON reply into a success flag, a message, and the status, role, apply_id
 * and assess values. The task that runs the request creates the object. On transport errors it
 * sets the flag and message itself. When a body arrives, it calls parseUser on the body, and the
 * listener then reads the getters.
 */
package com.telderex.android.api.route.status;

import android.content.Context;

import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteStatusRequestResult {

    /**
     * Compared as text with the reply's retcode read through getString, not as a number.
     */
    public static final String successCode = "1001";
    public static final String PARSE_ERROR = "解析数据出错";

    private String resultMsg;
    private boolean ifSucess;
    private String status;
    private String role;
    private String apply_id;
    private int assess;

    /**
     * On a success retcode, reads return.val as the message and return.assess, then status, role
     * and apply_id from the nested return.status object. Any other retcode goes to the message
     * lookup instead. A missing key or wrong type at any step throws a JSONException, which ends
     * in the catch block.
     */
    public void parseUser(String result, Context context) {
        try {
            JSONObject o = new JSONObject(result);
            if (successCode.equals(o.getString("retcode"))) {
                JSONObject uO = o.getJSONObject("return");
                // The flag is set before the remaining reads. If any of those reads throws, the
                // catch block resets it to false, but fields assigned before the throw keep their
                // values.
                ifSucess = true;
                resultMsg = uO.getString("val");
                assess = uO.getInt("assess");
                status = uO.getJSONObject("status").getString("status");
                role = uO.getJSONObject("status").getString("role");
                apply_id = uO.getJSONObject("status").getString("apply_id");

            } else {
                // The message comes from the first non-null lookup, in this order: the shared code
                // table, then the user code table, then the server's own return.val text. If the
                // reply has no return.val when it is needed, this throws into the catch block.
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
            // The exception text is appended directly after PARSE_ERROR, with no separator.
            resultMsg = PARSE_ERROR + e.getMessage().toString();
            ifSucess = false;
            e.printStackTrace();
        }
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public boolean isIfSucess() {
        return ifSucess;
    }

    public void setIfSucess(boolean ifSucess) {
        this.ifSucess = ifSucess;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public int getAssess() {
        return assess;
    }

    public void setAssess(int assess) {
        this.assess = assess;
    }
}
