/*
 * Lists car brands or models by name with an icon, using recycled ViewHolder rows. An icon comes
 * from an external-storage file cache when one exists. Otherwise a placeholder is shown and a
 * LoadImageRequestTask is started with the URL, the view, the cache path and the cache flag. The
 * icon view's tag holds the URL it currently expects, and the success callback draws only while
 * the result URL still matches, so late results do not land on recycled rows. Maps with a "detail"
 * key hide the right-hand image and use a different cache folder.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.SyncImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBrandListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private SyncImageLoader syncImageLoader;
	private List<HashMap<String, Object>> data;

	public CarBrandListViewAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.syncImageLoader = new SyncImageLoader();
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.isEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.isEmpty() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    static class ViewHolder {  
    	TextView nameTextView;  
    	ImageView iconImageView; 
    	ImageView rightImageView;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
	        LayoutInflater inflater = LayoutInflater.from(mContext);  
			convertView = inflater.inflate(R.layout.car_model_list_item, null);
	        holder = new ViewHolder();
	        holder.nameTextView = (TextView) convertView
	                        .findViewById(R.id.car_model_list_item_name_textview);
	        holder.iconImageView = (ImageView) convertView
	                .findViewById(R.id.car_model_list_item_icon_imageview);
	        holder.rightImageView = (ImageView) convertView
	                .findViewById(R.id.car_model_list_item_right_imageview);
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> obj = data.get(position);
		holder.nameTextView.setText(obj.get("name").toString());
		// Clearing the tag first means that a recycled row whose new item has no icon URL will not
		// accept a late result for its previous URL.
		holder.iconImageView.setTag("");
		if (obj.get("icon") != null) {
			boolean hasCache = false;
			if (obj.get("icon").toString().equals("")) {
				holder.iconImageView.setImageResource(R.drawable.img_profile_defult);
			} else {
				String headerUrl = obj.get("icon").toString();
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("url", headerUrl);
				item.put("imageView", holder.iconImageView);
				holder.iconImageView.setTag(headerUrl);
				boolean iscache = false;
				// The cache flag is set and a file path built only when external storage is
				// mounted; otherwise the task receives no path and a false cache flag.
				if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					iscache = true;
					try {
						String sdCardPath = Environment.getExternalStorageDirectory() + "/youche";
						File file = new File(sdCardPath); 
						if(!file.exists()){
							file.mkdir();
						}
						if(obj.get("detail") != null) {
							sdCardPath += "/car_brand";
						} else {
							sdCardPath += "/car_brand_detail";
						}
						
						file = new File(sdCardPath); 
						if(!file.exists()){
							file.mkdir();
						}
						// The file name is "car_brand" plus the item id; for example, id 12
						// without "detail" gives <external
						// storage>/youche/car_brand_detail/car_brand12. A missing "id" throws
						// inside the try, the catch absorbs it, no path is stored, and the icon is
						// fetched instead.
						sdCardPath += ("/car_brand"+obj.get("id").toString());
						file = new File(sdCardPath);
						if (file.exists()) {
							hasCache = true;
							holder.iconImageView.setImageBitmap(BitmapFactory.decodeFile(sdCardPath));
						}
						item.put("path", sdCardPath);
					} catch (Exception e) {
						 e.printStackTrace();
					}
				}
				item.put("cache", iscache);
				LoadImageRequestTask task = new LoadImageRequestTask(mContext, new LoadImageRequestListener(){
					@Override
					public void onSuccess(LoadImageRequestResult result) {
						
						// Compares the result URL with the tag set in getView; if the row has
						// since been bound to another URL, the result is dropped.
						if (result.getUrl().equals(result.getImageView().getTag().toString())) {
							Log.i("youche_car_brand", result.getUrl());
							Log.i("youche_car_brand", result.getImageView().getTag().toString());
							// A cached result is decoded from its file path, and a fresh one from
							// the returned stream.
							if (result.isCache()) {
								result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
							} else {
								result.getImageView().setImageBitmap(BitmapFactory.decodeStream(result.getInStream()));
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
				// The task runs only on a cache miss, because a hit has already drawn the file
				// above.
				if (!hasCache) {
					holder.iconImageView.setImageResource(R.drawable.img_profile_defult);
					task.execute(new Map[]{item});
				}
			}	
		} else {
			holder.iconImageView.setImageResource(R.drawable.img_profile_defult);
		}
		// The same "detail" key that chooses the cache folder also hides the right-hand image.
		if (obj.get("detail") != null) {
			holder.rightImageView.setVisibility(View.GONE);
		} else {
			holder.rightImageView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	private class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}

	private void loadImage(final String mImageUrl, final ImageView mImageView) {

		CallbackImplements callbackImplements = new CallbackImplements(
				mImageView);
		// 使用SyncImageLoader来异步加载图片
		Drawable cacheImage = syncImageLoader.loadDrawable(mImageUrl,
				callbackImplements);

		if (cacheImage != null) {
			mImageView.setImageDrawable(cacheImage);
		}
	}
	
	public void addItem(HashMap<String, Object> obj){  
		data.add(obj);
    }

}
