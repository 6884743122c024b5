package com.telderex.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.api.model.PersonChat;
import com.telderex.android.db.MessageDBHelper;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.GlobalVariables;

import java.util.ArrayList;
import java.util.TimerTask;

public class MessageView extends FrameLayout {
	
	private Context context;
	
	private LinearLayout mainLayout;
	private SystemMessageView systemMessage;
	private View titleView;
	private MyListView listView;
	private Handler myHandler;
	public static final int LOAD_MESSAGE = 1001;
	
	
	public MessageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public void init () {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.message, this);
		
		String uid = ConfigManager.getInstance(context).getProperty("user_id");
		if(uid == null && "".equals(uid)){
			return;
		}
		
		systemMessage = new SystemMessageView(context);
		mainLayout = (LinearLayout)findViewById(R.id.message_main_layout);
		mainLayout.addView(systemMessage);
		systemMessage.setMessageView(this);
		
		myHandler = new Handler(){
			public void handleMessage(Message msg){
				if(msg.what == GlobalVariables.NOTICE_HANDLER){
					refreshMessage();
				}
			}
		};
		
		refreshMessage();
		
	}
	public void refreshMessage(){
		Log.i("YOUCHE_FRESH_MESSAGE","MESSAGEVIEW!!!!!");
		getMessage();
		getGroupMessage();
		systemMessage.initListView();
		MessageDBHelper db = new MessageDBHelper(context);
		int count = db.getAllUnReaderCount();
		Log.i("YOUCHE_NOTICE_COUNT",GlobalVariables.getNoticeCount()+";count="+count);
		((IndexActivity)context).setUnReadCount(GlobalVariables.getNoticeCount()+count);
	}
	
	public void reloadMessage(){
		systemMessage.initListView();
	}
	
	public void showNoticeView(){
		systemMessage.setVisibility(GONE);
	}
	
	public void showSystemMessageView(){
		systemMessage.setVisibility(VISIBLE);
	}
	
	public void getGroupMessage(){
		MessageDBHelper db = new MessageDBHelper(context);
		ArrayList<PersonChat> allGroup = db.getMessageList(2);
		db.closeDB();
		int count = 0 ;
		String speakName = "";
		String lastTime = "";
		if(allGroup != null && allGroup.size() > 0){
			count = allGroup.size();
			speakName = allGroup.get(0).getSpeakerName();
			lastTime = allGroup.get(0).getLastTime();
		}
		systemMessage.setGroupTitle(speakName, lastTime, ""+count);
		db = new MessageDBHelper(context);
		int allUnReadGroupCount = db.getAllUnReaderCount(2);
		systemMessage.setUnReadGroupMessageCount(allUnReadGroupCount);
	}
	
	public void getMessage() {
		systemMessage.setUnReadNoticeCount(GlobalVariables.getNoticeCount());
	}
	
	private class LoadMessageTask extends TimerTask{
		public void run(){
			myHandler.sendEmptyMessage(LOAD_MESSAGE);
		}
	}

}
