/*
 * Fetches one route's full detail and turns the JSON into a Route model. createUrl builds the GET
 * URL from the main API base, a check segment and the route_id query. doInBackground runs it and,
 * when retcode equals successCode, hands return.route to parseRoute and wraps the Route in a map.
 * A different retcode becomes a feedback message from ActionFeedbackUtils. Any JSONException
 * raised while parsing turns the whole result into the network-error message, so one missing
 * required key discards the route.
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
import com.telderex.android.normal.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one route by id. On success the result map holds the Route under "route".
 */
public class GetRouteDetailAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, Object>> {

	public GetRouteDetailAsyncTask(Context context, OnTaskCompleteListener<HashMap<String, Object>> listener) {
		super(context, listener);
	}

	/**
	 * A missing "route_id" entry ends the URL with route_id=null.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API)).append("/v2/route/detail/")
				.append(StringUtil.getCheck(param, context)).append("?route_id=").append(param.get("route_id"));
		return temp.toString();
	}

	@Override
	protected TaskResult<HashMap<String, Object>> doInBackground(HashMap<String, String>... params) {
		TaskResult<HashMap<String, Object>> result = new TaskResult<HashMap<String, Object>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// retcode is read as a string; on a non-success code it is parsed to int for
					// the feedback lookup.
					if (successCode.equals(o.getString("retcode"))) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("route", parseRoute(o.getJSONObject("return").getJSONObject("route")));
						result.setResult(data);
						result.setSuccess(true);
					} else {
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// The exception is logged and the user sees the same message as a failed
					// request, since parseRoute throws on the first missing key.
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
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}

	/**
	 * Same fields as the route lists (GetWorkRouteAsyncTask), plus each passenger's phone and identity.
	 */
	private Route parseRoute(JSONObject rtO) throws JSONException {
		Route route = new Route();
		// The weekly schedule is read only for long_flag 1, and each of the seven day keys must
		// exist or the parse fails.
		if (rtO.getInt("long_flag") == 1) {
			JSONObject schObj = rtO.getJSONObject("route_schedule");
			HashMap<String, String> schMap = new HashMap<String, String>();
			String[] days = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };
			for (String day : days) {
				schMap.put(day, schObj.getString(day));
			}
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
		JSONObject auth = rtO.getJSONObject("user_auth");
		route.setCar_license(auth.getInt("car_license"));
		route.setIdentity(auth.getInt("identity"));
		route.setDriving_license(auth.getInt("driving_license"));
		route.setStart_latitude(rtO.getString("start_latitude"));
		route.setStart_longitude(rtO.getString("start_longitude"));
		route.setEnd_latitude(rtO.getString("end_latitude"));
		route.setEnd_longitude(rtO.getString("end_longitude"));
		// "City-District" keeps the part after the first '-'.
		String start_area_name = rtO.getString("start_area_name");
		String end_area_name = rtO.getString("end_area_name");
		// Without a '-', indexOf gives -1 and substring(0) keeps the whole name; with several,
		// only the first is cut, so "A-B-C" becomes "B-C".
		route.setStart_area_name(start_area_name.substring(start_area_name.indexOf("-") + 1));
		route.setEnd_area_name(end_area_name.substring(end_area_name.indexOf("-") + 1));
		// participant_status and participant_time are optional; when absent they are left unset on
		// the Route.
		if (rtO.has("participant_status")) {
			route.setParticipant_status(rtO.getString("participant_status"));
		}
		if (rtO.has("participant_time")) {
			route.setParticipant_time(rtO.getString("participant_time"));
		}
		route.setDesc(rtO.getString("desc"));
		route.setExpire(rtO.getString("expire"));
		route.setStart_time(rtO.getString("start_time"));
		route.setEnd_time(rtO.getString("end_time"));
		// Car, seat_num and passengers are read only for find_passenger routes; other route types
		// end with the shared fields.
		if (rtO.getString("route_type").equals("find_passenger")) {
			// PlateUtil.getPlateNameArray() runs before getNameById below, and its return value is
			// not kept.
			PlateUtil.getPlateNameArray();
			JSONObject carO = rtO.getJSONObject("car");
			Car car = new Car();
			car.setUid(carO.getString("uid"));
			car.setCar_id(carO.getString("id"));
			car.setBrand(carO.getString("brand"));
			car.setCar_type(carO.getString("car_type"));
			car.setDisplacement(carO.getString("displacement"));
			car.setGear(carO.getString("gear"));
			// The plate text is the name looked up from the numeric plate_prefix followed by
			// plate_number.
			car.setPlate(PlateUtil.getNameById(carO.getInt("plate_prefix")) + carO.getString("plate_number"));
			car.setCar_auth_status(carO.getString("car_auth_status"));
			// The car image becomes a full address: the image API base, a slash, then
			// car_type_img.
			car.setCar_img(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + carO.getString("car_type_img"));
			route.setSeat_num(rtO.getString("seat_num"));
			JSONArray arr = carO.getJSONArray("provide_service");
			// provide_service holds plain strings, each stored as a model's idx; an empty array
			// leaves the car's services unset.
			if (arr.length() > 0) {
				ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
				for (int j = 0; j < arr.length(); j++) {
					CarServiceModel csm = new CarServiceModel();
					csm.setIdx(arr.getString(j));
					csms.add(csm);
				}
				car.setServices(csms);
			}
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Age is the difference of calendar years only: a car bought three years before
				// the current year gives "3" whatever the month, and an unparsable buy_date gives
				// "-1".
				car.setCar_age("" + (new Date().getYear() - sdf.parse(carO.getString("buy_date")).getYear()));
			} catch (ParseException e) {
				car.setCar_age("-1");
			}
			route.setCar(car);
			JSONArray psArr = rtO.getJSONArray("passengers");
			// An empty passengers array leaves the route's passenger list unset rather than empty.
			if (psArr.length() > 0) {
				ArrayList<User> passagers = new ArrayList<User>();
				for (int m = 0; m < psArr.length(); m++) {
					JSONObject psO = psArr.getJSONObject(m);
					User passUser = new User();
					passUser.setUid(psO.getString("uid"));
					// The passenger uid fills both uid and id.
					passUser.setId(psO.getString("uid"));
					passUser.setNickName(psO.getString("nick"));
					passUser.setHeaderPath(psO.getString("profile_img"));
					// sexuality and phone use optString, so a missing key gives an empty string
					// instead of failing the parse; identity is set only when user_auth exists.
					passUser.setSexuality(psO.optString("sexuality"));
					passUser.setPhone(psO.optString("phone"));
					if (psO.has("user_auth")) {
						passUser.setIdentity(psO.getJSONObject("user_auth").getInt("identity"));
					}
					passagers.add(passUser);
				}
				route.setPassagers(passagers);
			}
		}
		return route;
	}
}
