/*
 * Lists group chat sessions from the local message database, drops those whose expiry has passed,
 * and opens PersonChatActivity for a tapped session. initListView calls getMessage to fill the
 * shared messages field, then getData reloads that field and removes expired entries from it while
 * building one row map per remaining entry, so adapter positions match messages indices for the
 * click handler. The list is rebuilt on create, when the service delivers NOTICE_HANDLER to the
 * bound handler, and whenever a started activity returns. The handler is bound to the service in
 * onStart and unbound in onStop, whenever the service is available.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.calrilia.android.R;

import com.telderex.android.adapter.SessionListViewAdapter;
import com.telderex.android.api.model.PersonChat;
import com.telderex.android.db.MessageDBHelper;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalService;
import com.telderex.android.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMessageActivity extends NormalActivity {

	private MyListView listView;
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_message);

		listView = (MyListView) findViewById(R.id.group_message_list__listview);

		// 初始化列表
		initListView();

		// Created after the first list build; onStart runs after onCreate, so the handler is
		// non-null by the time it is bound to the service.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == GlobalVariables.NOTICE_HANDLER) {
					initListView();
				}
			}
		};

	}
	
	public void initListView(){
		
		// getData calls getMessage again, so this first load is replaced before the adapter reads
		// it.
		getMessage();
		
		listView.setAdapter(new SessionListViewAdapter(this, getData()));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				((Button) view.findViewById(R.id.session_chat_unread_button))
						.setVisibility(View.GONE);

				Intent intent = new Intent(GroupMessageActivity.this,
						PersonChatActivity.class);

				Bundle bd = new Bundle();

				// Indexing messages by position relies on getData having removed expired entries
				// from messages itself, not only from the row list.
				bd.putString("sessionId", messages.get(position).getSessionId());

				bd.putString("speakerHeader", messages.get(position)
						.getSpeakerHeader());
				
				bd.putInt("route", 1);
				
				// Same naming rule as getData: when the stored user name is not already in the
				// speaker name, it is appended, e.g. speaker "Li" and user "Wang" give "Li、Wang".
				// An empty user name makes indexOf return 0, so the speaker name is used alone, as
				// in getData.
				if (ConfigManager.getInstance(GroupMessageActivity.this).getProperty("user_name") != null
						&& messages.get(position).getSpeakerName()
						.indexOf(ConfigManager.getInstance(GroupMessageActivity.this).getProperty("user_name")) == -1) {
					bd.putString(
							"user_name",
							messages.get(position).getSpeakerName()
									+ "、"
									+ ConfigManager.getInstance(GroupMessageActivity.this).getProperty(
											"user_name"));
				} else {
					bd.putString("user_name", messages.get(position)
							.getSpeakerName());
				}
				
				String str=messages.get(position).getSessionId();
				// Drops the first five characters of the session id, e.g. "ABCDE123" gives "123";
				// a session id shorter than five characters throws here.
				String uid=str.substring(5, str.length());
				
				int index=str.indexOf("ROUTE");
				bd.putString("creater_uid", uid);
				intent.putExtras(bd);
				// onActivityResult rebuilds the list whatever the request code or result, so
				// returning from the chat refreshes unread counts.
				startActivityForResult(intent,12345);

			}
		});
		
	}

	/**
	 * Shared by getMessage, getData and the click listener; replaced on every load and trimmed of
	 * expired entries by getData.
	 */
	ArrayList<PersonChat> messages = null;

	/**
	 * Opens a fresh helper per call, reads message list type 2 and closes the database before
	 * returning.
	 */
	public void getMessage() {
		MessageDBHelper db = new MessageDBHelper(GroupMessageActivity.this);
		messages = db.getMessageList(2);
		// 关闭数据库
		db.closeDB();
	}

	public ArrayList<HashMap<String, Object>> getData() {

		getMessage();

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		if (messages != null) {
			if (messages.size() > 0) {
				for (int i = 0; i < messages.size(); i++) {
					
					try {
						// Expiry is stored in seconds and compared in milliseconds, e.g. expire
						// "100" becomes 100000 ms. If parsing fails, the stack trace is printed
						// and the entry is kept.
						if (System.currentTimeMillis() < Long.parseLong(messages
								.get(i).getExpire()) * 1000) {

						} else {
							// Decrementing i after removal makes the next pass read the element
							// that slid into this index.
							messages.remove(i--);
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("header", "");
					if (ConfigManager.getInstance(GroupMessageActivity.this).getProperty(
							"user_name") != null
							&& !"".equals(ConfigManager.getInstance(GroupMessageActivity.this)
									.getProperty("user_name"))) {
						if (messages.get(i).getSpeakerName()
								.indexOf(ConfigManager.getInstance(GroupMessageActivity.this).getProperty("user_name")) == -1) {
							map.put(
									"name",
									messages.get(i).getSpeakerName()
											+ "、"
											+ ConfigManager.getInstance(GroupMessageActivity.this).getProperty(
													"user_name"));
						} else {
							map.put("name", messages.get(i).getSpeakerName());
						}
					} else {
						map.put("name", messages.get(i).getSpeakerName());
					}
					map.put("content", messages.get(i).getLastContent());
					map.put("time", messages.get(i).getLastTime());
					map.put("unread", messages.get(i).getUnread());

					list.add(map);

				}
			}
		}

		return list;
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_back_button:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NormalService ns = GlobalVariables.getInstance().getService(this);
		if (ns != null)
			ns.bindHandler(myHandler);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NormalService ns = GlobalVariables.getInstance().getService(this);
		if (ns != null)
			ns.unBindHandler(myHandler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		initListView();
		
	}

}
