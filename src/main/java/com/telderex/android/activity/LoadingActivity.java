/*
 * Launch screen that decides which screen follows startup. Without network it opens the welcome
 * screen after 3 seconds when first_install is "0", and otherwise opens login at once. With
 * network it uploads any saved bug-log file, starts NormalService if it is not already running,
 * and then either opens welcome or checks the stored access token. An empty token opens login
 * through a Timer and the handler, an expired token is refreshed before loadMyInfo, and a valid
 * token goes straight to loadMyInfo, which races a 20-second timeout against the profile request.
 * Every child screen is started with START_ACTIVITY_CODE, so its return reaches onActivityResult.
 */
package com.telderex.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.calrilia.android.R;

import com.telderex.android.api.model.User;
import com.telderex.android.api.normal.DeviceIdApi;
import com.telderex.android.api.user.MyInfoRequestListener;
import com.telderex.android.api.user.MyInfoRequestResult;
import com.telderex.android.api.user.MyInfoRequestTask;
import com.telderex.android.api.user.login.RefreshTokenRequestListener;
import com.telderex.android.api.user.login.RefreshTokenRequestResult;
import com.telderex.android.api.user.login.RefreshTokenRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.log.SendBugToServerAsynctask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.normal.PhoneInfoManager;
import com.telderex.android.push.PushData;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动加载界面。
 */
public class LoadingActivity extends NormalActivity {

    /**
     * Request code for every child screen started here. onActivityResult matches on it, and the
     * handler reuses the same value as its message code.
     */
    public static final int START_ACTIVITY_CODE = 10001;
    /**
     * Set by the timeout runnable in loadMyInfo. Once it is true, the profile callbacks no longer
     * open any screen.
     */
    private boolean time_out = false;
    /**
     * Set by the profile callbacks once they navigate. When it is true, the timeout runnable skips
     * opening login, so whichever of the two runs first blocks the other.
     */
    private boolean has_jump = false;
    /**
     * Stamped when checkToken starts. endTime is stamped when the profile loads successfully.
     */
    private long beginTime;
    private long endTime;
    /**
     * Timeout for loadMyInfo, in seconds. It is multiplied by 1000 before posting, so 20 gives
     * 20000 ms.
     */
    private int time_out_index = 20;
    /**
     * Created only when the token is empty, and cancelled by the handler when it opens login.
     */
    private Timer timer;
    /**
     * Assigned before checkToken runs, because StartFirstTask posts to it from the Timer thread.
     */
    private Handler handler;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        //没有网络的情况处理，联网失败、网络断开等
        if (!HTTPHelper.checkNetWorkStatus(this)) {
            // first_install equal to "0" routes to the welcome screen; any other value goes
            // straight to login.
            if (ConfigManager.getInstance(this).getProperty("first_install").equals("0")) {
                // Handler is created on the main thread, so the launch after 3000 ms also runs
                // there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {//3秒到welcome界面
                        Intent intent = new Intent(LoadingActivity.this, WelcomeActivity.class);
                        startActivityForResult(intent, START_ACTIVITY_CODE);
                    }
                }, 3000);
            } else {
                // Started without a request code, so no result comes back to onActivityResult.
                Intent loginIntent = new Intent(LoadingActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        } else {
            // Built before the file is read, but executed only when the file has content. On
            // success it deletes the same file so the log is not sent again on the next launch.
            SendBugToServerAsynctask sendBugTask = new SendBugToServerAsynctask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
                @Override
                public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                    //删除文件
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/youche_bug.txt");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                // On failure the file is left in place, so the upload is tried again on the next
                // launch.
                @Override
                public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {

                }
            });
            //读取bug
            if (Environment.getExternalStorageState().equals("mounted")) {
                // Must match the path deleted in onSuccess above.
                File file = new File(Environment.getExternalStorageDirectory() + "/youche_bug.txt");
                if (file.exists()) {
                    FileInputStream inStream = null;
                    try {
                        inStream = new FileInputStream(file);
                        // Buffer is sized from available() and filled by one read. The bytes are
                        // decoded with the platform default charset and then URL-encoded before
                        // sending.
                        byte[] buf = new byte[inStream.available()];
                        inStream.read(buf);
                        String con = URLEncoder.encode(new String(buf));
                        // An empty file gives an empty string, so nothing is sent and the file
                        // stays.
                        if (con != null && con.length() > 0) {
                            sendBugTask.execute(con);
                        }
                    } catch (Exception e) {
                        // Read errors are only logged; startup carries on to the service and token
                        // steps.
                        Log.logE(e, this);
                    } finally {
                        // Closed in finally so the stream is released whether or not reading
                        // threw.
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (Exception e) {
                                Log.logE(e, this);
                            }
                        }
                    }
                }
            }
            // When the extras carry restart == 1 the activity is finished, but finish() does not
            // return from onCreate, so the steps below still run in this call.
            if (getIntent().getExtras() != null && getIntent().getExtras().getInt("restart") == 1) {
                android.util.Log.d("youche_LoadingActivity", "点注销 跳转过来的 Intent");
                this.finish();
            }
            //启动主服务
            if (!isServiceRunning(this, NormalService.class.getName())) {
                android.util.Log.d("youche_LoadingActivity", "启动主服务");
                Intent service = new Intent(LoadingActivity.this, NormalService.class);
                startService(service);
            } else {
                android.util.Log.d("youche_LoadingActivity", "主服务已经启动");
            }

            android.util.Log.d("youche_LoadingActivity", "判断是否第一次启动：安装");
            // Same first_install rule as the offline branch; only a non-"0" value reaches the
            // token check.
            if (ConfigManager.getInstance(this).getProperty("first_install").equals("0")) {
                //第一次启动
                new Handler().postDelayed(new Runnable() {
                    public void run() {//3秒到welcome界面
                        Intent intent = new Intent(LoadingActivity.this, WelcomeActivity.class);
                        startActivityForResult(intent, START_ACTIVITY_CODE);
                    }
                }, 3000);
            } else {
                // Handles only START_ACTIVITY_CODE, which StartFirstTask sends for an empty token.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // process incoming messages here
                        switch (msg.what) {
                            case START_ACTIVITY_CODE:
                                Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                                LoadingActivity.this.startActivityForResult(intent, START_ACTIVITY_CODE);
                                // The timer repeats every second, so it is cancelled once login
                                // has been opened.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                break;
                            default:
                                // Any other message code only shows a toast with its value.
                                showToast("未知消息,what=" + msg.what);
                                break;
                        }
                    }
                };
                //验证access_token是否存在，有效，超时
                checkToken();
            }
        }
    }

    /**
     * Builds a slash-separated startup record: a fixed prefix, the channel id, device id, network
     * IP, network type, user_id, a yyyyMMddHHmmss timestamp, a fixed code, user_id again and a
     * closing code. For example, versionName "2.1" and channel "abc" give the channel id
     * "YC_android_V2.1_abc".
     */
    public String addOpenAppLog() {
        String channelid = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Appending "" turns a missing channel entry into the text "null" instead of throwing
            // here.
            String channel = appInfo.metaData.get("channel") + "";
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            channelid = "YC_android_V" + version + "_" + channel;
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer phoneInfo = new StringBuffer();
        phoneInfo.append("/0000/").append(channelid)
                .append("/").append(DeviceIdApi.getDeviceId(this))
                .append("/").append(PhoneInfoManager.getNetIp())
                .append("/").append(PhoneInfoManager.getNetType(this))
                .append("/").append(ConfigManager.getInstance(this).getProperty("user_id"))
                .append("/").append(sdf.format(new Date()))
                .append("/").append("101").append("/")
                .append(ConfigManager.getInstance(this).getProperty("user_id"))
                .append("/").append("U01");
        return phoneInfo.toString();
    }

    /**
     * Chooses one of three paths. An empty token opens login through the timer, an expired token
     * is refreshed first, and a current token loads the profile directly.
     */
    public void checkToken() {
        android.util.Log.d("youche_LoadingActivity", "验证access_token");
        beginTime = System.currentTimeMillis();
        String token = ConfigManager.getInstance(this).getProperty("access_token");
        //判断token是否存在
        if (token == null || "".equals(token)) {//token为空
            android.util.Log.d("youche_LoadingActivity", "access_token为空");
            timer = new Timer();
            // First run after 2000 ms, then every 1000 ms, until the handler cancels the timer.
            timer.schedule(new StartFirstTask(), 2 * 1000, 1 * 1000);
        } else {
            android.util.Log.d("youche_LoadingActivity", "access_token存在，验证是否过期");
            //判断是否过期
            String expires_in = ConfigManager.getInstance(this).getProperty("expires_in");
            // expires_in is read as seconds and scaled to milliseconds before comparing with the
            // clock. For example, "100" becomes 100000 ms, which is earlier than the current time,
            // so the token is refreshed.
            if (Long.parseLong(expires_in) * 1000 < System.currentTimeMillis()) {
                android.util.Log.d("youche_LoadingActivity", "access_token超时，重新验证access_token");
                HashMap<String, String> map = new HashMap<String, String>();
                String oauth_token = ConfigManager.getInstance(this).getProperty("refresh_token");
                // The stored refresh_token is sent under the key refresh_token.
                map.put("refresh_token", oauth_token);
                RefreshTokenRequestTask task = new RefreshTokenRequestTask(this, new RefreshTokenRequestListener() {
                    @Override
                    public void updateProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(RefreshTokenRequestResult result) {
                        // A refresh reported as successful goes on to load the profile; any other
                        // outcome falls back to login.
                        if (result.isIfSucess()) {
                            //刷新user
                            loadMyInfo();
                        } else {
                            android.util.Log.d("youche_LoadingActivity", "RefreshToken Failed!!");
                            Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                            startActivityForResult(intent, START_ACTIVITY_CODE);
                            android.util.Log.d("youche_LoadingActivity", "用户登陆失败!!");
                        }
                    }

                    @Override
                    public void onFailed(RefreshTokenRequestResult result) {
                        android.util.Log.d("youche_LoadingActivity", "RefreshToken Failed!!");
                        //刷新token失败则返回到登陆界面
                        Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                        startActivityForResult(intent, START_ACTIVITY_CODE);
                    }
                });
                task.execute(map);
            } else {
                loadMyInfo();
            }
        }
    }


    /**
     * Runs on the Timer thread and only sends a message, so the activity launch happens on the
     * handler's thread.
     */
    private class StartFirstTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(START_ACTIVITY_CODE);
        }
    }

    /**
     * 加载个人信息
     */
    public void loadMyInfo() {
        // Posts the timeout before the request starts. If no callback has navigated after
        // time_out_index seconds, login is opened and later callbacks are silenced.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //超时仍未跳转则进入登陆界面
                if (!has_jump) {
                    time_out = true;
                    Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivityForResult(intent, START_ACTIVITY_CODE);
                }
            }
        }, time_out_index * 1000);
        android.util.Log.d("youche_LoadingActivity", "加载个人信息");
        MyInfoRequestTask task = new MyInfoRequestTask(this, new MyInfoRequestListener() {
            @Override
            public void updateProgress(int progress) {

            }

            @Override
            public void onSuccess(MyInfoRequestResult result) {
                // A callback arriving after the timeout does nothing, because login has already
                // been opened.
                if (!time_out) {
                    has_jump = true;
                    if (result.isIfSucess()) {
                        android.util.Log.d("youche_LoadingActivity", "加载个人信息成功");
                        NormalApplication app = (NormalApplication) LoadingActivity.this.getApplication();
                        // Stores the loaded user on the application object before the main screen
                        // opens.
                        app.setUser(result.getUser());
                        endTime = System.currentTimeMillis();
                        Intent intent = new Intent(LoadingActivity.this, IndexActivity.class);
                        startActivityForResult(intent, START_ACTIVITY_CODE);
                    } else {
                        Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                        startActivityForResult(intent, START_ACTIVITY_CODE);
                        android.util.Log.d("youche_LoadingActivity", "用户登陆失败!!");
                    }
                }
            }

            @Override
            public void onFailed(MyInfoRequestResult result) {
                android.util.Log.d("youche_LoadingActivity", "用户登陆失败!!");
                if (!time_out) {
                    Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivityForResult(intent, START_ACTIVITY_CODE);
                    has_jump = true;
                }
            }
        });
        // The profile request is sent with an empty parameter map.
        task.execute(new HashMap<String, String>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The return of any child screen started with START_ACTIVITY_CODE calls onBackPressed.
        if (requestCode == START_ACTIVITY_CODE) {
            onBackPressed();
        }
        // Result code 10022 finishes this screen whatever the request code was.
        if (resultCode == 10022) {
            finish();
        }
    }

    /**
     * Asks ActivityManager for up to 30 running services and compares each class name with
     * className. An empty list returns false, and a service outside the returned entries also
     * reports false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Logs every running service name checked, until a match stops the loop.
            android.util.Log.i("YOUCHE_Loading", "启动的服务：" + serviceList.get(i).service.getClassName());
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Push data is ignored on this screen.
     */
    @Override
    public void dealPush(PushData pushData) {

    }


}
