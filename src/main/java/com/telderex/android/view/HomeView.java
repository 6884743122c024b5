package com.telderex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.CommonAddrActivity;
import com.telderex.android.activity.DriverLicenceActivitity;
import com.telderex.android.activity.EvaluateListActivity;
import com.telderex.android.activity.IdentityAuthActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.MyAttentionActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.activity.MyFansActivity;
import com.telderex.android.activity.UserProfileActivity;
import com.telderex.android.api.model.User;
import com.telderex.android.api.user.MyInfoRequestListener;
import com.telderex.android.api.user.MyInfoRequestResult;
import com.telderex.android.api.user.MyInfoRequestTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;

import java.util.Date;
import java.util.HashMap;

/**
 * 首页“我”的页面：个人信息、统计、认证状态和各功能入口
 */
public class HomeView extends LinearLayout {

	private Context context;
	private OnViewClickManager listener;
	private ImageView headerImageView;
	private User user;
	private int evaluateCount;

	private static final int[] STAR_IDS = { R.id.home_index_first_star_imageview,
			R.id.home_index_second_star_imageview, R.id.home_index_third_star_imageview,
			R.id.home_index_forth_star_imageview, R.id.home_index_fifth_star_imageview };

	public HomeView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.home_index, this);

		listener = new OnViewClickManager();
		headerImageView = (ImageView) findViewById(R.id.home_index_header_imageview);
		headerImageView.setOnClickListener(listener);
		findViewById(R.id.home_index_userfile_layout).setOnClickListener(listener);
		findViewById(R.id.home_mydrive_button).setOnClickListener(listener);
		findViewById(R.id.home_index_route_my_fans_layout).setOnClickListener(listener);
		findViewById(R.id.home_index_route_my_attention_layout).setOnClickListener(listener);
		findViewById(R.id.home_index_common_addr_layout).setOnClickListener(listener);
		findViewById(R.id.home_index_evaluate_layout).setOnClickListener(listener);
		// 认证栏的三项依次为：身份、驾驶证、车辆
		ViewGroup authLayout = (ViewGroup) findViewById(R.id.home_auth_layout);
		for (int i = 0; i < authLayout.getChildCount(); i++) {
			authLayout.getChildAt(i).setOnClickListener(listener);
		}
	}

	/**
	 * 加载登录用户的信息
	 */
	public void initData() {
		new MyInfoRequestTask(context, new MyInfoRequestListener() {

			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(MyInfoRequestResult result) {
				if (result.isIfSucess()) {
					user = result.getUser();
					evaluateCount = result.getScore_num();
					showUser(result);
				} else {
					((NormalActivity) context).showToast(result.getResultMsg());
				}
			}

			@Override
			public void onFailed(MyInfoRequestResult result) {
				((NormalActivity) context).showToast(result.getResultMsg());
			}
		}).execute(new HashMap<String, String>());
	}

	private void showUser(MyInfoRequestResult result) {
		ImageUtil.loadImage(context, user.getHeaderPath(), headerImageView);
		((TextView) findViewById(R.id.home_index_username_textview)).setText(user.getNickName());

		String birthDay = user.getBirth_date();
		TextView ageTextView = (TextView) findViewById(R.id.home_index_new_age_textview);
		if (birthDay != null && !"".equals(birthDay)) {
			int age = new Date().getYear() - new Date(1000 * Long.parseLong(birthDay)).getYear();
			ageTextView.setText(age + "岁");
			ageTextView.setVisibility(View.VISIBLE);
		} else {
			ageTextView.setVisibility(View.GONE);
		}

		ImageView genderImageView = (ImageView) findViewById(R.id.home_index_gender_imageview);
		if ("male".equals(user.getSexuality())) {
			genderImageView.setImageResource(R.drawable.home_img_gender_male);
		} else if ("female".equals(user.getSexuality())) {
			genderImageView.setImageResource(R.drawable.home_img_gender_female);
		}

		String constellation = user.getConstellation();
		if (!"".equals(constellation)) {
			constellation = constellation + "座";
		}
		((TextView) findViewById(R.id.home_index_constellation_textview)).setText(constellation);

		findViewById(R.id.home_index_v_imageview).setVisibility(user.getIdentity() == 2 ? View.VISIBLE : View.GONE);

		// 资料不全时提示完善
		findViewById(R.id.home_index_userfile_alert_layout).setVisibility(
				"".equals(birthDay) || "".equals(user.getSexuality()) ? View.VISIBLE : View.GONE);

		((TextView) findViewById(R.id.home_index_route_car_num_textview)).setText(user.getCarNum() + "");
		((TextView) findViewById(R.id.home_index_route_my_fans_textview)).setText(user.getFansNum() + "");
		((TextView) findViewById(R.id.home_index_route_my_attention_textview)).setText(user.getAttentionNum() + "");
		((TextView) findViewById(R.id.home_index_route_mileage_textview2)).setText(result.getRoute_mileage() / 1000 + "km");
		((TextView) findViewById(R.id.home_index_route_route_num_textview2)).setText(result.getRoute_num() + "");
		((TextView) findViewById(R.id.home_index_score_textview)).setText(result.getReal_score());
		((TextView) findViewById(R.id.home_index_score_num_textview)).setText("共有" + result.getScore_num() + "次评分");
		setMyScore((int) result.getUser_score());

		setAuthState();
	}

	/**
	 * 认证状态取自配置文件："2"已认证，其他未认证或认证中
	 */
	private void setAuthState() {
		ViewGroup authLayout = (ViewGroup) findViewById(R.id.home_auth_layout);
		ConfigManager cm = ConfigManager.getInstance(context);
		((ImageView) authLayout.getChildAt(0)).setImageResource("2".equals(cm.getProperty("user_identity"))
				? R.drawable.home_img_icon_vipinfo_passed : R.drawable.home_img_icon_vipinfo);
		((ImageView) authLayout.getChildAt(1)).setImageResource("2".equals(cm.getProperty("user_driving_license"))
				? R.drawable.home_img_icon_vipdriving_passed : R.drawable.home_img_icon_vipdriving);
		((ImageView) authLayout.getChildAt(2)).setImageResource("2".equals(cm.getProperty("user_car_license"))
				? R.drawable.home_img_icon_vipcar_passed : R.drawable.home_img_icon_vipcar);
	}

	/**
	 * 每颗星2分，score为0..10
	 */
	public void setMyScore(int score) {
		if (score <= 0) {
			findViewById(R.id.home_index_evaluate_layout).setVisibility(View.GONE);
			findViewById(R.id.home_index_evaluate_help_layout).setVisibility(View.VISIBLE);
			return;
		}
		findViewById(R.id.home_index_evaluate_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.home_index_evaluate_help_layout).setVisibility(View.GONE);
		for (int i = 0; i < STAR_IDS.length; i++) {
			int res = R.drawable.img_star_blank;
			if (score >= 2 * i + 2) {
				res = R.drawable.img_star;
			} else if (score == 2 * i + 1) {
				res = R.drawable.img_star_half;
			}
			((ImageView) findViewById(STAR_IDS[i])).setImageResource(res);
		}
	}

	public void setLoaction(String address) {
		((TextView) findViewById(R.id.home_index_addr_textview)).setText(address);
	}

	/**
	 * 头像上传成功后重新显示头像
	 * @param headerUrl 服务器返回的头像路径
	 */
	public void reloadHeader(String headerUrl) {
		ConfigManager.getInstance(context).updateProperty("user_header", headerUrl, context);
		ImageUtil.loadImage(context, headerUrl, headerImageView);
		((IndexActivity) context).hideDialog();
	}

	private void startForResult(Class<?> cls, int requestCode) {
		((Activity) context).startActivityForResult(new Intent(context, cls), requestCode);
	}

	private void startWithCount(Class<?> cls, int count) {
		Intent intent = new Intent(context, cls);
		Bundle bd = new Bundle();
		bd.putInt("count", count);
		intent.putExtras(bd);
		context.startActivity(intent);
	}

	private boolean canAuth(String property) {
		String state = ConfigManager.getInstance(context).getProperty(property);
		return "0".equals(state) || "3".equals(state);
	}

	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_index_header_imageview:
				((IndexActivity) context).showSelectView(R.id.home_index_header_imageview);
				break;
			case R.id.home_index_userfile_layout: {
				Intent intent = new Intent(context, UserProfileActivity.class);
				Bundle bd = new Bundle();
				bd.putString("phone", ConfigManager.getInstance(context).getProperty("user_phone"));
				bd.putString("header", ConfigManager.getInstance(context).getProperty("user_header"));
				intent.putExtras(bd);
				((Activity) context).startActivityForResult(intent, IndexActivity.REFRESH_HOME_VIEW_ON_RESULT);
				break;
			}
			case R.id.home_mydrive_button:
				startForResult(MyDriveActivity.class, IndexActivity.CAR_AUTH);
				break;
			case R.id.home_index_route_my_fans_layout:
				startWithCount(MyFansActivity.class, user != null ? user.getFansNum() : 0);
				break;
			case R.id.home_index_route_my_attention_layout:
				startWithCount(MyAttentionActivity.class, user != null ? user.getAttentionNum() : 0);
				break;
			case R.id.home_index_common_addr_layout:
				context.startActivity(new Intent(context, CommonAddrActivity.class));
				break;
			case R.id.home_index_evaluate_layout:
				if (evaluateCount > 0) {
					Intent evaIntent = new Intent(context, EvaluateListActivity.class);
					Bundle evaBd = new Bundle();
					evaBd.putInt("route", 0);
					evaBd.putString("count", evaluateCount + "");
					evaBd.putString("uid", ConfigManager.getInstance(context).getProperty("user_id"));
					evaIntent.putExtras(evaBd);
					context.startActivity(evaIntent);
				}
				break;
			default: {
				int index = ((ViewGroup) findViewById(R.id.home_auth_layout)).indexOfChild(v);
				if (index == 0 && canAuth("user_identity")) {
					startForResult(IdentityAuthActivity.class, IndexActivity.IDENTITY_AUTH);
				} else if (index == 1 && canAuth("user_driving_license")) {
					startForResult(DriverLicenceActivitity.class, IndexActivity.DRIVER_AUTH);
				} else if (index == 2) {
					startForResult(MyDriveActivity.class, IndexActivity.CAR_AUTH);
				}
				break;
			}
			}
		}
	}
}
