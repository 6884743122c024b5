/*
 * Displays the current user's notices in a pull-to-refresh list, loaded one page at a time.
 * onCreate calls loadNotice, which calls init; init wires the list and calls getMessage to request
 * a page with num and offset. The first non-empty page builds the adapter through initListView,
 * and later pages are appended through getData. Pulling down clears data and restarts at page 0.
 * showBottom opens a panel for rejecting an application, and NOTICE pushes trigger the same reset
 * as a pull-down.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.NoticeListViewAdapter;
import com.telderex.android.api.model.NormalNotice;
import com.telderex.android.api.model.Notice;
import com.telderex.android.api.model.OrdersNotice;
import com.telderex.android.api.route.deal.DealRouteAsyncTask;
import com.telderex.android.api.user.notice.GetNoticeAsyncTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalService;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.push.PushData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NoticeListActivity extends NormalActivity {
	
	
	private OnViewClickManager listener;
	private Handler myHandler;
	private PullToRefreshListView listView;
	private NoticeListViewAdapter adapter;

	/**
	 * Row maps backing the adapter. The field is null until the first page arrives and is set back
	 * to null by refreshListView, so the next successful load builds a new adapter.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Only the most recently fetched page. getData converts this page into rows, so it must be set
	 * before getData runs.
	 */
	private ArrayList<Notice> notices;
	
	private int pageCount = 10;
	/**
	 * Index of the next page to request. It advances only when a request returns at least one
	 * notice.
	 */
	private int currentPage = 0;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		// Sets the stored notice count to zero when this screen opens.
		GlobalVariables.setNoticeCount(0); //将本界面的通知数量和提示
		loadNotice();
		
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == GlobalVariables.NOTICE_HANDLER) {
				}
			}

		};
	}
	
	
	public void loadNotice(){
		init();
	}
	
  /**
   * Shows the reject panel for one row. On success, it marks data.get(position) with status "2" so
   * the adapter shows the row as rejected. The listeners are replaced on each call, so only the
   * most recent row is acted on.
   */
  public void showBottom(String name,final String apply_id,final String msg_id,
			final TextView resultTextView,final LinearLayout buttonLayout,
			final List<HashMap<String, Object>> data,final int position) {

		TextView nameTv = (TextView) findViewById(R.id.refuse_mgs_name_text);
		nameTv.setText("拒绝"+name+"的请求");
		findViewById(R.id.message_list_bottom_layout).setVisibility(View.VISIBLE);
		final EditText contentEt = (EditText) findViewById(R.id.refuse_mgs_content_edittext);
		contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears the placeholder text on focus so the user types into an empty field.
				if (hasFocus && contentEt.getText().toString().equals("可输入拒绝理由")) {
					contentEt.setText("");
				}
			}
		});
		findViewById(R.id.refuse_mgs_submit_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("apply_id", apply_id);
				map.put("action", "reject");
				String con = contentEt.getText().toString();
				// If the placeholder is still showing, the reason is sent as an empty string.
				if(contentEt.getText().toString().equals("可输入拒绝理由")){
					con = "";
				}
				try {
					map.put("reject_reason", URLEncoder.encode(con,"UTF-8"));
				} catch (Exception e) {
					map.put("reject_reason", con);
					Log.logE(e, this);
				}
				
				map.put("msg_id", msg_id);
				// The result label is set before the request finishes. It only becomes visible in
				// onSuccess, when the buttons are hidden.
				resultTextView.setText("已拒绝申请");
				 DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(
						 NoticeListActivity.this,
							new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

								@Override
								public void onSuccess(
										BlockingUiAsyncTask.TaskResult<String> result) {
									buttonLayout.setVisibility(View.GONE);
									resultTextView.setVisibility(View.VISIBLE);
									data.get(position).put("status", "2");
									data.get(position).put("content", "已拒绝申请");
									findViewById(R.id.message_list_bottom_layout).setVisibility(View.GONE);
									SoftInputManager.hideSoftInput(NoticeListActivity.this);
								}

								@Override
								public void onFailed(
										BlockingUiAsyncTask.TaskResult<String> result) {
									showToast(result.getMessage());
								}

							});
					// The map carries apply_id, action "reject", reject_reason and msg_id.
					dealRouteTask.execute(map);
			}
		});
		findViewById(R.id.refuse_mgs_cancle_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.message_list_bottom_layout).setVisibility(View.GONE);
				SoftInputManager.hideSoftInput(NoticeListActivity.this);
			}
		});
	}

	
	
	/**
	 * 从服务端获取通知信息
	 */
	public void getMessage() {
		HashMap<String, String> map = new HashMap<String, String>();
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		if (uid != null && !"".equals(uid)) {
			map.put("uid", uid); // 用户身份id
		}
		map.put("num", pageCount + ""); // 一次加载的通知数量
		// For example, on currentPage 2 with pageCount 10 the offset is 20, which requests notices
		// 20 to 29.
		map.put("offset", (currentPage * pageCount) + ""); // 偏移量
		GetNoticeAsyncTask getNoticesTask = new GetNoticeAsyncTask(
				this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Notice>>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Notice>> result) {
						notices = result.getResult();
						if (notices != null && notices.size() > 0) {
							// An empty or reset list means this is the first page, so a new
							// adapter is created. Otherwise the page is appended to the existing
							// rows.
							if (data == null || data.size() <= 0) {
								initListView();
							} else {
                                getData();
								adapter.notifyDataSetChanged();
							}
							currentPage++;
						} else {
							showToast("没有更多通知了");
						}
						// Stops the refresh indicator whether or not anything arrived. An empty
						// page shows a toast and leaves currentPage unchanged.
						listView.onRefreshComplete();
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Notice>> result) {
						showToast(result.getMessage());
						listView.onRefreshComplete();
					}
				});
		getNoticesTask.execute(map);
	}

	

	/**
	 * Pull-down restarts from the first page, and pull-up requests the next page.
	 */
	public void init() {
		//通知
		listView = (PullToRefreshListView) findViewById(R.id.message_list__listview);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshListView();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMessage();
			}
		});
		listener = new OnViewClickManager();
		findViewById(R.id.message_list_back_button).setOnClickListener(listener); // 返回
		findViewById(R.id.message_list__edit_button).setOnClickListener(listener); // 编辑
		
		
		// Starts the first load with currentPage 0.
		getMessage();
	}
	
	/**
	 * getData creates data here and fills it from the current page. The adapter is given the same
	 * list object that later appends go into, so notifyDataSetChanged picks them up.
	 */
	public void initListView(){
		adapter = new NoticeListViewAdapter(this, getData());
		listView.setAdapter(adapter);
		listView.onRefreshComplete();
	}
	
	public void refreshListView(){
		currentPage = 0;
		// Clearing data makes the next successful getMessage take the initListView branch.
		data = null;
		getMessage();	
	}
	
	public void notifyDataSetChanged(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends one map per notice in notices to data and returns data. It creates data if it is
	 * null. Calling it twice for the same page adds the rows twice.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}

		if (notices != null && notices.size() > 0) {
			for (Notice nc : notices) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("msg_type", nc.getMsg_type());
				// Types "1", "2" and "5", and type "4" with msg_type "1", are read as
				// OrdersNotice. This branch relies on those notices being that subclass.
				if (nc.getType().equals("2") || nc.getType().equals("1")
						|| nc.getType().equals("5")
						|| (nc.getType().equals("4") && nc.getMsg_type().equals("1"))) {
					// apply_id is stored only for types "1" and "2". The reject request in
					// showBottom uses it.
					if (nc.getType().equals("2")) {
						map.put("apply_id", ((OrdersNotice) nc).getApply_id());
					}else if(nc.getType().equals("1")){
						map.put("apply_id", ((OrdersNotice) nc).getApply_id());
					} 
					//通知信息
					map.put("type", ((OrdersNotice) nc).getType());
					map.put("from_uid", ((OrdersNotice) nc).getFrom_uid());
					map.put("title", ((OrdersNotice) nc).getTitle());
					map.put("content", ((OrdersNotice) nc).getContent());
				
					map.put("route_id", ((OrdersNotice) nc).getRoute_id());
					map.put("status", ((OrdersNotice) nc).getStatus()); // 0版未处理，1版已通过，2版未通过
					map.put("create_time", ((OrdersNotice) nc).getCreate_time());
					map.put("msg_id", ((OrdersNotice) nc).getMsg_id());
					//和路线相关信息
					map.put("identity", ((OrdersNotice) nc).getIdentity());
					map.put("send_user_name", ((OrdersNotice) nc).getSend_user_name());
					map.put("header_url", ((OrdersNotice) nc).getUserHeaader());
					map.put("remark", ((OrdersNotice) nc).getRemark());
					map.put("start_name", ((OrdersNotice) nc).getStart_name()); // 起点
					map.put("end_name", ((OrdersNotice) nc).getEnd_name()); // 终点
					map.put("start_time", ((OrdersNotice) nc).getStart_name()); // 时间
				
					map.put("long_flag", ((OrdersNotice) nc).getLong_flag());
					map.put("route_category", ((OrdersNotice) nc).getRoute_category());
					
					
					// When long_flag is "1", start_time becomes the day-schedule text followed by
					// the departure time formatted as HH:mm and the text "出发". If start_time
					// cannot be parsed, only the schedule text is kept.
					if(((OrdersNotice) nc).getLong_flag().equals("1")){
					    //长途线路可能有时间安排表
					    String tempTime = ((OrdersNotice) nc).getScheduleStrByEveryDay(((OrdersNotice) nc).getRoute_schedule());
					    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.CHINA);
					    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS",Locale.CHINA);
					    try {
						tempTime+=" "+sdf.format(sdf2.parse(((OrdersNotice) nc).getStart_time()))+" 出发";
					    } catch (ParseException e) {
						e.printStackTrace();
					    }
					    map.put("start_time", tempTime); // 时间
					}else{
					    map.put("start_time", ((OrdersNotice) nc).getStart_time()); // 时间
					}
					
				}else if(nc.getType().equals("4")){
					
					//通知信息
					map.put("type", ((NormalNotice) nc).getType());
					map.put("from_uid", ((NormalNotice) nc).getFrom_uid());
					map.put("title", ((NormalNotice) nc).getTitle());
					map.put("content", ((NormalNotice) nc).getContent());
					map.put("status", ((NormalNotice) nc).getStatus()); // 0版未处理，1版已通过，2版未通过
					map.put("create_time", ((NormalNotice) nc).getCreate_time());
					map.put("msg_id", ((NormalNotice) nc).getMsg_id());
					//与通知相关信息
					map.put("send_user_name", ((NormalNotice) nc).getSend_user_name());
					map.put("header_url", ((NormalNotice) nc).getUserHeader());
					map.put("remark", ((NormalNotice) nc).getRemark());
				}

				data.add(map);
			}
		}

		return data;
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// The handler is bound while the activity is visible and unbound in onStop. Both calls are
		// skipped if no service is returned.
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (service != null) {
			service.bindHandler(myHandler);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (service != null) {
			service.unBindHandler(myHandler);
		}
	}

	/** 返回、上一页 */
	private class OnViewClickManager implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_list_back_button:
				onBackPressed();
				break;
			}
		}
	}
	
	
      @Override
      public void showPushLayer(PushData pd) {
	// A NOTICE push reloads the list from the first page instead of showing the inherited push
	// layer.
	if(pd.mType == PushData.PushType.NOTICE){
	    //弹出显示
	    refreshListView();
	    }else{
		 super.showPushLayer(pd);
		    } 
    }

     @Override
     public void dealPush(PushData pushData) {
	// A NOTICE push is consumed here. The global pushData is cleared only when it is the same
	// object, and other push types go to the superclass.
	if (pushData.mType == PushData.PushType.NOTICE) {
	    if (pushData == GlobalVariables.pushData) {
		   GlobalVariables.pushData = null;
		}
	    }else {
	    		super.dealPush(pushData);
		}
    }

}
