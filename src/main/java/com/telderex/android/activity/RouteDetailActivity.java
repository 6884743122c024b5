/*
 * Shows the details of one ride, passed in as string extras, by building a Car from them and
 * filling text views and passenger icons. Tapping the free-seat count opens a GrapSeatView popup
 * that is handed this activity's handler. The handler reacts to RESET_SEAT_COUNT by showing a
 * success popup, revealing the next passenger icon and lowering the car's free-seat count, and to
 * HIDE_GRAB_SEAT by closing the popup. The handler is created at the end of onCreate, and
 * showGrapSeatDialog relies on it being set by then. The call and message buttons start system
 * intents to the fixed phoneNumber.
 */
package com.telderex.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.model.Car;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.GrapSeatView;

@SuppressLint("NewApi")
public class RouteDetailActivity extends NormalActivity {
	/**
	 * Built from the intent extras in onCreate. Its free-seat count is the value that seat-taking
	 * checks and lowers.
	 */
	private Car currentCar;
	/**
	 * These are the msg.what codes that handleMessage reacts to. The handler carrying them is
	 * passed to GrapSeatView.
	 */
	public static final int RESET_SEAT_COUNT = 101;
	public static final int HIDE_GRAB_SEAT = 102;
	private ViewClickListener listener;
	private TextView startAddressTextView;
	private TextView endAddressTextView;
	private TextView startTimeTextView;
	private TextView priceTextView;
	private TextView distanceTextView;
	private TextView totalSeatCountTextView;
	private TextView canSitSeatTextView;
	private GrapSeatView grapSeatView;
	private PopupWindow grapSuccessPopupWindow;
	private TextView driverNameTextView;
	private TextView driverAgeTextView;
	private Handler handler;
	private ImageView firstPassageImageView;
	private ImageView secondPassageImageView;
	private ImageView thirdPassageImageView;
	private ImageView forthPassageImageView;
	private ImageView fifthPassageImageView;
	private ImageView sixthPassageImageView;
	private ImageView seventhPassageImageView;
	/**
	 * Hosts grapSeatView and stays null until the first seat dialog, so the handler checks for
	 * null before dismissing it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Both callDriver and sendMessage address this number.
	 */
	public static final String phoneNumber = "13900000000";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_detail);
		currentCar = new Car();
		// Any missing extra or non-numeric number string stops filling at that field and shows a
		// toast. The fields after it stay unset, but the views below are still filled from
		// whatever was set.
		try {
			currentCar.setStartAddress(getIntent().getExtras().getString(
					"StartAddress"));
			currentCar.setEndAddress(getIntent().getExtras().getString(
					"EndAddress"));
			currentCar.setPrice(Integer.parseInt(getIntent().getExtras()
					.getString("Price")));
			currentCar.setTime(getIntent().getExtras().getString("Time"));
			currentCar.setTotalSitCount(Integer.parseInt(getIntent()
					.getExtras().getString("TotalSeat")));
			currentCar.setCanSitCount(Integer.parseInt(getIntent().getExtras()
					.getString("CanSitCount")));
			currentCar
					.setDriverName(getIntent().getExtras().getString("DirverName"));
			currentCar.setDriverAge(Integer.parseInt(getIntent().getExtras()
					.getString("DriverAge")));
			currentCar
					.setDistance(getIntent().getExtras().getString("Distance"));
		} catch (Exception e) {
			showToast("封装Car出错：" + e.getMessage().toString());
		}
		listener = new ViewClickListener();
		findViewById(R.id.route_detail_back_button).setOnClickListener(listener);
		findViewById(R.id.route_detail_contact_driver_call_button).setOnClickListener(listener);
		findViewById(R.id.route_detail_contact_driver_call_title).setOnClickListener(listener);
		findViewById(R.id.route_detail_contact_driver_message_button).setOnClickListener(listener);
		findViewById(R.id.route_detail_contact_driver_message_title).setOnClickListener(listener);
		
		startAddressTextView = (TextView) findViewById(R.id.route_detail_top_info_start_address);
		endAddressTextView = (TextView) findViewById(R.id.route_detail_top_info_end_address);
		priceTextView = (TextView) findViewById(R.id.route_detail_top_info_price);
		startTimeTextView = (TextView) findViewById(R.id.route_detail_start_time);
		distanceTextView = (TextView) findViewById(R.id.route_detail_distance);
		totalSeatCountTextView = (TextView) findViewById(R.id.car_set_totalCount);
		canSitSeatTextView = (TextView) findViewById(R.id.route_detail_take_seat_button);
		driverNameTextView = (TextView) findViewById(R.id.route_detail_driver);
		driverAgeTextView = (TextView) findViewById(R.id.route_detail_driver_age);
		startAddressTextView.setText(currentCar.getStartAddress());
		endAddressTextView.setText(currentCar.getEndAddress());
		priceTextView.setText(currentCar.getPrice() + " RMB/座");
		startTimeTextView.setText(currentCar.getTime() + " 出发");
		distanceTextView.setText("距出发地 " + currentCar.getDistance() + "km");
		totalSeatCountTextView.setText(currentCar.getTotalSitCount() + "人");
		// The int is concatenated to a String because setText(int) would treat it as a resource
		// id.
		canSitSeatTextView.setText(""+currentCar.getCanSitCount());
		driverNameTextView.setText(currentCar.getDriverName());
		driverAgeTextView.setText(" （"+currentCar.getDriverAge()+"岁）");
		
		firstPassageImageView = (ImageView) findViewById(R.id.route_detail_passage_first);
		secondPassageImageView = (ImageView) findViewById(R.id.route_detail_passage_second);
		thirdPassageImageView = (ImageView) findViewById(R.id.route_detail_passage_third);;
		forthPassageImageView = (ImageView) findViewById(R.id.route_detail_passage_forth);
		fifthPassageImageView = (ImageView) findViewById(R.id.route_detail_passage_fifth);
		sixthPassageImageView = (ImageView) findViewById(R.id.route_detail_passage_sixth);
		seventhPassageImageView = (ImageView) findViewById(R.id.route_detail_passage_seventh);
		// Hides icons according to the free-seat count read from the extras.
		setPassageHeaderBySeatCount(currentCar.getCanSitCount());
		
		canSitSeatTextView.setOnClickListener(listener);
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread. Messages are therefore handled there and may touch views directly.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what){
				case RESET_SEAT_COUNT:
					// Shows one fewer free seat than currentCar holds; currentCar's own count is
					// lowered after the passenger icon below is picked.
					canSitSeatTextView.setText(""+(currentCar.getCanSitCount()-1));
					showGrapSuccessDialog();
					if(mPopupWindow != null){
						mPopupWindow.dismiss();
					}
					// Gives the position of the seat being taken, which is the number of seats
					// already taken plus one. For example, with 4 total and 3 free, 4-3+1=2 shows
					// the second icon. This must be computed before the decrement below, or the
					// position shifts by one. Results outside 1 to 7 match no case and show no
					// icon.
					switch (currentCar.getTotalSitCount()-currentCar.getCanSitCount()+1){
					case 1:
						firstPassageImageView.setVisibility(View.VISIBLE);
						break;
					case 2:
						secondPassageImageView.setVisibility(View.VISIBLE);
						break;
					case 3:
						thirdPassageImageView.setVisibility(View.VISIBLE);
						break;
					case 4:
						forthPassageImageView.setVisibility(View.VISIBLE);
						break;
					case 5:
						fifthPassageImageView.setVisibility(View.VISIBLE);
						break;
					case 6:
						sixthPassageImageView.setVisibility(View.VISIBLE);
						break;
					case 7:
						seventhPassageImageView.setVisibility(View.VISIBLE);
						break;
					}					
					currentCar.setCanSitCount(currentCar.getCanSitCount()-1);
					// Asks both passenger containers to redraw after an icon's visibility changed.
					findViewById(R.id.route_detail_jion_passage).invalidate();
					findViewById(R.id.route_detail_jion_passage_layout).invalidate();
					break;
				case HIDE_GRAB_SEAT:
					if(mPopupWindow != null){
						mPopupWindow.dismiss();
					}
					break;
				}
			};
		};
	}
	/**
	 * The GrapSeatView and its popup are created once and reused on later taps.
	 */
	public void showGrapSeatDialog(){
		if(grapSeatView == null){
			grapSeatView = new GrapSeatView(this,handler);
		}
		// An alpha of 210 out of 255 leaves the overlay background partly see-through.
		grapSeatView.findViewById(R.id.grab_seat_main_layout).getBackground().setAlpha(210);
		if(mPopupWindow == null){
			mPopupWindow = new PopupWindow(grapSeatView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		}
		mPopupWindow.setFocusable(true);
		// Gives the popup a background. On older Android releases a PopupWindow needs one before
		// the back key or outside touches can close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(grapSeatView, Gravity.CENTER, 0, 0);
	}
	/**
	 * Overlays a full-screen, partly transparent success layout. It is called from the
	 * RESET_SEAT_COUNT branch of the handler.
	 */
	public void showGrapSuccessDialog(){
		View grapSeatSuccessView = getLayoutInflater().inflate(R.layout.grap_seat_success, null);
		grapSeatSuccessView.findViewById(R.id.grap_seat_success_layout).getBackground().setAlpha(210);
		if(grapSuccessPopupWindow == null){
			grapSuccessPopupWindow = new PopupWindow(grapSeatSuccessView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		}
		
		grapSuccessPopupWindow.setFocusable(true);
		grapSuccessPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		grapSuccessPopupWindow.showAtLocation(grapSeatSuccessView, Gravity.CENTER, 0, 0);
		grapSeatSuccessView.findViewById(R.id.grap_seat_sucess_confirm_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				grapSuccessPopupWindow.dismiss();
			}
		});
	}
	/**
	 * First hides the icon slots beyond the car's total seats, then hides the first count icons.
	 * For example, with 5 total and count 2, the switch hides the sixth and seventh icons and the
	 * cascade hides the first and second. The third to fifth icons keep their layout visibility. A
	 * total outside 4 to 7 hides nothing in the switch.
	 */
	public void setPassageHeaderBySeatCount(int count){
		switch(currentCar.getTotalSitCount()){
			case 4:
				seventhPassageImageView.setVisibility(View.GONE);
				sixthPassageImageView.setVisibility(View.GONE);
				fifthPassageImageView.setVisibility(View.GONE);
				break;
			case 5:
				seventhPassageImageView.setVisibility(View.GONE);
				sixthPassageImageView.setVisibility(View.GONE);
				break;
			case 6:
				seventhPassageImageView.setVisibility(View.GONE);
				break;
			case 7:break;
		}
		if(count>6){seventhPassageImageView.setVisibility(View.GONE);}
		if(count>5){sixthPassageImageView.setVisibility(View.GONE);}
		if(count>4){fifthPassageImageView.setVisibility(View.GONE);}
		if(count>3){forthPassageImageView.setVisibility(View.GONE);}
		if(count>2){thirdPassageImageView.setVisibility(View.GONE);}
		if(count>1){secondPassageImageView.setVisibility(View.GONE);}
		if(count>0){firstPassageImageView.setVisibility(View.GONE);}
	}
	public void callDriver(){
		// ACTION_CALL dials at once without a confirmation screen, and it needs the CALL_PHONE
		// permission.
		Intent phoneIntent = new Intent("android.intent.action.CALL", 
				Uri.parse("tel:" + phoneNumber)); 
		//启动 
		startActivity(phoneIntent); 
	}
	public void sendMessage(){
		Uri uri = Uri.parse("smsto:"+phoneNumber);

		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, with
		// sms_body prefilled.
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", "测试");
		startActivity(it);
	}
	/**
	 * One instance serves every clickable view registered in onCreate and dispatches on the view
	 * id. The button and the title of each contact action do the same thing.
	 */
	private class ViewClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.route_detail_back_button:
				onBackPressed();
				break;
			case R.id.route_detail_take_seat_button:
				// With zero or fewer free seats, a toast is shown instead of opening the seat
				// dialog.
				if(currentCar.getCanSitCount() <=0){
					showToast("亲，座位都被强光啦，下次记得早点来哦~");
				}else{
					showGrapSeatDialog();
				}				
				break;
			case R.id.route_detail_contact_driver_call_button:
				callDriver();
				break;
			case R.id.route_detail_contact_driver_call_title:
				callDriver();
				break;
			case R.id.route_detail_contact_driver_message_button:
				sendMessage();
				break;
			case R.id.route_detail_contact_driver_message_title:
				sendMessage();
				break;
			// Ids without a case here only produce a toast.
			default:
				showToast("无效的案件，不需要监听");
				break;
			}
		}
	}
}
