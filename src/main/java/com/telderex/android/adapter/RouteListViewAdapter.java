/*
 * Binds route records to list rows that show price, distance, departure time, free and total
 * seats, start and end addresses and driver details, reusing rows through a ViewHolder in the row
 * tag. Each bind first restores the row's default look, then switches it to the recruit-driver
 * style when the record's RecruitDriver value is "true".
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import java.util.HashMap;
import java.util.List;

public class RouteListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Shared with the caller; addItem appends to this same list and getView reads from it by
	 * position.
	 */
	private List<HashMap<String, Object>> data;

	public RouteListViewAdapter(Context mContext, List<HashMap<String, Object>> data) {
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
	 * Along with the child views, it holds the car header's original background, captured once at
	 * inflation so that later binds can restore it.
	 */
	static class ViewHolder {
		//线路
		TextView priceTextView;
		
		TextView distanceTitleTextView;
		TextView distanceTextView;
		
		TextView timeTextView;
		TextView cansitCountTextView;
		TextView totalSitCountTextView;
		TextView startAddressTextView;
		TextView endAddressTextView;
		
		//司机
		TextView driverName;
		TextView driverAge;
		RelativeLayout driverHeader;
		RelativeLayout carHeader;
		Drawable carHeaderBackground;
		
		ImageView driverHeaderTagImageView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final HashMap<String, Object> obj;
		// Inflates and builds a holder only when no row is offered for reuse; otherwise the holder
		// saved in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.route_list_item_test, null);
			holder = new ViewHolder();

			holder.priceTextView = (TextView)convertView.findViewById(R.id.route_list_item_price);
			holder.distanceTitleTextView = (TextView)convertView.findViewById(R.id.route_list_item_driver_image_title2);
			holder.distanceTextView = (TextView)convertView.findViewById(R.id.route_list_item_distance);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.route_list_item_time);
			holder.cansitCountTextView = (TextView)convertView.findViewById(R.id.route_list_item_cansitCount);
			holder.totalSitCountTextView = (TextView)convertView.findViewById(R.id.route_list_item_totalSitCount);
			holder.startAddressTextView = (TextView)convertView.findViewById(R.id.route_list_item_startAddress);
			holder.endAddressTextView = (TextView)convertView.findViewById(R.id.route_list_item_endAddress);
			
			//司机
			holder.driverName = (TextView)convertView.findViewById(R.id.route_list_item_driver_name);
			holder.driverAge = (TextView)convertView.findViewById(R.id.route_list_item_driver_age);
			holder.driverHeader = (RelativeLayout)convertView.findViewById(R.id.route_list_item_driverHeader);
			holder.carHeader = (RelativeLayout)convertView.findViewById(R.id.route_list_item_carHeader);
			// Saved before any bind can replace it with the recruit image; restoring this Drawable
			// is how a recycled row gets back the layout's own background.
			holder.carHeaderBackground = holder.carHeader.getBackground();

			holder.driverHeaderTagImageView = (ImageView) convertView.findViewById(R.id.route_list_item_driverHeader_tag_imageview);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each key below is read with toString(), so a missing key other than the two area names
		// throws NullPointerException.
		obj = data.get(position);

		// Values get fixed units and labels; for example CanSitCount 2 and TotalSitCount 4 show
		// "余座：2" and "/4".
		holder.priceTextView.setText(obj.get("Price").toString() + " RMB/座");
		holder.distanceTextView.setText(obj.get("Distance").toString() + "km");
		holder.timeTextView.setText(obj.get("Time").toString());
		
		holder.cansitCountTextView.setText("余座：" + obj.get("CanSitCount").toString());
		holder.totalSitCountTextView.setText("/" + obj.get("TotalSitCount").toString());
		// The area name and a space are prefixed only when the area is present and non-empty; area
		// "X" with address "Y" gives "X Y", otherwise just "Y".
		if(obj.get("start_area_name") != null && !obj.get("start_area_name").toString().equals("")){
			holder.startAddressTextView.setText(obj.get("start_area_name").toString() + " " + obj.get("StartAddress").toString());
		}else{
			holder.startAddressTextView.setText(obj.get("StartAddress").toString());
		}
		
		if(obj.get("end_area_name") != null && !obj.get("end_area_name").toString().equals("")){
			holder.endAddressTextView.setText( obj.get("end_area_name").toString() + " " + obj.get("EndAddress").toString());
		}else{
			holder.endAddressTextView.setText(obj.get("EndAddress").toString());
		}
		
		holder.driverName.setText(obj.get("DriverName").toString());
		holder.driverAge.setText(" "+ obj.get("DriverAge").toString() + "岁");
		
		// The driver label, the background and the distance views are reset first because a
		// recycled row may still carry the recruit style from its previous record.
		holder.driverHeaderTagImageView.setImageResource(R.drawable.img_label_driver);
		holder.carHeader.setBackgroundDrawable(holder.carHeaderBackground);
		
		holder.distanceTitleTextView.setVisibility(View.VISIBLE);
		holder.distanceTextView.setVisibility(View.VISIBLE);
		
		if(position%3 == 0 || position % 3 == 1){
			
		}else if(position % 3 == 2){
			
		}
		
		// Compares the string form, so both a Boolean true and the string "true" match; recruit
		// rows swap the background and label and hide both distance views.
		if(obj.get("RecruitDriver").toString().equals("true")){
			holder.carHeader.setBackgroundResource(R.drawable.img_recruit_driver);
			holder.distanceTitleTextView.setVisibility(View.GONE);
			holder.distanceTextView.setVisibility(View.GONE);
			
			holder.driverHeaderTagImageView.setImageResource(R.drawable.img_label_leader);
		}
		
		return convertView;
	}


	/**
	 * Appends to the shared list without calling notifyDataSetChanged, so the caller must call it
	 * for the new row to appear.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}

	private class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

}
