/*
 * Reuses the add-car form to edit an existing car. After the parent has inflated edit_car_new,
 * onCreate fills the inherited inputs from the launching intent's extras: plate split into prefix
 * and number, model, engine and frame numbers, and services from a JSON array. Cars whose
 * car_auth_status is "auth" get their plate, engine and frame inputs disabled. submit reuses the
 * parent's validation, adds the car id plus brand and type fields from the extras, and sends the
 * map through an update task, with or without the photo; on success it closes with RESULT_OK.
 */
package com.telderex.android.activity;

import android.os.Bundle;

import cn.calrilia.android.R;

import com.telderex.android.api.user.car.UpdateCarAsyncTask;
import com.telderex.android.api.user.car.UpdateCarNoFileAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 修改车辆信息；已认证的车不能改车牌、发动机号和车架号
 */
public class EditCarActivity extends AddCarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent must run first, since the views and plates exist only after its onCreate.
		super.onCreate(savedInstanceState);
		Bundle bd = getIntent().getExtras();

		String plate = bd.getString("plate");
		if (plate != null && plate.length() > 0) {
			// The plate's first character is matched against the spinner names and the rest fills
			// the number field; a plate "X12345" selects the entry equal to "X" and shows "12345".
			for (int i = 0; i < plates.length; i++) {
				if (plates[i].equals(plate.substring(0, 1))) {
					plateSpinner.setSelection(i);
				}
			}
			plateEditText.setText(plate.substring(1));
		}
		// The model text shows brand and car_type joined with no separator.
		modelTextView.setText(bd.getString("brand") + bd.getString("car_type"));
		engineEditText.setText(bd.getString("engine_number"));
		frameEditText.setText(bd.getString("carframe_number"));

		try {
			// The service extra is a JSON array of objects keyed "idx"; each box is OR-ed across
			// entries, so once an entry checks it, later entries leave it checked.
			JSONArray arr = new JSONArray(bd.getString("service"));
			for (int i = 0; i < arr.length(); i++) {
				String idx = arr.getJSONObject(i).getString("idx");
				smokeCheckBox.setChecked(smokeCheckBox.isChecked() || "smoke".equals(idx));
				foodCheckBox.setChecked(foodCheckBox.isChecked() || "food".equals(idx));
				petCheckBox.setChecked(petCheckBox.isChecked() || "pet".equals(idx));
				airCheckBox.setChecked(airCheckBox.isChecked() || "air_conditioner".equals(idx));
			}
		} catch (JSONException e) {
			// On a JSON error the boxes keep whatever state they had, and the rest of the form is
			// still filled.
			e.printStackTrace();
		}

		// For an authenticated car the identifying inputs are disabled, though the model, services
		// and photo stay editable.
		if ("auth".equals(bd.getString("car_auth_status"))) {
			plateSpinner.setEnabled(false);
			plateEditText.setEnabled(false);
			engineEditText.setEnabled(false);
			frameEditText.setEnabled(false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.edit_car_new;
	}

	@Override
	protected void submit() {
		HashMap<String, String> map = getCarParams();
		if (map == null) {
			return;
		}
		Bundle bd = getIntent().getExtras();
		// brand, brand_id, car_type and car_type_id come from the extras, not from modelTextView,
		// so the update always sends the values the screen was opened with.
		map.put("car_id", bd.getString("car_id"));
		map.put("brand", bd.getString("brand"));
		map.put("brand_id", bd.getString("brand_id"));
		map.put("car_type", bd.getString("car_type"));
		map.put("car_type_id", bd.getString("car_type_id"));
		OnTaskCompleteListener<String> listener = new OnTaskCompleteListener<String>() {
			@Override
			public void onSuccess(TaskResult<String> result) {
				showToast(result.getMessage());
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				showToast(result.getMessage());
			}
		};
		// As in the parent, the presence of a photo path decides between the file and no-file
		// update tasks.
		if (upload_pic_file_path != null) {
			new UpdateCarAsyncTask(this, listener).execute(map);
		} else {
			new UpdateCarNoFileAsyncTask(this, listener).execute(map);
		}
	}
}
