/*
 * Parses a car-list response body into Car models, a success flag and a message. parseUser is the
 * only method that reads JSON. LoadCarRequestTask calls it with the body of a successful HTTP
 * request, and the getters are read afterwards. cars stays null until a parse succeeds.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import com.telderex.android.api.model.Car;
import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of the car list request: the cars of return.car_list, car_img kept as the server sent it.
 */
public class LoadCarRequestResult {
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	private boolean ifSucess;
	private String resultMsg;
	private ArrayList<Car> cars;

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			// Only retcode "1001" counts as success; every car key read with getString is
			// required, so one missing key fails the whole list.
			if (successCode.equals(o.getString("retcode"))) {
				JSONArray arr = o.getJSONObject("return").getJSONArray("car_list");
				cars = new ArrayList<Car>();
				// An empty car_list gives an empty, non-null list and still counts as success.
				for (int i = 0; i < arr.length(); i++) {
					JSONObject cO = arr.getJSONObject(i);
					Car car = new Car();
					car.setCar_id(cO.getString("car_id"));
					car.setBrand(cO.getString("brand"));
					car.setBrand_id(cO.getString("brand_id"));
					car.setCar_type_id(cO.getString("car_type_id"));
					car.setCar_type(cO.getString("car_type"));
					car.setCar_img(cO.getString("car_img"));
					car.setDisplacement(cO.getString("displacement"));
					car.setGear(cO.getString("gear"));
					car.setPlate(cO.getString("plate"));
					car.setCar_age(cO.getString("car_age"));
					car.setCar_auth_status(cO.getString("car_auth_status"));
					// The service value is kept both as text and, below, as models holding idx and
					// name.
					car.setCarServiceString(cO.getString("service"));
					car.setEngineNumber(cO.getString("engine_number"));
					car.setFramNumber(cO.getString("carframe_number"));
					JSONArray serviceArr = cO.getJSONArray("service");
					ArrayList<CarServiceModel> csm = new ArrayList<CarServiceModel>();
					for (int j = 0; j < serviceArr.length(); j++) {
						CarServiceModel model = new CarServiceModel();
						model.setIdx(serviceArr.getJSONObject(j).getString("idx"));
						model.setName(serviceArr.getJSONObject(j).getString("name"));
						csm.add(model);
					}
					car.setServices(csm);
					cars.add(car);
				}
				ifSucess = true;
			} else {
				// The message comes from ResultCodeUtil, then UserCodeUtil, and only when both
				// give null from return.val, which must then exist.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				if (resultMsg == null) {
					resultMsg = o.getJSONObject("return").getString("val");
				}
				ifSucess = false;
			}
		} catch (JSONException e) {
			// A parse failure clears cars and puts the exception text after PARSE_ERROR.
			ifSucess = false;
			cars = null;
			resultMsg = PARSE_ERROR + e.getMessage();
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

	public ArrayList<Car> getCars() {
		return cars;
	}

	public void setCars(ArrayList<Car> cars) {
		this.cars = cars;
	}
}
