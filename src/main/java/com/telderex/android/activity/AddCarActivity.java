/*
 * Collects a new car's plate, model, engine and frame numbers, offered services and an optional
 * photo, then sends them to the server. getCarParams validates the form and builds the shared
 * parameter map, and submit adds the model and picks one of two async tasks depending on whether a
 * photo is set, so subclasses can reuse both and swap the layout through getLayoutId. A photo
 * comes either from the camera, which writes to a time-named file on external storage, or from a
 * gallery pick resolved through the media store. In both cases setPicture shows a downsampled copy
 * and writes a compressed copy to the cache directory, and that copy's path becomes
 * upload_pic_file_path. After a successful add the success screen is opened for result, and its
 * return closes this screen with the same result code.
 */
package com.telderex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.car.AddCarAsyncTask;
import com.telderex.android.api.user.car.AddCarNoFileAsyncTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.PictureUtil;
import com.telderex.android.normal.PlateUtil;
import com.telderex.android.view.PictureSelectView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 添加车辆，成功后进入添加成功界面
 */
public class AddCarActivity extends NormalActivity {

	/**
	 * Request codes that let onActivityResult tell camera, gallery and success-screen returns
	 * apart.
	 */
	private static final int TAKEPHOTO = 1000;// 拍照
	private static final int TAKEPICTURE = 1001;// 本地选择图片
	private static final int ADD_CAR_SUCCESS = 1002;

	protected Spinner plateSpinner;
	protected EditText plateEditText;
	protected TextView modelTextView;
	protected EditText engineEditText;
	protected EditText frameEditText;
	protected CheckBox smokeCheckBox;
	protected CheckBox foodCheckBox;
	protected CheckBox petCheckBox;
	protected CheckBox airCheckBox;
	/**
	 * Plate prefix names in spinner order, so spinner index i shows plates[i]; EditCarActivity
	 * relies on this when preselecting a prefix.
	 */
	protected String[] plates;

	private PictureSelectView selectView;
	private PopupWindow bottomPopupWindow;
	/**
	 * Set only by a successful setPicture; while non-null, submit uses the file-upload task and
	 * getCarParams requires at least one service.
	 */
	protected String upload_pic_file_path; // 车照片，未选择时为null
	/**
	 * Directory under the external storage root for camera shots; takePhoto and the TAKEPHOTO
	 * branch of onActivityResult must join it the same way to reach the same file.
	 */
	private String localTempImgDir = "/youche/img/";
	/**
	 * The only record of where the camera was told to write, because the camera result carries no
	 * path; it is saved and restored so it survives the activity being recreated while the camera
	 * is in front.
	 */
	private String localTempImgFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result delivered after recreation can
		// still find the captured file.
		if (savedInstanceState != null) {
			localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
		}
		// The layout comes from an overridable method so EditCarActivity can inflate its own
		// layout with the same view ids.
		setContentView(getLayoutId());

		plateSpinner = (Spinner) findViewById(R.id.add_car_plant_spinner);
		plateEditText = (EditText) findViewById(R.id.add_car_chepaihao_Edittext);
		modelTextView = (TextView) findViewById(R.id.add_car_chexing_seletc_textview);
		engineEditText = (EditText) findViewById(R.id.add_car_auth_engine_textview);
		frameEditText = (EditText) findViewById(R.id.add_car_auth_frame_textview);
		smokeCheckBox = (CheckBox) findViewById(R.id.add_car_service_smoke);
		foodCheckBox = (CheckBox) findViewById(R.id.add_car_service_food);
		petCheckBox = (CheckBox) findViewById(R.id.add_car_service_pet);
		airCheckBox = (CheckBox) findViewById(R.id.add_car_service_air);

		plates = PlateUtil.getPlateNameArray();
		// The adapter is backed by the same array kept in plates, so positions match between the
		// two.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, plates);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plateSpinner.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImgFileName", localTempImgFileName);
	}

	protected int getLayoutId() {
		return R.layout.add_car_new;
	}

	/**
	 * Routes clicks of the back, photo area and add buttons by view id; other ids are ignored.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_car_back_button:
			onBackPressed();
			break;
		case R.id.add_car_auth_picture_layout:
			showSelectView();
			break;
		case R.id.add_car_add_button:
			submit();
			break;
		}
	}

	/**
	 * 车牌、发动机号、车架号、服务和照片；输入不完整时返回null
	 */
	protected HashMap<String, String> getCarParams() {
		// The selected prefix name serves twice: it is mapped to an id for plate_prefix and joined
		// with the number for plate.
		String prefix = plateSpinner.getSelectedItem().toString();
		// The number is trimmed and upper-cased with Locale.CHINA, so " ab123 " becomes "AB123"; a
		// blank entry stops here with a toast and null.
		String number = plateEditText.getText().toString().trim().toUpperCase(Locale.CHINA);
		if ("".equals(number)) {
			showToast("请输入车牌号");
			return null;
		}
		if ("".equals(modelTextView.getText().toString().trim())) {
			showToast("请输入车型");
			return null;
		}
		// Services are built as a query-string fragment, one pair per checked box; smoke and air
		// checked give "&provide_service_list[]=smoke&provide_service_list[]=air_conditioner". An
		// empty fragment is allowed only when no photo is set.
		StringBuffer kong = new StringBuffer();
		if (smokeCheckBox.isChecked()) kong.append("&provide_service_list[]=smoke");
		if (foodCheckBox.isChecked()) kong.append("&provide_service_list[]=food");
		if (petCheckBox.isChecked()) kong.append("&provide_service_list[]=pet");
		if (airCheckBox.isChecked()) kong.append("&provide_service_list[]=air_conditioner");
		// 带照片上传时服务列表不能为空
		if (upload_pic_file_path != null && kong.length() == 0) {
			showToast("请至少选择一项车辆服务");
			return null;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// The id from PlateUtil is concatenated with "" because the map holds only strings.
		map.put("plate_prefix", PlateUtil.getIdByName(prefix) + "");
		map.put("plate_number", number);
		map.put("plate", prefix + number);
		map.put("engine_number", engineEditText.getText().toString().trim());
		map.put("carframe_number", frameEditText.getText().toString().trim());
		map.put("kong", kong.toString());
		// The filePath key exists only when a photo was chosen, matching the task choice in
		// submit.
		if (upload_pic_file_path != null) {
			map.put("filePath", upload_pic_file_path);
		}
		return map;
	}

	protected void submit() {
		// A null map means validation already showed a toast, so nothing is sent.
		HashMap<String, String> map = getCarParams();
		if (map == null) {
			return;
		}
		// For a new car the model text goes under brand and car_type is sent empty.
		map.put("brand", modelTextView.getText().toString().trim());
		map.put("car_type", "");
		OnTaskCompleteListener<String> listener = new OnTaskCompleteListener<String>() {
			@Override
			public void onSuccess(TaskResult<String> result) {
				showToast(result.getMessage());
				// The success screen is opened for result so the ADD_CAR_SUCCESS branch of
				// onActivityResult can pass its result code on and close this screen.
				startActivityForResult(new Intent(AddCarActivity.this, AddCarSuccessActivity.class), ADD_CAR_SUCCESS);
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				showToast(result.getMessage());
			}
		};
		// The same listener serves both tasks; the photo path alone decides whether the
		// file-upload variant is used.
		if (upload_pic_file_path != null) {
			new AddCarAsyncTask(this, listener).execute(map);
		} else {
			new AddCarNoFileAsyncTask(this, listener).execute(map);
		}
	}

	public void showSelectView() {
		// A new popup is built on each call; the field keeps the latest one so the cancel button
		// and setPicture can dismiss it.
		selectView = new PictureSelectView(this);
		bottomPopupWindow = new PopupWindow(selectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		bottomPopupWindow.setFocusable(true);
		// Giving the popup a background drawable lets a touch outside it dismiss it.
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM, 0, 0);

		selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		selectView.findViewById(R.id.picture_select_picture_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery result is handled in the TAKEPICTURE branch, which resolves the
				// returned Uri to a file path.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				startActivityForResult(intent, TAKEPICTURE);
			}
		});
		selectView.findViewById(R.id.picture_select_cancle_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPopupWindow.dismiss();
			}
		});
	}

	public void takePhoto() {
		// The camera is offered only with mounted external storage, because its output file is
		// placed there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// Missing directories are created first so the camera can write into them.
				File path = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
				if (!path.exists()) {
					path.mkdirs();
				}
				// The file name is built from the current time plus ".jpg" and kept in the field
				// so the result handler can rebuild the full path.
				localTempImgFileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the image to this file, so the result intent
				// is not needed to locate it.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, localTempImgFileName)));
				startActivityForResult(intent, TAKEPHOTO);
			} catch (ActivityNotFoundException e) {
				showToast("没有找到储存目录");
			}
		} else {
			showToast("没有储存卡");
		}
	}

	/**
	 * 显示并压缩选中的照片
	 */
	private void setPicture(String filePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of the width and height; a 4000x3000 photo
			// becomes 1000x750, one sixteenth of the pixels.
			options.inSampleSize = 4;
			Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
			((ImageView) findViewById(R.id.add_car_auth_picture_imageview)).setImageBitmap(bmp);
			// The compressed copy goes into the app cache directory under the source file's name,
			// with 80 passed to PictureUtil, and only this copy's path is uploaded.
			File compressedFile = new File(getCacheDir(), new File(filePath).getName());
			PictureUtil.compressBmpToFile(bmp, compressedFile, 80);
			upload_pic_file_path = compressedFile.getPath();
		} catch (Exception e) {
			Log.logE(e, this);
			showToast("图片读取失败");
		}
		// The popup is closed whether loading worked or not; it can be null if showSelectView
		// never ran in this instance.
		if (bottomPopupWindow != null) {
			bottomPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result counts only with RESULT_OK; the path is rebuilt from the saved directory
		// and file name.
		if (requestCode == TAKEPHOTO && resultCode == RESULT_OK) {
			setPicture(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);
		} else if (requestCode == TAKEPICTURE && data != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			String filePath = null;
			if (c != null) {
				try {
					int columnIndex = c.getColumnIndex(filePathColumn[0]);
					// A missing column gives index -1 and an empty cursor fails moveToFirst; both
					// leave filePath null and end in the failure toast below.
					if (columnIndex >= 0 && c.moveToFirst()) {
						filePath = c.getString(columnIndex);
					}
				} finally {
					// The cursor is closed in finally so a failed read does not leak it.
					c.close();
				}
			}
			if (filePath == null) {
				showToast("图片读取失败");
				return;
			}
			setPicture(filePath);
		} else if (requestCode == ADD_CAR_SUCCESS) {
			// 车辆已添加，无论从成功界面如何返回都回到车辆列表
			setResult(resultCode);
			// Finishing here returns to the screen that opened this one, carrying the success
			// screen's result code.
			finish();
		}
	}
}
