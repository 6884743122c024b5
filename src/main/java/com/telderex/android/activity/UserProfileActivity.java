/*
 * Shows and edits the user's profile: nickname, gender and birthday loaded from ConfigManager,
 * plus a header picture. One finish button switches between view and edit mode by its label.
 * Leaving edit mode sends the values through UpdateUserAsyncTask, and on success writes them back
 * to ConfigManager and closes the screen. The header picture comes from the camera followed by a
 * crop activity, or from the album picker with cropping; it is compressed to a local file and
 * uploaded with UploadHeaderRequestTask. The returned URL is then shown through loadImage, which
 * keeps an MD5-named disk cache on external storage.
 */
package com.telderex.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.api.user.update.UpdateUserAsyncTask;
import com.telderex.android.api.user.uploadheader.UploadHeaderRequestListener;
import com.telderex.android.api.user.uploadheader.UploadHeaderRequestResult;
import com.telderex.android.api.user.uploadheader.UploadHeaderRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.normal.PictureUtil;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.view.PictureSelectView;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Click handlers and activity-result callbacks share state through fields. The gender field and
 * the finish button's label drive edit mode. localTempImgFileName, albumFilePath and
 * upload_pic_file_path carry the picture path from the launching method to onActivityResult and
 * then to uploadPic.
 */
public class UserProfileActivity extends NormalActivity {

	/**
	 * 修改用户设置成功
	 */
	public static final int SET_USER_SUCCESS = 1001;

	/**
	 * 照相
	 */
	private static final int TAKEPHOTO = 10011;

	/**
	 * 从本地选取图片
	 */
	private static final int TAKEPICTURE = 1012;

	/**
	 * 裁剪图片
	 */
	public static final int PHOTO_REQUEST_CUT = 3005;

	private Button finishButton;
	private EditText userNameEditText;
	private TextView phoneTextView;
	private Button maleButton;
	private Button femaleButton;
	private TextView selectManTextView;
	private TextView selectWomanTextView;
	private TextView birthdayTextView;

	/**
	 * Set to true on entering edit mode and false on leaving it in onFinishClick. It gates the
	 * birthday date picker, while the gender and clear buttons check the finish button's label
	 * instead.
	 */
	private boolean editStatus;

	/**
	 * After onCreate this holds "male" or "female", since any other stored value is replaced with
	 * "female". The same value is sent as sexuality and saved as user_gender.
	 */
	private String gender;
	/**
	 * Birthday as read from config: seconds since the epoch as a decimal string, the same form
	 * updateUser saves after parsing the yyyy-MM-dd text.
	 */
	private String birthday;

	private SimpleDateFormat sdf;

	public static final int DATE_DIALOG = 10;
	public static final int TIME_DIALOG = 11;

	/**
	 * Rebuilt each time a dialog is created, to seed the picker's starting values.
	 */
	private Calendar c = null;

	/**
	 * Holds the view id passed to showSelectView, not the view itself.
	 */
	private int userHeaderImageView;

	private PictureSelectView selectView;

	private PopupWindow bottomPopupWindow;

	private File take_photo_file;
	/**
	 * Target file for the album picker's cropped output. getPhotoPickIntent sets it and
	 * onActivityResult reads it back, so the pick intent must be built before the result arrives.
	 */
	private String albumFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		finishButton = (Button) findViewById(R.id.user_profile_finsh_button);
		userNameEditText = (EditText) findViewById(R.id.user_profile_username_edittext);
		phoneTextView = (TextView) findViewById(R.id.user_profile_phone_edittext);
		maleButton = (Button) findViewById(R.id.user_profile_select_man_button);
		femaleButton = (Button) findViewById(R.id.user_profile_select_woman_button);
		selectManTextView = (TextView) findViewById(R.id.user_profile_select_man_button);
		selectWomanTextView = (TextView) findViewById(R.id.user_profile_select_woman_button);
		birthdayTextView = (TextView) findViewById(R.id.user_profile_birthday_edittext);

		// The same pattern formats the stored birthday for display and parses the text back when
		// the date dialog opens.
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		// 从配置文件加载
		userNameEditText.setText(ConfigManager
				.getInstance(UserProfileActivity.this).getProperty("user_name"));

		// The launching intent must carry extras: the phone number is read from them here, and the
		// header is checked below.
		phoneTextView.setText(getIntent().getExtras().getString("phone"));

		gender = ConfigManager.getInstance(UserProfileActivity.this)
				.getProperty("user_gender");

		birthday = ConfigManager.getInstance(UserProfileActivity.this)
				.getProperty("user_birth");

		// An absent birthday shows 1980-01-01. Otherwise the stored seconds are multiplied by 1000
		// to get milliseconds, e.g. 315532800 gives 1980-01-01 when the device zone is UTC.
		if (birthday == null || "".equals(birthday)) {
			birthdayTextView.setText("1980-01-01");
		} else {
			birthdayTextView.setText(sdf.format(new Date(Long
					.parseLong(birthday) * 1000)));
		}

		// Any other gender value falls back to female, so after this block the field holds one of
		// the two values and one button shows as selected.
		if (gender.equals("male")) {
			maleButton.setBackgroundResource(R.drawable.profile_btn_gender_male_selected);
			femaleButton.setBackgroundResource(R.drawable.profile_btn_gender_female);
		} else if (gender.equals("female")) {
			maleButton.setBackgroundResource(R.drawable.profile_btn_gender_male);
			femaleButton.setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
		} else {
			gender = "female";
			maleButton.setBackgroundResource(R.drawable.profile_btn_gender_male);
			femaleButton.setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
		}

		// The header extra may be a full URL or a path relative to the image API, and loadImage
		// resolves both. An empty value leaves the layout's default picture.
		if (getIntent().getExtras().getString("header") != null
				&& !""
						.equals(getIntent().getExtras().getString("header"))) {
			loadImage(getIntent().getExtras().getString("header"),
					(ImageView) findViewById(R.id.route_detail_user_header_imageview));
		}

		// Runs the same toggle as a tap on the finish button, so the screen's starting mode
		// depends on the label the layout gives that button.
		onFinishClick();

		// The first filter returns null, which keeps each edit as typed; the LengthFilter caps the
		// nickname at 18 characters.
		userNameEditText.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				return null;
			}
		}, new InputFilter.LengthFilter(18) });
	}

	/**
	 * Toggles on the button's visible label. 编辑 enters edit mode and relabels the button 完成. 完成
	 * leaves edit mode only when the nickname is non-empty, then submits. Other click handlers
	 * test the same label, so changing these strings changes how edit mode is detected everywhere.
	 */
	public void onFinishClick() {
		if (finishButton.getText().equals("编辑")) {
			finishButton.setText("完成");
			editStatus = true;
			userNameEditText.setEnabled(true);
		} else if (finishButton.getText().equals("完成")) {
			if ("".equals(userNameEditText.getText().toString())) {
				showToast("请输入昵称");
			} else {
				finishButton.setText("编辑");

				editStatus = false;

				userNameEditText.setEnabled(false);

				// Keeps the sexuality value sent by updateUser to male or female.
				if (!gender.equals("male") && !gender.equals("female")) {
					gender = "female";
				}

				// 提交修改
				updateUser();
			}
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {
		// The gender and clear buttons act only while the label reads 完成, and the birthday picker
		// only while editStatus is set; both of these mark edit mode.
		switch (view.getId()) {
		case R.id.route_detail_user_header_imageview:
			showSelectView(R.id.route_detail_user_header_imageview);
			break;

		case R.id.user_profile_back_button:
			onBackPressed();
			break;

		case R.id.user_profile_finsh_button:
			onFinishClick();
			break;

		case R.id.user_profile_username_clear_button:
			if (finishButton.getText().equals("完成")) {
				userNameEditText.setText("");
			}
			break;

		case R.id.user_profile_select_man_button:
			if (finishButton.getText().equals("完成")) {
				gender = "male";
				maleButton
						.setBackgroundResource(R.drawable.profile_btn_gender_male_selected);
				femaleButton
						.setBackgroundResource(R.drawable.profile_btn_gender_female);
			}
			break;

		case R.id.user_profile_select_woman_button:
			if (finishButton.getText().equals("完成")) {
				gender = "female";
				maleButton
						.setBackgroundResource(R.drawable.profile_btn_gender_male);
				femaleButton
						.setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
			}
			break;

		case R.id.user_profile_birthday_edittext:
			if (editStatus) {
				// showDialog builds the dialog once through onCreateDialog and reuses it
				// afterwards, so the picker's starting date comes from the birthday text at the
				// first opening.
				showDialog(DATE_DIALOG);
			}
			break;
		}
	}

	/**
	 * 直接提交修改
	 */
	public void updateUser() {
		// nick is URL-encoded as UTF-8, falling back to the raw text if encoding throws.
		// birth_date is sent as the displayed yyyy-MM-dd text, not as seconds.
		HashMap<String, String> map = new HashMap<String, String>();

		try {
			map.put("nick", URLEncoder.encode(userNameEditText.getText()
					.toString(), "UTF-8"));
		} catch (Exception e) {
			map.put("nick", userNameEditText.getText().toString());

			Log.logE(e, this);
		}

		map.put("sexuality", gender);
		map.put("birth_date", birthdayTextView.getText().toString());

		UpdateUserAsyncTask updateTask = new UpdateUserAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						// 修改用户成功
						showToast(result.getMessage());

						// Converts the displayed birthday to seconds since the epoch, the form
						// onCreate expects. For example, 1980-01-01 at UTC midnight parses to
						// 315532800000 ms and is stored as 315532800.
						String birth = birthdayTextView.getText().toString();

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.CANADA);
						ConfigManager.getInstance(UserProfileActivity.this)
								.updateProperty("user_gender", gender,
										UserProfileActivity.this);

						try {
							ConfigManager.getInstance(UserProfileActivity.this)
									.updateProperty(
											"user_birth",
											sdf.parse(birth).getTime() / 1000
													+ "",
											UserProfileActivity.this);
						} catch (Exception e) {
							// A parse failure is only logged; the name and gender are still saved.
							Log.logE(e, this);
						}

						// The raw nickname is stored, not the URL-encoded form sent in the
						// request.
						ConfigManager.getInstance(UserProfileActivity.this)
								.updateProperty("user_name",
										userNameEditText.getText().toString(),
										UserProfileActivity.this);

						// 重新加载一些信息
						if (gender.equals("male")) {
							maleButton
									.setBackgroundResource(R.drawable.profile_btn_gender_male_selected);
							femaleButton
									.setBackgroundResource(R.drawable.profile_btn_gender_female);
						} else if (gender.equals("female")) {
							maleButton
									.setBackgroundResource(R.drawable.profile_btn_gender_male);
							femaleButton
									.setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
						} else {
							maleButton
									.setBackgroundResource(R.drawable.profile_btn_gender_male);
							femaleButton
									.setBackgroundResource(R.drawable.profile_btn_gender_female);
						}

						// Closing goes through onBackPressed, so a successful save returns
						// SET_USER_SUCCESS to the caller.
						onBackPressed();
					}

					// The screen stays open but has already left edit mode in onFinishClick, so
					// the user must tap the button again to edit.
					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						// 用户修改失败
						showToast(result.getMessage());
					}
				});

		updateTask.execute(map);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		Date date = null;

		// Seeds the picker from the displayed text; text that does not parse falls back to the
		// current date.
		try {
			date = sdf.parse(birthdayTextView.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (date == null) {
			date = new Date();
		}

		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			// Date.getYear counts from 1900, and getMonth is zero-based like Calendar, so only the
			// year needs adjusting.
			c.set(date.getYear() + 1900, date.getMonth(), date.getDate());

			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {

							// Builds yyyy-MM-dd by hand. The picker's month is zero-based, so
							// month 2 and day 5 of 1990 become 1990-03-05 after adding one and
							// zero-padding both fields.
							String temp = year + "-";

							month = month + 1;
							if (month < 10) {
								temp = temp + "0" + month;
							} else {
								temp = temp + month;
							}

							temp = temp + "-";

							if (dayOfMonth < 10) {
								temp = temp + "0" + dayOfMonth;
							} else {
								temp = temp + dayOfMonth;
							}

							birthdayTextView.setText(temp);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;

		case TIME_DIALOG:
			c = Calendar.getInstance();
			// A 24-hour picker starting at the current hour and minute; the chosen time is
			// formatted as HH:mm into a local string.
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {

							String temp = "";

							if (hourOfDay < 10) {
								temp = temp + "0" + hourOfDay;
							} else {
								temp = temp + hourOfDay;
							}

							temp = temp + ":";

							if (minute < 10) {
								temp = temp + "0" + minute;
							} else {
								temp = temp + minute;
							}

						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					true);
			break;
		}

		return dialog;
	}

	/**
	 * 点击图片选择，从相册选取
	 */
	public void selectPictureFromAlbum() {
		startActivityForResult(getPhotoPickIntent(), TAKEPICTURE);
	}

	/**
	 * Uses external storage when it is mounted, else the app's private files directory, and
	 * appends youche/logo.jpg. The crop extras ask the picker for a 1:1, 300 by 300 image written
	 * to that file.
	 */
	public Intent getPhotoPickIntent() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			albumFilePath = Environment.getExternalStorageDirectory()
					+ "/youche/";
		} else {
			albumFilePath = getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/youche/";
		}

		albumFilePath += "logo.jpg";

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("output", Uri.fromFile(new File(albumFilePath)));
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 上传图片
	 */
	public void uploadPic() {
		// The loading dialog is shown before the hasLoad check and is dismissed in each upload
		// callback.
		dialog = NormalUtil.getLoadingDialog(UserProfileActivity.this);
		dialog.show();

		if (!hasLoad) {
			showToast("图片不能为空");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// Passes the compressed file's path under the key fielPath.
			map.put("fielPath", upload_pic_file_path);

			UploadHeaderRequestTask task = new UploadHeaderRequestTask(this,
					new UploadHeaderRequestListener() {

						@Override
						public void updateProgress(int percentage) {

						}

						@Override
						public void onSuccess(UploadHeaderRequestResult result) {

							// A delivered response can still report failure through isIfSucess.
							// Both paths close the loading dialog, and only success replaces the
							// header through loadImage.
							if (result.isIfSucess()) {
								if (dialog != null) {
									dialog.dismiss();
								}

								loadImage(result.getHeaderUrl(),
										(ImageView) findViewById(R.id.route_detail_user_header_imageview));
							} else {
								if (dialog != null) {
									dialog.dismiss();
								}

								showToast(result.getResultMsg());
							}
						}

						@Override
						public void onFailed(UploadHeaderRequestResult result) {
							if (dialog != null) {
								dialog.dismiss();
							}

							showToast(result.getResultMsg());
						}
					});

			task.execute(map);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            URL地址
	 * @param imageView
	 *            待加载图片的imageview
	 */
	private void loadImage(String url, final ImageView imageView) {

		// Relative paths are prefixed with the image API base and a slash; anything starting with
		// http is used unchanged.
		String headerUrl = url;
		if (!headerUrl.startsWith("http")) {
			headerUrl = RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API)
					+ "/" + url;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", headerUrl);
		map.put("imageView", imageView);

		boolean hasCache = false;

		// Tagging the view with the resolved URL lets the callback drop a response when a later
		// loadImage call has retagged the same view.
		imageView.setTag(headerUrl);

		boolean cache;

		// The disk cache is used only on mounted external storage, as youche/header/header_ plus
		// the MD5 of the url argument as passed, not the resolved one. A hit decodes the file
		// directly and the network task is skipped.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cache = true;
			try {
				String path = Environment.getExternalStorageDirectory()
						+ "/youche";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdir();
				}

				path += "/header";
				dir = new File(path);
				if (!dir.exists()) {
					dir.mkdir();
				}

				path += "/header_" + StringUtil.MD5(url);

				File file = new File(path);

				if (file.exists()) {
					hasCache = true;
					imageView
							.setImageBitmap(android.graphics.BitmapFactory
									.decodeFile(path));
				}

				map.put("path", path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 不缓存

			cache = false;

		}

		// Without external storage, the map carries cache=false and no path.
		map.put("cache", cache);

		LoadImageRequestTask task = new LoadImageRequestTask(this,
				new LoadImageRequestListener() {
					@Override
					public void updateProgress(int percentage) {

					}

					@Override
					public void onSuccess(LoadImageRequestResult result) {
						// Applies the bitmap only if the view's tag still equals this request's
						// URL. Cached results are decoded from the file path, others straight from
						// the response stream.
						if (result.getUrl().equals(
								result.getImageView().getTag())) {
							if (result.isCache()) {

								result.getImageView().setImageBitmap(
										android.graphics.BitmapFactory
												.decodeFile(result.getFilePath()));
							} else {
								result.getImageView()
										.setImageBitmap(
												android.graphics.BitmapFactory
														.decodeStream(result
																.getInStream()));
							}
						}
					}

					@Override
					public void onFailed(LoadImageRequestResult result) {

					}
				});

		// The task runs only on a cache miss, so a header already on disk is not refreshed by this
		// call.
		if (!hasCache) {
			task.execute(map);
		}

	}

	private Dialog dialog;
	private String upload_pic_file_path;
	private boolean hasLoad = false;

	/**
	 * Camera output directory under external storage. takePhoto generates the file name for each
	 * shot and stores it in localTempImgFileName, so onActivityResult can find the same file.
	 */
	private String localTempImgDir = "/youche/img/";
	private String localTempImgFileName;

	/**
	 * Requires mounted external storage. Creates the folder, names the file from the current time,
	 * and asks a camera app to write its output there.
	 */
	public void takePhoto() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {

				File file = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir);
				if (!file.exists()) {
					file.mkdirs();
				}

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				DateFormat df = new DateFormat();
				localTempImgFileName = df.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";

				File f = new File(file, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

				startActivityForResult(intent, TAKEPHOTO);

			} catch (ActivityNotFoundException e) {
				// Reached when no app handles the capture intent.
				showToast("没有找到储存目录");
			}
		} else {
			showToast("没有储存卡");
		}
	}

	/**
	 * Opens the picture chooser as a focusable pop-up at the bottom of the screen; setting a
	 * background drawable lets touches outside dismiss it. Its three buttons start the camera
	 * flow, start the album flow, or close the pop-up.
	 */
	public void showSelectView(int headerImageView) {
		userHeaderImageView = headerImageView;

		selectView = new PictureSelectView(this);
		bottomPopupWindow = new PopupWindow(selectView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示位置
		bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM, 0, 0);

		selectView.findViewById(R.id.picture_select_photo_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						takePhoto();
					}
				});

		selectView.findViewById(R.id.picture_select_picture_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectPictureFromAlbum();
					}
				});

		selectView.findViewById(R.id.picture_select_cancle_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bottomPopupWindow.dismiss();
					}
				});

	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Sends the captured photo to the system crop activity for a 1:1, 300 by 300 bitmap. The
		// bitmap comes back inline in the data extra, which onActivityResult reads under
		// PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 处理本地图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera result: reopens the file named in takePhoto and passes it to the crop step; the
		// upload waits for the crop result.
		if (requestCode == TAKEPHOTO && resultCode == RESULT_OK) {
			File f = new File(Environment.getExternalStorageDirectory() + "/"
					+ localTempImgDir + "/" + localTempImgFileName);

			startPhotoZoom(Uri.fromFile(f));

		} else if (requestCode == TAKEPICTURE) {

			// Album result, checked only for non-null data. The cropped picture was written to
			// albumFilePath; it is passed through PictureUtil.comp with 1024 and recompressed into
			// the same file at quality 80 before upload.
			if (data != null) {
				try {
					/** 拿本地图片 **/
					upload_pic_file_path = albumFilePath;

					File file = new File(upload_pic_file_path);

					PictureUtil.compressBmpToFile(
							PictureUtil
									.comp(upload_pic_file_path, 1024),
							file, 80);

					android.util.Log.i("youche", "filePath=" + upload_pic_file_path);
					hasLoad = true;

					if (bottomPopupWindow != null) {
						bottomPopupWindow.dismiss();
					}
					// update pic
					uploadPic();
				} catch (RuntimeException e) {
					Log.logE(e, this);
					showToast("获取图片出错");
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && data != null
				&& data.getExtras() != null) {
			// Crop result: the bitmap from the data extra overwrites the camera file at quality
			// 100, and that file is uploaded. A missing bitmap shows an error instead.
			Bundle extras = data.getExtras();

			if (extras != null) {
				// get the returned data
				Bitmap photo = extras.getParcelable("data");

				if (photo == null) {
					showToast("上传头像出错");

					if (dialog != null) {
						dialog.dismiss();
					}
				} else {
					// 保存图片
					upload_pic_file_path = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ localTempImgDir
							+ "/"
							+ localTempImgFileName;

					File f = new File(upload_pic_file_path);

					PictureUtil.compressBmpToFile(photo, f, 100);

					android.util.Log.i("youche", "filePath=" + upload_pic_file_path);

					hasLoad = true;

					if (bottomPopupWindow != null) {
						bottomPopupWindow.dismiss();
					}

					// update pic
					uploadPic();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Every exit, including after a successful save, reports SET_USER_SUCCESS with an intent
		// naming IndexActivity. The caller therefore cannot tell a save from a plain back press by
		// the result code.
		Intent intent = new Intent(UserProfileActivity.this, IndexActivity.class);
		setResult(SET_USER_SUCCESS, intent);

		finish();
	}
}
