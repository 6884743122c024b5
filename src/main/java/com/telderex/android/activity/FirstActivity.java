/*
 * Runs the app's guide screen. onCreate saves the screen size in the "pixel" preferences and
 * builds one FirstBottomView per hard-coded FirstDescBean into the views list. It then hands that
 * list to the bottom pager, whose adapter and dot indicators both read views, and wires the
 * passenger and driver images to open other activities. Last, it starts a background Runnable
 * that, when the network check passes, stores the IP under "ip"/"value", calls
 * PhoneInfoManager.getAddrInfo, and posts GET_IP_SUCCESS to handler.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.calrilia.android.R;

import com.telderex.android.api.model.FirstDescBean;
import com.telderex.android.log.Log;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.PhoneInfoManager;
import com.telderex.android.view.FirstBottomView;
import com.telderex.android.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: FirstActivity
 * @Description: App引导页面
 * 
 */
public class FirstActivity extends NormalActivity {
	/** 获取ip地址以及详细地址 成功 */
	public static int GET_IP_SUCCESS = 1;

	/** 底部viewPager */
	private MyViewPager bottomViewPager;
	/** 用于显示下方viewPager小圆点 */
	private ImageView firstDot, secondDot, thirdDot, forthDot, fifthDot;
	/** 乘客组件 */
	private ImageView passageImageView;
	/** 车主组件 */
	private ImageView driverImageView;
	/** 点击事件监听器 */
	private ViewClickListener onViewClickListener;

	/** 底部viewPager */
	private ArrayList<FirstBottomView> views;

	/** 主容器 */
	private RelativeLayout mainLayout;

	/**
	 * Created on the main thread in onCreate before the IP thread starts, so GetIpAndAddrThread
	 * can post to it; its handleMessage body is empty.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);

		// Screen size in pixels is stored under keys "width" and "height" of the private "pixel"
		// preferences file.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		getSharedPreferences("pixel", MODE_PRIVATE).edit().putInt("width", dm.widthPixels).commit();
		getSharedPreferences("pixel", MODE_PRIVATE).edit().putInt("height", dm.heightPixels).commit();

		bottomViewPager = (MyViewPager) findViewById(R.id.first_bottom_viewPager);

		passageImageView = (ImageView) findViewById(R.id.first_passage_imageView);
		driverImageView = (ImageView) findViewById(R.id.first_driver_imageView);

		firstDot = (ImageView) findViewById(R.id.first_bottom_view_bottom_dot_frist);
		secondDot = (ImageView) findViewById(R.id.first_bottom_view_bottom_dot_second);
		thirdDot = (ImageView) findViewById(R.id.first_bottom_view_bottom_dot_third);
		forthDot = (ImageView) findViewById(R.id.first_bottom_view_bottom_dot_forth);
		fifthDot = (ImageView) findViewById(R.id.first_bottom_view_bottom_dot_fifth);

		onViewClickListener = new ViewClickListener();
		passageImageView.setOnClickListener(onViewClickListener);
		driverImageView.setOnClickListener(onViewClickListener);
		
		// Three fixed pages, so initViewPager shows dots one to three and leaves the fourth and
		// fifth as the layout sets them.
		List<FirstDescBean> data = new ArrayList<FirstDescBean>();
		FirstDescBean fb = new FirstDescBean();
		fb.setTitle("拼车啦啦啦第一页");
		fb.setContent("第一页，这是一个神奇的软件，有了它，你就再也不用挤地铁了。这是一个神奇的软件，有了它这是一个神奇的软件，有了它，你就再也不用挤地铁了。这是一个神奇的软件，有了它");
		data.add(fb);
		FirstDescBean fb1 = new FirstDescBean();
		fb1.setTitle("拼车啦啦啦第二页");
		fb1.setContent("第二页，这是一个神奇的软件，有了它，你就再也不用挤地铁了。这是一个神奇的软件，有了它这是一个神奇的软件，有了它，你就再也不用挤地铁了。这是一个神奇的软件，有了它");
		data.add(fb1);
		FirstDescBean fb2 = new FirstDescBean();
		fb2.setTitle("拼车啦啦啦第三页");
		fb2.setContent("第三页，这是一个神奇的软件，有了它，你就再也不用挤地铁了。这是一个神奇的软件，有了它这是一个神奇的软件，有了它，你就再也不用挤地铁了。这是一个神奇的软件，有了它");
		data.add(fb2);
		
		// Must run before initViewPager: the adapter's getCount reads views.size(), so views has
		// to be filled first.
		setBottomData(data);
		initViewPager();

		mainLayout = (RelativeLayout) findViewById(R.id.first_main);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
			}

		};

		// Started after handler is assigned, because the worker's last step sends a message
		// through it.
		new Thread(new GetIpAndAddrThread()).start();
	}

	/**
	 * Writes the same "pixel" keys as onCreate, taking the size from Display.getWidth/getHeight.
	 */
	public void setPixel() {
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();

		getSharedPreferences("pixel", MODE_PRIVATE).edit().putInt("width", width).commit();
		getSharedPreferences("pixel", MODE_PRIVATE).edit().putInt("height", height).commit();
	}



	/**
	 * Appends one FirstBottomView per bean to views, creating the list on first use; a null or
	 * empty list only logs and leaves views unchanged.
	 */
	public void setBottomData(List<FirstDescBean> data) {
		if (data != null && data.size() > 0) {
			if (views == null) {
				views = new ArrayList<FirstBottomView>();
			}
			for (FirstDescBean fb : data) {
				FirstBottomView fbv = new FirstBottomView(this);
				fbv.setData(fb.getTitle(), fb.getContent());
				views.add(fbv);
			}
		} else {
			Log.debug("首页底部介绍内容为空");
		}
	}

	/**
	 * Page 0 is selected and its dot highlighted before the dots' visibility is set.
	 */
	public void initViewPager() {
		bottomViewPager.setAdapter(new MyPagerAdapter());
		bottomViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		bottomViewPager.setCurrentItem(0);
		setBottomDotSelect(0);

		bottomViewPager.setHorizontalFadingEdgeEnabled(false);// 取消滑动时的黑边

		if (views != null) {
			// Shows the first N dots for N pages from 1 to 5; any other count leaves dot
			// visibility unchanged.
			switch (views.size()) {
			case 1:
				firstDot.setVisibility(View.VISIBLE);
				break;
			case 2:
				firstDot.setVisibility(View.VISIBLE);
				secondDot.setVisibility(View.VISIBLE);

				break;
			case 3:
				firstDot.setVisibility(View.VISIBLE);
				secondDot.setVisibility(View.VISIBLE);
				thirdDot.setVisibility(View.VISIBLE);

				break;
			case 4:
				firstDot.setVisibility(View.VISIBLE);
				secondDot.setVisibility(View.VISIBLE);
				thirdDot.setVisibility(View.VISIBLE);
				forthDot.setVisibility(View.VISIBLE);

				break;
			case 5:
				firstDot.setVisibility(View.VISIBLE);
				secondDot.setVisibility(View.VISIBLE);
				thirdDot.setVisibility(View.VISIBLE);
				forthDot.setVisibility(View.VISIBLE);
				fifthDot.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		}

	}

	/**
	 * All five dots are reset to the normal drawable first, so only one is highlighted at a time.
	 * For example, index 2 highlights thirdDot; an index outside 0 to 4 falls to default and
	 * highlights firstDot.
	 */
	public void setBottomDotSelect(int index) {
		firstDot.setImageResource(R.drawable.first_dot_normal);
		secondDot.setImageResource(R.drawable.first_dot_normal);
		thirdDot.setImageResource(R.drawable.first_dot_normal);
		forthDot.setImageResource(R.drawable.first_dot_normal);
		fifthDot.setImageResource(R.drawable.first_dot_normal);
		switch (index) {
		case 0:
			firstDot.setImageResource(R.drawable.first_dot_select);
			break;
		case 1:
			secondDot.setImageResource(R.drawable.first_dot_select);
			break;
		case 2:
			thirdDot.setImageResource(R.drawable.first_dot_select);
			break;
		case 3:
			forthDot.setImageResource(R.drawable.first_dot_select);
			break;
		case 4:
			fifthDot.setImageResource(R.drawable.first_dot_select);
			break;
		default:
			firstDot.setImageResource(R.drawable.first_dot_select);
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 
	 * @ClassName: MyPagerChangeListener
	 * @Description: 底部viewPager滑动监听器
	 * 
	 */
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the highlighted dot in step with the page the user swipes to.
			setBottomDotSelect(index);
		}

	}

	/**
	 * Runs on its own thread because getNetIp does network work. If checkNetWorkStatus fails,
	 * nothing is stored and no message is sent.
	 */
	private class GetIpAndAddrThread implements Runnable {

		@Override
		public void run() {
			if (HTTPHelper.checkNetWorkStatus(FirstActivity.this)) {
				String ip = PhoneInfoManager.getNetIp();
				// The IP is saved before getAddrInfo runs and before the message is sent, so a
				// handler reading "ip"/"value" already sees it.
				getSharedPreferences("ip", MODE_PRIVATE).edit()
						.putString("value", ip).commit();
				PhoneInfoManager.getAddrInfo(FirstActivity.this);
				handler.sendEmptyMessage(GET_IP_SUCCESS);
			}

		}
	}

	/**
	 * 
	 * @ClassName: ViewClickListener
	 * @Description: 底部乘客组件和车主组件的点击监听器
	 * 
	 */
	private class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = null;
			// Only the passenger and driver image views carry this listener; any other id starts
			// nothing.
			switch (v.getId()) {
			case R.id.first_passage_imageView:
				it = new Intent(FirstActivity.this, PassagerGuideActivity.class);
				startActivity(it);
				break;
			case R.id.first_driver_imageView:
				it = new Intent(FirstActivity.this, GaodeMapTestActivity.class);
				startActivity(it);
				break;
			}
		}

	}

	/**
	 * Pages come straight from views, indexed by position, so the list must not change size while
	 * the pager shows it.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key object.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Throws if setBottomData never filled views, since views would then still be null.
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			// Returned object is the view just added, matching the identity check in
			// isViewFromObject.
			return views.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

}
