/*
 * Background service that polls the server for chat messages on a worker thread, stores them in
 * the local message database and signals registered UI handlers. onCreate registers a broadcast
 * receiver and starts one LoadMessageRunnable loop. The loop sleeps on a shared lock between
 * polls, and the receiver or onDestroy wakes it early through the loadNow and running flags. A
 * per-user last message id kept in shared preferences makes each poll ask only for newer messages.
 */
package com.telderex.android.normal;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.PersonChat;
import com.telderex.android.api.model.PersonChatDetail;
import com.telderex.android.db.MessageDBHelper;
import com.telderex.android.log.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主服务：定时(及收到Push后)拉取聊天消息存入本地数据库，更新消息中心计数，并通知绑定的Handler
 */
public class NormalService extends Service {

	/**
	 * PushService收到消息后发送此广播，立即拉取一次
	 */
	public static final String LOAD_MESSAGE_RECEIVER_TAG = "cn.calrilia.android.broadcast.action.load.message";

	/**
	 * Copy-on-write so that the worker thread can iterate while UI code binds or unbinds;
	 * addIfAbsent keeps each handler to one signal per poll.
	 */
	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	/**
	 * Guards loadNow and pairs wait with notifyAll between the receiver, onDestroy and the worker
	 * loop.
	 */
	private final Object lock = new Object();

	/**
	 * Set by the receiver and checked before waiting, so a broadcast that arrives during a poll is
	 * not lost.
	 */
	private boolean loadNow = false;

	/**
	 * Volatile so the worker's loop test sees onDestroy's write outside the lock.
	 */
	private volatile boolean running = true;

	private BroadcastReceiver loadMessageReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers this instance in GlobalVariables; onDestroy sets it back to null.
		GlobalVariables.getInstance().setService(this);
		loadMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (lock) {
					loadNow = true;
					lock.notifyAll();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(LOAD_MESSAGE_RECEIVER_TAG);
		registerReceiver(loadMessageReceiver, filter);
		new Thread(new LoadMessageRunnable()).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is not used.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting running under the lock and notifying wakes a waiting worker at once, so it exits
		// instead of sleeping out the interval; a poll already in progress still finishes first.
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
		unregisterReceiver(loadMessageReceiver);
		GlobalVariables.getInstance().setService(null);
	}

	public void bindHandler(Handler handler) {
		handlers.addIfAbsent(handler);
	}

	public void unBindHandler(Handler handler) {
		handlers.remove(handler);
	}

	private void notifyHandlers() {
		for (Handler handler : handlers) {
			// The message carries no data: the notice count lives in GlobalVariables and the
			// messages in the database.
			handler.sendEmptyMessage(GlobalVariables.NOTICE_HANDLER);
		}
	}

	/**
	 * 拉取新消息：GET 模块3 /v2/chart/receive?since_id=上次的last_id
	 */
	private void loadMessage() {
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		// With no signed-in user or no network, this poll is skipped and the saved last id is left
		// untouched.
		if (uid == null || "".equals(uid) || !HTTPHelper.checkNetWorkStatus(this)) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("chat_data", Context.MODE_PRIVATE);
		// The key is per user, e.g. user 42 reads and writes last_id_42; the first poll for a user
		// sends since_id=0.
		String key = "last_id_" + uid;
		HttpResult hr = HTTPHelper.executeHttpGet(RootApi.getInstance(this).getModuleApi(RootApi.MAIN_API)
				+ "/v2/chart/receive?since_id=" + sp.getInt(key, 0), this);
		if (hr.getState() != 1) {
			return;
		}
		try {
			JSONObject o = new JSONObject(hr.getResult());
			if (!NormalApplication.successCode.equals(o.getString("retcode"))) {
				return;
			}
			JSONObject ret = o.getJSONObject("return");
			JSONArray messages = ret.getJSONArray("messages");
			if (messages.length() > 0) {
				MessageDBHelper db = new MessageDBHelper(this);
				for (int i = 0; i < messages.length(); i++) {
					db.addMessage(parseChat(messages.getJSONObject(i)));
				}
				db.closeDB();
				// The cursor advances only when messages arrived and all of them were added; a
				// JSON error partway through leaves it unchanged, so the same batch is requested
				// again.
				sp.edit().putInt(key, ret.getInt("last_id")).commit();
			}
			int noticeCount = ret.getInt("notice_count");
			// Handlers are signalled when there are new messages or when the notice count differs
			// from the cached one.
			if (messages.length() > 0 || noticeCount != GlobalVariables.getNoticeCount()) {
				GlobalVariables.setNoticeCount(noticeCount);
				notifyHandlers();
			}
		} catch (JSONException e) {
			Log.logE(e, this);
		}
	}

	/**
	 * type 1 单人聊天(会话PERSION_发送者uid)，2 群聊天(会话ROUTE路线id)
	 */
	private PersonChat parseChat(JSONObject m) throws JSONException {
		// Each message becomes a one-detail PersonChat marked unread; time is read both as text
		// and as a long. For example, type 1 from speaker 7 gets session PERSION_7, while type 2
		// for route 15 gets ROUTE15 and keeps the server's expire value.
		int type = m.getInt("type");
		PersonChat chat = new PersonChat();
		chat.setUnread(1);
		chat.setSpeakerId(m.getInt("speaker_id"));
		chat.setSpeakerName(m.getString("speaker_name"));
		chat.setSpeakerHeader(m.getString("speaker_header"));
		chat.setLastTime(m.getString("time"));
		chat.setMessageType(type);
		if (type == 2) {
			chat.setSessionId("ROUTE" + m.getString("route_id"));
			chat.setExpire(m.getString("expire"));
		} else {
			chat.setSessionId("PERSION_" + m.getString("speaker_id"));
			chat.setExpire("");
		}
		PersonChatDetail detail = new PersonChatDetail();
		detail.setSpeakerId(m.getInt("speaker_id"));
		detail.setSpeakerName(m.getString("speaker_name"));
		detail.setSpeakerHeader(m.getString("speaker_header"));
		detail.setListenerId(m.getInt("listener_id"));
		detail.setContent(m.getString("content"));
		detail.setTime(m.getLong("time"));
		detail.setType(type + "");
		detail.setSendStatus("1");
		ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
		details.add(detail);
		chat.setDetails(details);
		return chat;
	}

	private class LoadMessageRunnable implements Runnable {
		@Override
		public void run() {
			while (running) {
				// 出错时30秒后重试
				long waitTime = 30000;
				try {
					loadMessage();
					// pull_chat / pull_chat_slow，单位秒
					waitTime = ((NormalApplication) getApplication()).getRequest_time() * 1000L;
				} catch (RuntimeException e) {
					Log.logE(e, this);
				}
				try {
					synchronized (lock) {
						// Skips the wait if a broadcast came in during the poll or the service is
						// stopping. Because wait(0) blocks until notified, a request time of 0
						// means polls happen only on broadcasts.
						if (!loadNow && running) {
							lock.wait(waitTime);
						}
						// Cleared after any wake-up, by timeout or by notify, so one broadcast
						// triggers one extra poll.
						loadNow = false;
					}
				} catch (InterruptedException e) {
					// An interrupt ends the worker loop.
					return;
				}
			}
		}
	}
}
