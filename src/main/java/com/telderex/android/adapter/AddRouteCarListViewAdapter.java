/*
 * Feeds a single-column list of cars. Each row shows the brand, the plate and a header image
 * loaded by URL, with a tick shown only for the selected car. Rows are recycled through a
 * ViewHolder kept in the view tag, so every visibility is set both ways on each bind. The data
 * list is kept by reference, and addItem appends to it.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.SyncImageLoader;

import java.util.HashMap;
import java.util.List;

public class AddRouteCarListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private SyncImageLoader syncImageLoader;
	private List<HashMap<String, Object>> data;
	
	public AddRouteCarListViewAdapter(Context context,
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
		// Returns null for an empty list; on a non-empty list, an out-of-range position throws
		// from List.get.
		return data.isEmpty() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
	        LayoutInflater inflater = LayoutInflater.from(mContext);  
			convertView = inflater.inflate(R.layout.add_route_car_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.brandTextView = (TextView) convertView.findViewById(R.id.add_route_car_list_item_brand_textview);
			viewHolder.chepaiTextView = (TextView) convertView.findViewById(R.id.add_route_car_list_item_chepai_textview);
			viewHolder.bottomLineTextView = (TextView) convertView.findViewById(R.id.add_route_car_list_item_bottom_line_textview);
			viewHolder.carHeader = (ImageView) convertView.findViewById(R.id.add_route_car_list_item_header_imageview);
			viewHolder.selectImageView = (ImageView) convertView.findViewById(R.id.add_route_car_list_item_select_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each map must hold non-null "brand", "chepai", "carHeader" and "select" values, since
		// all are read with toString; "select" equal to "1" shows the tick.
		HashMap<String, Object> obj = data.get(position);
		viewHolder.brandTextView.setText(obj.get("brand").toString());
		viewHolder.chepaiTextView.setText(obj.get("chepai").toString());

		//图片
		loadImage(obj.get("carHeader").toString(), viewHolder.carHeader);
		if (obj.get("select").toString().equals("1")) {
			viewHolder.selectImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectImageView.setVisibility(View.GONE);
		}
		
		// Only the last row hides its bottom divider; with 3 cars, positions 0 and 1 show it and
		// position 2 does not.
		if (position == data.size()-1) {
			viewHolder.bottomLineTextView.setVisibility(View.GONE);
		} else {
			viewHolder.bottomLineTextView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private class OnButtonClick implements View.OnClickListener {  
		@Override 
		public void onClick(View v) {  

		}  
	}  
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {  
		TextView brandTextView;
		TextView chepaiTextView;
		TextView bottomLineTextView;
		ImageView carHeader;
		ImageView selectImageView;  
	}
	
    /**
     * Hands the URL and a CallbackImplements that wraps the view to the shared SyncImageLoader. A
     * drawable returned directly is applied at once; otherwise the view keeps whatever image it
     * already had.
     */
    private void loadImage(final String mImageUrl,  
    		final ImageView mImageView) {
 
        CallbackImplements callbackImplements = new CallbackImplements(mImageView);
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
