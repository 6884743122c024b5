/*
 * Fetches one page of work commute routes from the main API with an HTTP GET and turns the JSON
 * reply into a map for the task listener. createUrl builds the query from the offset, page and
 * type entries of the caller's map. doInBackground, run through BlockingUiAsyncTask, checks
 * connectivity, sends the request and parses the reply into Route objects plus four
 * work_route_status strings. On success the result map carries those four strings and a "routes"
 * list; every failure path instead sets success to false and a user-facing message.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.model.User;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.PlateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkRouteAsyncTask
        extends
        BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, Object>> {
    public GetWorkRouteAsyncTask(Context context,
            OnTaskCompleteListener<HashMap<String, Object>> listener) {
        super(context, listener);
    }
    
    /**
     * 创建URL
     */
    public String createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        // Values are appended as they are, without URL encoding, and a missing key appends the
        // text null; e.g. offset 0, page 1, type t gives <main
        // api>/v2/route/work-start?offset=0&page=1&type=t.
        temp.append(RootApi.getInstance(context).getModuleApi(
                RootApi.MAIN_API)).append("/v2/route/work-start")
                .append("?offset=").append(param.get("offset")).append("&page=")
                .append(param.get("page")).append("&type=")
                .append(param.get("type"));
        String url = temp.toString();
        return url;
    }
    
    @Override
    protected TaskResult<HashMap<String, Object>> doInBackground(
            HashMap<String, String>... params) {
        // Each branch below sets success and a message; only the parsed success path also attaches
        // the data map.
        TaskResult<HashMap<String, Object>> result = new TaskResult<HashMap<String, Object>>();
        // 检查网络连接
        if (HTTPHelper.checkNetWorkStatus(context)) {
            // 执行请求
            HttpResult hr = HTTPHelper.executeHttpGet(
                    createUrl(params[0]), context);
            // States -1 and any value other than 1 both end as 网络异常; only state 1 has its body
            // parsed.
            switch (hr.getState()) {
            case -1:
                result.setMessage("网络异常");
                result.setSuccess(false);
                break;
            case 1:
                try {
                    // Every read with getString, getInt, getJSONObject or getJSONArray throws
                    // JSONException when its key is missing. That abandons the whole page and
                    // lands in the catch below with 网络异常, so one malformed route drops every
                    // route.
                    JSONObject o = new JSONObject(hr.getResult());
                    // retcode is compared as a string against the inherited successCode.
                    if (successCode.equals(o.getString("retcode"))) {
                        ArrayList<Route> routes = new ArrayList<Route>();

                        HashMap<String, Object> data = new HashMap<String,Object>();
                        JSONObject uO = o.getJSONObject("return");
                        // Success is set before the rest is parsed; if a later read throws, the
                        // catch sets it back to false.
                        result.setSuccess(true);
                        JSONArray rts = uO.getJSONArray("routes");


                        // The four flags are copied as strings from work_route_status under the
                        // same key names, beside the "routes" entry.
                        data.put("workstart_find_driver",uO.getJSONObject("work_route_status").getString("workstart_find_driver"));
                        data.put("workstart_find_passenger",uO.getJSONObject("work_route_status").getString("workstart_find_passenger"));
                        data.put("workover_find_driver",uO.getJSONObject("work_route_status").getString("workover_find_driver"));
                        data.put("workover_find_passenger",uO.getJSONObject("work_route_status").getString("workover_find_passenger"));
                        // With an empty routes array the list stays empty but is still stored
                        // under "routes", so the listener gets an empty list rather than no entry.
                        if (rts != null && rts.length() > 0) {
                            // 获取车牌开头汉字数组
                            PlateUtil.getPlateNameArray();
                            routes = new ArrayList<Route>();
                            // Each array element becomes one Route, in reply order.
                            for (int i = 0; i < rts.length(); i++) {
                                JSONObject rtO = rts.getJSONObject(i);
                                Route route = new Route();
                                Car car = new Car();
                                // Only long_flag 1 routes read route_schedule, and then all seven
                                // day keys must exist; other flags leave the schedule unset.
                                if(rtO.getInt("long_flag")==1){
                                    JSONObject schObj = rtO.getJSONObject("route_schedule");
                                    HashMap<String,String> schMap = new HashMap<String, String>();
                                    schMap.put("wed",schObj.getString("wed"));
                                    schMap.put("tues",schObj.getString("tues"));
                                    schMap.put("mon",schObj.getString("mon"));
                                    schMap.put("sat",schObj.getString("sat"));
                                    schMap.put("sun",schObj.getString("sun"));
                                    schMap.put("thur",schObj.getString("thur"));
                                    schMap.put("fri",schObj.getString("fri"));
                                    route.setRoute_schedule(schMap);
                                }
                                route.setLong_flag(rtO.getInt("long_flag"));
                                route.setCreater_uid(rtO.getString("creater_uid"));
                                route.setDriver_uid(rtO.getString("driver_uid"));
                                route.setUser_id(rtO.getString("user_id"));
                                route.setGender(rtO.getString("sexuality"));
                                route.setId(rtO.getString("route_id"));
                                route.setRoute_type(rtO.getString("route_type"));
                                route.setStart_id(rtO.getString("start_id"));
                                route.setStart_name(rtO
                                        .getString("start_name"));
                                route.setEnd_id(rtO.getString("end_id"));
                                route.setEnd_name(rtO.getString("end_name"));
                                route.setPrice(rtO.getString("price"));
                                route.setSeat(rtO.getString("seat"));
                                route.setUser_name(rtO
                                        .getString("user_name"));
                                route.setUser_icon(rtO
                                        .getString("user_icon"));
                                route.setUser_age(rtO.getString("birth_date")); // 获取出生日期
                                route.setUser_phone(rtO.getString("user_phone"));
                                route.setUser_show_phone(rtO.getInt("user_show_phone"));
                                // 用户认证信息
                                route.setCar_license(rtO.getJSONObject("user_auth").getInt("car_license"));
                                route.setIdentity(rtO.getJSONObject("user_auth").getInt("identity"));
                                route.setDriving_license(rtO.getJSONObject("user_auth").getInt("driving_license"));

                                route.setStart_latitude(rtO.getString("start_latitude"));
                                route.setStart_longitude(rtO.getString("start_longitude"));
                                route.setEnd_latitude(rtO.getString("end_latitude"));
                                route.setEnd_longitude(rtO.getString("end_longitude"));
                                String start_area_name = rtO.getString("start_area_name");
                                String end_area_name = rtO.getString("end_area_name");

                                // Area names keep only the text after the first hyphen, e.g. "X-Y"
                                // becomes "Y" and "X-Y-Z" becomes "Y-Z"; a name without a hyphen
                                // is kept whole.
                                if(!"".equals("start_area_name")&& start_area_name.indexOf("-") != -1){
                                    start_area_name = start_area_name.substring(start_area_name.indexOf("-") + 1,start_area_name.length());
                                }
                                if(!"".equals("end_area_name")&& end_area_name.indexOf("-") != -1){
                                    end_area_name = end_area_name.substring(end_area_name.indexOf("-") + 1,end_area_name.length());
                                }
                                route.setStart_area_name(start_area_name);
                                route.setEnd_area_name(end_area_name);

                                // participant_status and participant_time are optional; when
                                // absent, the route field is simply not set.
                                if(rtO.has("participant_status")){
                                    route.setParticipant_status(rtO.getString("participant_status"));
                                }
                                //接受邀请时间
                                if(rtO.has("participant_time")){
                                    route.setParticipant_time(rtO.getString("participant_time"));
                                }

                                // desc, expire, start_time and end_time are required for every
                                // route type.
                                route.setDesc(rtO.getString("desc"));
                                route.setExpire(rtO.getString("expire"));
                                route.setStart_time(rtO.getString("start_time"));
                                route.setEnd_time(rtO.getString("end_time"));
                                // 设置车辆信息
                                if (rtO.getString("route_type").equals(
                                        "find_passenger")) {
                                    // Car, seat_num and passenger data are read only for
                                    // find_passenger routes; other route types are added without
                                    // setCar or passengers.
                                    JSONObject carO = rtO
                                            .getJSONObject("car");
                                    car.setUid(carO.getString("uid"));
                                    car.setCar_id(carO.getString("id"));
                                    car.setBrand(carO.getString("brand"));
                                    car.setCar_type(carO
                                            .getString("car_type"));
                                    car.setDisplacement(carO
                                            .getString("displacement"));
                                    car.setGear(carO.getString("gear"));
                                    // The plate is the prefix name looked up by the integer
                                    // plate_prefix id, followed by plate_number.
                                    car.setPlate(PlateUtil
                                            .getNameById(carO
                                                    .getInt("plate_prefix"))
                                            + carO.getString("plate_number"));
                                    car.setCar_auth_status(carO
                                            .getString("car_auth_status"));
                                    // The car image URL is the image API base, a slash, then
                                    // car_type_img.
                                    car.setCar_img(RootApi
                                            .getInstance(context)
                                            .getModuleApi(RootApi.IMAGE_API)
                                            + "/"
                                            + carO.getString("car_type_img"));

                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                            "yyyy-MM-dd");
                                    route.setSeat_num(rtO.getString("seat_num"));
                                    // 车辆服务项
                                    JSONArray arr = carO
                                            .getJSONArray("provide_service");
                                    // Each provide_service entry becomes a CarServiceModel holding
                                    // that string as its idx; an empty array leaves services
                                    // unset.
                                    if (arr != null && arr.length() > 0) {
                                        ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
                                        for (int j = 0; j < arr.length(); j++) {
                                            CarServiceModel csm = new CarServiceModel();
                                            csm.setIdx(arr.getString(j));
                                            csms.add(csm);
                                        }
                                        car.setServices(csms);
                                    }
                                    // 设置车龄
                                    try {
                                        // Car age is only the difference in calendar years, as a
                                        // string; e.g. a buy_date in the previous year gives "1"
                                        // whatever the month. A buy_date not in yyyy-MM-dd form
                                        // gives "-1" instead of failing the page.
                                        car.setCar_age(""
                                                + (new Date().getYear() - sdf.parse(
                                                        carO.getString("buy_date"))
                                                        .getYear()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        car.setCar_age("-1");
                                    }
                                    route.setCar(car);
                                    // 获取乘客信息
                                    JSONArray psArr = rtO
                                            .getJSONArray("passengers");
                                    // Each passenger's uid is stored as both uid and id, with
                                    // nick, profile_img and sexuality copied; an empty array
                                    // leaves the passenger list unset.
                                    if (psArr != null && psArr.length() > 0) {
                                        ArrayList<User> passagers = new ArrayList<User>();
                                        for (int m = 0; m < psArr.length(); m++) {
                                            JSONObject psO = psArr
                                                    .getJSONObject(m);
                                            User passUser = new User();
                                            passUser.setUid(psO.getString("uid"));
                                            passUser.setId(psO.getString("uid"));
                                            passUser.setNickName(psO
                                                    .getString("nick"));
                                            passUser.setHeaderPath(psO
                                                    .getString("profile_img"));
                                            passUser.setSexuality(psO
                                                    .getString("sexuality"));
                                            passagers.add(passUser);
                                        }
                                        route.setPassagers(passagers);
                                    }
                                }
                                // Every parsed route is appended, whatever its type.
                                routes.add(route);
                            }
                        }
                        data.put("routes",routes);
                        result.setResult(data);
                    } else {
                        // On a failure code, retcode is parsed to an int and mapped to a user
                        // message by ActionFeedbackUtils.
                        result.setMessage(ActionFeedbackUtils
                                .getFeedback(Integer.parseInt(o
                                        .getString("retcode"))));
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    Log.logE(e, this);
                }
                break;
            default:
                result.setMessage("网络异常");
                result.setSuccess(false);
                break;
            }
        } else {
            // Without a connection no request is sent and the message comes from the net_is_close
            // string resource.
            result.setMessage(context.getResources().getString(
                    R.string.net_is_close));
            result.setSuccess(false);
        }
        return result;
    }
}
