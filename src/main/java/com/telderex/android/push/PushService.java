/*
 * Long-running service that polls the push API for the logged-in user's messages. onStartCommand
 * creates one PushRunnable thread on the first start. Later starts carrying START_RESET abort its
 * current request. Each loop pass reads the login state and user id, requests messages since the
 * saved timestamp, and stores the server's timestamp. It then dispatches the message whose
 * create_at equals that timestamp, as broadcasts or a notification. A missing login and every
 * failure path sleep 30 seconds before retrying.
 */
package com.telderex.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.calrilia.android.R;

import com.telderex.android.activity.LoadingActivity;
import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.push.PushData.PushType;
import com.telderex.android.thread.LoadAuthStatusThread;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service
{
    public static final int START_RESET = 1;

    public static final String START_FLAG = "start_flag";

    /**
     * Set on the first start and never cleared here, so later starts never create a second polling
     * thread.
     */
    private Thread pushThread = null;

    private PushRunnable pushRunnable = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return false;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Utils.log("onCreate", this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, as a sticky restart may deliver, matters only when no thread exists yet.
        if (pushThread == null)
        {
            pushRunnable = new PushRunnable();
            pushThread = new Thread(pushRunnable);
            pushThread.start();
        }
        else if (intent != null && intent.getIntExtra(PushService.START_FLAG, -1) == PushService.START_RESET)
        {
            if (pushRunnable != null)
            {
                pushRunnable.abort();
            }
        }

        // START_STICKY has the system recreate the service after it is killed, which restarts
        // polling.
        return START_STICKY;
    }

    /**
     * Returns 0 when nothing was saved, and 0 makes the next request omit since_time.
     */
    public int loadLastGetAt()
    {
        return getSharedPreferences("push_data", Context.MODE_PRIVATE).getInt("push_create_at", 0);
    }

    public void saveLastGetAt(int getAt)
    {
        this.getSharedPreferences("push_data", Context.MODE_PRIVATE).edit().putInt("push_create_at", getAt).commit();
    }

    public class PushRunnable implements Runnable
    {
        /**
         * Replaced on every request, so abort affects only the request in flight. Before the first
         * request, abort does nothing.
         */
        private HttpGet httpGet = null;

        public void abort()
        {
            if (httpGet != null)
            {
                // Makes the pending execute throw an IOException, so the loop waits 30 seconds and
                // sends a fresh request.
                httpGet.abort();
            }
        }

        @Override
        public void run()
        {
            while (true)
            {
                int TIME_OUT = 5000;
                try
                {
                    // MODE_MULTI_PROCESS rereads the file, so login changes written by another
                    // process are seen. A value of -1 means none is stored.
                    SharedPreferences settings = getSharedPreferences("login", Context.MODE_MULTI_PROCESS);
                    int login = settings.getInt("data", -1);

                    Utils.log("Login====" + login, this);

                    ConfigManager configManager = ConfigManager.getInstance(PushService.this);
                    String userId = configManager.getProperty("user_id");

                    // Without a user id or login value, no request is sent and the loop checks
                    // again after 30 seconds.
                    if (userId == null || "".equals(userId) || -1 == login)
                    {
                        Thread.sleep(30000);
                        continue;
                    }

                    int since_time = loadLastGetAt();
                    String s = RootApi.getInstance(PushService.this).getModuleApi(RootApi.PUSH_API) + "/receive_msg?receive_id="+ userId;
                    if (since_time > 0)
                    {
                        s += "&since_time=" + since_time;
                    }

                    httpGet = new HttpGet(s);

                    HttpParams param = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(param, TIME_OUT);
                    // A 5-second connect limit but a 15-minute read limit, so a long-held request
                    // can wait for messages until it completes or is aborted.
                    HttpConnectionParams.setSoTimeout(param, 15 * 60 * 1000);
                    HttpClient httpClient = new DefaultHttpClient(param);

                    try
                    {
                        Utils.log("Now begin to retrive msg from " + s, this);
                        HttpResponse response = httpClient.execute(httpGet);
                        int code = response.getStatusLine().getStatusCode();
                        // The body is read before the status check, so a non-200 reply is consumed
                        // too.
                        String resultStr = EntityUtils.toString(response.getEntity(), "utf-8");
                        if (code == 200)
                        {
                            try
                            {
                                JSONObject result = new JSONObject(resultStr);
                                // The server's timestamp replaces since_time and is saved below
                                // even when no message matches it.
                                since_time = result.getInt("timestamp");
                                JSONArray array = result.getJSONArray("messages");

                                // One PushData is reused, so if several messages share the
                                // timestamp, the last one's fields win. Absent fields become "" or
                                // 0 through the opt calls.
                                PushData pushData = new PushData();
                                for (int i = 0; i < array.length(); ++i)
                                {
                                    JSONObject json = array.getJSONObject(i);
                                    // A missing create_at throws JSONException, which discards the
                                    // whole batch and leaves the saved timestamp unchanged.
                                    int create_at = json.getInt("create_at");
                                    if (since_time == create_at)
                                    {
                                        pushData.mMsg = json.optString("msg");
                                        pushData.mSendId = json.optString("send_id");
                                        pushData.mCreateAt = json.optInt("create_at");
                                        pushData.mTitle = json.optString("title");
                                        pushData.mIconUrl = json.optString("icon");
                                        pushData.mParam = json.optString("param");
                                        pushData.mUname = json.optString("uname");
                                        String msgType = json.optString("msg_type"); 
                                        if(!TextUtils.isEmpty(msgType)){
                                        	try
                                        	{
                                        		// For example, "chat" becomes CHAT. An unknown type
                                        		// is logged and leaves mType null, which blocks
                                        		// dispatch below.
                                        		pushData.mType = PushType.valueOf(msgType.toUpperCase(Locale.CHINA));
                                        	}
                                        	catch (IllegalArgumentException e)
                                        	{
                                        		Utils.logE(e, this);
                                        	}
                                        }
                                        // Titles of 20 or more characters keep their first 20 plus
                                        // an ellipsis, so a title of exactly 20 also gains one.
                                        if(!TextUtils.isEmpty(pushData.mTitle)&& pushData.mTitle.length()>=20){
                                        	pushData.mTitle = pushData.mTitle.substring(0,20)+"···";
                                        }
                                    }
                                }

                                // Saving before dispatch means a failure afterwards skips this
                                // message on the next poll instead of repeating it.
                                saveLastGetAt(since_time);
                                if (!TextUtils.isEmpty(pushData.mMsg) && pushData.mType != null)
                                {
                                	if(PushType.NOTICE == pushData.mType){
                                		new Thread(new LoadAuthStatusThread(PushService.this)).start();
                                	}
                                	NormalUtil.savePushData(pushData, PushService.this);
                                	// In the foreground, activities are told to show the push
                                	// layer. Otherwise the application is notified and a system
                                	// notification is posted.
                                	if(NormalUtil.isAppOnForeground(PushService.this)){
                                		Intent localIntent = new Intent();
                                		localIntent.setAction(NormalActivity.BROADCAST_ACTION_SHOW_PUSH_LAYER);
                                		PushService.this.sendBroadcast(localIntent);
                                	}else{
                                		Intent localIntent = new Intent();
                                		localIntent.setAction(NormalApplication.PUSH_ACTION);
                                		PushService.this.sendBroadcast(localIntent);
                                		Context context = getApplicationContext();
                                		Intent notificationIntent = new Intent(context, LoadingActivity.class);
                                		notificationIntent.setAction("android.intent.action.MAIN");
                                		notificationIntent.addCategory("android.intent.category.LAUNCHER");
                                		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                		Notification notification = new NotificationCompat.Builder(PushService.this)
                                		.setSmallIcon(R.drawable.ic_launcher).setContentTitle(
                                				TextUtils.isEmpty(pushData.mTitle) ? "友车" : pushData.mTitle)
                                				.setContentText(pushData.mMsg).setContentIntent(pendingIntent)
                                				.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.system_message)).build();
                                		// Auto-cancel removes the notification on tap. The
                                		// defaults add vibration and lights, while the sound is
                                		// set explicitly above.
                                		notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                		notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
                                		NotificationManager notificationManager = (NotificationManager) context
	                                		.getSystemService(Context.NOTIFICATION_SERVICE);
	                                	// Id 0 is used every time, so a new message replaces the
	                                	// previous notification.
	                                	notificationManager.notify(0, notification);
                                	}
                                	// 更新消息标记
                                	Intent localIntent = new Intent();
                                	// Sent in both branches so message markers refresh.
                                	localIntent.setAction(NormalService.LOAD_MESSAGE_RECEIVER_TAG);
                                	PushService.this.sendBroadcast(localIntent);
                                }
                            }
                            catch (JSONException e)
                            {
                                // The saved timestamp is unchanged, so the same range is requested
                                // again.
                                Thread.sleep(30000);
                                continue;
                            }
                        }
                        else
                        {
                            // 返回值不为200
                            Thread.sleep(30000);
                        }
                    }
                    catch (IOException e)
                    {
                        // Covers network failures and aborts triggered by a reset.
                        Thread.sleep(30000);
                        continue;
                    }
                }
                catch (RuntimeException e)
                {
                    // Runtime errors are logged and the loop retries after 30 seconds.
                    Utils.logE(e, this);

                    try
                    {
                        Thread.sleep(30000);
                        continue;
                    }
                    catch (InterruptedException ie)
                    {

                    }
                }
                catch (InterruptedException e)
                {

                }
            }
        }
    }
}
