/*
 * Login screen. Both inputs show their title strings as placeholder text that focus changes clear
 * and restore. login validates the inputs, sends the phone number and the SHA-1 of the password,
 * and on success saves a login flag, opens IndexActivity, replaces the cached avatar file in the
 * background and posts a push registration request. Background avatar work reports problems to the
 * main thread through handler, which shows toasts. Any child screen returning, and the back key,
 * broadcast the exit action and finish this screen.
 */
package com.telderex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.user.login.LoginRequestListener;
import com.telderex.android.api.user.login.LoginRequestResult;
import com.telderex.android.api.user.login.LoginRequestTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.push.PushData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 登陆界面
 */
public class LoginActivity extends NormalActivity {

    private EditText phoneEditText;//手机号输入框
    private EditText passwordEditText;//密码输入框
    /**
     * Loading dialog shown while a login request is in flight. It is dismissed on every callback
     * and in onStop.
     */
    private Dialog dialog;
    private ImageView bgImageView;
    /**
     * Width comes from the display in onCreate; height is derived from it.
     */
    private int banner_width;
    private int banner_height;

    private Handler handler;
    /**
     * Message codes sent by LoadHeaderThread. LOAD_HEADER_SUCCESS falls to the default branch, so
     * success shows no toast.
     */
    public static final int LOAD_HEADER_SUCCESS = 1;
    public static final int LOAD_HEADER_FAILED = 2;
    public static final int LOAD_HEADER_ERROR = 3;
    /**
     * Path of the avatar file, written by LoadHeaderThread on its own thread.
     */
    private String filePath;//图片文件路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        //初始化注册按钮
        TextView registerButton = (TextView) findViewById(R.id.login_register_button);
        TextPaint tp = registerButton.getPaint();
        // Underlines the register text by setting the paint flag.
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        phoneEditText = (EditText) findViewById(R.id.login_phone_edittext);
        passwordEditText = (EditText) findViewById(R.id.login_psw_edittext);
        bgImageView = (ImageView) findViewById(R.id.login_bg_imageview);

        //手机填写焦点监听
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phone = phoneEditText.getText().toString();
                // On focus, the field is cleared only when it still shows the placeholder, so
                // typed text is kept.
                if (hasFocus) {
                    if (phone == null || !getString(R.string.login_phone_title).equals(phone)) {
                        return;
                    }
                    phoneEditText.setText("");
                    phoneEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
                } else {
                    // On blur, the placeholder comes back only when the field is empty.
                    if (phone == null || !"".equals(phone)) {
                        return;
                    }
                    phoneEditText.setText(getString(R.string.login_phone_title));
                    phoneEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
                }
            }
        });

        //密码输入焦点监听
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String psw = passwordEditText.getText().toString();
                if (hasFocus) {
                    if (psw == null || !getString(R.string.login_psw_title).equals(psw)) {
                        return;
                    }
                    passwordEditText.setText("");
                    // Switches to password masking only when real input begins, so the placeholder
                    // stays readable.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
                } else {
                    if (psw == null || !"".equals(psw)) {
                        return;
                    }
                    passwordEditText.setText(getString(R.string.login_psw_title));
                    // ORing TYPE_CLASS_TEXT with itself gives plain text, so the restored
                    // placeholder is shown unmasked.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_TEXT);
                    passwordEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
                }
            }
        });

        /**
         * 点击隐藏键盘
         */
        findViewById(R.id.login_main_layout).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on touch-down and returns false, so the touch still reaches
                // child views.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SoftInputManager.hideSoftInput(LoginActivity.this);
                }
                return false;
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // process incoming messages here
                switch (msg.what) {

                    case LOAD_HEADER_FAILED:
                        showToast("SD卡不存在");
                        break;
                    case LOAD_HEADER_ERROR:
                        showToast("加载头像出错");
                        break;
                    default:
                        break;
                }

            }
        };

        WindowManager wm = getWindowManager();
        // The background keeps a 640:960 ratio. Multiplying before dividing keeps integer
        // precision: a width of 720 gives 720 * 960 / 640 = 1080.
        banner_width = wm.getDefaultDisplay().getWidth();
        banner_height = banner_width * 960 / 640;
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(banner_width,
                banner_height);
        bgImageView.setLayoutParams(p);
    }

    /**
     * Dispatches clicks by view id; unknown ids are ignored.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.login_login_button:
                login();
                break;
            // Opens the main screen without logging in.
            case R.id.login_guang_button:
                Intent firstIntent = new Intent(this, IndexActivity.class);
                startActivity(firstIntent);
                break;
            case R.id.login_register_button://注册按钮
                Intent intent = new Intent(this, RegisterActivity.class);
                Bundle bd = new Bundle();
                // Passes login = 1 to the register screen.
                bd.putInt("login", 1);
                intent.putExtras(bd);
                startActivity(intent);
                break;
            case R.id.login_forgot_psw_button://重置按钮
                Intent forgotIntent = new Intent(this, ForgotActivity.class);
                startActivity(forgotIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 登陆请求
     */
    public void login() {
        //客户端验证
        if (checkPhone() && checkPassword()) {
            dialog = NormalUtil.getLoadingDialog(LoginActivity.this);
            dialog.show();
            //参数map
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("phone", phoneEditText.getText().toString());
            // Only the SHA-1 of the password goes into the request map, never the raw text.
            map.put("passwd", StringUtil.sha1(passwordEditText.getText().toString()));

            LoginRequestTask login = new LoginRequestTask(this, new LoginRequestListener() {
                @Override
                public void updateProgress(int progress) {

                }

                @Override
                public void onSuccess(LoginRequestResult result) {

                    if (result.isIfSucess()) {
                        // Saves data = 1 in the "login" preferences with MODE_MULTI_PROCESS;
                        // commit writes synchronously.
                        getSharedPreferences("login", MODE_MULTI_PROCESS)
                                .edit().putInt("data", 1).commit();//保存登录标志
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                        // Started with request code 1001, but onActivityResult reacts to every
                        // request code.
                        startActivityForResult(intent, 1001);

                        //删除头像文件
                        deleteHeader();
                        //下载头像
                        if (result.getUser().getHeaderPath() != null && !"".equals(result.getUser().getHeaderPath())) {
                            //下载图片
                            new Thread(new LoadHeaderThread(result.getUser().getHeaderPath(), false)).start();
                        }
                        // Push registration runs on its own thread because the HTTP post blocks.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Network is checked again here, and the post is skipped when it
                                // is unavailable.
                                if (HTTPHelper.checkNetWorkStatus(LoginActivity.this)) {

                                    StringBuffer url = new StringBuffer();
                                    // URL is the main module base plus a fixed path.
                                    url.append(RootApi.getInstance(LoginActivity.this).getModuleApi(RootApi.MAIN_API)).append("/push_user_id/dasdasda");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("os", "android");
                                    // Sends only os = android; the response is logged when its
                                    // state is 1.
                                    HttpResult hr = HTTPHelper.executeHttpPost(url.toString(), LoginActivity.this, map);

                                    if (hr.getState() == 1) {
                                        if (hr.getState() == 1) {
                                            Log.i("Login_push_user_id", hr.getResult());
                                        }
                                    }


                                }

                            }
                        }).start();

                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Shows the server's message when the server rejects the login.
                        showToast(result.getResultMsg());
                    }
                }

                @Override
                public void onFailed(LoginRequestResult result) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showToast(result.getResultMsg());
                }
            });
            login.execute(map);
        }
    }

    /**
     * 删除保存头像文件
     */
    public void deleteHeader() {
        // Does nothing without mounted external storage. Otherwise it makes sure the folder exists
        // and removes the icon file inside it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStorageDirectory().toString();
            filePath = filePath + "/youche/";
            File tempFile = new File(filePath);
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

    /**
     * Checks in order: empty input, then the placeholder text, then the mobile-number format.
     * Empty and badly formatted input also move focus back to the field.
     */
    public boolean checkPhone() {
        boolean result = true;
        String phone = phoneEditText.getText().toString();
        if (phone == null || "".equals(phone)) {
            showToast(getString(R.string.login_please_input_phone));
            phoneEditText.requestFocus();
            result = false;
        } else if (getString(R.string.login_phone_title).equals(phone)) {
            showToast(getString(R.string.login_please_input_phone));
            result = false;
        } else if (!StringUtil.isMobile(phone)) {//检查电话填写格式
            showToast(getString(R.string.login_phone_error));
            phoneEditText.requestFocus();
            result = false;
        }
        return result;
    }

    /**
     * The placeholder counts as empty. Anything shorter than 6 characters is rejected, so "abc12",
     * with length 5, fails.
     */
    public boolean checkPassword() {
        boolean result = true;
        String psw = passwordEditText.getText().toString();
        if (psw == null || "".equals(psw) || getString(R.string.login_psw_title).equals(psw)) {
            showToast(getString(R.string.login_please_input_psw));
            result = false;
        } else if (psw.length() < 6) {
            showToast(getString(R.string.login_psw_must_six));
            result = false;
        }
        return result;
    }

    /**
     * 加载用户头像
     */
    private class LoadHeaderThread implements Runnable {

        /**
         * Avatar download URL from the login result.
         */
        private String url;//下载连接
        private boolean check;//是否检测图片文件存不存在。

        public LoadHeaderThread(String url, boolean check) {
            this.url = url;

        }

        @Override
        public void run() {
            // Without mounted storage, nothing is downloaded and LOAD_HEADER_FAILED is posted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = Environment.getExternalStorageDirectory().toString();
                filePath = filePath + "/youche/";
                File tempFile = new File(filePath);
                if (!tempFile.exists()) {
                    tempFile.mkdir();
                }
                filePath = filePath + "icon.youche";
                File file = new File(filePath);
                // Downloads only when the icon file is absent, which is always the case right
                // after deleteHeader.
                if (!file.exists() || check) {
                    try {
                        HTTPHelper.downLoadFile(url, filePath);
                        handler.sendEmptyMessage(LOAD_HEADER_SUCCESS);
                    } catch (Exception e) {
                        // The exception text travels in obj, but the handler shows a fixed
                        // message.
                        Message msg = new Message();
                        msg.what = LOAD_HEADER_ERROR;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);

                        e.printStackTrace();
                    }
                }

            } else {
                handler.sendEmptyMessage(LOAD_HEADER_FAILED);
            }
        }
    }

    @Override
    protected void onStop() {
        // Dismisses the dialog so it is not left showing after the screen stops.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child screen, whatever its codes, leads to the exit broadcast and finish
        // below.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Broadcasts NormalActivity.BROADCAST_ACTION_EXIT before finishing, so receivers of that
        // action can react.
        Intent intent = new Intent();
        intent.setAction(NormalActivity.BROADCAST_ACTION_EXIT);
        sendBroadcast(intent);
        finish();
    }


    /**
     * Push data is ignored on this screen.
     */
    @Override
    public void dealPush(PushData pushData) {

    }
}
