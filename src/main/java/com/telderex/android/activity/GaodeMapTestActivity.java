/*
 * Runs a test screen with a pager of three views inflated from one header layout and two buttons.
 * Each button opens a picker whose returned "data" string fills one of two text fields. onCreate
 * also fires API requests: a login with a fixed phone and hashed password, whose success calls
 * refresh(), and a ticket request with an empty map. refresh() sends the refresh token stored in
 * ConfigManager, and its callbacks ignore the result.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.calrilia.android.R;

import com.telderex.android.api.route.ticket.TicketRequestListener;
import com.telderex.android.api.route.ticket.TicketRequestResult;
import com.telderex.android.api.route.ticket.TicketRequestTask;
import com.telderex.android.api.user.login.LoginRequestListener;
import com.telderex.android.api.user.login.LoginRequestResult;
import com.telderex.android.api.user.login.LoginRequestTask;
import com.telderex.android.api.user.login.RefreshTokenRequestListener;
import com.telderex.android.api.user.login.RefreshTokenRequestResult;
import com.telderex.android.api.user.login.RefreshTokenRequestTask;
import com.telderex.android.api.user.validate.ValidateRequestListener;
import com.telderex.android.api.user.validate.ValidateRequestResult;
import com.telderex.android.api.user.validate.ValidateRequestTask;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GaodeMapTestActivity extends NormalActivity {

	private EditText selectEditText;
	private EditText searchEditText;
	private MyViewPager viewPager;
	/**
	 * Page views for the pager; MyPagerAdapter adds and removes these same instances, so each page
	 * keeps its view across swipes.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.map_test);
		selectEditText = (EditText) findViewById(R.id.addr_select_editText);
		searchEditText = (EditText) findViewById(R.id.addr_search_editText);
		viewPager = (MyViewPager) findViewById(R.id.map_test_viewPager);
		// Each inflate makes a separate view from the same layout, since one View cannot be added
		// to the pager twice.
		View view = this.getLayoutInflater().inflate(R.layout.header_layout,
				null);
		views.add(view);
		view = this.getLayoutInflater().inflate(R.layout.header_layout, null);
		views.add(view);
		view = this.getLayoutInflater().inflate(R.layout.header_layout, null);
		views.add(view);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());

		ValidateRequestTask task = new ValidateRequestTask(this,
				new ValidateRequestListener() {

					@Override
					public void updateProgress(int progress) {
					}

					@Override
					public void onSuccess(ValidateRequestResult result) {
						showToast(result.getResultMsg());
					}

					@Override
					public void onFailed(ValidateRequestResult result) {
					}
				});

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", "10000000001");
		// The password is sent as a StringUtil.sha1 digest rather than the plain text.
		map.put("passwd", StringUtil.sha1("10000000000"));
		LoginRequestTask login = new LoginRequestTask(this,
				new LoginRequestListener() {

					@Override
					public void updateProgress(int progress) {
					}

					@Override
					public void onSuccess(LoginRequestResult result) {
						showToast(result.getUser().getNickName() + ","
								+ result.getResultMsg());
						// refresh() runs only after a successful login, not at startup.
						refresh();
					}

					@Override
					public void onFailed(LoginRequestResult result) {
					}
				});
		login.execute(map);
		TicketRequestTask ticket = new TicketRequestTask(this,
				new TicketRequestListener() {

					@Override
					public void updateProgress(int progress) {
					}

					@Override
					public void onSuccess(TicketRequestResult result) {
					}

					@Override
					public void onFailed(TicketRequestResult result) {
					}
				});
		// Started right after login.execute, without waiting for the login result, and with no
		// parameters.
		ticket.execute(new HashMap<String, String>());
	}

	public void refresh() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The token is read when refresh() runs, so it is whatever ConfigManager holds at that
		// moment.
		map.put("refresh_token",
				ConfigManager.getInstance(this).getProperty("refresh_token"));
		RefreshTokenRequestTask refreshToken = new RefreshTokenRequestTask(this,
				new RefreshTokenRequestListener() {

					@Override
					public void updateProgress(int progress) {
					}

					@Override
					public void onSuccess(RefreshTokenRequestResult result) {
					}

					@Override
					public void onFailed(RefreshTokenRequestResult result) {
					}
				});
		refreshToken.execute(map);
	}

	/**
	 * Request codes pair each picker with its field: 200 for EventsActivity fills selectEditText,
	 * and 100 for SearchByKeyWordActivity fills searchEditText.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.addr_select_button: {
			Intent selectIntent = new Intent(this, EventsActivity.class);
			this.startActivityForResult(selectIntent, 200);

		}
			break;
		case R.id.addr_search_button: {
			Intent searchIntent = new Intent(this,
					SearchByKeyWordActivity.class);
			this.startActivityForResult(searchIntent, 100);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent is ignored entirely, and super.onActivityResult is then not
		// called; resultCode is not checked, so any returned "data" string is applied.
		if (data != null) {
			switch (requestCode) {
			case 100: {
				if (data.getExtras() != null
						&& data.getExtras().getString("data") != null) {
					searchEditText.setText(data.getExtras().getString("data"));
				}
			}
				break;
			case 200: {
				if (data.getExtras() != null
						&& data.getExtras().getString("data") != null) {
					selectEditText.setText(data.getExtras().getString("data"));
				}
			}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Uses the View-based PagerAdapter overloads; instantiateItem returns the page view itself as
	 * its key, which isViewFromObject then matches by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Removes the cached view from the pager but keeps it in views, so instantiateItem can add
		 * it back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Page changes need no handling on this screen; every callback is empty.
	 */
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

		}
	}
}
