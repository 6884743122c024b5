/*
 * Binds a list of evaluation records, each a map of string keys, to rows that show the author's
 * name, optional text, a date, a badge, a star rating and an avatar. getView reuses rows through a
 * ViewHolder kept in the row tag and resets each per-row widget before filling it. It also wires
 * an avatar click that opens UserHomeActivity with the record's uid. Avatars come from a header
 * folder on external storage when a file named after the MD5 of the avatar value exists; otherwise
 * a LoadImageRequestTask fetches them, and its callback checks the ImageView tag so a recycled row
 * never gets another record's picture. getView also remembers the hosting MyListView so that
 * hideAll can reach the rows on screen.
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.normal.SyncImageLoader;
import com.telderex.android.view.MyListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class PersonEvaluateListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Shared with the caller: addItem appends to this same list, and every getView call reads from
	 * it by position.
	 */
	private List<HashMap<String, Object>> data;
	/**
	 * Set only by getView when its parent is a MyListView; until then it is null and hideAll does
	 * nothing.
	 */
	private MyListView listView;
	private SyncImageLoader syncImageLoader = new SyncImageLoader();

	public PersonEvaluateListViewAdapter(Context mContext, List<HashMap<String, Object>> data) {
		super();
		this.mContext = mContext;
		this.data = data;

	}

	@Override
	public int getCount() {
		// Same as data.size(); an empty list yields 0.
		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; a position outside a non-empty list throws
		// IndexOutOfBoundsException.
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
	 * with setTag on the row and read back with getTag.
	 */
	static class ViewHolder {
		TextView nameTextView;
		TextView contentTextView;
		TextView timeTextView;
		ImageView headerImageView;
		ImageView headerVImageView;
		ImageView firstStarImageView;
		ImageView secondStarImageView;
		ImageView thirdStarImageView;
		ImageView forthStarImageView;
		ImageView fifthStarImageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final HashMap<String, Object> obj;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder built; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.evaluate_list_item, null);
			
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.evaluate_list_item_name_textview);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.evaluate_list_item_content_textview);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.evaluate_list_item_time_textview);
			holder.headerImageView = (ImageView) convertView.findViewById(R.id.evaluate_list_item_header_imageview);
			holder.headerVImageView = (ImageView) convertView.findViewById(R.id.evaluate_list_item_header_v_imageview);
			
			holder.firstStarImageView = (ImageView) convertView.findViewById(R.id.home_index_first_star_imageview);
			holder.secondStarImageView = (ImageView) convertView.findViewById(R.id.home_index_second_star_imageview);
			holder.thirdStarImageView = (ImageView) convertView.findViewById(R.id.home_index_third_star_imageview);
			holder.forthStarImageView = (ImageView) convertView.findViewById(R.id.home_index_forth_star_imageview);
			holder.fifthStarImageView = (ImageView) convertView.findViewById(R.id.home_index_fifth_star_imageview);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Captured on each call so that hideAll can walk the rows currently attached to the list.
		if (parent instanceof MyListView) {
			listView = (MyListView) parent;
		}
		// Values below are read with toString(), so a missing "name", "content", "time", "score",
		// "uid" or "userHeader" key throws NullPointerException when it is read.
		obj = data.get(position);

		//设置姓名
		holder.nameTextView.setText(obj.get("name").toString());
		//设置内容
		if("".equals(obj.get("content").toString())){
			holder.contentTextView.setVisibility(View.GONE);
		}else{
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.contentTextView.setText(obj.get("content").toString());
		}
		//设置时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The stored time is in seconds and is scaled to milliseconds before formatting in the
		// device's default time zone; for example 86400 becomes 86,400,000 ms, one day past the
		// epoch.
		holder.timeTextView.setText(sdf.format(Long.parseLong(obj.get("time").toString()) * 1000));

		// Stars two to five are reset to blank first because a recycled row still carries the
		// previous record's stars; the first star is not touched here.
		holder.secondStarImageView.setImageResource(R.drawable.img_star_blank);
		holder.thirdStarImageView.setImageResource(R.drawable.img_star_blank);
		holder.forthStarImageView.setImageResource(R.drawable.img_star_blank);
		holder.fifthStarImageView.setImageResource(R.drawable.img_star_blank);
		
		// A null identity hides the badge; a present but non-numeric identity throws
		// NumberFormatException.
		if(obj.get("identity") != null && Integer.parseInt(obj.get("identity").toString()) == 2){
			holder.headerVImageView.setVisibility(View.VISIBLE);
		}else{
			holder.headerVImageView.setVisibility(View.GONE);
		}

		// Each score point from 3 to 10 adds half a star across stars two to five, so odd scores
		// end on a half star and even scores on a full one. For example, 7 gives full second and
		// third stars, a half fourth star and a blank fifth. Scores outside 3 to 10 leave all four
		// stars blank.
		int score =Integer.parseInt(obj.get("score").toString());
		if(score == 3){
			holder.secondStarImageView.setImageResource(R.drawable.img_star_half);
		}else if(score == 4){
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
		}else if(score == 5){
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star_half);
		}else if(score == 6){
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
		}else if(score == 7){
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView.setImageResource(R.drawable.img_star_half);
		}else if(score == 8){
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView.setImageResource(R.drawable.img_star);
		}else if(score == 9){
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView.setImageResource(R.drawable.img_star);
			holder.fifthStarImageView.setImageResource(R.drawable.img_star_half);
		}else if(score == 10){
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView.setImageResource(R.drawable.img_star);
			holder.fifthStarImageView.setImageResource(R.drawable.img_star);
		}
		
		// The listener captures this call's obj, so a recycled row gets a new listener bound to
		// its current record. Casting mContext to Activity requires the adapter to be built with
		// an Activity context.
		holder.headerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent userHomeIntent = new Intent(mContext, UserHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", obj.get("uid").toString());
				userHomeIntent.putExtras(bundle);
				((Activity) mContext).startActivity(userHomeIntent);
			}
		});

		// The avatar URL is the image API base plus "/" plus the stored userHeader; for example
		// "a.jpg" gives base + "/a.jpg".
		String headerUrl = RootApi.getInstance(mContext).getModuleApi(RootApi.IMAGE_API) + "/" + obj.get("userHeader").toString();
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("url", headerUrl);
		map.put("imageView", holder.headerImageView);
		
		boolean hasCache = false;
		// The tag marks which URL the view should show; the async callback compares against it and
		// drops results for a row that has since been rebound.
		holder.headerImageView.setTag(headerUrl);
		// Clears the picture left by the previous record while the new one is decoded or fetched.
		holder.headerImageView.setImageDrawable(null);

		boolean isCache = false;
		
		// Disk caching is tried only when external storage is mounted; otherwise cache is false
		// and the map has no path.
		String sdStatus = Environment.getExternalStorageState();
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
			isCache = true;
			//如果sdcard存在的话
			try {
				// mkdir creates a single level, so the parent folder is made before the header
				// subfolder.
				String path = Environment.getExternalStorageDirectory()+"/youche";
				File file = new File(path);
				if (!file.exists())
					file.mkdir();
				path+="/header";
				file = new File(path);
				if (!file.exists())
					file.mkdir();
				// The file name is the MD5 of the raw userHeader value, so records with equal
				// values share one file.
				path+="/header_"+StringUtil.MD5(obj.get("userHeader").toString());
				file = new File(path);
				if(file.exists()){
					//如果缓存中存在那个文件的话，则不进行线程池执行
					hasCache = true;
					holder.headerImageView.setImageBitmap(BitmapFactory.decodeFile(path));
				}
				// The path is passed whether or not the file exists; if any step above throws, the
				// exception is printed and the map goes out without a path.
				map.put("path", path);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}else{
			isCache = false;
		}
		
		// isCache is true only on the mounted-storage branch; hasCache separately records that a
		// cached file was already decoded.
		map.put("cache", isCache);
		LoadImageRequestTask task = new LoadImageRequestTask(mContext,new LoadImageRequestListener() {
			
			@Override
			public void updateProgress(int paramInt) {
				
			}
			
			@Override
			public void onSuccess(LoadImageRequestResult result) {
				// Applies the bitmap only if the view's tag still equals the requested URL; a
				// cached result is decoded from its file path, otherwise from the returned stream.
				if(result.getUrl().equals(result.getImageView().getTag())){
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
		// A cache hit has already set the bitmap, so no task is started.
		if(!hasCache)
			task.execute(map);
		return convertView;
	}

	/**
	 * Hides the editor in every row on screen, then shows the one inside the row this listener was
	 * built for.
	 */
	private class OnViewClickListener implements View.OnClickListener {

		private View mainView;

		public OnViewClickListener(View view) {
			mainView = view;
		}

		@Override
		public void onClick(View v) {
			hideAll();
			mainView.findViewById(R.id.evaluate_item_content_editext).setVisibility(View.VISIBLE);
			switch (v.getId()) {
			}
		}
	}

	/**
	 * Hides the evaluate_item_content_editext view in each child currently attached to the list;
	 * rows scrolled off screen are not children and keep their state.
	 */
	public void hideAll() {
		if (listView == null) {
			return;
		}
		for (int i = 0; i < listView.getChildCount(); i++) {
			listView.getChildAt(i).findViewById(R.id.evaluate_item_content_editext).setVisibility(View.GONE);
		}
	}

	/**
	 * Appends to the shared list without calling notifyDataSetChanged, so the caller must call it
	 * for the new row to appear.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}
}
