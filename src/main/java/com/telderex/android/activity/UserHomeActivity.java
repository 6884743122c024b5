/*
 * Shows another user's profile page. onCreate sets a default oval avatar, builds a UI-thread
 * Handler and requests the profile for the "uid" intent extra. The MyInfoRequestTask callback
 * stores `user` and evaluateCount, then fills in the name, age, gender, ride stats, rating stars
 * (via setMyScroe) and one CarDetailView per car, each with its picture fetched by loadImage. The
 * avatar is downloaded on a LoadHeaderThread worker, which writes the shared filePath field and
 * then posts a message code that the Handler turns into a bitmap or a toast. Most click handlers
 * read `user`, so they do nothing until the profile has loaded.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.api.model.Car;
import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.AddAttentionAsyncTask;
import com.telderex.android.api.user.CancelAttentionAsyncTask;
import com.telderex.android.api.user.friend.MyInfoRequestListener;
import com.telderex.android.api.user.friend.MyInfoRequestResult;
import com.telderex.android.api.user.friend.MyInfoRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.PictureUtil;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.view.CarDetailView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class UserHomeActivity extends NormalActivity{

	/**
	 * Starts with the default oval avatar and is replaced only when the Handler gets
	 * LOAD_HEADER_SUCCESS and the downloaded file decodes.
	 */
	private ImageView headerImageView;
	/**
	 * Written by LoadHeaderThread on its worker thread before it sends LOAD_HEADER_SUCCESS, and
	 * read by the Handler when that message arrives, so the path must be set before the message is
	 * sent.
	 */
	private String filePath;
	/**
	 * Created in onCreate, so it is bound to the UI thread's looper; worker threads post here to
	 * reach the views.
	 */
	private Handler handler;

	/**
	 * Message codes for the Handler; SUCCESS, FAILED and ERROR are the codes LoadHeaderThread
	 * sends.
	 */
	public static final int LOAD_HEADER_SUCCESS = 1;
	public static final int LOAD_HEADER_FAILED = 2;
	public static final int LOAD_HEADER_ERROR = 3;
	public static final int RELOAD_HEADER = 4;

	/**
	 * Null until loadMyInfo succeeds; click handlers check it before acting on the profile.
	 */
	private User user;
	/**
	 * Container to which each car's CarDetailView is appended in profile order.
	 */
	private LinearLayout carLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_home_page);
		headerImageView = (ImageView) findViewById(R.id.home_index_header_imageview);
		carLayout = (LinearLayout) findViewById(R.id.user_home_car_layout);
		// Placeholder avatar shown until the download finishes, or for good if the download fails
		// or the file will not decode.
		headerImageView.setImageBitmap(PictureUtil.toOvalBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.img_profile_defult)));

		// The no-argument Handler constructor attaches to the current thread's looper; onCreate
		// runs on the UI thread, so handleMessage may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_HEADER_SUCCESS:
					// decodeFile returns null for a missing or undecodable file, and in that case
					// the placeholder stays.
					Bitmap bmp = BitmapFactory.decodeFile(filePath);

					if (bmp != null) {
						headerImageView.setImageBitmap(PictureUtil
								.toOvalBitmap(bmp));
					}

					break;
				case LOAD_HEADER_FAILED:
					showToast("SD卡不存在");
					break;
				case LOAD_HEADER_ERROR:
					showToast("加载头像出错");
					break;
				case RELOAD_HEADER:
					showToast("上传头像成功");
					break;
				}
			}
		};

		// Requires intent extras with a "uid" string; addAttention and cancelAttention read the
		// same extra again.
		loadMyInfo(getIntent().getExtras().getString("uid"));
	}

	
	/**
	 * Sends the uid as the single "uid" parameter; all view population happens in the onSuccess
	 * callback once the request returns.
	 */
	public void loadMyInfo(String uid){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("uid", uid);

	   MyInfoRequestTask task=new MyInfoRequestTask(this, new MyInfoRequestListener() {
			
			@Override
			public void updateProgress(int progress) {
				
			}
			
			@Override
			public void onSuccess(MyInfoRequestResult result) {
				if(result.isIfSucess()){
					user=result.getUser();
					
					// If the profile is the logged-in user's own (its uid equals the stored
					// "user_id" property), the message/call row and the follow button are hidden.
					if(user.getUid().equals(ConfigManager.getInstance(UserHomeActivity.this).getProperty("user_id"))){
						findViewById(R.id.call_message_layout).setVisibility(View.GONE);
						findViewById(R.id.add_friend_button).setVisibility(View.GONE);
					}
					
					// An attention_flag of 1 means the profile is already followed, so the button
					// shows the cancel background; onViewClick reads the same flag to choose
					// between follow and unfollow.
					if (user!=null&&user.getAttention_flag()==1) {
							((Button)findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_cancel_attention_selector);
					}else{
						((Button)findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_add_attention_selector);
					}
					
					// Kept so that a tap on the bottom score layout opens the evaluation list only
					// when there is at least one rating.
					evaluateCount=result.getScore_num();
					
					// The avatar is fetched only for a non-empty path; the worker thread stores
					// the false argument as its check field.
					if (user.getHeaderPath() != null
							&& !"".equals(user.getHeaderPath())) {

						new Thread(new LoadHeaderThread(user.getHeaderPath(),
								false)).start();
					}

					((TextView) findViewById(R.id.home_index_username_textview))
							.setText(user.getNickName());

					String birthDay = user.getBirth_date();

					if (birthDay != null && !"".equals(birthDay)) {
						// birth_date is read as seconds since the epoch, so it is multiplied by
						// 1000 for Date. The age is only the difference of calendar years: a birth
						// date late in the year two years before the current year already yields
						// 2.
						long birthTime = Long.parseLong(birthDay);

						@SuppressWarnings("deprecation")
						int age = new Date().getYear()
								- new Date(1000 * birthTime).getYear();
						((TextView) findViewById(R.id.home_index_new_age_textview))
								.setText(age + "岁");
					} else {
						// Without a birth date the age badge is hidden entirely rather than left
						// empty.
						findViewById(R.id.home_index_new_age_textview)
								.setVisibility(View.GONE);
					}

					// When the phone number is hidden, the call button gets the grey background
					// and is made unclickable; call() also checks isShow_phone before dialing.
					if (user.isShow_phone()) {
						((Button) findViewById(R.id.home_index_call_button))
								.setBackgroundResource(R.drawable.home_btn_call_selector);
					} else {
						((Button) findViewById(R.id.home_index_call_button))
								.setBackgroundResource(R.drawable.homepage_btn_contact_call_null);
						((Button) findViewById(R.id.home_index_call_button))
								.setClickable(false);
					}

					// Identity 2 shows the badge image; every other value hides it.
					if (user.getIdentity() == 2) {
						findViewById(R.id.home_index_v_imageview).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.home_index_v_imageview).setVisibility(
								View.GONE);
					}

					// Only "male" and "female" set the gender text and the age badge background;
					// any other value leaves the layout defaults.
					if (user.getSexuality().equals("male")) {
						((TextView) findViewById(R.id.home_index_new_gender_textview))
								.setText("男");
						findViewById(R.id.home_index_new_age_textview)
								.setBackgroundResource(R.drawable.homepage_img_male);
					} else if (user.getSexuality().equals("female")) {
						((TextView) findViewById(R.id.home_index_new_gender_textview))
								.setText("女");
						findViewById(R.id.home_index_new_age_textview)
								.setBackgroundResource(R.drawable.homepage_img_female);
					}

					((TextView) findViewById(R.id.home_index_route_mileage_textview2))
							.setText(result.getRoute_mileage()
									/ 1000 + "km");
					((TextView) findViewById(R.id.home_index_route_route_num_textview2))
							.setText(result.getRoute_num() + "");

					((TextView) findViewById(R.id.home_index_score_textview))
							.setText(result.getReal_score());

					((TextView) findViewById(R.id.home_index_score_num_textview))
							.setText("共有" + result.getScore_num() + "次评分");

					// The suffix is added only to a non-empty value, so an empty constellation
					// displays as blank text.
					String constellation = user.getConstellation();
					if (!constellation.equals("")) {
						constellation = constellation + "座";
					}
					((TextView) findViewById(R.id.home_index_birth_zuo_textview))
							.setText(constellation);
					
					// Each car gets its own view: its picture is requested, the plate is masked,
					// the auth label is set, the view is added to carLayout, and its service icons
					// are switched on.
					if (result.getCars() != null && result.getCars().size() > 0) {
						for (Car car : result.getCars()) {
							//添加车的布局
							CarDetailView carDetailView=new CarDetailView(UserHomeActivity.this);
							loadImage(car.getCar_img(), (ImageView)carDetailView.findViewById(R.id.route_detail_car_header));
							
							String plate = car.getPlate();
							String otherPlate;
							// Only a 7-character plate keeps its first three characters and its
							// last one, e.g. "ABC1234" becomes "ABC***4"; a null, empty or
							// differently sized plate becomes "******".
							if (plate != null && !"".equals(plate)&&plate.length()==7) {
								otherPlate = plate.substring(0, 3) + "***"
										+ plate.substring(6, 7);

							} else {
								otherPlate =  "******";
							}
							((TextView) carDetailView.findViewById(R.id.route_detail_chexing_textview)).setText(car.getBrand() +car.getCar_type());
							((TextView) carDetailView.findViewById(R.id.route_detail_chepai_textview)).setText(otherPlate);
							
							// The coloured label marks the status "auth"; any other status gets
							// the grey label.
							if (car.getCar_auth_status().equals("auth")) {
								((ImageView)carDetailView.findViewById(R.id.car_detail_item_status_imageview)).setImageResource(R.drawable.homepage_img_car_label);
							} else {
								((ImageView)carDetailView.findViewById(R.id.car_detail_item_status_imageview)).setImageResource(R.drawable.homepage_img_car_label_grey);
							}
							
							// The view is added before its service icons are set; that still works
							// because the icons are reached through the carDetailView reference.
							carLayout.addView(carDetailView);
							
							// Each service idx can match at most one of the four keys; unknown
							// keys are ignored, and services that are not listed keep their layout
							// defaults.
							if(car.getServices()!=null&&car.getServices().size()>0){
								for(CarServiceModel csm:car.getServices()){
									if(csm.getIdx().equals("pet")){
										((ImageView)carDetailView.findViewById(R.id.route_detail_service_pet)).setImageResource(R.drawable.img_service_icon_pet);
										((TextView)carDetailView.findViewById(R.id.route_detail_service_pet_title)).setText("允许携带宠物");
									}
									
									if(csm.getIdx().equals("smoke")){
										((ImageView)carDetailView.findViewById(R.id.route_detail_service_smoke)).setImageResource(R.drawable.img_service_icon_smoke);
										((TextView)carDetailView.findViewById(R.id.route_detail_service_smoke_title)).setText("允许在车内吸烟");
									}
									
									if(csm.getIdx().equals("air_conditioner")){
										((ImageView)carDetailView.findViewById(R.id.route_detail_service_ac)).setImageResource(R.drawable.img_service_icon_air);
										((TextView)carDetailView.findViewById(R.id.route_detail_service_ac_title)).setText("提供空调");
									}
									
									if(csm.getIdx().equals("food")){
										((ImageView)carDetailView.findViewById(R.id.route_detail_service_food)).setImageResource(R.drawable.img_service_icon_food);
										((TextView)carDetailView.findViewById(R.id.route_detail_service_food_title)).setText("允许在车内饮食");
									}
								}
							}
						}
					} else {
						// Shown only when the car list is null or empty; the car container itself
						// is left as is.
						findViewById(R.id.user_home_no_car_layout).setVisibility(View.VISIBLE);
					}
					
					// The cast drops any fractional part before the value is mapped to half-star
					// steps in setMyScroe.
					setMyScroe((int)result.getUser_score());
				}else{
					// The request completed but the server reported a failure; its message is
					// shown and no views are filled.
					showToast(result.getResultMsg());
				}
			}
			
			@Override
			public void onFailed(MyInfoRequestResult result) {
				// Transport-level failure; only the result message is surfaced and the page keeps
				// its defaults.
				showToast(result.getResultMsg());
			}
		   
	   });
	   
	   task.execute(map);
	   
	}
	
	/**
	 * Opens the dialer prefilled with the number (ACTION_DIAL does not place the call). After a
	 * dial, canCall stays false for 1000 ms via a UI-thread Handler, so repeated taps in that
	 * window are ignored.
	 */
	public void call() {
		if (canCall) {
			if (user != null && user.isShow_phone()) {
				Intent phoneIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + user.getPhone()));
				startActivity(phoneIntent);
				canCall = false;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						canCall = true;
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * Debounce flag for call(); it is only changed on the UI thread, by call() and by its delayed
	 * reset.
	 */
	boolean canCall = true;
	/**
	 * Rating count from the last successful profile load; it stays 0 before that, which keeps the
	 * evaluation list closed.
	 */
	private int evaluateCount;

	/**
	 * Dispatches on the clicked view's id; ids not listed are ignored.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.user_home_index_back_button:
			onBackPressed();
			break;
		case R.id.add_friend_button:
			// A null user falls through to addAttention, because only a loaded flag of 1 selects
			// the unfollow path.
			if (user!=null&&user.getAttention_flag()==1) {
				cancelAttention();
			}else{
				addAttention();
			}
			
			break;
		case R.id.home_index_call_button:
			call();
			break;
		case R.id.home_index_message_button:

			// A private message is started only once the profile has loaded and checkUserLogin
			// returns true; the extras give the chat screen the target's name, uid and avatar
			// path, with route 0.
			if (user != null && checkUserLogin()) {
				Intent intent = new Intent(this, PersonChatActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("route", 0);// 跳到发私信界面
				bd.putString("user_name", user.getNickName());
				bd.putString("creater_uid", user.getUid());
				bd.putString("user_icon", user.getHeaderPath());
				intent.putExtras(bd);
				startActivity(intent);
			}

			break;
		case R.id.user_home_bottom_score_layout:
			// Requires a loaded profile and at least one rating; the count is passed as a string
			// extra.
			if (user != null&&evaluateCount>0) {
				Intent evaIntent = new Intent(this, EvaluateListActivity.class);
				Bundle evaBd = new Bundle();
				evaBd.putInt("route", 0);// 是否能评价
				evaBd.putString("count", evaluateCount + "");
				evaBd.putString("uid", user.getUid());
				evaIntent.putExtras(evaBd);
				startActivity(evaIntent);
			}
			break;
		}
	}
	
	/**
	 * Uses the uid from the intent rather than from `user`, so following works even before the
	 * profile loads. On success it switches the button to its cancel background and sets the flag
	 * to 1, so the next tap unfollows.
	 */
	public void addAttention(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("attention_id", getIntent().getExtras().getString("uid"));
		AddAttentionAsyncTask task=new AddAttentionAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
			
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
				
				((Button)findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_cancel_attention_selector);
				if (user != null) {
					user.setAttention_flag(1);
				}
				
			}
			
			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
			}
		});
		
		task.execute(params);
	}
	
	/**
	 * Mirror of addAttention: it posts the same "attention_id" parameter and on success restores
	 * the follow background and sets the flag to 0.
	 */
	public void cancelAttention() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("attention_id", getIntent().getExtras().getString("uid"));
		CancelAttentionAsyncTask task=new CancelAttentionAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
					
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
				
				((Button)findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_add_attention_selector);
				user.setAttention_flag(0);
				
			}
			
			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
			}
		});
		task.execute(params);
	}
	
	/**
	 * Runnable for a worker thread that downloads the avatar into a cache file named from the URL
	 * and then reports the outcome to the Handler by message code.
	 */
	private class LoadHeaderThread implements Runnable {

		private String url;
		private boolean check;

		public LoadHeaderThread(String url, boolean check) {
			this.url = url;
			this.check = check;
		}

		@Override
		public void run() {
			// Without mounted external storage nothing is downloaded, and the Handler shows its
			// missing-storage toast.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				filePath = Environment.getExternalStorageDirectory()
						+ "/youche";
				File dir = new File(filePath);

				// mkdir creates a single level, so the parent folder is created before the header
				// subfolder.
				if (!dir.exists()) {
					dir.mkdir();
				}
				filePath = filePath + "/header";
				File dir1 = new File(filePath);
				if (!dir1.exists()) {
					dir1.mkdir();
				}

				// The file name is the MD5 of the URL, so the same URL always maps to the same
				// file; loadImage builds its cache paths the same way in the same folder.
				filePath = filePath + "/header_" + StringUtil.MD5(url);
				File file = new File(filePath);
				try {
					// Success is signalled only after the download call returns without throwing,
					// so the Handler decodes a file that has been fully written.
					HTTPHelper.downLoadFile(url, filePath);
					
					handler.sendEmptyMessage(LOAD_HEADER_SUCCESS);
				} catch (Exception e) {
					// Any exception becomes LOAD_HEADER_ERROR; the Handler ignores msg.obj and
					// shows its own text.
					Message msg = new Message();
					msg.what = LOAD_HEADER_ERROR;
					msg.obj = "上传头像出错";
					handler.sendMessage(msg);
					e.printStackTrace();
					Log.i("youche_header", "url="+url+";paht="+filePath);
				}

				check = false;
			} else {
				handler.sendEmptyMessage(LOAD_HEADER_FAILED);
			}
		}
	}
	
	/**
	 * score is in half-star units across two matching star rows, and the first star is never
	 * touched here. A score of 0 or less hides the rating and the bottom score layout and shows
	 * the help layout instead. From 3 to 10, each step adds half a star from the second star
	 * onward; e.g. 7 gives full second and third stars and a half fourth star in both rows. Scores
	 * of 1 and 2, and above 10, change only visibility.
	 */
	public void setMyScroe(int score) {
		Log.i("youche_getMyScroe", "getMyScroeSuccess");
		
		if (score <= 0) {
		
			findViewById(R.id.home_index_evaluate_layout).setVisibility(View.GONE);
			findViewById(R.id.home_index_evaluate_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.user_home_bottom_score_layout).setVisibility(View.GONE);
			findViewById(R.id.user_home_score_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.home_index_evaluate_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.user_home_bottom_score_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.home_index_evaluate_help_layout).setVisibility(View.GONE);
		
			if (score == 3) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star_half);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 4) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star);
			} else if (score == 5) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview))
						.setImageResource(R.drawable.img_star_half);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2))
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 6) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2))
						.setImageResource(R.drawable.img_star);
			} else if (score == 7) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview))
						.setImageResource(R.drawable.img_star_half);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 8) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
						.setImageResource(R.drawable.img_star);
			} else if (score == 9) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview))
						.setImageResource(R.drawable.img_star_half);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview2))
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 10) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
						.setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview2))
						.setImageResource(R.drawable.img_star);
			}
		}
	}
	
	/**
	 * Only URLs containing "jpg" are loaded; anything else gets the default image. A cached file
	 * is shown at once and the network task is skipped, otherwise the task fetches the image and
	 * applies it if the view still wants it.
	 */
	private void loadImage(String url,ImageView imageView){
		if(url!=null&&!"".equals(url)&&url.indexOf("jpg")!=-1){
			boolean hasCache=false;
			String headerUrl=url;
			
			// A relative path is prefixed with the base from getModuleApi(RootApi.IMAGE_API).
			if (!headerUrl.startsWith("http")) {
				headerUrl = RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API)
						+ "/"+url;
			}
			
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("url", headerUrl);
			map.put("imageView", imageView);
			
			// The tag records which URL this view is waiting for; onSuccess compares against it,
			// so a late result for a view that has since been given another URL is dropped.
			imageView.setTag(headerUrl);
			
			boolean cache=false;
			
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				// The cache flag only means storage is available; whether the file already exists
				// is tracked separately in hasCache.
				cache=true;
				try {
					String path = Environment.getExternalStorageDirectory()
							+ "/youche";
					File dir = new File(path);

					if (!dir.exists()) {
						dir.mkdir();
					}
					path = path + "/header";
					File dir1 = new File(path);
					if (!dir1.exists()) {
						dir1.mkdir();
					}
					// The hash uses the raw url, not headerUrl, so the cache key does not depend
					// on the image base prefix.
					path = path + "/header_" + StringUtil.MD5(url);
					File file = new File(path);
					if (file.exists()) {
						hasCache=true;
						imageView.setImageBitmap(BitmapFactory.decodeFile(path));
						
					}

					// The path is passed to the task whether or not the file exists yet, so a
					// result marked as cached can be decoded from it.
					map.put("path", path);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Tells the task whether it may use the disk path; its result echoes this flag back
			// through isCache.
			map.put("cache", cache);
			
			LoadImageRequestTask task=new LoadImageRequestTask(this, new LoadImageRequestListener() {
				
				@Override
				public void updateProgress(int progress) {
					
				}
				
				@Override
				public void onSuccess(LoadImageRequestResult result) {
					// Results for a view whose tag has changed are discarded.
					if(result.getUrl().equals(result.getImageView().getTag())){
						// A cached result is decoded from the file path; otherwise the bitmap is
						// decoded straight from the returned stream.
						if(result.isCache()){
							result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
						}else{
							result.getImageView().setImageBitmap(BitmapFactory.decodeStream(result.getInStream()));
						}
					}
				}
				
				@Override
				public void onFailed(LoadImageRequestResult result) {
					
				}
			});
			
			// The task is always built but runs only when no cached file was found.
			if(!hasCache){
				task.execute(map);
			}
			
		}else{
			// Empty, null or non-jpg URLs fall back to the default profile drawable.
			imageView.setImageResource(R.drawable.img_profile_defult);
		}
	}

}
