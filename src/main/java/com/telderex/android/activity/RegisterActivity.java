/*
 * Runs a two-page phone registration. Page one takes a phone number and SMS code, and page two
 * takes a nickname and password. Getting a code starts a one-second Timer whose ticks pass through
 * myHandler to count down on the code button and to block new requests. Swiping is blocked, so the
 * pager reaches page two only after the server accepts the code. Each field shows its hint as real
 * text, so every validator treats the hint string as empty. Registration sends a hashed password,
 * an encoded nickname and the manifest channel, then stores the user, opens the index screen and
 * reports the push user on a background thread.
 */
package com.telderex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.user.register.RegisterRequestListener;
import com.telderex.android.api.user.register.RegisterRequestResult;
import com.telderex.android.api.user.register.RegisterRequestTask;
import com.telderex.android.api.user.validate.CheckValidateAsyncTask;
import com.telderex.android.api.user.validate.GetValidateCheckPhoneAsyncTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.view.MyViewPager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends NormalActivity {
	/**
	 * Each EditText holds its hint as actual text in a grey colour, and the focus listeners below
	 * swap it in and out, so any read must compare against the matching title string.
	 */
	private EditText phoneEditText, nickEditText, passwordEditText,
			validateEidtText;
	private Button validateButton;
	private MyViewPager viewPager;
	private View firstView, secondView;
	private ArrayList<View> views;
	/**
	 * Starts true, so the terms checkbox is ticked until it is toggled in onViewClick.
	 */
	private boolean agree = true; // 是否同意服务条款
	private Handler myHandler;
	private Timer timer;
	/**
	 * Cleared when a code request succeeds and set again when the countdown reaches zero;
	 * onViewClick calls getValidate only while it is true.
	 */
	private boolean canRequestValidate = true;
	/**
	 * Seconds left in the current countdown; each successful code request sets it to 30, and each
	 * tick lowers it by one.
	 */
	private int count = 0;
	/**
	 * Total ticks over every countdown in this activity, never reset. The first run ends at 30,
	 * and the second run reaches 45 on its 16th tick, when the button shows 15, so the
	 * receive-failed link appears midway through a second countdown.
	 */
	private int allCount = 0;
	private static final int CHANGE_TIME = 1001;
	private Dialog dialog;
	/**
	 * Set from the "login" extra; onBackPressed uses it to choose between normal back navigation
	 * and the exit broadcast.
	 */
	private boolean fromLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// getExtras() is dereferenced directly, so the starting intent must carry an extras
		// bundle; a value of 1 marks a launch from the login screen.
		if (getIntent().getExtras().getInt("login") == 1) {
			fromLogin = true;
		}

		// 注册View分页
		viewPager = (MyViewPager) findViewById(R.id.register_viewpager);
		firstView = getLayoutInflater().inflate(R.layout.register_first, null);
		secondView = getLayoutInflater().inflate(R.layout.register_second, null);
		views = new ArrayList<View>();
		views.add(firstView);
		views.add(secondView);
		// The adapter serves the two inflated pages from views in order: page 0 holds phone and
		// code, and page 1 holds nickname and password.
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());

		nickEditText = (EditText) secondView
				.findViewById(R.id.register_nick_edittext);
		passwordEditText = (EditText) secondView
				.findViewById(R.id.register_psw_edittext);

		phoneEditText = (EditText) firstView
				.findViewById(R.id.register_phone_edittext);

		validateEidtText = (EditText) firstView
				.findViewById(R.id.register_validate_edittext);

		validateButton = (Button) firstView
				.findViewById(R.id.register_validate_button);

		// On focus, the grey hint text is cleared; on blur, an empty field gets the hint back. The
		// other three fields follow the same pattern.
		phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phone = phoneEditText.getText().toString();
				if (hasFocus) {
					if (phone != null && getString(R.string.register_phone_title).equals(phone)) {
						phoneEditText.setText("");
						phoneEditText.setTextColor(getResources().getColor(
								R.color.login_input_text_color));
					}
				} else {
					if (phone != null && "".equals(phone)) {
						phoneEditText
								.setText(getString(R.string.register_phone_title));
						phoneEditText.setTextColor(getResources().getColor(
								R.color.login_normal_text_color));
					}
				}
			}
		});

		// 密码输入框获取焦点
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String psw = passwordEditText.getText().toString();
				if (hasFocus) {
					if (psw != null && getString(R.string.register_psw_title).equals(psw)) {
						passwordEditText.setText("");
						// The field switches to a password input type only when real typing
						// begins, which keeps the hint readable as plain text; on blur with empty
						// text it returns to plain text.
						passwordEditText
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						passwordEditText.setTextColor(getResources().getColor(
								R.color.login_input_text_color));
					}
				} else {
					if (psw != null && "".equals(psw)) {
						passwordEditText
								.setText(getString(R.string.register_psw_title));
						passwordEditText
								.setInputType(InputType.TYPE_CLASS_TEXT);
						passwordEditText.setTextColor(getResources().getColor(
								R.color.login_normal_text_color));
					}
				}
			}
		});

		// 昵称输入框获取焦点
		nickEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String nickname = nickEditText.getText().toString();
				if (hasFocus) {
					if (nickname != null && getString(R.string.register_nick_title).equals(nickname)) {
						nickEditText.setText("");
						nickEditText.setTextColor(getResources().getColor(
								R.color.login_input_text_color));
					}
				} else {
					if (nickname != null && "".equals(nickname)) {
						nickEditText.setText(getString(R.string.register_nick_title));
						nickEditText.setTextColor(getResources().getColor(
								R.color.login_normal_text_color));
					}
				}
			}
		});
		// The first filter returns null, which leaves every edit unchanged; the LengthFilter caps
		// the nickname at 18 characters.
		nickEditText.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return null;
			}
		}, new InputFilter.LengthFilter(18) });

		// 校验码输入框获取焦点
		validateEidtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String validate = validateEidtText.getText().toString();
				if (hasFocus) {
					if (validate != null && getString(R.string.register_validate_title).equals(validate)) {
						validateEidtText.setText("");
						validateEidtText.setTextColor(getResources().getColor(
								R.color.login_input_text_color));
					}
				} else {
					if (validate != null && "".equals(validate)) {
						validateEidtText
								.setText(getString(R.string.register_validate_title));
						validateEidtText.setTextColor(getResources().getColor(
								R.color.login_normal_text_color));
					}
				}
			}
		});

		// A touch down anywhere on the page background hides the keyboard; returning false lets
		// the touch continue to child views.
		firstView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SoftInputManager.hideSoftInput(RegisterActivity.this);
				}
				return false;
			}
		});
		secondView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SoftInputManager.hideSoftInput(RegisterActivity.this);
				}
				return false;
			}
		});

		// Created on the main thread in onCreate, so ticks sent from the Timer thread are handled
		// on the UI thread, where the button may be changed.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == CHANGE_TIME) {
					if (count > 0) {
						if (allCount >= 45) {
							firstView
									.findViewById(
											R.id.register_receive_code_failed_alert_textview)
									.setVisibility(View.VISIBLE);
						}
						// The value is shown before it is decremented, so a countdown started at
						// 30 displays 30 down to 1, and the 31st tick takes the else branch.
						validateButton.setText(count + "秒后\n重新获取");
						count--;
						allCount++;
					} else {
						validateButton
								.setBackgroundResource(R.drawable.message_accept_selector);
						validateButton.setText("获取验证码");
						canRequestValidate = true;
						// Cancelling stops further ticks; the next successful request creates a
						// fresh Timer.
						timer.cancel();
					}
				}
			}

		};

		// Consuming every touch on the pager stops swiping, so page two is reached only through
		// setCurrentItem after the code check passes.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		((TextView) firstView
				.findViewById(R.id.register_receive_code_failed_alert_textview))
				.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The underlined link becomes visible once allCount reaches 45 and opens
		// CallCustomActivity.
		firstView
				.findViewById(R.id.register_receive_code_failed_alert_textview)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent callCustomIntent = new Intent(
								RegisterActivity.this, CallCustomActivity.class);
						startActivity(callCustomIntent);
					}
				});
	}

	/**
	 * Dispatches clicks by view id; any id not listed is ignored.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.register_xieyi_select_imageview:
			agree = !agree;
			if (agree) {
				((ImageView) findViewById(R.id.register_xieyi_select_imageview))
						.setImageResource(R.drawable.chk_chk_selected);
			} else {
				((ImageView) findViewById(R.id.register_xieyi_select_imageview))
						.setImageResource(R.drawable.chk_chk_bg);
			}
			break;
		case R.id.register_back_button:
			onBackPressed();
			break;
		case R.id.register_validate_button:
			// 若已经获取过验证码，则新的较小时间内不能再次获取
			if (checkPhone() && canRequestValidate) {
				getValidate();
			}
			break;
		case R.id.register_first_next_button:
			checkRegisterFirst();
			break;
		case R.id.service_infor_textview:
			// 服务条款
			Intent scIntent = new Intent(RegisterActivity.this,
					HtmlActivity.class);
			Bundle bd = new Bundle();
			bd.putString("title", "服务条款");
			// The terms page URL is the main API base plus a fixed path, shown in HtmlActivity
			// with a title extra.
			bd.putString("url", RootApi.getInstance(RegisterActivity.this)
					.getModuleApi(RootApi.MAIN_API) + "/setting/service-term");
			scIntent.putExtras(bd);
			startActivity(scIntent);
			break;
		case R.id.register_register_button:
			register();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getValidate() {
		// On success, the button turns grey, further requests are blocked, and a Timer ticks at
		// once and then every second.
		GetValidateCheckPhoneAsyncTask task = new GetValidateCheckPhoneAsyncTask(
				this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						showToast(result.getMessage());
						validateButton
								.setBackgroundResource(R.drawable.btn_password_grey);
						canRequestValidate = false;

						timer = new Timer();
						timer.schedule(new ValidateTimerTask(), 0, 1000);
						// A count of 30 gives a 30-second lockout before the button resets and the
						// flag allows another request.
						count = 30;
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						showToast(result.getMessage());
					}
				});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneEditText.getText().toString());
		task.execute(map);
	}

	/**
	 * 验证第一页内容
	 */
	public void checkRegisterFirst() {
		// Local format checks run first. Only then does CheckValidateAsyncTask verify the code
		// with the server, and success moves the pager to page two.
		if (checkPhone() && checkValidate()) {
			// 校验验证码
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", phoneEditText.getText().toString());
			map.put("validate_code", validateEidtText.getText().toString());
			CheckValidateAsyncTask checkValidateTask = new CheckValidateAsyncTask(
					this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
							viewPager.setCurrentItem(1);
						}

						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
							showToast(result.getMessage());
						}
					});
			checkValidateTask.execute(map);
		}
	}

	/**
	 * 注册
	 */
	public void register() {
		// Page-two checks run before the terms flag, so a bad password or nickname is reported
		// even when the terms are unticked.
		if (checkPassword() && checkNickName()) {
			if (!agree) {
				showToast("您还未同意《友车服务及隐私条款》");
			} else {
				// The loading dialog is dismissed in each callback path and again in onStop.
				dialog = NormalUtil.getLoadingDialog(this);
				dialog.show();

				// Read from the manifest meta-data key "channel" and sent as "qd"; it stays null
				// if the package lookup throws.
				String channel = null;
				try {
					channel = String.valueOf(getPackageManager()
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA).metaData
							.get("channel"));

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phone", phoneEditText.getText().toString());
				// Only the SHA-1 of the password, from StringUtil.sha1, is put in the request.
				map.put("passwd",
						StringUtil.sha1(passwordEditText.getText().toString()));
				// The nickname is URL-encoded as UTF-8; if encoding throws, the raw text is sent
				// and the error is logged.
				try {
					map.put("nick", URLEncoder.encode(nickEditText.getText()
							.toString(),"UTF-8"));
				} catch (Exception e) {
					map.put("nick", nickEditText.getText().toString());
					Log.logE(e, RegisterActivity.this);
				}
				map.put("validate_code", validateEidtText.getText().toString());
				// invitation_code is always sent empty.
				map.put("invitation_code", "");
				map.put("qd", channel);
				RegisterRequestTask register = new RegisterRequestTask(this,
						new RegisterRequestListener() {

							@Override
							public void updateProgress(int value) {
							}

							@Override
							public void onSuccess(RegisterRequestResult result) {
								// This flag is written before isIfSucess is checked, so it is set
								// even when the server rejects the registration.
								getSharedPreferences("login", MODE_MULTI_PROCESS)
										.edit().putInt("data", 1).commit();

								if (result.isIfSucess()) {
									NormalApplication app = ((NormalApplication) getApplication());
									app.setUser(result.getUser());
									if (dialog != null) {
										dialog.dismiss();
									}

									Intent intent = new Intent(RegisterActivity.this,IndexActivity.class);
									startActivity(intent);
									deleteHeader();

									// The push registration is a network POST, so it runs on its
									// own thread after the index screen has started. It is skipped
									// when HTTPHelper reports no network, and only a state of 1 is
									// logged.
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (HTTPHelper.checkNetWorkStatus(RegisterActivity.this)) {
												StringBuffer url = new StringBuffer();
												url.append(
														RootApi.getInstance(RegisterActivity.this).getModuleApi(RootApi.MAIN_API))
														.append("/push_user_id/dasdasda");
												HashMap<String, String> map =new HashMap<String, String>();
												map.put("os","android");
												HttpResult hr = HTTPHelper.executeHttpPost(
														url.toString(), RegisterActivity.this,map);
												if (hr.getState() == 1) {
													android.util.Log.i("Login_push_user_id",hr.getResult());
												}
											}
										}
									}).start();
								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									showToast(result.getResultMsg());
								}
							}

							@Override
							public void onFailed(RegisterRequestResult result) {
								if (dialog != null) {
									dialog.dismiss();
								}
								showToast(result.getResultMsg());
							}
						});
				register.execute(map);
			}
		}
	}

	/**
	 * 删除头像
	 */
	public void deleteHeader() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external storage,
		// nothing is deleted.
		if (Environment.getExternalStorageState().equals("mounted")) {
			String filePath = Environment.getExternalStorageDirectory()
					.toString();
			filePath = filePath + "/youche/";
			File tempFile = new File(filePath);
			// The folder is created when missing, even though only the file inside it is then
			// deleted.
			if (!tempFile.exists()) {
				tempFile.mkdir();
			}
			filePath = filePath + "icon.youche";
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	// 校验手机号是否合法
	public boolean checkPhone() {
		// Three cases fail: empty text gives a toast and refocus, the hint text still shown gives
		// a toast only, and a number StringUtil.isMobile rejects gives an error toast and refocus.
		boolean result = true;
		// 校验手机号非空
		String phone = phoneEditText.getText().toString();
		if (phone == null || "".equals(phone)) {
			showToast(getString(R.string.login_please_input_phone));
			phoneEditText.requestFocus();
			result = false;
		} else {
			if (getString(R.string.register_phone_title).equals(phone)) {
				showToast(getString(R.string.login_please_input_phone));
				result = false;
			} else if (!StringUtil.isMobile(phone)) {
				// 校验手机号是否合法
				showToast(getString(R.string.login_phone_error));
				phoneEditText.requestFocus();
				result = false;
			}
		}
		return result;
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the loading dialog from outliving the visible activity, for
		// example once IndexActivity covers it.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onStop();
	}

	// 校验密码是否合法
	public boolean checkPassword() {
		boolean result = true;

		// 校验密码非空
		String psw = passwordEditText.getText().toString();
		// The hint string counts as empty. The length bounds are inclusive, so 6 and 18 characters
		// pass, while a 5-character password such as "abc12" fails.
		if (psw == null || "".equals(psw)
				|| getString(R.string.register_psw_title).equals(psw)) {
			showToast(getString(R.string.login_please_input_psw));
			result = false;
		} else if (psw.length() < 6 || psw.length() > 18) {
			showToast("密码长度为6-18位");
			result = false;
		}
		return result;
	}

	// 检验昵称
	public boolean checkNickName() {
		boolean result = true;
		String nickname = nickEditText.getText().toString();
		// Only empty text or the hint is rejected; the 18-character cap comes from the input
		// filter instead.
		if (nickname == null || "".equals(nickname)
				|| getString(R.string.register_nick_title).equals(nickname)) {
			showToast(getString(R.string.register_please_input_nickname));
			result = false;
		}
		return result;
	}

	// 验证手机验证码是否合法
	public boolean checkValidate() {
		// A code passes only if it is neither empty nor the hint, has exactly six characters and
		// parses as an int; "12a456" has six characters but fails parsing.
		boolean result = true;
		String validate = validateEidtText.getText().toString();
		if (validate == null
				|| "".equals(validate)
				|| getString(R.string.register_validate_title).equals(validate)) {
			showToast(getString(R.string.register_please_input_validate));
			result = false;
		} else if (validate.length() != 6){
			showToast("验证码错误");
			result = false;
		} else {
			try {
				Integer.parseInt(validate);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				showToast(getString(R.string.register_validate_must_number));
			}
		}
		return result;
	}

	/**
	 * 适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity comparison matches a
			// page to its key.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved with the pager.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Runs on the Timer thread and only posts CHANGE_TIME; all view changes happen in myHandler.
	 */
	private class ValidateTimerTask extends TimerTask {

		@Override
		public void run() {
			myHandler.sendEmptyMessage(CHANGE_TIME);
		}
	}

	/**
	 * 滑动监听
	 * 
	 */
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * All three callbacks are empty, so page changes trigger nothing here.
		 */
		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
		}
	}

	@Override
	public void onBackPressed() {
		// Without the login flag, the exit broadcast action from NormalActivity is sent before
		// finishing; when opened from login, normal back navigation returns there.
		if (!fromLogin) {
			Intent intent = new Intent();
			intent.setAction(NormalActivity.BROADCAST_ACTION_EXIT);
			sendBroadcast(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
