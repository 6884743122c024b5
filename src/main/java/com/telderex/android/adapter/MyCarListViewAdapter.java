/*
 * Binds the user's cars from a list of string-keyed maps into rows with photo, plate, model,
 * displacement, gear, status label and a delete area, reusing views through a ViewHolder tag.
 * Authenticated cars get the normal label, while other cars get a grey label that opens
 * CarAuthActivity with the car's details. A showDelete value of 1 reveals the delete area, whose
 * button calls DeleteCarAsyncTask and on success asks MyDriveActivity to remove the row. Images
 * load through one shared SyncImageLoader, and a cached drawable is applied at once. The context
 * is cast to Activity, NormalActivity and MyDriveActivity, so the adapter must be built with a
 * MyDriveActivity.
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.CarAuthActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.api.user.car.DeleteCarAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.SyncImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 我的车辆列表：编辑状态下可删除，未认证的车点认证图标去上传认证照片
 */
public class MyCarListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * One loader serves every row of this adapter.
	 */
	private SyncImageLoader syncImageLoader;
	private List<HashMap<String, Object>> data;

	public MyCarListViewAdapter(Context context, List<HashMap<String, Object>> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.car_item, null);
			viewHolder = new ViewHolder();
			viewHolder.carHeader = (ImageView) convertView.findViewById(R.id.my_drive_list_item_car_header);
			viewHolder.chepaihaoTextView = (TextView) convertView.findViewById(R.id.my_drive_car_chepaihao_textview);
			viewHolder.pinpaiTextView = (TextView) convertView.findViewById(R.id.my_drive_car_pinpai_textview);
			viewHolder.pailiangTextView = (TextView) convertView.findViewById(R.id.my_drive_car_pailiang_textview);
			viewHolder.dangTextView = (TextView) convertView.findViewById(R.id.my_drive_car_dang_textview);
			viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.car_status_imageview);
			viewHolder.deleteLayout = convertView.findViewById(R.id.car_item_delete_layout);
			viewHolder.deleteButton = convertView.findViewById(R.id.car_item_delete_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> obj = data.get(position);
		// Every key read here must be present in the row map, since toString is called on each
		// value directly.
		viewHolder.chepaihaoTextView.setText(obj.get("chengpaihao").toString());
		viewHolder.pinpaiTextView.setText(obj.get("chepai").toString() + obj.get("xinghao").toString());
		viewHolder.pailiangTextView.setText(obj.get("pailiang").toString());
		viewHolder.dangTextView.setText(obj.get("dangwei").toString());
		// The photo URL is handed to loadImage on every bind, so a recycled row gets the current
		// car's picture.
		loadImage(obj.get("carHeader").toString(), viewHolder.carHeader);

		if ("auth".equals(obj.get("car_auth_status").toString())) {
			viewHolder.statusImageView.setImageResource(R.drawable.homepage_img_car_label);
			// The listener is cleared because a recycled view may still carry one set for an
			// unauthenticated car.
			viewHolder.statusImageView.setOnClickListener(null);
			viewHolder.statusImageView.setClickable(false);
		} else {
			viewHolder.statusImageView.setImageResource(R.drawable.homepage_img_car_label_grey);
			// The listener captures this row's map, so the auth screen receives the car shown in
			// the row.
			viewHolder.statusImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendToCarAuth(obj);
				}
			});
		}

		// showDelete is parsed as an integer; only 1 shows the delete area, any other number hides
		// it.
		if (Integer.parseInt(obj.get("showDelete").toString()) == 1) {
			viewHolder.deleteLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteLayout.setVisibility(View.GONE);
		}
		// The listener is rebound on every call so a recycled row deletes the position it now
		// shows.
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCar(position);
			}
		});

		return convertView;
	}

	/**
	 * 去车辆认证界面
	 */
	public void sendToCarAuth(HashMap<String, Object> obj) {
		Intent intent = new Intent(mContext, CarAuthActivity.class);
		Bundle bd = new Bundle();
		// The extras repeat the row's values so the auth screen can show the car without reloading
		// it.
		bd.putString("car_id", obj.get("car_id").toString());
		bd.putString("carHeader", obj.get("carHeader").toString());
		bd.putString("chengpaihao", obj.get("chengpaihao").toString());
		bd.putString("chepaiXinghao", obj.get("chepai").toString() + obj.get("xinghao").toString());
		bd.putString("dangwei", obj.get("dangwei").toString());
		bd.putString("pailiang", obj.get("pailiang").toString());
		intent.putExtras(bd);
		((Activity) mContext).startActivityForResult(intent, MyDriveActivity.CAR_AUTH);
	}

	/**
	 * 删除车辆，成功后从列表中移除
	 */
	public void deleteCar(final int position) {
		// The request sends only the car id taken from the row at this position.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("car_id", data.get(position).get("car_id").toString());
		// On success the position captured when the button was bound is removed through
		// MyDriveActivity; on failure only the message is shown.
		DeleteCarAsyncTask task = new DeleteCarAsyncTask(mContext, new OnTaskCompleteListener<String>() {
			@Override
			public void onSuccess(TaskResult<String> result) {
				((NormalActivity) mContext).showToast(result.getMessage());
				((MyDriveActivity) mContext).deleteCarFromData(position);
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				((NormalActivity) mContext).showToast(result.getMessage());
			}
		});
		task.execute(map);
	}

	/**
	 * A cached drawable returned by the loader is set at once; when it returns null, the view is
	 * left to the CallbackImplements built around it.
	 */
	private void loadImage(final String mImageUrl, final ImageView mImageView) {
		CallbackImplements callbackImplements = new CallbackImplements(mImageView);
		Drawable cacheImage = syncImageLoader.loadDrawable(mImageUrl, callbackImplements);
		if (cacheImage != null) {
			mImageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		ImageView carHeader;
		TextView chepaihaoTextView;
		TextView pinpaiTextView;
		TextView pailiangTextView;
		TextView dangTextView;
		ImageView statusImageView;
		View deleteLayout;
		View deleteButton;
	}
}
