/*
 * Shows a plain list of names taken from each map's "name" key. Every getView call inflates a new
 * row and builds a new ViewHolder, so convertView is never reused. addItem appends to the same
 * list the constructor received.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import java.util.HashMap;
import java.util.List;

public class CarBrandDetailListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<HashMap<String, Object>> data;

	public CarBrandDetailListViewAdapter(Context context,
			List<HashMap<String, Object>> data) {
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
	
    static class ViewHolder {  
    	TextView nameTextView;  
    	ImageView iconImageView;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        LayoutInflater inflater = LayoutInflater.from(mContext);  
        convertView = inflater.inflate(R.layout.car_model_detail_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.nameTextView = (TextView) convertView
                        .findViewById(R.id.car_model_detail__list_item_name_textview);
        holder.iconImageView = (ImageView) convertView
                .findViewById(R.id.car_model_detail__list_item_icon_imageview);
        convertView.setTag(holder);

		// The "name" value must be non-null, since it is read with toString.
		HashMap<String, Object> obj = data.get(position);
		holder.nameTextView.setText(obj.get("name").toString());

		return convertView;
	}

	private class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Appends to the list the adapter reads, so the new row appears once the list view refreshes.
	 */
	public void addItem(HashMap<String, Object> obj) {
		data.add(obj);
	}
	
	
}
