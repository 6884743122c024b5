/*
 * Binds ride-route rows, each a HashMap of route fields, to the index_route_list_item3 layout,
 * reusing row views through a ViewHolder kept in the view tag. Each bind formats the start time
 * relative to today. It shows or hides area names, seat text, price and a verification badge
 * according to the row's values. The routeType picks the layout: "find_driver" rows can show a
 * chat button that opens PersonChatActivity, and other rows show a price. Header images are loaded
 * through ImageUtil from the image API base URL, and addItem appends to the same list the caller
 * passed in.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.api.RootApi;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UCarIndexListViewAdapter extends BaseAdapter{
	private Context mContext = null;
	/**
	 * Held by reference, so addItem and the caller share this list.
	 */
	private List<HashMap<String, Object>> data;
	
	public UCarIndexListViewAdapter(Context context, List<HashMap<String, Object>> list) {
		mContext = context;
		data = list;
	}

	@Override
	public int getCount() {
		// An empty list yields 0; otherwise the count is the list size.
		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's map, or null when the list is empty.
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if rows are reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A null convertView means a new row is inflated and its child views are cached in a
		// ViewHolder tag for later reuse.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.index_route_list_item3, null);
			holder = new ViewHolder();
			holder.startDateTextView = (TextView)convertView.findViewById(R.id.ucar_img_date_textview);
			holder.startNameTextView = (TextView)convertView.findViewById(R.id.start_addr_textview);
			holder.endNameTextView = (TextView)convertView.findViewById(R.id.end_addr_textview);
			holder.startCircleNameTextView = (TextView)convertView.findViewById(R.id.start_addr_cicle_textview);
			holder.endCircleNameTextView = (TextView)convertView.findViewById(R.id.end_addr_circle_textview);
			holder.seatTextView = (TextView)convertView.findViewById(R.id.ucar_seat_textview);
			holder.priceTextView = (TextView)convertView.findViewById(R.id.ucar_price_textview);
			holder.priceTitleTextView = (TextView)convertView.findViewById(R.id.ucar_price_title_textview);
			holder.userNameTextView = (TextView)convertView.findViewById(R.id.ucar_username_textview);
			holder.carInfoTextView = (TextView)convertView.findViewById(R.id.ucar_car_info_textview);
			holder.headerLinerLayout = (LinearLayout)convertView.findViewById(R.id.ucar_header_layout);
			holder.typeImageView = (TextView)convertView.findViewById(R.id.ucar_type_imageview);
			holder.headerImageView = (ImageView)convertView.findViewById(R.id.ucar_item_header_imageview);
			holder.chatButton = (Button)convertView.findViewById(R.id.index_route_list_chat_button);
			holder.priceLinearLayout = (LinearLayout)convertView.findViewById(R.id.index_route_list_price_button);
			holder.headerVImage = (ImageView)convertView.findViewById(R.id.ucar_item_header_v_imageview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Declared final so the chat click listener created below captures this row's map.
		final HashMap<String, Object> obj = data.get(position);
		
		SimpleDateFormat sdf1= new SimpleDateFormat("HH:mm", Locale.CHINA);
		SimpleDateFormat sdf2= new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// "startTime" is epoch seconds, and multiplying by 1000 gives milliseconds. Locale.CHINA
		// fixes the formatting locale, while the time zone is the device default.
		Date date = new Date(Long.parseLong(obj.get("startTime").toString())*1000);
		// A long_flag of "1" takes the label from route_schedule_str and puts it before the HH:mm
		// time, with no date shown.
		if(obj.get("long_flag").toString().equals("1")){
			holder.startDateTextView.setText(obj.get("route_schedule_str").toString()+sdf1.format(date));
		}else{
			String dateData = sdf2.format(date);
			// Dates are compared as yyyy-MM-dd strings, so any time on today's calendar date gets
			// the today label and any time on tomorrow's gets the tomorrow label, while other
			// dates stay in full. Once dateData is replaced by the today label, it can no longer
			// match tomStr.
			if(dateData.equals(sdf2.format(new Date()))){
				dateData = "今天  ";
			}
			// Tomorrow is now plus 86,400,000 ms (3600 × 1000 × 24), reduced to its calendar date.
			String  tomStr = sdf2.format(new Date(new Date().getTime() + 3600 * 1000 * 24));
			if(dateData.equals(tomStr)){
				dateData = "明天  ";
			}
			holder.startDateTextView.setText(dateData+" "+sdf1.format(date));
		}
		
		// An identity of 2 shows the header's V badge; a missing value or any other number hides
		// it.
		if(obj.get("identity")!=null && Integer.parseInt(obj.get("identity").toString())==2){
			holder.headerVImage.setVisibility(View.VISIBLE);
		}else{
			holder.headerVImage.setVisibility(View.GONE);
		}
		
		// Area names are optional; a null or empty value hides the view, so a recycled row does
		// not keep showing a previous row's name.
		if(obj.get("start_area_name")!=null && !obj.get("start_area_name").toString().equals("")){
			holder.startCircleNameTextView.setText(obj.get("start_area_name").toString());
			holder.startCircleNameTextView.setVisibility(View.VISIBLE);
		}else{
			holder.startCircleNameTextView.setVisibility(View.GONE);
		}
		holder.startNameTextView.setText(obj.get("startName").toString());
		if(obj.get("end_area_name")!=null && !obj.get("end_area_name").toString().equals("")){
			holder.endCircleNameTextView.setText(obj.get("end_area_name").toString());
			holder.endCircleNameTextView.setVisibility(View.VISIBLE);
		}else{
			holder.endCircleNameTextView.setVisibility(View.GONE);
		}
		holder.endNameTextView.setText(obj.get("endName").toString());
		
		holder.carInfoTextView.setText(obj.get("carBrand").toString().trim());
		// find_driver rows label seats as passengers and hide the price. Other route types show
		// remaining seats, hide the chat button and show the price.
		if(obj.get("routeType").toString().equals("find_driver")){
			holder.seatTextView.setText("乘客："+obj.get("seat").toString());
			holder.priceLinearLayout.setVisibility(View.GONE);
			// The current user's id comes from ConfigManager's user_id property and is compared
			// with the row's create_uid.
			String uid = ConfigManager.getInstance(mContext).getProperty("user_id").toString();
			// no chat button on the current user's own routes
			if(uid != null && obj.get("create_uid") != null && uid.equals(obj.get("create_uid").toString())){
				holder.chatButton.setVisibility(View.GONE);
			}else{
				holder.chatButton.setVisibility(View.VISIBLE);
			}
		}else{
			holder.seatTextView.setText("余座："+obj.get("seat").toString()+"位");
			holder.chatButton.setVisibility(View.GONE);
			holder.priceLinearLayout.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind so it uses this row's map, not that of the row that
		// last used the recycled view. The chat screen receives route 0 with the creator's name,
		// id and header.
		holder.chatButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(mContext,PersonChatActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("route", 0);
				bd.putString("user_name", obj.get("userName").toString());
				bd.putString("creater_uid", obj.get("create_uid").toString());
				bd.putString("user_icon", obj.get("userHeader").toString());
				sendIntent.putExtras(bd);
				mContext.startActivity(sendIntent);
			}
		});
		// The title is made visible first because a recycled row may have had it hidden by the
		// free case below.
		holder.priceTitleTextView.setVisibility(View.VISIBLE);
		// price is stored in cents
		if(Integer.parseInt(obj.get("price").toString())/100 <=0){
			if(obj.get("routeType").toString().equals("find_passenger")){
				holder.priceTextView.setText("免费");
				holder.priceTitleTextView.setVisibility(View.GONE);
			}else{
				holder.priceTextView.setText("0");
			}
		}else{
			holder.priceTextView.setText((""+Integer.parseInt(obj.get("price").toString())/100));
			holder.priceTitleTextView.setVisibility(View.VISIBLE);
		}
		
		holder.userNameTextView.setText(obj.get("userName").toString());
		
		//loadImage
		if(obj.get("userHeader")!=null && !obj.get("userHeader").toString().equals("")){
			// userHeader is appended to the image API base with a "/" whatever its form, even if
			// it already starts with "http".
			String headerUrl = RootApi.getInstance(mContext).getModuleApi(RootApi.IMAGE_API)+"/"+obj.get("userHeader").toString();
			ImageUtil.loadImage(mContext, headerUrl, holder.headerImageView);
		}else{
			// Clearing the tag and resetting to the default avatar keeps a recycled row from
			// showing the previous user's picture.
			holder.headerImageView.setTag(null);
			holder.headerImageView.setImageResource(R.drawable.img_profile_defult);
		}
		
		return convertView;
	}
	
	/**
	 * Child views are looked up once per inflated row and reused on every bind.
	 */
	static class ViewHolder{
		LinearLayout headerLinerLayout;
		LinearLayout priceLinearLayout;
		TextView startDateTextView;
		TextView startNameTextView;
		TextView endNameTextView;
		TextView startCircleNameTextView;
		TextView endCircleNameTextView;
		TextView seatTextView;
		TextView priceTextView;
		TextView priceTitleTextView;
		TextView userNameTextView;
		TextView carInfoTextView;
		Button bianjiButton;
		Button chatButton;
		Button xiangceButton;
		Button renzhengButton;
		TextView typeImageView;
		ImageView headerImageView;
		ImageView headerVImage;
	}
	

	/**
	 * Appends to the shared list without calling notifyDataSetChanged, so the list view changes
	 * only after the adapter is refreshed.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}
}
