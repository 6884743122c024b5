/*
 * Builds the message centre: two fixed header rows that open the notice list and the group message
 * list, above a list of one-to-one chats read from the local message database. The host fills the
 * chat list with initListView and updates the header rows through the title and count setters.
 * Clicks start activities for result through the context, so the context must be an Activity. The
 * item click handler indexes the messages field, so initListView must run before a chat row can be
 * clicked.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.GroupMessageActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.adapter.SessionListViewAdapter;
import com.telderex.android.api.model.PersonChat;
import com.telderex.android.db.MessageDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 消息中心：系统通知、讨论组两行，下面是单人聊天列表
 */
public class SystemMessageView extends LinearLayout {

	private Context context;
	private MyListView listView;
	private MessageView messageView;
	private ArrayList<PersonChat> messages;

	public SystemMessageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view itself, so the findViewById calls below search its
		// children.
		inflate.inflate(R.layout.system_message, this);
		listView = (MyListView) findViewById(R.id.system_message_list__listview);

		findViewById(R.id.session_title_system_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoticeListActivity.class);
				((Activity) context).startActivityForResult(intent, IndexActivity.START_NOTICE_LIST);
			}
		});
		findViewById(R.id.session_title_group_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupMessageActivity.class);
				((Activity) context).startActivityForResult(intent, IndexActivity.START_GROUP_MESSAGE_LIST);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes messages directly. This holds because initListView builds
				// the adapter rows in the same order as messages.
				PersonChat chat = messages.get(position);
				Intent intent = new Intent(context, PersonChatActivity.class);
				Bundle bd = new Bundle();
				bd.putString("sessionId", chat.getSessionId());
				bd.putString("user_name", chat.getSpeakerName());
				// The creator id is the session id with the length of the "PERSION_" prefix cut
				// off, so "PERSION_42" gives "42". substring throws for a session id shorter than
				// that prefix.
				bd.putString("creater_uid", chat.getSessionId().substring("PERSION_".length()));
				bd.putString("user_icon", chat.getSpeakerHeader());
				bd.putInt("route", 0);
				intent.putExtras(bd);
				((Activity) context).startActivityForResult(intent, IndexActivity.START_PERSON_CHAT);
			}
		});
	}

	public void setMessageView(MessageView messageView) {
		this.messageView = messageView;
	}

	/**
	 * 从本地数据库重新加载单人聊天列表
	 */
	public void initListView() {
		MessageDBHelper db = new MessageDBHelper(context);
		// The helper is closed as soon as the list is read. A null result is replaced by an empty
		// list, so the loop and later clicks always have a list to index.
		messages = db.getMessageList(1);
		db.closeDB();
		if (messages == null) {
			messages = new ArrayList<PersonChat>();
		}
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (PersonChat chat : messages) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("time", chat.getLastTime());
			map.put("name", chat.getSpeakerName());
			map.put("content", chat.getLastContent());
			map.put("unread", chat.getUnread());
			map.put("header", chat.getSpeakerHeader());
			data.add(map);
		}
		// A new adapter is set on each call, so calling this again replaces all the rows.
		listView.setAdapter(new SessionListViewAdapter(context, data));
	}

	public void setGroupTitle(String speakerName, String lastTime, String count) {
		((TextView) findViewById(R.id.session_title_group_text_textview)).setText("讨论组(" + count + ")");
		((TextView) findViewById(R.id.session_title_group_last_textview)).setText(speakerName);
		String time = "";
		if (lastTime != null && !"".equals(lastTime)) {
			// lastTime is a count of seconds and is multiplied by 1000 because Date takes
			// milliseconds. Null or empty leaves the time blank, and non-numeric text makes
			// parseLong throw.
			time = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(lastTime) * 1000));
		}
		((TextView) findViewById(R.id.session_title_group_last_time_textview)).setText(time);
	}

	public void setUnReadGroupMessageCount(int count) {
		setCount((TextView) findViewById(R.id.session_title_system_grop_count_textview), count);
	}

	public void setUnReadNoticeCount(int count) {
		setCount((TextView) findViewById(R.id.session_title_system_notice_count_textview), count);
	}

	private void setCount(TextView countTextView, int count) {
		// Only a positive count shows the badge, so 3 shows "3". Zero or a negative count hides
		// the badge and leaves its old text in place.
		if (count > 0) {
			countTextView.setText("" + count);
			countTextView.setVisibility(View.VISIBLE);
		} else {
			countTextView.setVisibility(View.GONE);
		}
	}
}
