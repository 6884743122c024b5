/*
 * Turns the JSON body of a route search response into a success flag, a message and a list of
 * Route objects. parseUser does all the work. On retcode "1001" it builds one Route per entry of
 * the "routes" array, adding a weekly schedule when long_flag is 1, and car, services, seat count
 * and passengers when route_type is "find_passenger". Any other retcode resolves an error message
 * instead. A JSONException at any point ends the parse with the flag false and the parse-error
 * text; SearchRouteRequestTask reads the outcome through the getters.
 */
package com.telderex.android.api.route.search;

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

public class SearchRouteRequestResult {
	/**
	 * Holds the server's "val" on success, a looked-up or server text on failure, or PARSE_ERROR
	 * plus the exception text.
	 */
	private String resultMsg;
	/**
	 * Starts false, so a fresh object reads as failed until parseUser sees the success code or
	 * setIfSucess changes it.
	 */
	private boolean ifSucess;
	/**
	 * Left null when the response's routes array is empty, even though the flag is then true.
	 */
	private ArrayList<Route> routes;

	/**
	 * 解析出错时的提示
	 */
	public static final String PARSE_ERROR = "解析数据出错";

	/**
	 * Matched as a string against retcode; anything else takes the failure branch of parseUser.
	 */
	public static final String successCode = "1001";

	/**
	 * Every key is read with a get* call that throws when it is missing, ending in the catch
	 * block. The exceptions are participant_status and participant_time, which are tested with has
	 * first. Context is used only for the car image URL.
	 */
	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");

				// The flag is set before the routes are read. A JSONException further down
				// clears it again, replaces resultMsg with the parse-error text and
				// leaves routes only partly filled.
				this.ifSucess = true;
				this.resultMsg = uO.getString("val");

				JSONArray rts = uO.getJSONArray("routes");
				// An empty array skips the loop and keeps the previous routes value. A non-empty
				// one gets a new list, replacing routes from an earlier call.
				if (rts != null && rts.length() > 0) {
					PlateUtil.getPlateNameArray();
					routes = new ArrayList<Route>();
					for (int i = 0; i < rts.length(); i++) {
						JSONObject rtO = rts.getJSONObject(i);
						Route route = new Route();
						// A Car is made for every entry but filled and attached only for
						// find_passenger routes.
						Car car = new Car();
						
						// All seven day keys are required here; other long_flag values set no
						// schedule map.
						if(rtO.getInt("long_flag") == 1){
							//常规行程的时间对象
							JSONObject schObj = rtO.getJSONObject("route_schedule");
							HashMap<String, String> schMap = new HashMap<String, String>();
							schMap.put("wed", schObj.getString("wed"));
							schMap.put("tues", schObj.getString("tues"));
							schMap.put("mon", schObj.getString("mon"));
							schMap.put("sat", schObj.getString("sat"));
							schMap.put("sun", schObj.getString("sun"));
							schMap.put("thur", schObj.getString("thur"));
							schMap.put("fri",schObj.getString("fri"));
							route.setRoute_schedule(schMap);
						}
						route.setLong_flag(rtO.getInt("long_flag"));
						
						route.setId(rtO.getString("route_id"));

						route.setCreater_uid(rtO.getString("creater_uid"));
						route.setDriver_uid(rtO.getString("driver_uid"));
						route.setUser_id(rtO.getString("user_id"));
						route.setGender(rtO.getString("sexuality"));
						route.setRoute_type(rtO.getString("route_type"));
						route.setStart_id(rtO.getString("start_id"));
						route.setStart_name(rtO.getString("start_name"));
						route.setEnd_id(rtO.getString("end_id"));
						route.setEnd_name(rtO.getString("end_name"));
						route.setPrice(rtO.getString("price"));
						route.setSeat(rtO.getString("seat"));
						route.setUser_name(rtO.getString("user_name"));
						route.setUser_icon(rtO.getString("user_icon"));
						// birth_date is stored unchanged as the user's age.
						route.setUser_age(rtO.getString("birth_date"));
						route.setUser_phone(rtO.getString("user_phone"));
						route.setUser_show_phone(rtO.getInt("user_show_phone"));
						route.setCar_license(rtO.getJSONObject("user_auth")
								.getInt("car_license"));
						route.setIdentity(rtO.getJSONObject("user_auth").getInt(
								"identity"));
						route.setDriving_license(rtO.getJSONObject("user_auth")
								.getInt("driving_license"));
						route.setDesc(rtO.getString("desc"));
						route.setExpire(rtO.getString("expire"));
						route.setStart_time(rtO.getString("start_time"));
						route.setEnd_time(rtO.getString("end_time"));
						route.setStart_latitude(rtO.getString("start_latitude"));
						route.setStart_longitude(rtO.getString("start_longitude"));
						route.setEnd_latitude(rtO.getString("end_latitude"));
						route.setEnd_longitude(rtO.getString("end_longitude"));

						String start_area_name = rtO
								.getString("start_area_name");
						String end_area_name = rtO.getString("end_area_name");

						// These two keys are optional: their absence leaves the fields unset
						// instead of failing the parse.
						if (rtO.has("participant_status")) {
							route.setParticipant_status(rtO
									.getString("participant_status"));
						}

						if (rtO.has("participant_time")) {
							route.setParticipant_time(rtO
									.getString("participant_time"));
						}

						// Cuts everything up to and including the first hyphen: "aa-bb" becomes
						// "bb", "a-b-c" becomes "b-c", and a name without a hyphen stays as is.
						if (!"".equals("start_area_name")
								&& start_area_name.indexOf("-") != -1) {
							start_area_name = start_area_name.substring(
									start_area_name.indexOf("-") + 1,
									start_area_name.length());
						}
						if (!"".equals("end_area_name")
								&& end_area_name.indexOf("-") != -1) {
							end_area_name = end_area_name.substring(
									end_area_name.indexOf("-") + 1,
									end_area_name.length());
						}

						route.setStart_area_name(start_area_name);
						route.setEnd_area_name(end_area_name);

						// For this type the entry must carry "car", "seat_num" and "passengers",
						// or the parse stops with the parse-error text.
						if (rtO.getString("route_type").equals("find_passenger")) {
							JSONObject carO = rtO.getJSONObject("car");
							car.setUid(carO.getString("uid"));
							car.setCar_id(carO.getString("id"));
							car.setBrand(carO.getString("brand"));
							car.setCar_type(carO.getString("car_type"));
							car.setDisplacement(carO.getString("displacement"));
							car.setGear(carO.getString("gear"));
							// The plate is the prefix name looked up by its numeric id, followed
							// directly by plate_number.
							car.setPlate(PlateUtil.getNameById(carO.getInt("plate_prefix")) + carO.getString("plate_number"));
							// Joins the image module base, a slash and the file name from the
							// response.
							car.setCar_img(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + carO.getString("car_type_img")); 
							car.setCar_auth_status(carO.getString("car_auth_status"));
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							
							try {
								// Only the years are subtracted, so any purchase during the
								// previous calendar year gives "1". An unparseable buy_date yields
								// "-1" without failing the parse.
								car.setCar_age(""+(new Date().getYear() - sdf.parse(carO.getString("buy_date")).getYear()));
							} catch (ParseException e) {
								e.printStackTrace();
								car.setCar_age("-1");
							}
							
							// Each raw string becomes one CarServiceModel index; an empty array
							// leaves the car's services unset.
							JSONArray arr = carO.getJSONArray("provide_service");
							if (arr != null && arr.length() > 0) {
								ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
								for (int j = 0; j < arr.length(); j++) {
									CarServiceModel csm = new CarServiceModel();
									csm.setIdx(arr.getString(j));
									csms.add(csm);
								}
								car.setServices(csms);
							}
							route.setSeat_num(rtO.getString("seat_num"));
							route.setCar(car);

							// Each passenger gets uid as both uid and id, plus nick and profile
							// image; an empty array leaves the route's passengers unset.
							JSONArray psArr = rtO.getJSONArray("passengers");
							if (psArr != null && psArr.length() > 0) {
								ArrayList<User> passagers = new ArrayList<User>();
								for (int m = 0; m < psArr.length(); m++) {
									JSONObject psO = psArr.getJSONObject(m);
									User passUser = new User();
									passUser.setUid(psO.getString("uid"));
									passUser.setId(psO.getString("uid"));
									passUser.setNickName(psO.getString("nick"));
									passUser.setHeaderPath(psO.getString("profile_img"));
									passagers.add(passUser);
								}
								route.setPassagers(passagers);
							}
						}

						routes.add(route);
					}
				}

			} else {
				// The message is resolved in order: the general result-code table, then the user
				// code table, then return.val from the response. A missing "return" object sends
				// control to the catch block instead.
				String msg = ResultCodeUtil.getResultMsg(o
						.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if (msg == null) {
					msg = o.getJSONObject("return").getString("val");
				}
				this.resultMsg = msg;
				this.ifSucess = false;
			}
		} catch (JSONException e) {
			this.ifSucess = false;
			// The exception text is appended to PARSE_ERROR with no separator.
			this.resultMsg = PARSE_ERROR + e.getMessage().toString();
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

	/**
	 * Null when no non-empty routes array was parsed and setRoutes was not called.
	 */
	public ArrayList<Route> getRoutes() {
		return routes;
	}

	public void setRoutes(ArrayList<Route> routes) {
		this.routes = routes;
	}

}
