/*
 * Fetches a car list for a uid with a signed GET and converts each JSON entry into a Car with its
 * CarServiceModel list. createUrl builds the path from the uid and a StringUtil.getCheck signature
 * over all parameters. doInBackground sends the request and parses the reply into the returned
 * TaskResult. A missing field in any entry turns the whole fetch into a failure rather than a
 * partial list.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCarAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Car>> {

	public GetMyCarAsyncTask(Context context,
			OnTaskCompleteListener<ArrayList<Car>> listener) {
		super(context, listener);
	}

	/**
	 * A missing uid becomes "0", and both branches append "/". A null uid therefore yields
	 * base/v2/car/car-list/0/ followed by the signature of param.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		String uid;
		if (param.get("uid") != null) {
			uid = param.get("uid").toString();
		} else {
			uid = "0";
		}
		if (uid.equals("0")) {
			uid += "/";
		} else {
			uid += "/";
		}
		temp.append(
				RootApi.getInstance(this.context).getModuleApi(RootApi.MAIN_API))
				.append("/v2/car/car-list/").append(uid+StringUtil.getCheck(param, this.context));
		return temp.toString();
	}
	
	@Override
	protected TaskResult<ArrayList<Car>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<Car>> result = new TaskResult<ArrayList<Car>>();
		if (HTTPHelper.checkNetWorkStatus(this.context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), this.context);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if(successCode.equals(o.getString("retcode"))){
						JSONObject uO = o.getJSONObject("return");
						// The flag is set before the list is parsed. If car_list or any needed
						// field is absent, the JSONException handler below resets it to false with
						// the network error message.
						result.setSuccess(true);
						JSONArray arr = uO.getJSONArray("car_list");
						// An empty car_list leaves no result set while the flag stays true, so the
						// listener must handle a successful call that has no list.
						if (arr != null && arr.length() > 0) {
							ArrayList<Car> cars = new ArrayList<Car>();
							for (int i = 0; i < arr.length(); i++) {
								Car car = new Car();
								car.setCar_id(arr.getJSONObject(i).getString("car_id"));
								car.setBrand(arr.getJSONObject(i).getString("brand"));
								car.setBrand_id(arr.getJSONObject(i).getString("brand_id"));
								car.setCar_type_id(arr.getJSONObject(i).getString("car_type_id"));
								car.setCar_type(arr.getJSONObject(i).getString("car_type"));
								car.setCar_img(arr.getJSONObject(i).getString("car_img"));
								car.setDisplacement(arr.getJSONObject(i).getString("displacement"));
								car.setGear(arr.getJSONObject(i).getString("gear"));
								car.setPlate(arr.getJSONObject(i).getString("plate"));
								car.setCar_age(arr.getJSONObject(i).getString("car_age"));
								car.setCar_auth_status(arr.getJSONObject(i).getString("car_auth_status"));
								// service must be a JSON array of objects with idx and name. Its
								// raw JSON text is also stored as the car's service string.
								JSONArray serviceArr = arr.getJSONObject(i).getJSONArray("service");
								car.setCarServiceString(arr.getJSONObject(i).getString("service"));
								car.setEngineNumber(arr.getJSONObject(i).getString("engine_number"));
								car.setFramNumber(arr.getJSONObject(i).getString("carframe_number"));
								// Services are attached only when the array has entries. An empty
								// array leaves the Car's services untouched.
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
							result.setResult(cars);
						}
					}else{
						// Other retcodes are mapped to feedback text through their int value.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			result.setMessage(this.context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
}
