/*
 * Holds the outcome of a ticket request. parseRoute turns the reply body into a Route carrying
 * only an id. The success flag is set by the task that runs the request, and the message is set by
 * that task or by parseRoute's catch block.
 */
package com.telderex.android.api.route.ticket;

import com.telderex.android.api.model.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketRequestResult {

    /**
     * Compared as text with the reply's "code" field.
     */
    public static final String successCode = "200";
    public static final String PARSE_ERROR = "解析数据出错";

    private String resultMsg;
    private Route route;
    private boolean ifSucess;

    /**
     * When code equals "200", this reads the object under key "0" and uses its "route" string as
     * the Route id. Any other code sets route to null and sets no message. A JSON error also sets
     * route to null and records the parse message. The success flag is never changed here.
     */
    public void parseRoute(String result) {
        try {
            JSONObject o = new JSONObject(result);
            if (successCode.equals(o.getString("code"))) {
                JSONObject uO = o.getJSONObject("0");
                route = new Route();
                route.setId(uO.getString("route"));
            } else {
                route = null;
            }
        } catch (JSONException e) {
            route = null;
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

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public boolean isIfSucess() {
        return ifSucess;
    }

    public void setIfSucess(boolean ifSucess) {
        this.ifSucess = ifSucess;
    }

}
