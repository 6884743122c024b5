/*
 * Feeds a two-column grid of cars. Each cell shows the plate from the "chepai" key and a checked
 * or blank box from the "select" key. Cells are recycled through a ViewHolder stored as the view
 * tag, and the divider lines are switched per position so that the right column and the last row
 * drop their outer lines. The list passed in is kept by reference, so the grid shows addItem calls
 * and any outside changes to that list after the next refresh.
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

public class AddRouteCarGridViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private SyncImageLoader syncImageLoader;
	private List<HashMap<String, Object>> data;
	
	public AddRouteCarGridViewAdapter(Context context,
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
	        LayoutInflater inflater = LayoutInflater.from(mContext);  
			convertView = inflater.inflate(R.layout.car_item_new, null);
			viewHolder = new ViewHolder();
			viewHolder.rightLineTextView = (TextView) convertView.findViewById(R.id.car_item_new_right_line_textview);
			viewHolder.bottomLineTextView = (TextView) convertView.findViewById(R.id.car_item_new_bottom_line_textview);
			viewHolder.chepaiTextView = (TextView) convertView.findViewById(R.id.car_item_new_chepai_textview);
			viewHolder.selectButton = (ImageView) convertView.findViewById(R.id.car_item_new_select_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each map must hold non-null "chepai" and "select" values, since both are read with
		// toString; "select" equal to "1" gives the checked box.
		HashMap<String, Object> obj = data.get(position);
		viewHolder.chepaiTextView.setText(obj.get("chepai").toString());
		
		if (obj.get("select").toString().equals("1")) {
			viewHolder.selectButton.setImageResource(R.drawable.btn_checked);
		} else {
			viewHolder.selectButton.setImageResource(R.drawable.btn_blank);
		}
		
		// Odd positions form the right-hand column, so they drop the right divider, while even
		// positions show it; both branches are needed because the cell may be recycled.
		if (position%2 == 1) {
			viewHolder.rightLineTextView.setVisibility(View.GONE);
		} else {
			viewHolder.rightLineTextView.setVisibility(View.VISIBLE);
		}
		
		// 最后一行不显示底部分隔线
		viewHolder.bottomLineTextView.setVisibility(View.VISIBLE);
		// Visibility is reset just above because a recycled cell may still carry GONE from its
		// last position. With an even count the last two positions form the last row, so 6 items
		// hides the line at positions 4 and 5. With an odd count only the last lone cell is
		// hidden, so 5 items hides it at position 4 only.
		if (data.size()%2 == 0) {
			if (position == (data.size()-1) || position == (data.size() - 2)) {
				viewHolder.bottomLineTextView.setVisibility(View.GONE);
			}
		} else {
			if (position == data.size() - 1) {
				viewHolder.bottomLineTextView.setVisibility(View.GONE);
			}
		}	
		
		return convertView;
	}
	
	private class OnButtonClick implements View.OnClickListener {  
		@Override 
		public void onClick(View v) {  

		}  
	}  
	
	/**
	 * Holds the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	static class ViewHolder {  
		TextView rightLineTextView;
		TextView bottomLineTextView;
		TextView chepaiTextView;
		ImageView selectButton;  
	}
	
    /**
     * Passes the URL and a CallbackImplements that wraps the target view to the shared
     * SyncImageLoader. Only a non-null drawable returned directly is applied here.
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
