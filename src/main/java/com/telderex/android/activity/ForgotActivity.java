/*
 * Drives a password-reset screen with four text fields that show hint text while empty, a button
 * that asks the server for a verification code, and a submit button that checks all fields and
 * sends the reset request. A successful code request starts a Timer whose task posts a message
 * every second to myHandler. myHandler runs on the main thread and counts the button label down
 * before re-enabling the button. canRequestValidate, count, allCount and timer are shared between
 * the click handler, the request callbacks and myHandler. A successful reset opens the login
 * screen and finishes this one.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.forgotpsw.ForgotRequestListener;
import com.telderex.android.api.user.forgotpsw.ForgotRequestResult;
import com.telderex.android.api.user.forgotpsw.ForgotRequestTask;
import com.telderex.android.api.user.validate.GetValidateAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgotActivity extends NormalActivity{

	
	private EditText phoneEditText ;
	private EditText validateEditText ;
	private EditText passwordEditText ;
	private EditText  confimPasswordEditText ;
	/**
	 * Total countdown ticks across all requests; nothing shown resets it, so the alert appears on
	 * the 16th tick of the second 30-second countdown, when it first reaches 45 (the first
	 * countdown adds 30).
	 */
	private int allCount;
	/**
	 * Seconds left on the countdown; set to 30 on a successful code request and reduced by one on
	 * each handler tick.
	 */
	private int count=0; 
	private Button validateButton ;
	/**
	 * Created anew on each successful code request and cancelled by the handler when the countdown
	 * ends.
	 */
	private Timer timer;
	/**
	 * Blocks the code button while a countdown runs, so repeated clicks do not send more requests.
	 */
	private boolean canRequestValidate=true;
	/**
	 * Message id that the timer task posts and the handler matches on.
	 */
	private static final int CHANGE_TIME = 0x3E9;
	/**
	 * Built in onCreate on the main thread, so its messages are handled there and may change
	 * views, unlike the Timer's own thread.
	 */
	private Handler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_psw);
		phoneEditText = (EditText)findViewById(R.id.forgot_phone_edittext);
		validateEditText = (EditText)findViewById(R.id.forgot_validate_edittext);
		passwordEditText = (EditText)findViewById(R.id.forgot_new_psw_edittext);
		confimPasswordEditText = (EditText)findViewById(R.id.forgot_new_confirm_psw_edittext);
		validateButton = (Button)findViewById(R.id.forgot_validate_button);
		// Hint handling, repeated for each field: on focus, a field still holding its hint string
		// is cleared and given the input color; on losing focus, an empty field gets the hint back
		// in the normal color.
		phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phone = phoneEditText.getText().toString();
				if(hasFocus){
					if(phone!=null&&getString(R.string.login_please_input_phone).equals(phone)){
						phoneEditText.setText("");
						phoneEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
					}
				}else{
					if(phone!=null&&"".equals(phone)){
						phoneEditText.setText(getString(R.string.login_please_input_phone));
						phoneEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
					}
				}
			}
			
		});
		
		
		validateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String validate = validateEditText.getText().toString();
				if(hasFocus){
					if(validate!=null&&getString(R.string.register_validate_title).equals(validate)){
						validateEditText.setText("");
						validateEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
					}
				}else{
					if(validate!=null&&"".equals(validate)){
						validateEditText.setText(getString(R.string.register_validate_title));
						validateEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
					}
				}
			}
			
		});
		
		
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String psw = passwordEditText.getText().toString();
				if(hasFocus){
					if(psw!=null&&getString(R.string.forgot_new_psw_text).equals(psw)){
						passwordEditText.setText("");
						// The password fields switch to masked input only when the hint is
						// cleared, so the hint itself is shown as readable text.
						passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						passwordEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
					}
				}else{
					if(psw!=null&&"".equals(psw)){
						passwordEditText.setText(getString(R.string.forgot_new_psw_text));
						passwordEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
					}
				}
			}
		});
		
		
		confimPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String psw = confimPasswordEditText.getText().toString();
				if(hasFocus){
					if(psw!=null&&getString(R.string.forgot_confirm_new_psw_text).equals(psw)){
						confimPasswordEditText.setText("");
						confimPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						confimPasswordEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
					}
				}else{
					if(psw!=null&&"".equals(psw)){
						confimPasswordEditText.setText(getString(R.string.forgot_confirm_new_psw_text));
						confimPasswordEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
					}
				}
			}
		});
		
		
		
		// A touch-down anywhere on the root layout hides the keyboard; returning false leaves the
		// event unconsumed, so the layout's normal touch handling still runs.
		findViewById(R.id.forgot_psw_main_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					SoftInputManager.hideSoftInput(ForgotActivity.this);
				}
				return false;
			}
		});
		
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==CHANGE_TIME){
					// Each tick with count above zero shows the seconds left and then decrements,
					// so the label reads 30, 29 … 1 over 30 ticks; the tick after 1 restores the
					// button's look and text, reopens requests and cancels the timer.
					if(count>0){
						   if(allCount>=45){
							   // Once shown, the alert stays visible; nothing here hides it again.
							   findViewById(R.id.register_receive_code_failed_alert_textview).setVisibility(View.VISIBLE);
						   }
						   validateButton.setText(count+"秒后\n重新获取");
						   count--;
						   allCount++;
					   }else{
						   validateButton.setBackgroundResource(R.drawable.message_accept_selector);
						   validateButton.setText("获取验证码");
						   canRequestValidate = true;
						   timer.cancel();
					   }
				}
			}
		};
		
		((TextView)findViewById(R.id.register_receive_code_failed_alert_textview)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Opens CallCustomActivity; the text view is underlined on the line above so it reads as a
		// link.
		findViewById(R.id.register_receive_code_failed_alert_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callCustomIntent = new Intent(ForgotActivity.this,CallCustomActivity.class);
				startActivity(callCustomIntent);
			}
		});
	}

	
	/**
	 * ValidateTimerTask 验证码获取间隔定时器Task
	 */
	private class ValidateTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts a message and leaves all
			// view changes to myHandler.
			myHandler.sendEmptyMessage(CHANGE_TIME);
		}
	}
	
	/**
	 * Returns false with a toast for an empty field, for the hint text, or for a number
	 * StringUtil.isMobile rejects; focus returns to the field in every case except the hint case.
	 */
	public boolean checkPhone(){
		boolean result = true;
		String phone = phoneEditText.getText().toString();
		if(phone==null||"".equals(phone)){
			showToast(getString(R.string.login_please_input_phone));
			phoneEditText.requestFocus();
			result =  false;
		}else if(getString(R.string.login_please_input_phone).equals(phone)){
			showToast(getString(R.string.login_please_input_phone));
			result =  false;
		}else if(!StringUtil.isMobile(phone)){
			showToast(getString(R.string.login_phone_error));
			phoneEditText.requestFocus();
			result =  false;
		}
		return result;
	}
	
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.forgot_back_button:
			this.onBackPressed();
			break;
		case R.id.forgot_validate_button:
			   // checkPhone runs first and shows its toast even while a countdown blocks the
			   // request.
			   if(checkPhone()&&canRequestValidate){
				   getValidate();
			   }
			break;
		case R.id.forgot_submit_button:
				resetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the phone text under "phone". Success starts the timer and locks the button; failure
	 * only shows the server message and leaves the button usable.
	 */
	public void getValidate(){
		GetValidateAsyncTask task = new GetValidateAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
				timer = new Timer();
				// A delay of 0 makes the first tick immediate, then one tick every 1000 ms.
				timer.schedule(new ValidateTimerTask(), 0,1000);
				canRequestValidate = false;
				validateButton.setBackgroundResource(R.drawable.btn_password_grey);
				// Setting count after scheduling still precedes the first tick: the timer only
				// posts a message, and the handler cannot process it until this callback returns
				// on the main thread.
				count = 30;
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
			}});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneEditText.getText().toString());
		task.execute(map);
	}
	
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast: phone
	 * present and not the hint, 11 characters, accepted by isMobile; code present and 6
	 * characters; each password present and 6 to 18 characters; then both passwords equal. For
	 * example, the password "abc12" fails the length test, and the confirmation is never examined.
	 */
	public boolean checkInput(){
		boolean result = true;
		if(phoneEditText.getText().toString().equals("")||phoneEditText.getText().toString().equals(getResources().getString(R.string.login_please_input_phone))){
			showToast("请输入手机号");
			result = false;
		}else if(phoneEditText.getText().toString().length()!=11){
			showToast("手机号必须为11位");
			result = false;
		}else if(!StringUtil.isMobile(phoneEditText.getText().toString())){
			showToast("手机号格式错误");
			result = false;
		}else if(validateEditText.getText().toString().equals("")){
			showToast("请输入验证码");
			result = false;
		}else if(validateEditText.getText().toString().length()!=6){
			showToast("验证码错误");
			result = false;
		}else if(validateEditText.getText().toString().length()!=6){
			showToast("验证码错误");
			result = false;
		}else if(passwordEditText.getText().toString().equals("")){
			showToast("请输入新密码");
			result = false;
		}else if(passwordEditText.getText().toString().length()<6||passwordEditText.getText().toString().length()>18){
			showToast("密码长度为6-18位");
			result = false;
		}else if(confimPasswordEditText.getText().toString().equals("")){
			showToast("请输入确认密码");
			result = false;
		}else if(confimPasswordEditText.getText().toString().length()<6||confimPasswordEditText.getText().toString().length()>18){
			showToast("密码长度为6-18位");
			result = false;
		}else if(!passwordEditText.getText().toString().equals(confimPasswordEditText.getText().toString())){
			showToast("两次输入密码不一致");
			result = false;
		}
		return result;
	}
	
	public void resetPassword(){
		if(checkInput()){
			HashMap<String, String> map = new HashMap<String, String>(); 
			map.put("phone", phoneEditText.getText().toString());
			map.put("validate_code", validateEditText.getText().toString());
			// Both password values are sent as StringUtil.sha1 digests, while the phone and code
			// go as typed.
			map.put("passwd", StringUtil.sha1(passwordEditText.getText().toString()));
			map.put("passwd_confirmation", StringUtil.sha1(confimPasswordEditText.getText().toString()));
			ForgotRequestTask forgot = new ForgotRequestTask(this, new ForgotRequestListener() {
				
				@Override
				public void updateProgress(int progress) {
					
				}
				
				@Override
				public void onSuccess(ForgotRequestResult result) {
					showToast(result.getResultMsg());
					// onSuccess can carry a result whose success flag is false; then only the
					// message is shown and the user stays on this screen.
					if(result.isIfSucess()){
						Intent intent = new Intent(ForgotActivity.this,LoginActivity.class);
						startActivity(intent);
						finish(); 
					}
				}
				
				@Override
				public void onFailed(ForgotRequestResult result) {
					showToast(result.getResultMsg());
				}
			});
			forgot.execute(map);
		}
	}
}
