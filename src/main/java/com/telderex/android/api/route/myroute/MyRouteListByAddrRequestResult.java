/*
 * Turns the JSON reply of the route list request into a success flag, a message and a list of
 * Route objects, which the task reads after parseUser returns. parseUser fills these fields from a
 * reply, while the setters let the task record network failures without parsing. On a success
 * retcode each element of return.routes becomes one Route, and routes whose route_type is
 * "find_passenger" also get a Car and a passenger list. On any other retcode the message comes
 * from the first of three lookups that gives a non-null text.
 */
package com.telderex.android.api.route.myroute;

import android.content.Context;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.PlateUtil;
import com.telderex.android.normal.ResultCodeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance starts with ifSucess false and with resultMsg and routes null until parseUser or
 * the setters change them.
 */
public class MyRouteListByAddrRequestResult {
    /**
     * 返回成功
     */
    public static final String successCode = "1001";

    /**
     * 解析数据出错
     */
    public static final String PARSE_ERROR = "解析数据出错";

    /**
     * Text for the caller: return.val on success, a looked-up text for an error code, or
     * PARSE_ERROR followed by the exception text.
     */
    private String resultMsg;

    /**
     * Decides onSuccess versus onFailed in the task; it becomes true only after the success
     * retcode matched and the return object was read.
     */
    private boolean ifSucess;

    /**
     * Stays null until a non-empty routes array is parsed, so an empty array gives null rather
     * than an empty list.
     */
    private ArrayList<Route> routes;




    /**
     * 解析路线列表返回数据
     * @param result
     * @param context
     */
    public void parseUser(String result, Context context) {
        // Any JSONException ends the parse and marks the result as failed. Other fields set before
        // the throw are kept, and resultMsg is replaced with the parse error text.
        try {
            // A reply that is not a JSON object throws JSONException here and ends as a parse
            // error.
            JSONObject o = new JSONObject(result);

            // A reply without retcode also throws, so it is reported as a parse error rather than
            // a server error.
            if (successCode.equals(o.getString("retcode"))) {
                JSONObject uO = o.getJSONObject("return");
                this.ifSucess = true;
                resultMsg=uO.getString("val");
                JSONArray rts=uO.getJSONArray("routes");
                if(rts!=null&&rts.length()>0){
                    PlateUtil.getPlateNameArray();
                    this.routes=new ArrayList<Route>();
                    for(int i=0;i<rts.length();i++){
                        JSONObject rtO=rts.getJSONObject(i);
                        Route route=new Route();
                        Car car=new Car();
                        // Only long_flag 1 carries a route_schedule object; its seven weekday
                        // strings are copied under the same keys, and any other flag leaves the
                        // schedule unset.
                        if(rtO.getInt("long_flag")==1){
                            JSONObject schObj=rtO.getJSONObject("route_schedule");
                            HashMap<String,String> schMap=new HashMap<String,String>();
                            schMap.put("wed",schObj.getString("wed"));
                            schMap.put("tues",schObj.getString("tues"));
                            schMap.put("mon", schObj.getString("mon"));
                            schMap.put("sat", schObj.getString("sat"));
                            schMap.put("sun", schObj.getString("sun"));
                            schMap.put("thur", schObj.getString("thur"));
                            schMap.put("fri",schObj.getString("fri"));
                            route.setRoute_schedule(schMap);
                        }
                        // Each key read with getString or getInt is required, so one missing key
                        // in any route fails the whole reply.
                        route.setLong_flag(rtO.getInt("long_flag"));
                        route.setCreater_uid(rtO.getString("creater_uid"));
                        route.setDriver_uid(rtO.getString("driver_uid"));
                        route.setUser_id(rtO.getString("user_id"));
                        route.setGender(rtO.getString("sexuality"));
                        route.setId(rtO.getString("route_id"));
                        route.setRoute_type(rtO.getString("route_type"));
                        route.setStart_id(rtO.getString("start_id"));
                        route.setStart_name(rtO.getString("start_name"));
                        route.setEnd_id(rtO.getString("end_id"));
                        route.setEnd_name(rtO.getString("end_name"));
                        route.setPrice(rtO.getString("price"));
                        route.setSeat(rtO.getString("seat"));
                        route.setUser_name(rtO.getString("user_name"));
                        route.setUser_icon(rtO.getString("user_icon"));
                        route.setUser_age(rtO.getString("birth_date"));
                        route.setUser_phone(rtO.getString("user_phone"));
                        route.setUser_show_phone(rtO.getInt("user_show_phone"));
                        // The three verification flags come from the nested user_auth object,
                        // which every route must carry.
                        route.setCar_license(rtO.getJSONObject("user_auth").getInt("car_license"));
                        route.setIdentity(rtO.getJSONObject("user_auth").getInt("identity"));
                        route.setDriving_license(rtO.getJSONObject("user_auth").getInt("driving_license"));
                        route.setStart_latitude(rtO.getString("start_latitude"));
                        route.setStart_longitude(rtO.getString("start_longitude"));
                        route.setEnd_latitude(rtO.getString("end_latitude"));
                        route.setEnd_longitude(rtO.getString("end_longitude"));
                        String start_area_name=rtO.getString("start_area_name");
                        String end_area_name=rtO.getString("end_area_name");
                        // Area names keep only the text after the first hyphen, so "a-b-c" becomes
                        // "b-c"; a name without a hyphen is stored unchanged.
                        if(!"".equals("start_area_name")&&start_area_name.indexOf("-")!=-1){
                            start_area_name=start_area_name.substring(start_area_name.indexOf("-")+1,start_area_name.length());
                        }
                        if(!"".equals("end_area_name")&&end_area_name.indexOf("-")!=-1){
                            end_area_name=end_area_name.substring(end_area_name.indexOf("-")+1,end_area_name.length());
                        }
                        route.setStart_area_name(start_area_name);
                        route.setEnd_area_name(end_area_name);
                        route.setParticipant_status(rtO.getString("participant_status"));
                        route.setParticipant_time(rtO.getString("participant_time"));
                        route.setDesc(rtO.getString("desc"));
                        route.setExpire(rtO.getString("expire"));
                        route.setStart_time(rtO.getString("start_time"));
                        route.setEnd_time(rtO.getString("end_time"));
                        // Only "find_passenger" routes read car, seat_num, provide_service and
                        // passengers; for other types those keys are not required and the Car
                        // built above is not attached.
                        if(rtO.getString("route_type").equals("find_passenger")){
                            JSONObject carO=rtO.getJSONObject("car");
                            car.setUid(carO.getString("uid"));
                            car.setCar_id(carO.getString("id"));
                            car.setBrand(carO.getString("brand"));
                            car.setCar_type(carO.getString("car_type"));
                            car.setDisplacement(carO.getString("displacement"));
                            car.setGear(carO.getString("gear"));
                            // The plate is the prefix name looked up by its numeric id, followed
                            // by plate_number.
                            car.setPlate(PlateUtil.getNameById(carO.getInt("plate_prefix"))+ carO.getString("plate_number"));
                            car.setCarHeader(carO.getString("car_type_img"));
                            // car_img joins the image API base and car_type_img with a slash,
                            // while carHeader keeps the bare value.
                            car.setCar_img(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + carO.getString("car_type_img"));
                            car.setCar_auth_status(carO.getString("car_auth_status"));
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                            route.setSeat_num(rtO.getString("seat_num"));
                            JSONArray arr=carO.getJSONArray("provide_service");
                            // Each provide_service entry is read as a string into one
                            // CarServiceModel; an empty array leaves the car's services unset.
                            if(arr!=null&&arr.length()>0){
                                ArrayList<CarServiceModel> csms=new ArrayList<CarServiceModel>();
                                for(int j=0;j<arr.length();j++){
                                    CarServiceModel csm=new CarServiceModel();
                                    csm.setIdx(arr.getString(j));
                                    csms.add(csm);
                                }
                                car.setServices(csms);
                            }
                            try {
                                // Car age subtracts only the calendar years of now and of buy_date
                                // (read as yyyy-MM-dd), so month and day are ignored; an
                                // unparsable date stores "-1", but a missing buy_date still throws
                                // JSONException and fails the reply.
                                car.setCar_age(""+(new Date().getYear()-sdf.parse(carO.getString("buy_date")).getYear()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                car.setCar_age("-1");
                            }
                            route.setCar(car);
                            JSONArray psArr=rtO.getJSONArray("passengers");
                            // An empty passengers array leaves the route's passenger list unset
                            // rather than empty.
                            if(psArr!=null&&psArr.length()>0){
                                ArrayList<User> passagers=new ArrayList<User>();
                                for(int m=0;m<psArr.length();m++){
                                    JSONObject psO=psArr.getJSONObject(m);
                                    User passUser=new User();
                                    passUser.setUid(psO.getString("uid"));
                                    // The passenger uid fills both uid and id.
                                    passUser.setId(psO.getString("uid"));
                                    passUser.setNickName(psO.getString("nick"));
                                    passUser.setHeaderPath(psO.getString("profile_img"));
                                    passagers.add(passUser);
                                }
                                route.setPassagers(passagers);
                            }
                        }
                        // A route is appended only after all its keys were read, so a route that
                        // throws midway is never added.
                        routes.add(route);

                    }

                }

            } else {
                // Tries ResultCodeUtil, then UserCodeUtil, then return.val, stopping at the first
                // non-null; the last step throws if return or val is missing, which becomes a
                // parse error.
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

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(ArrayList<Route> routes) {
        this.routes = routes;
    }
}
