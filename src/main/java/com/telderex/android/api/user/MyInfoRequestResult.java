/*
 * Turns the JSON reply of the all-user-info request into a User, route and score figures and a car
 * list, and reports the outcome through ifSucess and resultMsg. parseUser does all the work and
 * must run before the getters mean anything; the setters let a caller fill in a failure result
 * without parsing. On a successCode reply the raw JSON is cached in the private preferences file
 * "uData" and profile fields are copied into ConfigManager. Other retcodes are turned into text by
 * ResultCodeUtil, then UserCodeUtil, and a JSONException resets user and stores PARSE_ERROR plus
 * the exception message.
 */
package com.telderex.android.api.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.api.model.User;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoRequestResult {
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	private String resultMsg;
	private User user;
	private int route_num;//跑出次数
	private int route_mileage;//跑出里程
	private int score_num;//评论人数
	private double user_score;//用户云评
	private boolean ifSucess;//  true：成功   false：失败
	/**
	 * Stays null unless the reply lists at least one car, so callers must check getCars for null
	 * rather than for an empty list.
	 */
	private ArrayList<Car> cars=null;
	private String real_score;
	
	/**
	 * Fields are filled in the order of the reads below; if a JSONException strikes midway, values
	 * set before it (for example route_num) keep their parsed values while user is reset to null.
	 */
	public void  parseUser(String json, Context context) {
		try {
			JSONObject o = new JSONObject(json);
			if (successCode.equals(o.getString("retcode"))) {
				//成功
				//将数据缓存下来
				SharedPreferences share = context.getSharedPreferences("uData",
						Context.MODE_PRIVATE);
				// commit writes synchronously and runs before anything is parsed, so a reply with
				// a success retcode stays cached even if the parsing below then fails.
				share.edit().putString("data", json).commit();
				//解析数据
				JSONObject returnO = o.getJSONObject("return");
				JSONObject infoO = returnO.getJSONObject("info");
				//个人信息
				JSONObject uO = infoO.getJSONObject("user_info");
				ifSucess=true;
				// The success message comes from return.val, not from a fixed string.
				resultMsg=returnO.getString("val");
				//获取数据
				user = new User();
				user.setCarNum(infoO.getInt("user_car_num"));
				user.setFansNum(infoO.getInt("user_fan_num"));
				user.setAttentionNum(infoO.getInt("user_attention_num"));
				user.setId(uO.getString("uid"));
				user.setUid(uO.getString("uid"));
				user.setPhone(uO.getString("phone"));
				// show_phone is true only when the string is exactly "1"; any other value, such as
				// "0" or "", means hidden.
				user.setShow_phone(uO.getString("show_phone").equals("1"));
				user.setNickName(uO.getString("nick"));
				user.setSexuality(uO.getString("sexuality"));
				user.setBirth_date(uO.getString("birth_date"));
				user.setConstellation(uO.getString("constellation"));
				user.setIs_driver(uO.getInt("is_driver"));
				user.setIdentity(uO.getJSONObject("auth_status").getInt("identity"));
				user.setDriving_license(uO.getJSONObject("auth_status").getInt("driving_license"));
				user.setCar_license(uO.getJSONObject("auth_status").getInt("car_license"));
				// The header path is built only for a non-empty file name: the image API base, a
				// slash, then the name, so "a.jpg" becomes base + "/a.jpg".
				if (uO.getString("profile_img") != null&&!uO.getString("profile_img").equals("")) {
					user.setHeaderPath(RootApi.getInstance(context)
							.getModuleApi(RootApi.IMAGE_API)+"/"+uO.getString("profile_img"));
				}
				
				// The counts arrive as numbers and the (int) cast truncates toward zero, so a
				// route_num of 12.9 is stored as 12.
				route_num=(int)(infoO.getJSONObject("user_route").getDouble("route_num"));
				route_mileage=(int)(infoO.getJSONObject("user_route").getDouble("route_mileage"));
				user_score=(int)(infoO.getJSONObject("user_score").getDouble("score"));
				score_num=(int)(infoO.getJSONObject("user_score").getDouble("num"));
				// real_score is kept as the raw string from the reply.
				real_score=infoO.getJSONObject("user_score").getString("real_score");
				//车辆信息
				JSONArray arr=infoO.getJSONArray("user_car");
				if (arr!=null&&arr.length()>0) {
					cars=new ArrayList<Car>();
					for (int i = 0; i < arr.length(); i++) {
						Car car=new Car();
						car.setCar_id(arr.getJSONObject(i).getString("car_id"));
						car.setBrand(arr.getJSONObject(i).getString("brand"));
						car.setCar_type(arr.getJSONObject(i).getString("car_type"));
						car.setCar_img(arr.getJSONObject(i).getString("car_img"));
						car.setDisplacement(arr.getJSONObject(i).getString("displacement"));
						car.setGear(arr.getJSONObject(i).getString("gear"));
						car.setPlate(arr.getJSONObject(i).getString("plate"));
						car.setCar_age(arr.getJSONObject(i).getString("car_age"));
						car.setCar_auth_status(arr.getJSONObject(i).getString("car_auth_status"));
						// The service list is attached only when non-empty; otherwise setServices
						// is never called for that car.
						JSONArray serviceArr=arr.getJSONObject(i).getJSONArray("service");
						if (serviceArr!=null&&serviceArr.length()>0) {
						ArrayList<CarServiceModel> csm=new ArrayList<CarServiceModel>();
							for (int j = 0; j < serviceArr.length(); j++) {
								CarServiceModel model=new CarServiceModel();
								model.setIdx(serviceArr.getJSONObject(j).getString("idx"));
								model.setName(serviceArr.getJSONObject(j).getString("name"));
								csm.add(model);
							}
							car.setServices(csm);
						}
						cars.add(car);
					}
				}
				
				// Profile values are mirrored into ConfigManager as strings; numeric fields such
				// as is_driver become text by appending "", so 1 is stored as "1".
				ConfigManager.getInstance(context).updateProperty(
						"user_name", uO.getString("nick"), context);
				ConfigManager.getInstance(context).updateProperty(
						"user_constellation", uO.getString("constellation"), context);
				ConfigManager.getInstance(context).updateProperty(
						"user_phone", uO.getString("phone"), context);
				ConfigManager.getInstance(context).updateProperty(
						"user_gender", uO.getString("sexuality"), context);
				ConfigManager.getInstance(context).updateProperty(
						"user_birth", uO.getString("birth_date"), context);
				ConfigManager.getInstance(context).updateProperty(
						"user_job", uO.getString("job"), context);
				ConfigManager.getInstance(context).updateProperty(
						"user_is_driver", uO.getInt("is_driver")+"", context);
				// Unlike setHeaderPath above, this stores only the bare file name, and an empty
				// name leaves any earlier user_header untouched.
				if (uO.getString("profile_img") != null&&!uO.getString("profile_img").equals("")) {
					ConfigManager.getInstance(context).updateProperty(
							"user_header", uO.getString("profile_img"), context);
				}
			
				ConfigManager.getInstance(context).updateProperty(
						"user_identity", uO.getJSONObject("auth_status").getInt("identity")+"", context);
				ConfigManager.getInstance(context).updateProperty(
						"user_driving_license", uO.getJSONObject("auth_status").getInt("driving_license")+"", context);
				ConfigManager.getInstance(context).updateProperty(
						"user_car_license", uO.getJSONObject("auth_status").getInt("car_license")+"", context);
				
				// hobit is stored as the array's JSON text, so a reader must parse that text back
				// into an array.
				ConfigManager.getInstance(context).updateProperty(
						"user_hobit", uO.getJSONArray("hobit").toString(), context);
				
			} else {
				// A retcode for which ResultCodeUtil returns null falls back to UserCodeUtil,
				// which parses the code as an integer.
				String msg = ResultCodeUtil
						.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o
							.getString("retcode"));
				}
				resultMsg = msg;
				ifSucess = false;
				
			}
		} catch (JSONException e) {
			// Reaching here means the reply or one of the required keys above was missing or of
			// the wrong type, since every lookup uses a getX method that throws.
			user = null;
			ifSucess = false;
			resultMsg = PARSE_ERROR+e.getMessage().toString();
			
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
