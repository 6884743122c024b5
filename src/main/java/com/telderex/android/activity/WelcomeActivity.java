/*
 * Shows a four-page swipeable guide on the first launch and otherwise goes straight to
 * LoginActivity. onCreate reads the stored first_install flag. When the flag is already "1" it
 * opens login at once; otherwise it sets the flag and builds the pager from four full-height
 * images. A page listener keeps the four indicator dots in step with the pager and swaps them for
 * a start button on the last page, and that button also opens login. Whatever login returns,
 * onActivityResult closes this screen.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.view.MyViewPager;

import java.util.ArrayList;

public class WelcomeActivity extends NormalActivity {

	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private MyViewPager viewPager;

	public static final int START_ACTIVITY_CODE = 10001;
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is written before the guide is shown, so the guide appears on one launch only,
		// even if the user leaves before reaching the last page.
		if (ConfigManager.getInstance(this).getProperty("first_install")
				.equals("1")) {
			Intent intent = new Intent(this, LoginActivity.class);
			// No content view is set on this path; the screen only waits for login to return and
			// then closes itself in onActivityResult.
			startActivityForResult(intent, 1001);

		} else {
			ConfigManager.getInstance(this).updateProperty("first_install", "1",
					this);
			
			setContentView(R.layout.welcome);

			// 声明引导页图片变幻小点
			dot1 = (ImageView) findViewById(R.id.welcome_dot_1);
			dot2 = (ImageView) findViewById(R.id.welcome_dot_2);
			dot3 = (ImageView) findViewById(R.id.welcome_dot_3);
			dot4 = (ImageView) findViewById(R.id.welcome_dot_4);

			viewPager = (MyViewPager) findViewById(R.id.welcome_viewpage);
			// The page views stay in this list for the whole activity, and the adapter attaches
			// and detaches these same instances rather than creating new ones.
			views = new ArrayList<View>();

			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			// 初始化引导页视图列表
			ImageView iv1 = new ImageView(this);
			iv1.setImageResource(R.drawable.user_guide_img_a);
			iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv1.setLayoutParams(mParams);

			views.add(iv1);

			ImageView iv2 = new ImageView(this);
			iv2.setImageResource(R.drawable.user_guide_img_b);
			iv2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv2.setLayoutParams(mParams);
			views.add(iv2);

			ImageView iv3 = new ImageView(this);
			iv3.setImageResource(R.drawable.user_guide_img_c);
			iv3.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv3.setLayoutParams(mParams);
			views.add(iv3);

			ImageView iv4 = new ImageView(this);
			iv4.setImageResource(R.drawable.user_guide_img_d);
			iv4.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv4.setLayoutParams(mParams);
			views.add(iv4);
			// 设置ViewPage的适配器
			viewPager.setAdapter(new MyPagerAdapter());
			viewPager.setOnPageChangeListener(new MyPagerChangeListener());
		}
	}

	/**
	 * Opens login with the same request code as the returning-user path, so onActivityResult
	 * closes the guide in the same way.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.welcome_start_button: {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1001);
			break;
		}
		}
	}

	// 定义ViewPager适配器
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Detaches the page view but keeps it in the list, so instantiateItem can attach the same
		 * instance again when the user swipes back.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views.size();// 返回图片数量
		}

		/**
		 * The page view itself serves as the page key, which is why isViewFromObject needs only an
		 * identity comparison.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));// 添加操作
			return views.get(position);// 返回需要的ImageView
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Nothing is saved because the pages are rebuilt from resources in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	// 定义ViewPager内容变化监听器
	private class MyPagerChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		public MyPagerChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Every selection first makes all dots visible and hides the start button, so moving back
		 * from the last page restores the dots. Pages 0 to 2 then colour the matching dot orange
		 * and the rest grey; for example, selecting page 1 makes dot2 orange. Page 3 hides all
		 * four dots and shows the start button instead.
		 */
		@Override
		public void onPageSelected(int arg0) {
			dot1.setVisibility(View.VISIBLE);
			dot2.setVisibility(View.VISIBLE);
			dot3.setVisibility(View.VISIBLE);
			dot4.setVisibility(View.VISIBLE);
			findViewById(R.id.welcome_start_button).setVisibility(View.GONE);

			if (arg0 == 0) { // 滑到第1页时设置第1页为深色
				dot1.setImageResource(R.drawable.img_guide_show_nav_orange);
				dot2.setImageResource(R.drawable.img_guide_show_nav_grey);
				dot3.setImageResource(R.drawable.img_guide_show_nav_grey);
				dot4.setImageResource(R.drawable.img_guide_show_nav_grey);
			} else if (arg0 == 1) {
				dot1.setImageResource(R.drawable.img_guide_show_nav_grey);
				dot2.setImageResource(R.drawable.img_guide_show_nav_orange);
				dot3.setImageResource(R.drawable.img_guide_show_nav_grey);
				dot4.setImageResource(R.drawable.img_guide_show_nav_grey);
			} else if (arg0 == 2) {
				dot1.setImageResource(R.drawable.img_guide_show_nav_grey);
				dot2.setImageResource(R.drawable.img_guide_show_nav_grey);
				dot3.setImageResource(R.drawable.img_guide_show_nav_orange);
				dot4.setImageResource(R.drawable.img_guide_show_nav_grey);
			} else if (arg0 == 3) {
				dot1.setVisibility(View.GONE);
				dot2.setVisibility(View.GONE);
				dot3.setVisibility(View.GONE);
				dot4.setVisibility(View.GONE);
				findViewById(R.id.welcome_start_button).setVisibility(
						View.VISIBLE);
			}

		}
	}

	@Override
	public void dealPush(PushData pushData) {

	}

	/**
	 * Runs when LoginActivity returns on either path; the request code and result are ignored and
	 * the welcome screen is always closed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.onBackPressed();
	}

}
