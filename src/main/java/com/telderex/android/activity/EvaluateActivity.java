/*
 * Shows a rating screen for the people on one route and posts their scores and comments. onCreate
 * reads a JSON array of people from the "users" extra. parseUsers turns each entry into a User,
 * inflates one row for it through addView and keeps it in the users list, so the rows in mainLyout
 * and the entries in users stay in the same order. Star taps and typing write straight into each
 * User: the phone field holds the score and the job field holds the text. The submit button turns
 * that list into indexed form fields and sends them with EvaluateRequestTask, closing the screen
 * with result code 100 on success.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.EvaluateListViewAdapter;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.evaluate.EvaluateRequestListener;
import com.telderex.android.api.user.evaluate.EvaluateRequestResult;
import com.telderex.android.api.user.evaluate.EvaluateRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.normal.SyncImageLoader;
import com.telderex.android.view.MyListView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class EvaluateActivity extends NormalActivity {

	private SyncImageLoader syncImageLoader = new SyncImageLoader();

	/**
	 * Container that receives one inflated row per person; hideAllContentEdit walks its children.
	 */
	private LinearLayout mainLyout;

	/**
	 * Stays null when the extra is missing, empty, or an empty array; the submit handler then
	 * sends nothing.
	 */
	private ArrayList<User> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);

		mainLyout = (LinearLayout) findViewById(R.id.evaluate_main_layout);

		// mainLyout must be assigned before this call, since addView appends each row to it.
		parseUsers();
		
		findViewById(R.id.evaluate_scroll_main_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SoftInputManager.hideSoftInput(EvaluateActivity.this);
				}
				// Returning false lets the touch continue to the scroll view, so scrolling still
				// works after the keyboard is hidden.
				return false;
			}
		});

		titleTextView = (TextView) findViewById(R.id.evaluate_title_textview);
		// The "type" extra picks the title: "1" gets the title for rating all passengers of the
		// route, and any other value gets the title for rating the driver.
		if(getIntent().getExtras().getString("type").equals("1")) {
			titleTextView.setText("对本次线路所有乘客进行评价");
		}
		else {
			titleTextView.setText("对本次线路的司机进行评价");
		}
	}
	
	/**
	 * Inflates one row for user and fills in the avatar, gender icon, badge and name. It appends
	 * the row to mainLyout and wires the five stars and the comment box to write back into the
	 * same User object.
	 */
	public void addView(final User user) {

		View view = getLayoutInflater().inflate(R.layout.evaluate_item, null);

		ImageView headerImageView = (ImageView) view
				.findViewById(R.id.evaluate_item_header_imageview);

		ImageView genderImageView = (ImageView) view
				.findViewById(R.id.evaluate_item_gender_imageview);
		// Both null and the literal text "null" hide the icon; a value other than male or female
		// leaves the layout's default image showing.
		if (user.getSexuality() == null || "null".equals(user.getSexuality())) {
			genderImageView.setVisibility(View.GONE);
		} else {
			if(user.getSexuality().equals("male")) {
				genderImageView.setImageResource(R.drawable.route_img_bg_gender_male);
			}
			else if(user.getSexuality().equals("female")) {
				genderImageView.setImageResource(R.drawable.route_img_bg_gender_female);
			}
		}

		// Identity 2 shows the badge over the avatar; every other value hides it.
		if(user.getIdentity()==2) {
			view.findViewById(R.id.evaluate_item_header_v_imageview).setVisibility(View.VISIBLE);
		}
		else {
			view.findViewById(R.id.evaluate_item_header_v_imageview).setVisibility(View.GONE);
		}
		
		loadImage(user.getHeaderPath(), headerImageView);

		TextView nameTextView = (TextView) view
				.findViewById(R.id.evaluate_item_name_textview);
		nameTextView.setText(user.getNickName());

		mainLyout.addView(view);

		// One listener is shared by all five stars of the row and tells them apart by view id.
		OnViewClickListener listener = new OnViewClickListener(user, view);
		view.findViewById(R.id.evaluate_item_start_first_imageview).setOnClickListener(
				listener);
		view.findViewById(R.id.evaluate_item_start_second_imageview).setOnClickListener(
				listener);
		view.findViewById(R.id.evaluate_item_start_third_imageview).setOnClickListener(
				listener);
		view.findViewById(R.id.evaluate_item_start_forth_imageview).setOnClickListener(
				listener);
		view.findViewById(R.id.evaluate_item_start_fifth_imageview).setOnClickListener(
				listener);

		final EditText conEditText = (EditText) view
				.findViewById(R.id.evaluate_item_content_editext);
		// Only afterTextChanged acts, so the User holds the box's full current text after every
		// edit and no separate save step is needed.
		conEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// the job field carries the evaluation text
				user.setJob(conEditText.getText().toString());
			}
		});

		view.findViewById(R.id.evaluate_item_content_editext).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// The box is cleared on focus only when it still holds the
							// placeholder, so text the user typed is kept.
							if (conEditText.getText().toString().equals("请输入评价内容")) {
								conEditText.setText("");
							}
						}
					}
				});

	}
	
	/**
	 * Builds name, uid and profile_img maps from users; returns an empty list when users is null
	 * or empty.
	 */
	public ArrayList<HashMap<String, Object>> getData() {

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		if (users != null && users.size() > 0) {
			for (User user: users) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", user.getNickName());
				map.put("uid", user.getUid());
				map.put("profile_img", user.getHeaderPath());
				data.add(map);
			}
		}
		return data;
	}
	
	public void parseUsers() {

		// Expects a JSON array of objects carrying profile_img, uid, nick, gender and identity; a
		// missing key throws JSONException.
		String psgStr = getIntent().getExtras().getString("users");

		if (psgStr != null && !"".equals(psgStr)) {

			try {
				JSONArray psgArr = new JSONArray(psgStr);

				if (psgArr != null && psgArr.length() > 0) {

					users = new ArrayList<User>();

					for (int i = 0; i < psgArr.length(); i++) {

						User user = new User();
						// The avatar path is stored already prefixed with the image module
						// address, which loadImage then receives as given.
						user.setHeaderPath(RootApi.getInstance(EvaluateActivity.this)
								.getModuleApi(RootApi.IMAGE_API)
								+ "/"
								+ psgArr.getJSONObject(i)
										.getString("profile_img"));

						user.setUid(psgArr.getJSONObject(i).getString("uid"));
						user.setNickName(psgArr.getJSONObject(i).getString(
								"nick"));
						// phone holds the score, so it starts unset
						user.setPhone(null);
						user.setSexuality(psgArr.getJSONObject(i).getString("gender"));
						user.setIdentity(psgArr.getJSONObject(i).getInt("identity"));
						// The row is added before the user joins the list; both happen once per
						// entry, so row order and list indexes match.
						addView(user);

						users.add(user);

					}
				}

			} catch (JSONException e) {
				// A failure ends the loop: rows and list entries built for earlier entries remain,
				// and later entries are skipped.
				e.printStackTrace();
			}

		}
	}
	
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.evaluate_back_button:
			onBackPressed();
			break;
		case R.id.evaluate_submit_button:
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("route_id", getIntent().getExtras().getString("route_id"));
			
			if(users!=null && users.size()>0){
				for(int i=0;i<users.size();i++){
					
					// Example: for the second person (i = 1) the keys are
					// assesses[1][recive_assess_uid], assesses[1][score] and
					// assesses[1][assess_content].
					String title = "assesses[" + i + "]";
					map.put(title+"[recive_assess_uid]", users.get(i).getUid());
					// the phone field carries the score; default is full score
					if(users.get(i).getPhone()==null || "".equals(users.get(i).getPhone()) 
							|| "null".equals(users.get(i).getPhone())) {
						// Null, empty or "null" become "10", and that value is also written back
						// into the User.
						users.get(i).setPhone("10");
					}
					map.put(title+"[score]", users.get(i).getPhone());
					// A missing comment is sent as an empty string instead of null.
					if (users.get(i).getJob() == null || "null".equals(users.get(i).getJob())) {
						users.get(i).setJob("");
					}
					// The comment is URL-encoded as UTF-8; if encoding throws, the raw text is
					// sent and the error is logged.
					try {
						map.put(title+"[assess_content]", URLEncoder.encode(users.get(i).getJob(),"UTF-8"));
					} catch (Exception e) {
						map.put(title+"[assess_content]", users.get(i).getJob());
						Log.logE(e, this);
					}
				}
				
				// The request only starts when at least one person was parsed.
				EvaluateRequestTask task = new EvaluateRequestTask(this, new EvaluateRequestListener() {
					
					@Override
					public void updateProgress(int progress) {
						
					}
					
					@Override
					public void onSuccess(EvaluateRequestResult result) {
						showToast("评价成功");
						 Intent intent = new Intent(EvaluateActivity.this, RouteDetailNewActivity.class);
						// Result code 100, with an intent naming RouteDetailNewActivity, tells the
						// caller the ratings were sent.
						setResult(100, intent);
						finish();
					}
					
					@Override
					public void onFailed(EvaluateRequestResult result) {
						// On failure the screen stays open with all stars and text intact, so the
						// user can submit again.
						showToast(result.getResultMsg());
					}
				});
				task.execute(map);
			}
			
			break;
		}
	}

	/**
	 * Shows the image at url in imageView. Addresses without "jpg" get the default avatar. A
	 * cached file on external storage is decoded directly; otherwise LoadImageRequestTask is
	 * started.
	 */
	private void loadImage(String url, ImageView imageView) {
		if (url != null && !"".equals(url) && url.indexOf("jpg") != -1) {
			boolean hasCache = false;
			String headerUrl = url;
			// Relative paths get the image module address prepended; addresses starting with http
			// are used as they are.
			if (!headerUrl.startsWith("http")) {
				headerUrl = RootApi.getInstance(EvaluateActivity.this)
						.getModuleApi(RootApi.IMAGE_API) + "/" + url;
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("url", headerUrl);
			map.put("imageView", imageView);

			boolean cache = false;
			// The tag records which address this view currently expects, so a late result for a
			// different address is ignored in onSuccess.
			imageView.setTag(headerUrl);
			// Caching is attempted only when external storage is mounted; the cache flag tells the
			// task whether a file path was supplied.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				cache = true;
				try {
					String path = Environment
							.getExternalStorageDirectory() + "/youche";
					File pathFile = new File(path);
					if (!pathFile.exists()) {
						pathFile.mkdir();
					}
					path += "/header";
					pathFile = new File(path);
					if (!pathFile.exists()) {
						pathFile.mkdir();
					}
					// The file name hashes url as passed in, not the prefixed headerUrl.
					path += "/header_" + StringUtil.MD5(url);

					File temp = new File(path);
					// A hit sets hasCache, which later stops the download task from running.
					if (temp.exists()) {
						hasCache = true;
						imageView.setImageBitmap(BitmapFactory
								.decodeFile(path));
					}
					map.put("path", path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			map.put("cache", cache);

			LoadImageRequestTask task = new LoadImageRequestTask(
					EvaluateActivity.this, new LoadImageRequestListener() {

						@Override
						public void updateProgress(int progress) {

						}

						@Override
						public void onSuccess(LoadImageRequestResult result) {
							// Compared with the view's tag, so only the latest request for this
							// view sets its image.
							if (result.getUrl().equals(
									result.getImageView().getTag())) {
								if (result.isCache()) {
									result.getImageView()
											.setImageBitmap(
													BitmapFactory
															.decodeFile(result
																	.getFilePath()));
								} else {
									result.getImageView()
											.setImageBitmap(
													BitmapFactory
															.decodeStream(result
																	.getInStream()));
								}
							}
						}

						@Override
						public void onFailed(LoadImageRequestResult result) {

						}
					});
			
			if (!hasCache) {
				task.execute(map);
			}
		} else {
			imageView.setImageResource(R.drawable.img_profile_defult);
		}
	}
	
	/**
	 * Binds one row's five star images to that row's User and view.
	 */
	private class OnViewClickListener implements View.OnClickListener {

		private User user;

		private View view;
		
		public OnViewClickListener(User user, View view) {
			this.user = user;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Every row's comment box is hidden first, so only the row whose star was just tapped
			// shows one.
			hideAllContentEdit();
			switch (v.getId()) {
			case R.id.evaluate_item_start_first_imageview:
				view.findViewById(R.id.evaluate_item_content_editext).setVisibility(
						View.VISIBLE);
				setStar(view, 1, user);
				break;
			case R.id.evaluate_item_start_second_imageview:
				view.findViewById(R.id.evaluate_item_content_editext).setVisibility(
						View.VISIBLE);
				setStar(view, 2, user);
				break;
			case R.id.evaluate_item_start_third_imageview:
				view.findViewById(R.id.evaluate_item_content_editext).setVisibility(
						View.VISIBLE);
				setStar(view, 3, user);
				break;
			case R.id.evaluate_item_start_forth_imageview:
				view.findViewById(R.id.evaluate_item_content_editext).setVisibility(
						View.VISIBLE);
				setStar(view, 4, user);
				break;
			case R.id.evaluate_item_start_fifth_imageview:
				view.findViewById(R.id.evaluate_item_content_editext).setVisibility(
						View.VISIBLE);
				setStar(view, 5, user);
				break;
			}
		}

	}

	/**
	 * Hides the comment box in each child of mainLyout; every child added by addView contains one.
	 */
	public void hideAllContentEdit() {
		if (mainLyout != null && mainLyout.getChildCount() > 0) {
			for (int i = 0; i < mainLyout.getChildCount(); i++) {
				mainLyout.getChildAt(i)
						.findViewById(R.id.evaluate_item_content_editext)
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resets all five stars to filled, then walks down from the fifth star, blanking each star
	 * above index and overwriting the score each time, so the last matching branch wins. Example:
	 * index 3 blanks the fifth star (score 8) and then the fourth (score 6), leaving three filled
	 * stars and the score "6".
	 */
	public void setStar(View view, int index, User user) {
		((ImageView)view.findViewById(R.id.evaluate_item_start_first_imageview)).setImageResource(R.drawable.img_star);
		((ImageView)view.findViewById(R.id.evaluate_item_start_second_imageview)).setImageResource(R.drawable.img_star);
		((ImageView)view.findViewById(R.id.evaluate_item_start_third_imageview)).setImageResource(R.drawable.img_star);
		((ImageView)view.findViewById(R.id.evaluate_item_start_forth_imageview)).setImageResource(R.drawable.img_star);
		((ImageView)view.findViewById(R.id.evaluate_item_start_fifth_imageview)).setImageResource(R.drawable.img_star);

		// each star is worth two points, stored in the phone field
		if (index == 5) {
			user.setPhone("10");
		}
		if(index<=4) {
			((ImageView) view.findViewById(R.id.evaluate_item_start_fifth_imageview)).setImageResource(R.drawable.img_star_blank);
			user.setPhone("8");
		}
		if (index <= 3) {
			((ImageView) view.findViewById(R.id.evaluate_item_start_forth_imageview)).setImageResource(R.drawable.img_star_blank);
			user.setPhone("6");
		}
		if (index <= 2) {
			((ImageView) view.findViewById(R.id.evaluate_item_start_third_imageview)).setImageResource(R.drawable.img_star_blank);
			user.setPhone("4");
		}
		if (index <= 1) {
			((ImageView) view.findViewById(R.id.evaluate_item_start_second_imageview)).setImageResource(R.drawable.img_star_blank);
			user.setPhone("2");
		}
	}
	
	
	private TextView titleTextView;
	
	private EvaluateListViewAdapter adapter;
	
	private MyListView listView;
}
