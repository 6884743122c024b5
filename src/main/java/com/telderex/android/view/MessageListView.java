/*
 * Shows the signed-in user's notices in a list. getMessage sends the stored user id to a
 * background notice request. On a successful result, the notices are kept in a field, and getData
 * turns them into one key-value map per row for MessageListViewAdapter. Failures and unsuccessful
 * results appear as a toast through the hosting NormalActivity, so the context must be that
 * activity. The back button hands control to the MessageView given through setMessageView.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.adapter.MessageListViewAdapter;
import com.telderex.android.api.model.CarpoolNotice;
import com.telderex.android.api.model.Notice;
import com.telderex.android.api.model.OrdersNotice;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.notice.GetNoticeRequestListener;
import com.telderex.android.api.user.notice.GetNoticeRequestResult;
import com.telderex.android.api.user.notice.GetNoticeRequestTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListView extends LinearLayout {
	
	/**
	 * Kept because init runs from the constructors and needs it to inflate the layout; the later
	 * casts to NormalActivity rely on it being that activity.
	 */
	private Context context;
	private MyListView listView;
	private OnViewClickManager listener;
	
	private User user;
	private ArrayList<Notice> notices;
	/**
	 * Parent screen that the back button returns to; it is null until setMessageView is called.
	 */
	private MessageView messageView;
	private boolean hasLoad;		//是否已经加载过
	
	public MessageListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void setMessageView(MessageView messageView){
		this.messageView = messageView;
	}
	
	//获取信息
	public void getMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The uid parameter is added only when a non-empty user id is stored, so without one the
		// request goes out with an empty parameter map.
		String uid = ConfigManager.getInstance(context).getProperty("user_id");
		if(uid != null && !"".equals(uid)) 
			params.put("uid", uid);
		
		GetNoticeRequestTask task = new GetNoticeRequestTask(context, new GetNoticeRequestListener() {
			
			@Override
			public void updateProgress(int progress) {
			}
			
			@Override
			public void onSuccess(GetNoticeRequestResult result) {
				// A delivered response can still carry a failure; in that case its message goes to
				// a toast and the current list is left as it was.
				if(result.isIfSucess()){
					// Replaces any earlier notices, so each successful load rebuilds the whole
					// adapter from the new result.
					notices = result.getNotices();
					initListView();	
				}else{
					((NormalActivity)context).showToast(result.getResultMsg());
				}
			}
			
			@Override
			public void onFailed(GetNoticeRequestResult result) {
				((NormalActivity)context).showToast(result.getResultMsg());
			}
		});
		task.execute(params);
		// Set right after the task is started, not when it finishes, so it is already true while
		// the request is pending or if it later fails.
		hasLoad = true;
	}
	
	
	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public void init () {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.message_list, this);
		// The cast requires the list in the message_list layout to be a MyListView.
		listView = (MyListView) findViewById(R.id.message_list__listview);

		listener = new OnViewClickManager();
		findViewById(R.id.message_list_back_button).setOnClickListener(listener);
		findViewById(R.id.message_list__edit_button).setOnClickListener(listener);
		
	}
	
	public void initListView() {
		// A fresh adapter is built each time, so the list shows exactly what the last successful
		// request returned.
		listView.setAdapter(new MessageListViewAdapter(context, getData(null)));
	}
	
	/**
	 * Builds one map per notice with the common fields, then adds fields by the type string. Type
	 * "2" adds route, car, price, end time, route name, sender name and apply id. Type "1" adds
	 * route id, route name, sender name and apply id. Type "4" adds only route name, sender name
	 * and time. Any other type keeps the common fields alone. A null or empty notice list yields
	 * an empty list and so an empty adapter.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routes) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if(notices != null && notices.size() > 0) {
			for(Notice nc : notices){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", nc.getType());
				map.put("from_uid", nc.getFrom_uid());
				map.put("content", nc.getContent());
				map.put("create_time", nc.getCreate_time());
				map.put("msg_id", nc.getMsg_id());
				map.put("status", nc.getStatus());
				map.put("content", nc.getContent());
				// getType is called on each notice without a null check, and each cast below
				// requires the notice object to be the subtype that matches its type string.
				if(nc.getType().equals("2")){
					//网订通知
					map.put("route_id", ((OrdersNotice)nc).getRoute_id());
					map.put("car_id", ((OrdersNotice)nc).getCar_id());
					map.put("price", ((OrdersNotice)nc).getPrice());
					map.put("end_time", ((OrdersNotice)nc).getEnd_time());
					map.put("create_time", ((OrdersNotice)nc).getCreate_time());
					map.put("route_name", ((OrdersNotice)nc).getRoute_name());
					map.put("send_user_name", ((OrdersNotice)nc).getSend_user_name());
					map.put("apply_id", ((OrdersNotice)nc).getApply_id());
				}else if(nc.getType().equals("1")){
					//拼车通知
					map.put("route_id", ((CarpoolNotice)nc).getRoute_id());
					map.put("create_time", ((CarpoolNotice)nc).getCreate_time());
					map.put("route_name", ((CarpoolNotice)nc).getRoute_name());
					map.put("send_user_name", ((CarpoolNotice)nc).getSend_user_name());
					map.put("apply_id", ((CarpoolNotice)nc).getApply_id());
				}else if(nc.getType().equals("4")){
					//释放网订通知
					map.put("create_time", ((CarpoolNotice)nc).getCreate_time());
					map.put("route_name", ((CarpoolNotice)nc).getRoute_name());
					map.put("send_user_name", ((CarpoolNotice)nc).getSend_user_name());
				}
				data.add(map);
			}
		}
		return data;
	}

	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.message_list_back_button:
				// messageView must have been set through setMessageView before the back button is
				// pressed, or this call throws.
				messageView.showSystemMessageView();
				break;
			default:
				break;
			}
		}
		
	}
}
