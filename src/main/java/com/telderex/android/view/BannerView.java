/*
 * Shows a paging banner strip. setData turns each Banner into a display-wide ImageView plus a grey
 * indicator dot, hands the shared views list to an inner PagerAdapter, and starts a Handler loop
 * that moves to the next page every 3 seconds and wraps to the first page after the last. A
 * page-change listener recolours the dots so the selected one turns orange. Images come from an
 * external-storage file named by an MD5 of the URL when that file exists, and otherwise from a
 * LoadImageRequestTask whose callback checks the view's tag before setting the bitmap. The loop is
 * cancelled on detach and restarted on attach when pages exist.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.activity.HtmlNoTitleActivity;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.api.model.Banner;
import com.telderex.android.common.ImageUtils;
import com.telderex.android.normal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BannerView extends FrameLayout{
	private MyViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * Page index the slide task last moved to or saw. When the pager's current item differs at the
	 * next tick, the user swiped in between, and that tick does not advance.
	 */
	private int lastAutoSlideViewIndex;
	private Context context;
	private int banner_width;
	private int banner_height;
	/**
	 * Page views shared by setData, the adapter and the slide task. Dots are added to dotLayout in
	 * the same loop, so dot i belongs to page i.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private Handler slideHandler = new Handler();
	/**
	 * Current auto-slide runnable. It is replaced on each slidePagerView call, so removeCallbacks
	 * always targets the latest pending one.
	 */
	private Runnable slideTask;
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	public BannerView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void init(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.banner_view, this);
		
		viewPager = (MyViewPager) findViewById(R.id.banner_viewpage);
		dotLayout = (LinearLayout) findViewById(R.id.banner_view_dot_layout);
		
		
		// The context is cast to Activity, so the view must be built with an Activity context or
		// this throws ClassCastException.
		WindowManager wm = ((Activity)context).getWindowManager();
		banner_width = wm.getDefaultDisplay().getWidth();
		// Height keeps a 3.2:1 ratio to width. For example, a 1080 px display gives
		// (int)(1080/3.2) = 337 px.
		banner_height = (int)(banner_width/(3.2));
	}
	
	/**
	 * Earlier views and dots are cleared first, and every non-empty call restarts the single
	 * 3-second loop. The adapter is set even when the list is
	 * null or empty.
	 */
	public void setData(ArrayList<Banner> banners){
		// The pending slide is cancelled before the views list is rebuilt, so the old runnable
		// does not step through pages that are about to be replaced.
		slideHandler.removeCallbacks(slideTask);
		views.clear();
		dotLayout.removeAllViews();
		lastAutoSlideViewIndex = 0;
		if(banners!=null&&banners.size()>0){
			// Every page view shares this one LayoutParams instance, so all pages get the same
			// banner_width by banner_height size.
			android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(banner_width, banner_height);
			for (final Banner b : banners) {
				ImageView iv = new ImageView(context);
				ImageView dotV = new ImageView(context);
				dotV.setImageResource(R.drawable.img_guide_show_nav_grey);
				dotLayout.addView(dotV);
				// loadImage tags iv with the URL before any async result arrives, so a late result
				// can be matched to the right view.
				loadImage(b.getImg(), iv);
				
				iv.setLayoutParams(p);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				views.add(iv);
				iv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Clicks act on type "web" alone. An out value of "0" opens the URL in
						// HtmlNoTitleActivity with a fixed title, "1" sends an ACTION_VIEW intent
						// for the URL, and any other value does nothing.
						if("web".equals(b.getType())){
							if("0".equals(b.getOut())){
								Intent intent = new Intent(context, HtmlNoTitleActivity.class);
								Bundle bd = new Bundle();
								bd.putString("title", "广告模块");
								bd.putString("url", b.getUrl());
								intent.putExtras(bd);
								context.startActivity(intent);
							}else{
								if("1".equals(b.getOut())){
									Intent intent = new Intent();        
								    intent.setAction("android.intent.action.VIEW");    
								    Uri content_url = Uri.parse(b.getUrl());   
								    intent.setData(content_url);  
								    context.startActivity(intent);
								}
							}
						}
					}
				});
			}
			// Started once, after every page view exists, so the first tick sees the full page
			// count.
			slidePagerView();
		}
		// A new adapter on each call makes the pager read views.size() afresh, including zero
		// pages after an empty call.
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());
	}
	
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * index is the pager position, which equals the dot index because both lists are filled in
		 * the same loop.
		 */
		@Override
		public void onPageSelected(int index) {
			//所有标记复位
			for (int i=0;i<dotLayout.getChildCount();i++) {
				((ImageView)dotLayout.getChildAt(i)).setImageResource(R.drawable.img_guide_show_nav_grey);
			}
			
			//当前选中项设置为标记
			((ImageView)dotLayout.getChildAt(index)).setImageResource(R.drawable.img_guide_show_nav_orange);
		}
	}
	
	/**
	 * Adapter backed directly by views. instantiateItem adds the prebuilt ImageView to the
	 * container and returns it as the key, so isViewFromObject can compare by identity, and
	 * destroyItem removes it again.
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

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	
	/**
	 * The previous task is cancelled before a new one is made, so repeated calls replace the
	 * pending slide rather than adding another.
	 */
	public void slidePagerView(){
		slideHandler.removeCallbacks(slideTask);
		slideTask = new Runnable() {
			//实现自动翻页
			public void run() {
				//当页面切换时如果没有被别人手动切换
				if(lastAutoSlideViewIndex==viewPager.getCurrentItem()){
					// Example with 3 pages: index 0 goes to 1, 1 goes to 2, and 2 (size minus 1)
					// wraps to 0.
					if(viewPager.getCurrentItem()<views.size()-1){
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
					}else{
						viewPager.setCurrentItem(0);
					}
				}
				// Recorded after any move, so the next tick can tell whether a swipe happened in
				// between.
				lastAutoSlideViewIndex = viewPager.getCurrentItem();
				// Reschedules itself on every run until the view is detached or new data is set.
				slidePagerView();
			}
		};
		slideHandler.postDelayed(slideTask, 3000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With no pages from setData, no task is posted on attach.
		if(!views.isEmpty()){
			slidePagerView();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback ends the self-rescheduling loop. Otherwise it would keep posting
		// every 3 seconds after the view leaves the window.
		slideHandler.removeCallbacks(slideTask);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Tags imageView with the URL. When external storage is mounted, it creates youche/header if
	 * needed and looks for header_<MD5 of url>. A cache hit is decoded at banner size and shown at
	 * once, and no task runs. On a miss, the task gets the url, the view, the cache flag and, when
	 * storage is usable, the cache path.
	 */
	public void loadImage(String headerUrl, ImageView imageView) {
		boolean hasCache = false;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", headerUrl);
		map.put("imageView", imageView);
		
		// The async callback compares the result URL with this tag, so a view reused for another
		// URL ignores stale results.
		imageView.setTag(headerUrl);
		
		boolean cache = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cache = true;
			try {
				String path = Environment.getExternalStorageDirectory()
						+ "/youche";
				File f = new File(path);
				if (!f.exists()) {
					f.mkdir();
				}

				path = Environment.getExternalStorageDirectory() + "/youche/"
						+ "header";
				f = new File(path);
				if (!f.exists()) {
					f.mkdir();
				}

				path = Environment.getExternalStorageDirectory() + "/youche/"
						+ "header/header_" + StringUtil.MD5(headerUrl);
				f = new File(path);
				if (f.exists()) {
					hasCache = true;
					Bitmap bitmap = ImageUtils.resizeBitmap(path, banner_width, banner_height);
					imageView.setImageBitmap(bitmap);
				}
				// The path is put in the map whether or not the file exists.
				map.put("path", path);
			} catch (Exception e) {
				// If the exception comes before a cache hit is found, hasCache stays false and the
				// task below still runs.
				e.printStackTrace();
			}
		}
		map.put("cache", cache);
		
		LoadImageRequestTask task = new LoadImageRequestTask(context, new LoadImageRequestListener() {

			@Override
			public void onSuccess(LoadImageRequestResult result) {
				// 检测图片和imageview是否匹配
				if (result.getUrl().equals(result.getImageView().getTag())) {
					// Cached results are decoded from the file path. Others are decoded from the
					// returned stream.
					if (result.isCache()) {
						result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
					} else {
						Bitmap bitmap = BitmapFactory.decodeStream(result.getInStream());
						result.getImageView().setImageBitmap(bitmap);
					}
				}
			}

			@Override
			public void onFailed(LoadImageRequestResult result) {
			}

			@Override
			public void updateProgress(int progress) {
			}
		});
		// A cache hit was already displayed above, so no download is started.
		if (!hasCache) {// 缓存中没有
			task.execute(map);
		}
	}

}
