/*
 * Parses the full user-profile response into a User, a list of cars with their services, and route
 * and rating figures. MyInfoRequestTask creates one instance per request and calls parseUser with
 * the response body. The listener then reads the flag, the message and the figures through the
 * getters. Any missing key or wrong type raises JSONException, which the single catch turns into a
 * failed result with a parse-error message.
 */
package com.telderex.android.api.user.friend;

import android.content.Context;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoRequestResult {

    private String resultMsg;

    private User user;

    private boolean ifSucess;

    public static final String successCode = "1001";

    public static final String PARSE_ERROR = "解析数据出错";

    /**
     * Stays null rather than empty when the user has no cars or the response failed, so readers
     * must null-check it.
     */
    private ArrayList<Car> cars = null;

    /**
     * Kept as the server's raw string, while user_score below is truncated to a whole number.
     */
    private String real_score;

    //车友,车伴出行里程
    private int  route_num;
    private int  route_mileage;

    //评价
    private int  score_num;
    private double user_score;

    /**
     * Walks from return to info to user_info. Counts and the attention flag come from info,
     * personal details from user_info, and the three auth flags from its nested auth_status
     * object.
     */
    public void parseUser(String result, Context context) {
        try {
            JSONObject o = new JSONObject(result);
            if (successCode.equals(o.getString("retcode"))) {
                JSONObject returnO = o.getJSONObject("return");
                JSONObject infoO = returnO.getJSONObject("info");
                JSONObject uO = infoO.getJSONObject("user_info");
                // The flag is set before the many reads that follow; if any of them throws, the
                // catch block resets it to false.
                ifSucess = true;
                resultMsg = returnO.getString("val");

                user = new User();
                user.setCarNum(infoO.getInt("user_car_num"));
                user.setFansNum(infoO.getInt("user_fan_num"));
                user.setAttention_flag(infoO.getInt("attention_flag"));
                user.setAttentionNum(infoO.getInt("user_attention_num"));
                user.setUid(uO.getString("uid"));
                user.setPhone(uO.getString("phone"));
                // Only the exact string 1 turns phone display on; 0, an empty string or any other
                // value leaves it off.
                user.setShow_phone(uO.getString("show_phone").equals("1"));
                user.setNickName(uO.getString("nick"));
                user.setSexuality(uO.getString("sexuality"));
                user.setBirth_date(uO.getString("birth_date"));
                user.setConstellation(uO.getString("constellation"));
                user.setIs_driver(uO.getInt("is_driver"));
                user.setIdentity(uO.getJSONObject("auth_status").getInt("identity"));
                user.setDriving_license(uO.getJSONObject("auth_status").getInt("driving_license"));
                user.setCar_license(uO.getJSONObject("auth_status").getInt("car_license"));

                if (uO.getString("profile_img") != null && !uO.getString("profile_img").equals("")) {
                    user.setHeaderPath(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + uO.getString("profile_img"));
                }

                // Figures are read as doubles and cut to int, so 12.9 becomes 12.
                route_num = (int) infoO.getJSONObject("user_route").getDouble("route_num");
                route_mileage = (int) infoO.getJSONObject("user_route").getDouble("route_mileage");
                // The score is truncated before it is stored in a double field, so 4.7 becomes
                // 4.0; real_score keeps the exact text.
                user_score = (int) infoO.getJSONObject("user_score").getDouble("score");
                score_num = (int) infoO.getJSONObject("user_score").getDouble("num");
                real_score = infoO.getJSONObject("user_score").getString("real_score");
                // getJSONArray throws when user_car is absent, which fails the whole parse; an
                // empty array leaves cars null.
                JSONArray arr = infoO.getJSONArray("user_car");
                if (arr != null && arr.length() > 0) {
                    cars = new ArrayList<Car>();
                    for (int i = 0; i < arr.length(); i++) {
                        Car car = new Car();
                        car.setCar_id(arr.getJSONObject(i).getString("car_id"));
                        car.setBrand(arr.getJSONObject(i).getString("brand"));
                        car.setCar_type(arr.getJSONObject(i).getString("car_type"));
                        car.setCar_img(arr.getJSONObject(i).getString("car_img"));
                        car.setDisplacement(arr.getJSONObject(i).getString("displacement"));
                        car.setGear(arr.getJSONObject(i).getString("gear"));
                        car.setPlate(arr.getJSONObject(i).getString("plate"));
                        car.setCar_age(arr.getJSONObject(i).getString("car_age"));
                        car.setCar_auth_status(arr.getJSONObject(i).getString("car_auth_status"));
                        JSONArray serviceArr = arr.getJSONObject(i).getJSONArray("service");
                        // When a car has no services, setServices is not called, so that car keeps
                        // Car's own default for the field.
                        if (serviceArr != null && serviceArr.length() > 0) {
                            ArrayList<CarServiceModel> csm = new ArrayList<CarServiceModel>();
                            for (int j = 0; j < serviceArr.length(); j++) {
                                CarServiceModel model = new CarServiceModel();
                                model.setIdx(serviceArr.getJSONObject(j).getString("idx"));
                                model.setName(serviceArr.getJSONObject(j).getString("name"));
                                csm.add(model);
                            }
                            car.setServices(csm);
                        }
                        cars.add(car);
                    }
                }
            } else {
                // Error codes are looked up in the general ResultCodeUtil table first, and in
                // UserCodeUtil only when that lookup yields null.
                String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
                if (msg == null) {
                    msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
                }
                resultMsg = msg;
                ifSucess = false;

            }
        } catch (JSONException e) {
            // Clears user so a half-built profile is not exposed, but cars and the route and score
            // fields keep whatever was parsed before the exception.
            user = null;
            ifSucess = false;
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

    public ArrayList<Car> getCars() {
        return cars;
    }

    public void setCars(ArrayList<Car> cars) {
        this.cars = cars;
    }

    public int getRoute_num() {
        return route_num;
    }

    public void setRoute_num(int route_num) {
        this.route_num = route_num;
    }

    public int getRoute_mileage() {
        return route_mileage;
    }

    public void setRoute_mileage(int route_mileage) {
        this.route_mileage = route_mileage;
    }

    public int getScore_num() {
        return score_num;
    }

    public void setScore_num(int score_num) {
        this.score_num = score_num;
    }

    public double getUser_score() {
        return user_score;
    }

    public void setUser_score(double user_score) {
        this.user_score = user_score;
    }

    public boolean isIfSucess() {
        return ifSucess;
    }

    public void setIfSucess(boolean ifSucess) {
        this.ifSucess = ifSucess;
    }

    public String getReal_score() {
        return real_score;
    }

    public void setReal_score(String real_score) {
        this.real_score = real_score;
    }
}
