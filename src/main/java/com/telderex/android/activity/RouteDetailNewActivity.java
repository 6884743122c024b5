/*
 * Shows one carpool route whose data arrives entirely as Intent extras, and lets the viewer act on
 * it. onCreate and initRouteData fill the header, addresses, time, price, seats, services and
 * passenger grid from those extras. setMyScroe fetches the route user's score in the background.
 * Each time the window gains focus, onWindowFocusChanged loads a map image sized to its layout and
 * calls loadRouteStatus, whose result sets route_status and rebuilds the bottom PopupWindow
 * through showBottom. Taps on that bar go to sendRouteReuest, which branches on route_status to
 * cancel an application, open the request window or open the invite window, and child screens
 * report back through the request codes handled in onActivityResult.
 */
package com.telderex.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.RouteDetailPassagersGridViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.api.model.User;
import com.telderex.android.api.route.cancel.CancleRouteAsyncTask;
import com.telderex.android.api.route.cancel.DeleteRouteAsyncTask;
import com.telderex.android.api.route.request.RouteRequestAsyncTask;
import com.telderex.android.api.route.status.RouteStatusRequestListener;
import com.telderex.android.api.route.status.RouteStatusRequestResult;
import com.telderex.android.api.route.status.RouteStatusRequestTask;
import com.telderex.android.api.user.evaluate.MyScroeRequestListener;
import com.telderex.android.api.user.evaluate.MyScroeRequestResult;
import com.telderex.android.api.user.evaluate.MyScroeRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.view.MyGridView;
import com.telderex.android.view.NormalDialog;
import com.telderex.android.view.RequestRouteView;
import com.telderex.android.view.RouteInviteView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class RouteDetailNewActivity extends NormalActivity {
	/**
	 * Set to true in onCreate when the status extra is 3, 4 or 5 or when the expire time has
	 * passed; it then greys out the bottom group button and makes its click do nothing.
	 */
	private boolean route_is_expired = false;
	private RequestRouteView requestRouteView;
	/**
	 * Tracks whether the more-options panel is open. showMoreOption flips it, and each action
	 * taken from the panel or the help overlay resets it to false.
	 */
	private boolean moreOptionShow;
	private RouteInviteView routeInviteView;
	/**
	 * Holds the bottom bar built from bottomView. showBottom replaces it on every call, and it is
	 * dismissed whenever another window takes over the screen and in onPause.
	 */
	private PopupWindow bottomPopupWindow;
	/**
	 * Filled only for find_passenger routes whose passengers extra parses to a non-empty array;
	 * onWindowFocusChanged uses its emptiness to decide whether the owner gets a bottom bar at
	 * all.
	 */
	private ArrayList<User> users;
	private MyGridView passagersGridView;
	/**
	 * Full plate from the car_plate_prefix extra; it is shown only to the route's owner, to users
	 * whose status is pass or creater, and in the owner's own bottom-bar path.
	 */
	private String plate;
	/**
	 * Masked plate shown to everyone else; it is built once in onCreate from plate.
	 */
	private String otherPlate;
	private View bottomView;
	private TextView nameTextView;
	private TextView descTextView;
	/**
	 * Set only by a successful status query and by a successful cancleRouteApply, which writes the
	 * text "null". sendRouteReuest reads it, so it has no value until the first status query
	 * returns.
	 */
	private String route_status;
	/**
	 * Application id returned by the status query; cancleRouteApply sends it back to withdraw that
	 * application.
	 */
	private String applay_id;
	/**
	 * Keeps the last decoded map bitmap so onDestroy can recycle it.
	 */
	private Bitmap mapBmp = null;
	private PopupWindow requestRouteWindow;
	private ArrayList<HashMap<String, Object>> passagersData;
	private ImageView carHeaderImageView;
	private TextView chexingTextView;
	private TextView chepaiTextView;
	private TextView seatInfoBottomTextView;
	/**
	 * Copied from the route_type extra; the value find_passenger selects the passenger-application
	 * path, and every other value selects the driver-invite path.
	 */
	private String routeType;
	private PopupWindow routeInviteWindow;
	/**
	 * Becomes true only in loadRouteStatus, when the logged-in user id equals the route's user_id
	 * extra.
	 */
	private boolean create_by_self;
	/**
	 * Filled by the score request and later passed on, truncated to an int, to the application
	 * result screen.
	 */
	private float score;
	/**
	 * True between onResume and onPause; the status callback checks it so that a response arriving
	 * while the screen is paused does not show a popup.
	 */
	private boolean isActivityRun;
	private boolean requestRouteWindowIsShow = false;
	private RouteDetailPassagersGridViewAdapter adapter;
	/**
	 * Set in onCreate for the owner of a non-expired route; showMoreOption re-shows the
	 * cancel-route entry whenever this is true.
	 */
	private boolean isShowCancelRouteButton;

	/**
	 * APPALY_SUCCESS, ADD_ROUTE, SET_DESC and PINGJIA are used as request codes for child screens.
	 * CONTINUE_PINCHE and BROWSE_MY_LIST are compared as result codes, and BROWSE_MY_LIST is also
	 * passed to setResult before this screen finishes.
	 */
	public static final int PINGJIA = 10001;
	public static final int APPALY_SUCCESS = 10002;
	public static final int SEND_TO_APPLY_RESULT = 10003;
	public static final int CONTINUE_PINCHE = 10004;
	public static final int BROWSE_MY_LIST = 10055;
	public static final int ADD_ROUTE = 10056;
	public static final int SET_DESC = 10057;

	/**
	 * Reads everything from getIntent().getExtras(), so the bundle and the route_type extra must
	 * be present; without them the first reads throw before the layout is filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_detail_new);
		routeType = getIntent().getExtras().getString("route_type");
		plate = getIntent().getExtras().getString("car_plate_prefix");
		// The mask keeps the first three characters and the seventh. For example, ABC1234 becomes
		// ABC***4. A null plate, an empty plate or any length other than seven shows six
		// asterisks.
		if (plate == null || "".equals(plate) || plate.length() != 7) {
			otherPlate = "******";
		} else {
			otherPlate = plate.substring(0, 3) + "***"
					+ plate.substring(6, 7);
		}
		passagersGridView = (MyGridView) findViewById(R.id.route_detail_passagers_gridview);
		String status = getIntent().getExtras().getString("status");
		// Statuses 3, 4 and 5 count as expired, and the more button is hidden so the panel cannot
		// be opened.
		if (status != null && (status.equals("3") || status.equals("4") || status.equals("5"))) {
			route_is_expired = true;
			findViewById(R.id.route_detail_more_button).setVisibility(View.INVISIBLE);
		}
		// The expire extra is in seconds and is scaled to milliseconds before being compared with
		// the clock. For example, an expire of 100 becomes 100000 ms. A missing or non-numeric
		// value is only logged, so this check then leaves the route unexpired.
		try {
			long expireTime = Long.parseLong(getIntent().getExtras()
					.getString("expire")) * 1000;
			if (System.currentTimeMillis() >= expireTime) {
				route_is_expired = true;
				findViewById(R.id.route_detail_more_button).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only find_passenger routes keep the passenger section visible; every other route type
		// hides it.
		if (!routeType.equals("find_passenger")) {
			findViewById(R.id.find_passager_show_layout).setVisibility(
					View.GONE);
		}
		nameTextView = (TextView) findViewById(R.id.route_detail_name_textview);
		chexingTextView = (TextView) findViewById(R.id.route_detail_chexing_textview);
		chepaiTextView = (TextView) findViewById(R.id.route_detail_chepai_textview);
		descTextView = (TextView) findViewById(R.id.route_detail_desc_textview);
		seatInfoBottomTextView = (TextView) findViewById(R.id.route_detail_seat_info_bottom_textview);
		carHeaderImageView = (ImageView) findViewById(R.id.route_detail_car_header);
		// This must run after the text and image views above are looked up, because initRouteData
		// writes into those fields.
		initRouteData();
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		if (uid != null && !"".equals(uid)) {
			String user_id = getIntent().getExtras().getString("user_id");
			// The route's owner sees the real plate at once, and also gets the cancel-route entry
			// unless the route has already expired.
			if (uid.equals(user_id)) {
				chepaiTextView.setText(plate);
				if(!route_is_expired){
					isShowCancelRouteButton = true;
					findViewById(R.id.route_detail_more_layout_cancel_layout).setVisibility(View.VISIBLE);
					findViewById(
							R.id.route_detail_more_layout_cancel_layout_title)
							.setVisibility(View.VISIBLE);
				}
			}
		}
		setMyScroe();
		// getInt falls back to 0 when identity is missing, so only an explicit value of 2 shows
		// the header badge view.
		if(getIntent().getExtras().getInt("identity",0) == 2){
			findViewById(R.id.route_detail_header_v_imageview).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.route_detail_header_v_imageview).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requests the score of the route's driver. When driver_uid is null or "0", the creator's uid
	 * is used instead, while an empty driver_uid is sent as it is. The result fills the score text
	 * and the star row, and failures are only logged.
	 */
	public void setMyScroe(){
		HashMap<String, String> map = new HashMap<String, String>();
		if (getIntent().getExtras().getString("driver_uid") == null
				|| "0".equals(getIntent().getExtras()
						.getString("driver_uid"))) {
			map.put("uid", getIntent().getExtras().getString("creater_uid"));
		} else {
			map.put("uid", getIntent().getExtras().getString("driver_uid"));
		}
		MyScroeRequestTask task = new MyScroeRequestTask(this,
				new MyScroeRequestListener() {
					
					@Override
					public void updateProgress(int progress) {
						
					}
					
					@Override
					public void onSuccess(MyScroeRequestResult result) {
						Log.i("youche_getMyScroe", "getMyScroeSuccess");
						score = result.getScore();
						TextView scoreTextView = (TextView) findViewById(R.id.route_detail_score_textview);
						scoreTextView.setText(score + "");

						// A score of zero or less collapses the evaluate layout to a width of one
						// pixel instead of hiding it. Any positive score makes the layout visible.
						if(score <= 0){
							LinearLayout ll = (LinearLayout) findViewById(R.id.route_detail_evaluate_layout);
							LayoutParams p = (LayoutParams)ll.getLayoutParams();
							p.width = 1;
							ll.setLayoutParams(p);
						}else{
							
							findViewById(R.id.route_detail_evaluate_layout).setVisibility(View.VISIBLE);
							// Star k (from 2 to 5) is drawn full when the score is at least 2k and
							// half when the score equals 2k−1. For example, a score of 7 fills
							// stars 2 and 3 and half-fills star 4. The float is compared for exact
							// equality, so a fractional score such as 6.5 changes no star images.
							if (score == 3) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star_half);
							} else if (score == 4) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star);
							} else if (score == 5) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star3_imageview)).setImageResource(R.drawable.img_star_half);
							} else if (score == 6) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star3_imageview)).setImageResource(R.drawable.img_star);
							} else if (score == 7) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star3_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star4_imageview)).setImageResource(R.drawable.img_star_half);
							} else if (score == 8) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star3_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star4_imageview)).setImageResource(R.drawable.img_star);
							} else if (score == 9) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star3_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star4_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star5_imageview)).setImageResource(R.drawable.img_star_half);
							} else if (score == 10) {
								((ImageView)findViewById(R.id.route_detail_star2_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star3_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star4_imageview)).setImageResource(R.drawable.img_star);
								((ImageView)findViewById(R.id.route_detail_star5_imageview)).setImageResource(R.drawable.img_star);
							}
						}
						
					}
					
					@Override
					public void onFailed(MyScroeRequestResult result) {
						Log.i("youche_getMyScroe", "getMyScroeFailed:" + result.getResultMsg());
						
					}
				});
		task.execute(map);
	}

	/**
	 * Shows an image from a relative path or a full url, serving it from a per-url file on
	 * external storage when one exists and otherwise fetching it with LoadImageRequestTask.
	 */
	private void loadImage(String url, ImageView imageView) {
		// Only urls that contain jpg are loaded. A null or empty url, or a url such as one ending
		// in .png, gets the default profile drawable and starts no request.
		if (url == null || "".equals(url) || url.indexOf("jpg") == -1) {
			imageView.setImageResource(R.drawable.img_profile_defult);
			return;
		}

		boolean hasCache = false;
		String headerUrl = url;
		// Relative paths are joined to the IMAGE_API base with a slash, and values that already
		// start with http are used as given. The cache file name below is taken from the original
		// url argument, not from this expanded one.
		if (!headerUrl.startsWith("http")) {
			headerUrl = RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API)
					+ "/" + url;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", headerUrl);
		map.put("imageView", imageView);
		// The tag records which url this view is waiting for; the result callback compares against
		// it.
		imageView.setTag(headerUrl);

		// cache becomes true whenever external storage is mounted, even if the folders or the file
		// cannot be created. If the block below throws, the map holds no path while cache is still
		// true.
		boolean cache = false;
		// 是否存在SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 保存图片
			cache = true;
			try {
				String path = Environment.getExternalStorageDirectory()
						+ "/youche";
				File dir = new File(path);
				// The parent folder is created first because mkdir makes only one level, so the
				// header folder could not be created without it.
				if (!dir.exists()) {
					dir.mkdir();
				}
				path = Environment.getExternalStorageDirectory()
						+ "/youche/header";
				dir = new File(path);
				if (!dir.exists()) {
					dir.mkdir();
				}

				// Each image gets its own file, named header_ followed by StringUtil.MD5 of the
				// url. An existing file is decoded straight onto the view and, through hasCache,
				// stops the network task, so a cached image is not fetched again here.
				path = path + "/header_" + StringUtil.MD5(url);
				File file = new File(path);
				if (file.exists()) {
					hasCache = true;
					imageView.setImageBitmap(BitmapFactory.decodeFile(path));
				}
				map.put("path", path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// One map carries the url, the target view, the cache flag and, when one was built, the
		// file path into the task. The result's isCache then decides whether the bitmap is read
		// from getFilePath or from the response stream.
		map.put("cache", cache);

		LoadImageRequestTask task = new LoadImageRequestTask(this,
				new LoadImageRequestListener() {
					@Override
					public void updateProgress(int progress) {
					}

					@Override
					public void onSuccess(LoadImageRequestResult result) {
						// If the view has since been given another url, its tag no longer matches,
						// and this late result is dropped so an older image cannot replace a newer
						// one.
						if (result.getUrl().equals(result.getImageView().getTag())) {
							if (result.isCache()) {
								result.getImageView()
										.setImageBitmap(
												BitmapFactory
														.decodeFile(result
																.getFilePath()));
							} else {
								result.getImageView().setImageBitmap(
										BitmapFactory.decodeStream(result
												.getInStream()));
							}
						}

					}

					@Override
					public void onFailed(LoadImageRequestResult result) {
					}
				});

		if (!hasCache)
			task.execute(map);
	}
	
	
	/**
	 * Works like loadImage with three differences: there is no jpg check, an existing file is not
	 * read before the request so the task always runs, and the decoded bitmap is also kept in
	 * mapBmp. It uses the same header folder and the same header_ file naming.
	 */
	private void loadMapImage(String url, ImageView imageView) {
		String headerUrl = url;
		if (!headerUrl.startsWith("http")) {
			headerUrl = RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API)
					+ "/" + url;
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", headerUrl);
		map.put("imageView", imageView);
		imageView.setTag(headerUrl);

		boolean cache = false;
		// 是否存在SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 保存图片
			cache = true;
			try {
				String path = Environment.getExternalStorageDirectory()
						+ "/youche";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				path = Environment.getExternalStorageDirectory()
						+ "/youche/header";
				dir = new File(path);
				if (!dir.exists()) {
					dir.mkdir();
				}

				path = path + "/header_" + StringUtil.MD5(url);
				map.put("path", path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		map.put("cache", cache);
		LoadImageRequestTask task = new LoadImageRequestTask(this,
				new LoadImageRequestListener() {
					@Override
					public void updateProgress(int progress) {
					}

					@Override
					public void onSuccess(LoadImageRequestResult result) {
						// The same tag check as in loadImage; mapBmp is replaced only when the
						// result still belongs to this view.
						if (result.getUrl().equals(result.getImageView().getTag())) {
							if (result.isCache()) {
								mapBmp = BitmapFactory
												.decodeFile(result.getFilePath());
								result.getImageView().setImageBitmap(mapBmp);
							} else {
								mapBmp = BitmapFactory.decodeStream(result.getInStream());
								result.getImageView().setImageBitmap(mapBmp);
							}
						}
					}

					@Override
					public void onFailed(LoadImageRequestResult result) {
					}
				});
		task.execute(map);
	}

	/**
	 * Does nothing for a user who is not logged in. For the route's owner it reveals the plate,
	 * sets create_by_self, hides the bottom bar and returns without a request. Any other user's
	 * status is fetched by uid and route id.
	 */
	public void loadRouteStatus() {
		String user_id = getIntent().getExtras().getString("user_id");
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		if (uid != null && !"".equals(uid)) {
			if (uid.equals(user_id)) {
				chepaiTextView.setText(plate);
				create_by_self = true;
				if(bottomPopupWindow != null){
					bottomPopupWindow.dismiss();
				}
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("rid", getIntent().getExtras().getString("route_id"));
			RouteStatusRequestTask task = new RouteStatusRequestTask(this,
					new RouteStatusRequestListener() {
						@Override
						public void updateProgress(int progress) {
						}

						@Override
						public void onSuccess(
								RouteStatusRequestResult result) {
							// On a successful reply, the apply id and status are stored even while
							// paused. The bar is rebuilt only while the activity is running,
							// because showBottom inflates a fresh bottomView that the per-status
							// changes below then edit.
							if (result.isIfSucess()) {
								String status = result.getStatus();
								applay_id = result.getApply_id();
								route_status = status;
								if (isActivityRun) {
									showBottom();
									if (bottomView != null) {
										Button bottom = (Button) bottomView
												.findViewById(R.id.route_detail_request_button);
										// apply turns the main button into a withdraw action. pass
										// and creater swap the request area for the chat area and
										// show the full plate. The remaining listed statuses hide
										// the bar, and any other status keeps the default bar.
										if (status.equals("apply")) {
											bottom.setText("取消申请");
										} else if (status.equals("pass")) {
											bottom.setText("已通过");
											bottomView
													.findViewById(
															R.id.route_detail_bottom_pinche_layout)
													.setVisibility(
															View.GONE);
											bottomView
													.findViewById(
															R.id.route_detail_bottom_chat_layout)
													.setVisibility(
															View.VISIBLE);
											chepaiTextView
													.setText(plate);
										} else if (status.equals("creater")) {
											bottomView
													.findViewById(
															R.id.route_detail_bottom_pinche_layout)
													.setVisibility(
															View.GONE);
											bottomView
													.findViewById(
															R.id.route_detail_bottom_chat_layout)
													.setVisibility(
															View.VISIBLE);
											chepaiTextView
													.setText(plate);
										} else if (status.equals("cancle")) {
											if(bottomPopupWindow != null){
												bottomPopupWindow.dismiss();
											}
										}else if (status.equals("invite")) {
											if(bottomPopupWindow != null){
												bottomPopupWindow.dismiss();
											}
										}

										if (result.getAssess() == 1) {
										}
									}

								}
							} else {
								showToast(result.getResultMsg());
							}
						}

						@Override
						public void onFailed(RouteStatusRequestResult result) {
							showToast(result.getResultMsg());
						}
					});
			task.execute(map);

		}

	}

	/**
	 * Handles clicks by view id. The start address, end address and map area all open the map
	 * screen, and the help overlay closes the more-options panel just as a second tap on the more
	 * button would.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.start_addr_textview:
			sendToMapDetail();
			break;
		case R.id.end_addr_textview:
			sendToMapDetail();
			break;
		case R.id.route_detail_back_button:
			onBackPressed();
			break;
		case R.id.route_detail_more_button:
			showMoreOption();
			break;
		case R.id.route_detail_user_header_imageview:
			Intent userHomeIntent = new Intent(this, UserHomeActivity.class);
			Bundle bd2 = new Bundle();
			bd2.putInt("route", 0);
			bd2.putString("user_name", getIntent().getExtras().getString(
					"user_name"));
			// Unlike setMyScroe, an empty driver_uid also counts as missing here, so the creator's
			// profile opens instead.
			String driverId = getIntent().getExtras().getString("driver_uid");
			if (driverId == null || "".equals(driverId)
					|| "0".equals(driverId)) {
				bd2.putString("uid", getIntent().getExtras().getString(
						"creater_uid"));
			} else {
				bd2.putString("uid", driverId);
			}
			bd2.putString("user_icon", getIntent().getExtras().getString(
					"user_icon"));
			userHomeIntent.putExtras(bd2);
			startActivity(userHomeIntent);
			break;
		case R.id.route_detail_chat_button:
			// checkUserLogin gates the chat. The route's user_id is passed under the creater_uid
			// key with route set to 0, while the group chat in showBottom uses route 1.
			if (checkUserLogin()) {
				Intent intent = new Intent(this, PersonChatActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("route", 0);
				bd.putString("user_name", getIntent().getExtras().getString(
						"user_name"));
				bd.putString("creater_uid", getIntent().getExtras().getString(
						"user_id"));
				bd.putString("user_icon", getIntent().getExtras().getString(
						"user_icon"));
				intent.putExtras(bd);
				startActivity(intent);
			}
			break;
		case R.id.route_detail_map_info_layout:
			sendToMapDetail();
			break;
		case R.id.route_detail_help_textview:
			findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
			findViewById(R.id.route_detail_new_show_more_layout).setVisibility(View.GONE);
			findViewById(R.id.route_detail_help_textview).setVisibility(View.GONE);
			moreOptionShow = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Passes both endpoints' names and coordinates to the map screen. The coordinates are parsed
	 * with Double.parseDouble, so a missing value throws a NullPointerException and a non-numeric
	 * one throws a NumberFormatException before any screen starts.
	 */
	public void sendToMapDetail() {
		Intent mapIntent = new Intent(this, RouteMapActivity.class);
		mapIntent.putExtra("DEPART_TITLE", getIntent().getExtras()
				.getString("start_name"));
		mapIntent.putExtra("DEPART_LATITUDE", Double
				.parseDouble(getIntent().getExtras().getString(
						"start_latitude")));
		mapIntent.putExtra("DEPART_LONGITUDE", Double
				.parseDouble(getIntent().getExtras().getString(
						"start_longitude")));
		mapIntent.putExtra("ARRIVE_TITLE", getIntent().getExtras().getString(
				"end_name"));
		mapIntent.putExtra("ARRIVE_LATITUDE", Double
				.parseDouble(getIntent().getExtras().getString("end_latitude")));
		mapIntent.putExtra("ARRIVE_LONGITUDE", Double
				.parseDouble(getIntent().getExtras().getString("end_longitude")));
		startActivity(mapIntent);
	}

	/**
	 * Inflates a new bar on every call and replaces bottomView, so any earlier reference to its
	 * buttons belongs to a view that is no longer shown. The old popup is dismissed before the new
	 * one is created so that only one bar is on screen.
	 */
	public void showBottom() {
		bottomView = getLayoutInflater().inflate(R.layout.route_detail_bottom,
				null);
		Button bottom = (Button) bottomView
				.findViewById(R.id.route_detail_request_button);
		bottom.findViewById(R.id.route_detail_request_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendRouteReuest();
					}
				});
		if (routeType.equals("find_passenger")) {
			bottom.setText("申请拼车");
		} else {
			bottom.setText("邀请TA坐我的车");
		}

		if (bottomPopupWindow != null) {
			bottomPopupWindow.dismiss();
		}
		bottomPopupWindow = new PopupWindow(bottomView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		bottomPopupWindow.setFocusable(false);
		bottomPopupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);

		// An expired route only changes the button's look here; the click handler below checks
		// route_is_expired again to block the action.
		if (route_is_expired) {
			bottomView
					.findViewById(R.id.route_detail_group_button)
					.setBackgroundResource(R.drawable.btn_grey);
		}
		bottomView.findViewById(R.id.route_detail_group_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!route_is_expired && checkUserLogin()) {
							Intent intent = new Intent(
							RouteDetailNewActivity.this,
									PersonChatActivity.class);
							
							Bundle bd = new Bundle();
							bd.putInt("route", 1);
							// The owner's name follows the passengers' names, if any. With passengers
							// A and B, owner C and current user D, the title becomes "D、A、B、C".
							String names = getRouteUserNames();
							if (names != null && !"".equals(names)) {
								names = names + "、"
										+ getIntent().getExtras().getString(
												"user_name");
							} else {
								names = getIntent().getExtras().getString("user_name");
							}
							// The current user's name is matched as a substring, so a user whose
							// name already appears inside another name is not prepended again.
							if (names.indexOf(ConfigManager.getInstance(
									RouteDetailNewActivity.this)
									.getProperty("user_name")) == -1) {
								names = ConfigManager.getInstance(
										RouteDetailNewActivity.this)
										.getProperty("user_name")
										+ "、" + names;
							}
							bd.putString("user_name", names);
							bd.putInt("from_route_detail", 1);
							// The chat screen receives the route id under the creater_uid key, and
							// expire is passed along with it.
							bd.putString("creater_uid", getIntent().getExtras().getString("route_id"));
							bd.putString("expire",
									getIntent().getExtras().getString(
											"expire"));
							intent.putExtras(bd);
							startActivity(intent);
						}
					}
				});

		bottomView.findViewById(R.id.route_detail_pingjia_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkUserLogin()) {
							Button btn = ((Button) v);
							// The button text is the only record of a finished evaluation;
							// onActivityResult sets it after a successful return.
							if (btn.getText().toString().equals("已评价")) {
								showToast("不能重复评价");
							} else {
									Intent intent = new Intent(
											RouteDetailNewActivity.this,
											EvaluateActivity.class);
									Bundle bd = new Bundle();
									bd.putString(
											"users",
											getIntent().getExtras().getString(
													"passengers"));
									String type = "1";
									String uid = ConfigManager.getInstance(
											RouteDetailNewActivity.this)
											.getProperty("user_id");
									// When no one is logged in, or the viewer is the driver, type
									// 1 is sent with the passengers extra as the list to evaluate.
									// Otherwise type 2 is sent, and the list is replaced by a
									// one-element JSON array that describes the driver, with an
									// empty phone. If building that array fails, the click is
									// dropped without opening the screen.
									if (uid == null
											|| uid.equals(getIntent().getExtras()
													.getString("driver_uid"))) {
										type = "1";
									} else {
										type = "2";
										try {
											JSONStringer jsonText = new JSONStringer();
											jsonText.array();
											jsonText.object();
											jsonText.key("uid");
											jsonText.value(getIntent()
													.getExtras().getString(
															"driver_uid"));
											jsonText.key("nick");
											jsonText.value(getIntent()
													.getExtras().getString(
															"user_name"));
											jsonText.key("profile_img");
											jsonText.value(getIntent()
													.getExtras().getString(
															"user_icon"));
											jsonText.key("gender");
											jsonText.value(getIntent()
													.getExtras().getString(
															"gender"));
											jsonText.key("identity");
											jsonText.value(getIntent()
													.getExtras().getInt(
															"identity",0));
											jsonText.key("phone");
											jsonText.value("");
											jsonText.endObject();
											jsonText.endArray();
											bd.putString("users",
													jsonText.toString());
										} catch (Exception e) {
											e.printStackTrace();
											return;
										}
									}
									bd.putString(
											"type",
											type);
									bd.putString(
											"route_id",
											getIntent().getExtras().getString(
													"route_id"));
									intent.putExtras(bd);
									startActivityForResult(intent, PINGJIA);
							}
						}
					}

				});
	}

	/**
	 * Joins the passengers' nick values with the separator 、. For example, passengers A and B give
	 * A、B, and no passengers give an empty string. Parsing stops at the first malformed entry, and
	 * the names appended before it are kept.
	 */
	public String getRouteUserNames() {
		StringBuilder sb = new StringBuilder();
		String psgStr = getIntent().getExtras().getString("passengers");
		if (psgStr != null && !"".equals(psgStr)) {
			try {
				JSONArray psgArr = new JSONArray(psgStr);
				if (psgArr != null && psgArr.length() > 0) {
					for (int i = 0; i < psgArr.length(); i++) {
						String headerUrl = psgArr.getJSONObject(i).getString(
								"profile_img");
						sb.append(psgArr.getJSONObject(i).getString("nick"))
								.append("、");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		String result = sb.toString();
		// Each name was followed by one separator, so removing the last character drops the
		// trailing one. The length check avoids a negative substring end when there are no names.
		if (result.length() >= 1) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Withdraws the stored application. On success the main button gets back its initial text, and
	 * route_status becomes "null", so the next tap takes the request path in sendRouteReuest.
	 * Failures only show the server message.
	 */
	public void cancleRouteApply() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("apply_id", applay_id);
		CancleRouteAsyncTask cancleTask = new CancleRouteAsyncTask(this,
				new OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(TaskResult<String> result) {
						if (bottomView != null) {
							Button bottom = (Button) bottomView
									.findViewById(R.id.route_detail_request_button);
							if (routeType.equals("find_passenger")) {
								bottom.setText("申请拼车");
							} else {
								bottom.setText("邀请TA坐我的车");
							}
						}
						route_status = "null";
					}

					@Override
					public void onFailed(TaskResult<String> result) {
						showToast(result.getMessage());
					}
				});
		cancleTask.execute(map);
	}

	/**
	 * Hides the bottom bar and any invite window, then asks whether to create a new route;
	 * confirming opens the add-route screen through sendToAddInviteRouteActivity.
	 */
	public void showNoRouteDialog() {
		if(bottomPopupWindow != null){
			bottomPopupWindow.dismiss();
		}
		final NormalDialog normalDialog = new NormalDialog(this);
		normalDialog.setCancelAndOkText("取消", "去发布路线");
		normalDialog.setTitle("您还没有车主路线，是否发布新路线邀请TA加入？");
		normalDialog.setOnOkClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendToAddInviteRouteActivity();
				normalDialog.close();
			}
		});
		normalDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				normalDialog.close();
			}
		});
		normalDialog.show();
		if(routeInviteWindow != null){
			routeInviteWindow.dismiss();
		}
	}
	
	/**
	 * Opens the add-route screen pre-filled with this route's endpoints and user, marked as an
	 * invite for the route's user, and waits for ADD_ROUTE in onActivityResult.
	 */
	public void sendToAddInviteRouteActivity(){
		if(routeInviteWindow != null && routeInviteWindow.isShowing()){
			routeInviteWindow.dismiss();
		}
		Intent intent = new Intent(RouteDetailNewActivity.this,
				AddRouteActivity.class);
		Bundle bd = new Bundle();
		bd.putString("type", "1");
		bd.putString("start_name", getIntent().getExtras()
				.getString("start_name"));
		bd.putString("end_name",
				getIntent().getExtras().getString("end_name"));
		bd.putString("start_latitude",
				getIntent().getExtras().getString("start_latitude"));
		bd.putString("start_longitude",
				getIntent().getExtras().getString("start_longitude"));
		bd.putString("end_latitude",
				getIntent().getExtras().getString("end_latitude"));
		bd.putString("end_longitude",
				getIntent().getExtras().getString("end_longitude"));
		bd.putString("user_name",
				getIntent().getExtras().getString("user_name"));
		bd.putString("header_url",
				getIntent().getExtras().getString("user_icon"));

		// start_time is in seconds, so subtracting 1800 moves the proposed start half an hour
		// earlier. For example, 10000 becomes 8200. A missing or non-numeric start_time throws
		// here, before the screen opens.
		long startTime = Long.parseLong(getIntent().getExtras()
				.getString("start_time")) - (60 * 30);

		bd.putString("start_time", startTime + "");
		bd.putString("invite", "1");
		bd.putString("passenger_uid", getIntent().getExtras().getString(
				"user_id"));
		// getInt gives 0 for a missing long_flag, so the text "0" is passed then.
		bd.putString("long_flag",getIntent().getExtras().getInt("long_flag")+"");
		intent.putExtras(bd);
		startActivityForResult(intent, ADD_ROUTE);
	}

	/**
	 * Builds a fresh invite view and a full-screen focusable popup on every call, after hiding the
	 * bottom bar. Its buttons cancel, send the invite for this route id, edit the description, or
	 * open the add-route screen.
	 */
	public void showInViteWindow() {
		if(bottomPopupWindow != null){
			bottomPopupWindow.dismiss();
		}
		routeInviteView = new RouteInviteView(this, getIntent().getExtras()
				.getString("user_id"));

		routeInviteWindow = new PopupWindow(routeInviteView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		routeInviteWindow.setFocusable(true);
		// An empty BitmapDrawable is given as the background together with focusability.
		routeInviteWindow.setBackgroundDrawable(new BitmapDrawable());
		routeInviteWindow.showAtLocation(routeInviteView, Gravity.BOTTOM, 0, 0);

		routeInviteView.findViewById(R.id.route_invite_cancel_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						routeInviteWindow.dismiss();
					}
				});
		routeInviteView.findViewById(R.id.route_invite_ok_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						routeInviteView.sendRouteInvite(getIntent().getExtras()
								.getString("route_id"));
					}
				});

		// The description field is edited on a separate screen that starts with the current text;
		// the SET_DESC branch of onActivityResult copies the returned text back into
		// routeInviteView.
		routeInviteView.findViewById(R.id.route_invite_desc_edittext)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								RouteDetailNewActivity.this,
								FindPassagerDescActivity.class);
						Bundle bd = new Bundle();
						bd.putString(
								"text",
								((TextView)routeInviteView.findViewById(R.id.route_invite_desc_edittext))
										.getText().toString());
						intent.putExtras(bd);
						startActivityForResult(intent, SET_DESC);
					}
				});

		routeInviteView.findViewById(R.id.route_invite_add_route_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendToAddInviteRouteActivity();
					}
				});
		
		routeInviteView.findViewById(R.id.route_invite_add_route_textview)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendToAddInviteRouteActivity();
					}
				});
	}

	public void hideInViteWindow() {
		if (routeInviteWindow != null) {
			routeInviteWindow.dismiss();
		}
	}

	/**
	 * Does nothing for users who are not logged in. It branches on route_status: apply asks to
	 * withdraw, null, cancel or reject starts a new request, and pass or any other value does
	 * nothing.
	 */
	public void sendRouteReuest() {
		if (checkUserLogin()) {
			if (route_status.equals("apply")) {
				// 取消
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您确定要取消申请吗？");

				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								cancleRouteApply();
							}
						});

				// Declining also hides the bottom bar; the next focus gain rebuilds it through
				// loadRouteStatus.
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if(bottomPopupWindow != null){
									bottomPopupWindow.dismiss();
									if (bottomView != null) {
									}
								}
							}
						});
				builder.create().show();

				return;
			} else if (route_status.equals("null")
					|| route_status.equals("cancel")
					|| route_status.equals("reject")) {
				// 如果是主动拼车请求
				if (routeType.equals("find_passenger")) {
					showRequestRouteWindow();
					requestRouteView.hideView(1);
					requestRouteView
							.findViewById(R.id.request_route_new_cancel_button)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									requestRouteWindow.dismiss();
									requestRouteWindowIsShow = false;
								}
							});
					requestRouteView
							.findViewById(R.id.request_route_new_submit_button)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									routeRequest(1);
								}
							});
				} else {
					// Driver routes need the user_is_driver flag. Without it, a dialog offers to
					// open MyDriveActivity instead of the invite window.
					if(checkDriver()){
						showInViteWindow();
					}else{
						final NormalDialog normalDialog = new NormalDialog(this);
						normalDialog.setCancelAndOkText("取消", "去提交认证");
						normalDialog
								.setOnOkClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(RouteDetailNewActivity.this,
												MyDriveActivity.class);
										startActivity(intent);
										normalDialog.close();
									}
								});
						normalDialog
								.setOnCancelClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										normalDialog.close();
									}
								});
	
						normalDialog.show();
						return;	
					}
				}
			} else if (route_status.equals("pass")) {
			}

		}
	}

	/**
	 * Type 1 sends a passenger application with an empty apply_info. Any other type sends an
	 * application with the car and price chosen in requestRouteView, under the role worked out
	 * from the user's driver flag.
	 */
	public void routeRequest(int type) {
		if (type == 1) {
			// 申请别人的列表
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("route_id", getIntent().getExtras().getString("route_id"));
			map.put("applyer_role", "passenger");
			map.put("apply_info", "");
			RouteRequestAsyncTask routeRequestTask = new RouteRequestAsyncTask(
					this, new OnTaskCompleteListener<String>() {
						@Override
						public void onSuccess(TaskResult<String> result) {
							if (requestRouteWindow != null) {
								requestRouteWindow.dismiss();
								requestRouteWindowIsShow = false;
							}
							// 跳到申请结果界面
							Intent intent = new Intent(
									RouteDetailNewActivity.this,
									ApplyRouteSuccessActivity.class);
							Bundle bd = new Bundle();
							// The uid shown on the result screen is the driver's, or the creator's
							// when driver_uid is null or "0", the same rule as in setMyScroe.
							if (getIntent().getExtras().getString("driver_uid") == null
									|| "0".equals(getIntent().getExtras()
											.getString("driver_uid"))) {
								bd.putString("uid", getIntent().getExtras()
										.getString("creater_uid"));
							} else {
								bd.putString("uid", getIntent().getExtras()
										.getString("driver_uid"));
							}
							// getInt gives 0 when user_show_phone is absent, so the text "0" is
							// passed then.
							bd.putString("user_show_phone",""+getIntent().getExtras().getInt("user_show_phone"));
							bd.putString("user_phone", getIntent().getExtras().getString("user_phone"));
							// The float score is truncated to an int before being turned into
							// text. For example, 7.5 is sent as 7.
							bd.putString("score", (int) score + "");
							bd.putString("user_icon", getIntent().getExtras()
									.getString("user_icon"));
							bd.putString("username", getIntent().getExtras()
									.getString("user_name"));
							intent.putExtras(bd);
							startActivityForResult(intent, APPALY_SUCCESS);
						}

						@Override
						public void onFailed(TaskResult<String> result) {
							// 跳到申请失败界面
							Intent intent = new Intent(
									RouteDetailNewActivity.this,
									ApplyRouteFailedActivity.class);
							// The failure screen reuses the APPALY_SUCCESS request code, so its
							// result is handled by the same branches in onActivityResult.
							startActivityForResult(intent, APPALY_SUCCESS);
						}
					});
			routeRequestTask.execute(map);
		} else {
			String userType = "passenger";
			String is_driver = ConfigManager.getInstance(this).getProperty("user_is_driver");
			// Any user_is_driver value other than null or "0" makes the user apply as a driver.
			if(is_driver != null && (!"0".equals(is_driver))){
				userType = "driver";
			}
			// Passenger routes accept either role. On other routes only a driver may apply, and a
			// passenger gets a toast instead of a request.
			if (getIntent().getExtras().getString("route_type").equals(
					"find_passenger") || !userType.equals("passenger")) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("route_id",
						getIntent().getExtras().getString("route_id"));
				map.put("applyer_role", userType);
				map.put("apply_info", "");
				map.put("car_id", requestRouteView.getSelectCarId());
				// The price from requestRouteView is multiplied by 100 and sent as text; end_time
				// is sent empty.
				map.put("price", (requestRouteView.getPrice() * 100) + "");
				map.put("end_time", "");
				RouteRequestAsyncTask routeRequestTask = new RouteRequestAsyncTask(
						this, new OnTaskCompleteListener<String>() {
							@Override
							public void onSuccess(TaskResult<String> result) {
								if (requestRouteWindow != null) {
									requestRouteWindow.dismiss();
									requestRouteWindowIsShow = false;
								}
								// 跳到申请结果界面
								Intent intent = new Intent(
										RouteDetailNewActivity.this,
										ApplyRouteSuccessActivity.class);
								Bundle bd = new Bundle();
								if (getIntent().getExtras().getString(
										"driver_uid") == null
										|| "0"
												.equals(getIntent().getExtras()
														.getString(
																"driver_uid"))) {
									bd.putString("uid",
											getIntent().getExtras().getString(
													"creater_uid"));
								} else {
									bd.putString("uid",
											getIntent().getExtras().getString(
													"driver_uid"));
								}
								bd.putString("user_show_phone",""+getIntent().getExtras().getInt("user_show_phone"));
								bd.putString("user_phone", getIntent().getExtras().getString("user_phone"));
								bd.putString("score", (int) score + "");
								bd.putString("user_icon", getIntent()
										.getExtras().getString("user_icon"));
								bd.putString("username", getIntent()
										.getExtras().getString("user_name"));
								intent.putExtras(bd);
								startActivityForResult(intent, APPALY_SUCCESS);
							}

							@Override
							public void onFailed(TaskResult<String> result) {
								// 跳到申请失败界面
								Intent intent = new Intent(
										RouteDetailNewActivity.this,
										ApplyRouteFailedActivity.class);
								startActivityForResult(intent,
										APPALY_SUCCESS);
							}
						});
				routeRequestTask.execute(map);

			}else{
				showToast("先认证为司机才能接单哦");
			}
		}
	}
	
	/**
	 * Only a user_is_driver value of exactly "0" returns false, so any other stored value counts
	 * as a driver.
	 */
	public boolean checkDriver(){
		boolean result= true;
		if(ConfigManager.getInstance(this).getProperty("user_is_driver").equals("0")){
			result = false;
		}
		return result;
	}

	/**
	 * Each call flips the panel and the help overlay together and binds the share, complain and
	 * cancel listeners again. The cancel-route entry is forced visible for owners, even while the
	 * panel is closing.
	 */
	public void showMoreOption() {
		moreOptionShow = !moreOptionShow;
		if (moreOptionShow) {
			findViewById(R.id.route_detail_more_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.route_detail_new_show_more_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.route_detail_help_textview).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.route_detail_more_layout).setVisibility(
					View.GONE);
			findViewById(R.id.route_detail_new_show_more_layout).setVisibility(View.GONE);
			findViewById(R.id.route_detail_help_textview).setVisibility(
					View.GONE);
		}
		if(isShowCancelRouteButton){
			findViewById(R.id.route_detail_more_layout_cancel_layout).setVisibility(
					View.VISIBLE);
			findViewById(
					R.id.route_detail_more_layout_cancel_layout_title)
					.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.route_detail_more_layout_share_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String uid = ConfigManager.getInstance(
								RouteDetailNewActivity.this).getProperty(
								"user_id");
						if (uid != null && !"".equals(uid)) {
							String url = RootApi.getInstance(
									RouteDetailNewActivity.this).getModuleApi(
									RootApi.MAIN_API);
							// The shared link is MAIN_API followed by /setting/route-detail/, the
							// route id, and a check value computed by StringUtil.getUidCheck from
							// the route id itself.
							url = url
									+ "/setting/route-detail/"
									+ getIntent().getExtras().getString(
											"route_id")
									+ "/"
									+ StringUtil.getUidCheck(getIntent()
											.getExtras().getString("route_id"),
											RouteDetailNewActivity.this);
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "友车");
							intent.putExtra(
									Intent.EXTRA_TEXT,
									"我推荐拼车路线"
											+ getIntent().getExtras().getString(
													"start_name")
											+ "到"
											+ getIntent().getExtras().getString(
													"end_name") + " ，大家快来加入啊!"
											+ url);
							// The share intent is wrapped in a chooser titled with this activity's
							// title, and the panel closes once the chooser is started.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent.createChooser(intent,
									getTitle()));
							findViewById(R.id.route_detail_help_textview)
									.setVisibility(View.GONE);
							findViewById(R.id.route_detail_more_layout)
									.setVisibility(View.GONE);
							findViewById(R.id.route_detail_new_show_more_layout).setVisibility(
									View.GONE);
							moreOptionShow = false;
						} else {
							showToast("用户未登录");
						}
					}
				});

		findViewById(R.id.route_detail_more_layout_complain_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String uid = ConfigManager.getInstance(RouteDetailNewActivity.this).getProperty("user_id");
						if(uid == null || "".equals(uid)){
							showToast("用户未登录");
							return;
						}
						Intent aboutIntent = new Intent(RouteDetailNewActivity.this, HtmlActivity.class);
						Bundle aboutBd = new Bundle();					
						aboutBd.putString("title", "投诉");
						// The complaint page url carries the route id, the user id and a check
						// value computed from the user id, and HtmlActivity shows it with the
						// title 投诉.
						String url = RootApi.getInstance(RouteDetailNewActivity.this).getModuleApi(RootApi.MAIN_API)+"/setting/route-complain/"+
								getIntent().getExtras().getString("route_id")+"/"+uid+"/"+StringUtil.getUidCheck(uid, RouteDetailNewActivity.this);
						aboutBd.putString("url", url);					
						aboutIntent.putExtras(aboutBd);
						startActivity(aboutIntent);

						findViewById(
								R.id.route_detail_help_textview).setVisibility(
								View.GONE);
						findViewById(R.id.route_detail_more_layout)
								.setVisibility(View.GONE);
						findViewById(R.id.route_detail_new_show_more_layout).setVisibility(
								View.GONE);
						moreOptionShow = false;
					}
				});

		findViewById(R.id.route_detail_more_layout_cancel_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String uid = ConfigManager.getInstance(
								RouteDetailNewActivity.this).getProperty(
								"user_id");
						if (uid == null || "".equals(uid)) {
							showToast("用户未登录");
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RouteDetailNewActivity.this);
						builder.setMessage("您确定要取消本路线吗？");

						builder.setTitle("取消线路");
						builder.setNegativeButton("放弃",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Confirming flips moreOptionShow and updates only the
										// main panel's visibility before the delete request
										// starts; the help overlay and the inner panel keep their
										// state.
										moreOptionShow = !moreOptionShow;
										findViewById(R.id.route_detail_more_layout)
												.setVisibility(
														moreOptionShow ? View.VISIBLE
																: View.GONE);

										HashMap<String, String> map = new HashMap<String, String>();
										map.put("route_id", getIntent()
												.getExtras().getString(
														"route_id"));

										DeleteRouteAsyncTask task = new DeleteRouteAsyncTask(
												RouteDetailNewActivity.this,
												new OnTaskCompleteListener<String>() {
													@Override
													public void onSuccess(
															TaskResult<String> result) {
														showToast("取消成功！");
														// After a successful delete, the caller receives
														// BROWSE_MY_LIST and this screen closes; a failure
														// only shows the server message.
														setResult(BROWSE_MY_LIST);
														finish();
													}

													@Override
													public void onFailed(
															TaskResult<String> result) {
														showToast(result
																.getMessage());
													}
												});
										task.execute(map);
									}
								});
						builder.create().show();
					}
				});

	}

	/**
	 * Each service is detected by a substring of car_service, so pet, smoke, air_conditioner and
	 * food each switch their icon and caption between allowed and not allowed. A null car_service
	 * throws at the first check.
	 */
	public void setCarService() {
		String service = getIntent().getExtras().getString("car_service");
		if (service.indexOf("pet") != -1) {
			((ImageView)findViewById(R.id.route_detail_service_pet)).setImageResource(R.drawable.img_service_icon_pet);
			((TextView)findViewById(R.id.route_detail_service_pet_title)).setText("允许携带宠物");
		} else {
			((ImageView)findViewById(R.id.route_detail_service_pet)).setImageResource(R.drawable.img_service_icon_no_pet);
			((TextView)findViewById(R.id.route_detail_service_pet_title)).setText("不允许携带宠物");
		}
		if (service.indexOf("smoke") != -1) {
			((ImageView)findViewById(R.id.route_detail_service_smoke)).setImageResource(R.drawable.img_service_icon_smoke);
			((TextView)findViewById(R.id.route_detail_service_smoke_title)).setText("允许在车内吸烟");
		} else {
			((ImageView)findViewById(R.id.route_detail_service_smoke)).setImageResource(R.drawable.img_service_icon_no_smoke);
			((TextView)findViewById(R.id.route_detail_service_smoke_title)).setText("不允许在车内吸烟");
		}
		if (service.indexOf("air_conditioner") != -1) {
			((ImageView)findViewById(R.id.route_detail_service_ac)).setImageResource(R.drawable.img_service_icon_air);
			((TextView)findViewById(R.id.route_detail_service_ac_title)).setText("提供空调");
		} else {
			((ImageView)findViewById(R.id.route_detail_service_ac)).setImageResource(R.drawable.img_service_icon_no_air);
			((TextView)findViewById(R.id.route_detail_service_ac_title)).setText("无空调");
		}
		if (service.indexOf("food") != -1) {
			((ImageView)findViewById(R.id.route_detail_service_food)).setImageResource(R.drawable.img_service_icon_food);
			((TextView)findViewById(R.id.route_detail_service_food_title)).setText("允许在车内饮食");
		} else {
			((ImageView)findViewById(R.id.route_detail_service_food)).setImageResource(R.drawable.img_service_icon_no_food);
			((TextView)findViewById(R.id.route_detail_service_food_title)).setText("不允许在车内饮食");
		}
	}

	/**
	 * Fills every static part of the screen from the extras. The field views must already be found
	 * by onCreate, and routeType must be set, because the last branch reads it.
	 */
	public void initRouteData() {
		String url = getIntent().getExtras().getString("car_img");
		loadImage(url, carHeaderImageView);

		String headerUrl = getIntent().getExtras().getString("user_icon");
		if(headerUrl == null || "".equals(headerUrl)){
			((ImageView)findViewById(R.id.route_detail_user_header_imageview)).setImageResource(R.drawable.img_profile_defult);
		}else{
			// A non-empty user icon is prefixed with the IMAGE_API base here, before loadImage,
			// which adds the base only to values that do not start with http.
			loadImage(RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API)+"/"+getIntent().getExtras().getString("user_icon"), 
					((ImageView)findViewById(R.id.route_detail_user_header_imageview)));
		}
		((TextView) findViewById(R.id.start_addr_textview))
				.setText(getIntent().getExtras().getString("start_name"));
		((TextView) findViewById(R.id.end_addr_textview))
				.setText(getIntent().getExtras().getString("end_name"));
		
		// An area line is hidden when its extra is null or empty, and shown with that text
		// otherwise.
		if(getIntent().getExtras().getString("start_area_name") == null || "".equals(getIntent().getExtras().getString("start_area_name"))){
			((TextView) findViewById(R.id.start_addr_cicle_textview))
			.setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.start_addr_cicle_textview))
			.setText(getIntent().getExtras().getString("start_area_name"));
		}
		if(getIntent().getExtras().getString("end_area_name") == null || "".equals(getIntent().getExtras().getString("end_area_name"))){
			((TextView) findViewById(R.id.end_addr_circle_textview))
			.setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.end_addr_circle_textview))
			.setText(getIntent().getExtras().getString("end_area_name"));
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);

		// start_time is in seconds and is scaled to milliseconds. A missing or non-numeric value
		// throws here.
		Date startDate = new Date(Long.parseLong(getIntent().getExtras()
				.getString("start_time")) * 1000);
		String startDateStr = "";
		startDateStr = sdf.format(startDate);
		// Routes with long_flag 1 show their schedule text in place of a date. Other routes show
		// yyyy-MM-dd, replaced by 今天 or 明天 when it equals today's or tomorrow's date.
		if (getIntent().getExtras().getInt("long_flag") == 1) {
			startDateStr = getIntent().getExtras().getString("route_schedule_str");
		} else {
			if(startDateStr.equals(sdf.format(new Date()))){
				startDateStr = "今天";
			}
			// Tomorrow is taken as exactly 86400000 ms after now, formatted the same way, so it
			// matches whenever the start falls on the next calendar day.
			String tomStr = sdf.format(new Date(new Date().getTime()+24*60*60*1000));
			if(startDateStr.equals(tomStr)){
				startDateStr = "明天";
			}
		}
		// The time of day follows the date label, for example 明天 08:30. This formatter uses the
		// device's default locale, while the date formatter uses the Chinese locale.
		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
			Date endDate;
			if (Long.parseLong(getIntent().getExtras().getString("end_time")) > 0) {
				endDate = new Date(Long.parseLong(getIntent()
						.getExtras().getString("end_time")) * 1000);
			}
			((TextView)findViewById(R.id.ucar_img_date_textview)).setText(startDateStr+" "+timeSdf.format(startDate));
		
		if (getIntent().getExtras().getString("gender").equals("male")) {
			((ImageView)findViewById(R.id.route_detail_top_gender_imageview)).setImageResource(R.drawable.route_img_bg_gender_male);
			((Button)findViewById(R.id.route_detail_top_year_button)).setBackgroundResource(R.drawable.homepage_img_male);
		} else if (getIntent().getExtras().getString("gender").equals("female")) {
			((ImageView)findViewById(R.id.route_detail_top_gender_imageview)).setImageResource(R.drawable.route_img_bg_gender_female);
			((Button)findViewById(R.id.route_detail_top_year_button)).setBackgroundResource(R.drawable.homepage_img_female);
		} else {
			((ImageView)findViewById(R.id.route_detail_top_gender_imageview)).setVisibility(View.GONE);
		}

		// Age is the difference between calendar years from Date.getYear, with no month or day
		// adjustment. For example, a birth timestamp in December with the current date in January
		// thirty years later shows 30.
		if (!"".equals(getIntent().getExtras().getString("user_age"))) {
			Date y = new Date();
			int age = y.getYear()
					- new Date(Long.parseLong(getIntent().getExtras()
							.getString("user_age")) * 1000).getYear();
			((Button)findViewById(R.id.route_detail_top_year_button)).setText(age + "岁");
		} else {
			findViewById(R.id.route_detail_top_year_button).setVisibility(View.GONE);
		}

		// A price of zero or less shows 免费 and hides the price tag. Otherwise the raw extra text
		// is shown followed by 元/位.
		if (Double.parseDouble(getIntent().getExtras().getString("price")) <= 0.0) {
			((TextView)findViewById(R.id.route_detail_price_textview)).setText("免费");
			findViewById(R.id.route_detail_price_tag_imageview).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.route_detail_price_textview)).setText(getIntent().getExtras().getString("price") + "元/位");
		}

		nameTextView.setText(getIntent().getExtras().getString("user_name"));
		if (!"".equals(getIntent().getExtras().getString("desc"))) {
			descTextView.setText(getIntent().getExtras().getString("desc"));
		} else {
			descTextView.setVisibility(View.GONE);
		}
		// Only passenger routes show car services, seats, the car model, the masked plate and the
		// passenger grid. For example, seat 2 and seat_num 4 show (2/4) and 还剩2个座位, and a seat
		// value of 0 shows 已满员.
		if (routeType.equals("find_passenger")) {

			setCarService();

			seatInfoBottomTextView
					.setText("("
							+ getIntent().getExtras().getString("seat") + "/"
							+ getIntent().getExtras().getString("seat_num")
							+ ")");
			if ("0".equals(getIntent().getExtras().getString("seat"))) {
				((TextView)findViewById(R.id.route_detail_seat_num_textview)).setText("已满员");
			} else {
				((TextView)findViewById(R.id.route_detail_seat_num_textview)).setText("还剩"
						+ getIntent().getExtras().getString("seat") + "个座位");
			}
			chexingTextView.setText(getIntent().getExtras().getString(
					"car_brand")
					+ getIntent().getExtras().getString("car_type"));
			chepaiTextView.setText(otherPlate);
			Integer.parseInt(getIntent().getExtras().getString("seat_num"));
			String psgStr = getIntent().getExtras().getString("passengers");
			if (psgStr != null && !"".equals(psgStr)) {
				try {
					JSONArray psgArr = new JSONArray(psgStr);
					if (psgArr != null && psgArr.length() > 0) {
						// users and passagersData are filled in the same order, so a grid index
						// selects the same passenger in both. A JSON error ends the loop and
						// leaves the lists with only the entries built so far, and the grid is
						// then left unset.
						users = new ArrayList<User>();
						passagersData = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < psgArr.length(); i++) {
							User user = new User();
							HashMap<String, Object> map = new HashMap<String, Object>();
							user.setHeaderPath(psgArr.getJSONObject(i)
									.getString("profile_img"));
							user.setUid(psgArr.getJSONObject(i).getString("uid"));
							user.setNickName(psgArr.getJSONObject(i).getString(
									"nick"));
							map.put("uid", psgArr.getJSONObject(i).getString("uid"));
							map.put("name", psgArr.getJSONObject(i).getString("nick"));
							map.put("url", psgArr.getJSONObject(i).getString("profile_img"));
							map.put("identity", psgArr.getJSONObject(i).getInt("identity"));
							passagersData.add(map);
							users.add(user);
						}
						adapter = new RouteDetailPassagersGridViewAdapter(this, passagersData);
						passagersGridView.setAdapter(adapter);
						
						passagersGridView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View itemView,
									int index, long id) {
								Intent userHomeIntent = new Intent(RouteDetailNewActivity.this, UserHomeActivity.class);
								Bundle bd2 = new Bundle();
								// The clicked index selects the passenger's map in passagersData,
								// and its uid opens that user's home screen.
								bd2.putString("uid",passagersData.get(index).get("uid").toString());
								userHomeIntent.putExtras(bd2);
								startActivity(userHomeIntent);
							}
						});
						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			// Non-passenger routes hide the whole price section.
			findViewById(R.id.route_detail_new_price_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * The request view and its window are created once and then reused, so the values entered in
	 * the view stay between openings. Showing the window hides the bottom bar.
	 */
	public void showRequestRouteWindow() {
		if (requestRouteView == null) {
			requestRouteView = new RequestRouteView(this);
		}
		if (requestRouteWindow == null) {
			requestRouteWindow = new PopupWindow(requestRouteView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		requestRouteWindow.setFocusable(true);
		requestRouteWindow.setBackgroundDrawable(new BitmapDrawable());
		requestRouteWindow
				.showAtLocation(requestRouteView, Gravity.CENTER, 0, 0);

		if(bottomPopupWindow != null){
			bottomPopupWindow.dismiss();
		}

		requestRouteWindowIsShow = true;

	}

	public void loadMapPicture() {
		ImageView mapImageView = (ImageView) findViewById(R.id.route_detail_map_info_imageview);
		FrameLayout mapLayout = (FrameLayout) findViewById(R.id.route_detail_map_info_layout);

		// The width is only known after layout, which is why this runs from onWindowFocusChanged.
		// The height keeps a 298:125 ratio: a width of 596 gives a height of 250.
		int width = mapLayout.getWidth();
		int height = width * 125 / 298;

		LayoutParams lp = (LayoutParams) mapLayout.getLayoutParams();
		lp.height = height;
		mapLayout.setLayoutParams(lp);

		StringBuffer temp = new StringBuffer();
		// The map image url is MAIN_API followed by /route/locimg/, the route id, the width and
		// the height, so the server renders an image for exactly this size.
		temp.append(RootApi.getInstance(this).getModuleApi(RootApi.MAIN_API))
				.append("/route/locimg/")
				.append(getIntent().getExtras().getString("route_id")).append("/")
				.append(width).append("/").append(height);
		loadMapImage(temp.toString(),mapImageView);
	}

	/**
	 * Runs on every focus gain, including returns from dialogs, popups and child screens. Each
	 * gain reloads the map image and queries the route status again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			return;
		}
		// While the invite window is showing, nothing is reloaded, so a status reply cannot
		// rebuild the bottom bar on top of that window.
		if (routeInviteWindow != null && routeInviteWindow.isShowing()) {
			return;
		}
		loadMapPicture();
		loadRouteStatus();
		// loadRouteStatus sets create_by_self synchronously for the owner, so this check already
		// sees it in the same call. Non-owners get the chat button, and their bar comes later from
		// the status reply.
		if (!create_by_self) {
			findViewById(R.id.route_detail_chat_button).setVisibility(
					View.VISIBLE);
		} else {
			String uid = ConfigManager.getInstance(this).getProperty("user_id");
			if (uid != null && !"".equals(uid)) {
				String creater_uid = getIntent().getExtras().getString(
						"user_id");
				if (uid.equals(creater_uid)) {
					findViewById(R.id.route_detail_chat_button).setVisibility(
							View.GONE);
					showBottom();
					// An owner whose route has no passengers gets no bar. With passengers, the bar
					// shows the chat area in place of the request area.
					if (users == null || users.size() <= 0) {
						if (bottomPopupWindow != null) {
							bottomPopupWindow.dismiss();
						}
					} else {
						if (bottomView != null) {
							bottomView.findViewById(
									R.id.route_detail_bottom_pinche_layout)
									.setVisibility(View.GONE);
							bottomView.findViewById(
									R.id.route_detail_bottom_chat_layout)
									.setVisibility(View.VISIBLE);
							chepaiTextView
									.setText(plate);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Popups are dismissed on pause, and isActivityRun is cleared so that a late status reply
		// cannot reopen the bar. onWindowFocusChanged shows it again on return.
		isActivityRun = false;
		if (bottomPopupWindow != null) {
			bottomPopupWindow.dismiss();
		}
		if (requestRouteWindow != null) {
			requestRouteWindow.dismiss();
			requestRouteWindowIsShow = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRun = true;
	}

	@Override
	protected void onDestroy() {
		// Only the map bitmap is recycled here. Images set by loadImage are left to the views.
		if (mapBmp != null && !mapBmp.isRecycled()) {
			mapBmp.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Opens the home screen of the uid given at construction; a null uid is sent as the text null
	 * because of the string concatenation.
	 */
	private class OnHeaderClickListener implements OnClickListener{
		private String uid;
		public OnHeaderClickListener(String uid){
			this.uid = uid;
		}
		
		@Override
		public void onClick(View v) {
			Intent userHomeIntent = new Intent(RouteDetailNewActivity.this, UserHomeActivity.class);
			Bundle bd2 = new Bundle();
			bd2.putString("uid", ""+uid);
			userHomeIntent.putExtras(bd2);
			startActivity(userHomeIntent);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a sent evaluation (result 100) marks the button as evaluated.
		// bottomView must exist.
		if (requestCode == PINGJIA && resultCode == 100) {
			((Button) bottomView
					.findViewById(R.id.route_detail_pingjia_button))
					.setText("已评价");
		} else if (requestCode == APPALY_SUCCESS
				&& resultCode == CONTINUE_PINCHE) {
			// Continuing from the application result closes this screen as Back would.
			onBackPressed();
		} else if (requestCode == APPALY_SUCCESS
				&& resultCode == BROWSE_MY_LIST) {
			// BROWSE_MY_LIST from the application screen is passed on to the caller, and this
			// screen finishes.
			setResult(BROWSE_MY_LIST);
			finish();
		} else if (requestCode == ADD_ROUTE
				&& resultCode == AddRouteActivity.BACK_TO_INDEX_MY_ROUTE) {
			// A new route created from the add-route screen closes this screen and reports
			// BROWSE_MY_LIST to the caller, the same as a route list request.
			setResult(BROWSE_MY_LIST);
			finish();
		} else if (requestCode == SET_DESC && resultCode == 100) {
			// A description returned with result 100 is written into the invite view if one
			// exists; data must then carry the text extra.
			if (routeInviteView != null) {
				((TextView)routeInviteView.findViewById(R.id.route_invite_desc_edittext)).setText(data.getStringExtra("text"));
			}
		}
	}
}
