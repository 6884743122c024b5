/*
 * Binds notification rows from a list of string-keyed maps, reusing row views through a ViewHolder
 * stored in each view's tag. getText turns missing values into empty text. create_time holds
 * seconds and is shown as "MM-dd HH:mm". Only rows whose type is "2" show the car section, with a
 * whole-yuan price made from price divided by 100.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calrilia.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 通知列表：type 1拼车通知，2网订通知（带价格），4释放网订通知
 */
public class MessageListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * The caller's list is used directly; changes to it appear after the adapter is told to
	 * refresh.
	 */
	private List<HashMap<String, Object>> data;

	public MessageListViewAdapter(Context context, List<HashMap<String, Object>> data) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; the holder then caches
			// its child views.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_listview_item, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.message_listview_item_name_textview);
			holder.msgTextView = (TextView) convertView.findViewById(R.id.message_listview_item_msg_textview);
			holder.addrTextView = (TextView) convertView.findViewById(R.id.message_listview_item_addr_textview);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.message_listview_item_time_textview);
			holder.carLayout = convertView.findViewById(R.id.message_list_item_car_layout);
			holder.priceTextView = (TextView) convertView.findViewById(R.id.messsage_listview_item_price22_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call, because a recycled view still shows the previous
		// row's values.
		HashMap<String, Object> obj = data.get(position);
		holder.nameTextView.setText(getText(obj, "send_user_name"));
		holder.msgTextView.setText(getText(obj, "content"));
		holder.addrTextView.setText(getText(obj, "route_name"));
		String time = getText(obj, "create_time");
		if (!"".equals(time)) {
			// The value is multiplied by 1000 because Date takes milliseconds; an empty time is
			// shown as empty text.
			time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
		}
		holder.timeTextView.setText(time);

		if ("2".equals(getText(obj, "type"))) {
			holder.carLayout.setVisibility(View.VISIBLE);
			// Integer division drops the remainder, so a price of 1550 is shown as "15元".
			holder.priceTextView.setText((Integer.parseInt(getText(obj, "price")) / 100) + "元");
		} else {
			// The car section is hidden for other types so a recycled type-2 row does not keep it
			// visible.
			holder.carLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * A null value becomes "" so text views never get null; any other value goes through toString.
	 */
	private String getText(HashMap<String, Object> obj, String key) {
		return obj.get(key) == null ? "" : obj.get(key).toString();
	}

	static class ViewHolder {
		TextView nameTextView;
		TextView msgTextView;
		TextView addrTextView;
		TextView timeTextView;
		View carLayout;
		TextView priceTextView;
	}
}
