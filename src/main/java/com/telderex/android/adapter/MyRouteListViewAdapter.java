/*
 * Binds a list of route records, each a map from string keys to values, to rows of a list view,
 * and reuses inflated rows through a ViewHolder kept in each row's tag. getView reads the record's
 * fields and fills in the row: start time, area names, price, seat label, participation status and
 * the user's avatar. The avatar first comes from a file cache on external storage. If no cached
 * file exists, a LoadImageRequestTask fetches it, and its callback sets the bitmap only if the
 * view's tag still holds the same url. The caller shares the list by reference, and addItem
 * appends to that same list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.normal.SyncImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyRouteListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<HashMap<String, Object>> data;
	/**
	 * Used only by loadImage.
	 */
	private SyncImageLoader syncImageLoader = new SyncImageLoader();// 获取
																	// SyncImageLoader
																	// 实例对象

	public MyRouteListViewAdapter(Context mContext,
			List<HashMap<String, Object>> data) {
		// The list is kept by reference, not copied, so the caller's later changes and addItem
		// both act on the rows shown here.
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		// An empty list gives 0. The list must not be null, because isEmpty is called on it.
		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list. On a non-empty list, an out-of-range position still
		// throws from List.get.
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted before a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every view whose content depends on the record is set again on
		// each call below. This is why visibilities and status fields are reset each time.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_route_list_item3, null);
			holder = new ViewHolder();
			holder.statusTextView = (TextView) convertView
					.findViewById(R.id.ucar_route_status_textview);
			holder.createTimeTextView = (TextView) convertView
					.findViewById(R.id.ucar_create_time_textview);
			holder.startDateTextView = (TextView) convertView
					.findViewById(R.id.ucar_img_date_textview);
			holder.startNameTextView = (TextView) convertView
					.findViewById(R.id.start_addr_textview);
			holder.endNameTextView = (TextView) convertView
					.findViewById(R.id.end_addr_textview);
			holder.startCircleNameTextView = (TextView) convertView
					.findViewById(R.id.start_addr_cicle_textview);
			holder.endCircleNameTextView = (TextView) convertView
					.findViewById(R.id.end_addr_circle_textview);
			holder.carInfoTextView = (TextView) convertView
					.findViewById(R.id.ucar_car_info_textview);
			holder.seatTextView = (TextView) convertView
					.findViewById(R.id.ucar_seat_textview);
			holder.priceTextView = (TextView) convertView
					.findViewById(R.id.ucar_price_textview);
			
			holder.priceTitleTextView = (TextView) convertView
					.findViewById(R.id.ucar_price_title_textview);

			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.ucar_username_textview);
			holder.genderImageView = (ImageView) convertView
					.findViewById(R.id.index_route_list_item_gender_imageview);
			holder.headerLinerLayout = (LinearLayout) convertView
					.findViewById(R.id.ucar_header_layout);
			holder.priceLayout = (LinearLayout) convertView
					.findViewById(R.id.index_route_list_price_button);

			holder.headerImageView = (ImageView) convertView.findViewById(R.id.ucar_item_header_imageview);
			holder.statusImageView = (ImageView) convertView.findViewById(R.id.my_route_list_item_status_image);
			holder.headerVImage = (ImageView) convertView.findViewById(R.id.ucar_item_header_v_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> obj = data.get(position);
		// startTime is in seconds since the epoch and is multiplied by 1000 to get milliseconds.
		// For example, "1400000000" becomes 1400000000000 ms.
		Date d = new Date(Long.parseLong(obj.get("startTime").toString()) * 1000);
		String date = d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDate()
				+ "";
		String time = (d.getHours() < 10 ? ("0" + d.getHours()) : d.getHours())
				+ ":" + (d.getMinutes() < 10 ? ("0" + d.getMinutes()):d.getMinutes()) ;

		// Both formats use the device's default time zone, and HH gives a 24-hour clock.
		SimpleDateFormat obSimpleDateFormat1 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Only an identity of exactly 2 shows the V badge. A missing identity hides it, and a
		// non-numeric value throws NumberFormatException.
		if (obj.get("identity") != null && Integer.parseInt(obj.get("identity").toString()) == 2) {
			holder.headerVImage.setVisibility(View.VISIBLE);
		} else {
			holder.headerVImage.setVisibility(View.GONE);
		}
		// When long_flag is "1", route_schedule_str is followed directly by HH:mm with no
		// separator. Otherwise the row shows yyyy-MM-dd HH:mm. long_flag must be present, since
		// toString is called on it.
		if (obj.get("long_flag").toString().equals("1")) {
			// 长途
			holder.startDateTextView.setText(obj.get("route_schedule_str")
					.toString() + obSimpleDateFormat1.format(d));
		} else {
			holder.startDateTextView.setText(df.format(d) + " "
					+ obSimpleDateFormat1.format(d));
		}
		
		
		
		// The area label shows only for a non-null, non-empty name. It is hidden otherwise, so a
		// recycled row does not keep the previous record's area.
		if (obj.get("start_area_name") != null && !obj.get("start_area_name").toString().equals("")) {
			holder.startCircleNameTextView.setVisibility(View.VISIBLE);
			holder.startCircleNameTextView.setText(obj.get("start_area_name").toString());
		} else {
			holder.startCircleNameTextView.setVisibility(View.GONE);
		}
		// startName, endName, carBrand, price, routeType, seat and userName must all be present,
		// because each is read with toString without a null check.
		holder.startNameTextView.setText(obj.get("startName").toString());
		
		if (obj.get("end_area_name") != null && !obj.get("end_area_name").toString().equals("")) {
			holder.endCircleNameTextView.setVisibility(View.VISIBLE);
			holder.endCircleNameTextView.setText(obj.get("end_area_name").toString());
		} else {
			holder.endCircleNameTextView.setVisibility(View.GONE);
		}
		holder.endNameTextView.setText(obj.get("endName").toString());
		holder.carInfoTextView.setText(obj.get("carBrand").toString().trim());

		Log.i("youche_myRoute", Integer.parseInt(obj.get("price").toString())+"");

		// The title is made visible by default each time, because a recycled row may have hidden
		// it in the free-ride branch.
		holder.priceTitleTextView.setVisibility(View.VISIBLE);
		// price is divided by 100 with integer division. So 250 shows as "2", while 99 and any
		// negative value fall into this branch. In this branch, find_passenger shows "免费" without
		// the title, and other types show "0".
		if (Integer.parseInt(obj.get("price").toString()) / 100 <= 0) {
			if (obj.get("routeType").toString().equals("find_passenger")) {
				holder.priceTextView.setText("免费");
				holder.priceTitleTextView.setVisibility(View.GONE);
			} else {
				holder.priceTextView.setText("0");
			}
		} else {
			holder.priceTextView.setText(""
					+ (Integer.parseInt(obj.get("price").toString()) / 100));
			holder.priceTitleTextView.setVisibility(View.VISIBLE);
		}

		// find_driver rows hide the price layout and label the seat count as passengers. Other
		// rows keep the price and label it as remaining seats.
		if (obj.get("routeType").toString().equals("find_driver")) {
			holder.priceLayout.setVisibility(View.GONE);
			holder.seatTextView.setText("乘客：" + obj.get("seat").toString());
		} else {
			holder.priceLayout.setVisibility(View.VISIBLE);
			holder.seatTextView.setText("余座：" + obj.get("seat").toString());
		}
		holder.userNameTextView.setText(obj.get("userName").toString());
		
		// The status and creation-time views are cleared first, so a row whose
		// participant_status is null or outside 1 to 5 shows them empty.
		holder.statusTextView.setText("");
		holder.statusImageView.setImageDrawable(null);
		holder.createTimeTextView.setText("");
		// Codes 1 and 2 get green and orange flags, and codes 3, 4 and 5 share the grey flag and
		// color. Any non-null status, including an unknown code, also fills the creation time.
		// That field needs participant_time in seconds, scaled by 1000 like startTime.
		if (obj.get("participant_status")  != null ) {
			if (obj.get("participant_status").toString().equals("1")) {
				holder.statusTextView.setText("正在进行中");
				holder.statusTextView
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.my_route_item_is_going_color));
				holder.statusImageView.setImageResource(R.drawable.schedule_img_flag_green);
			} else if (obj.get("participant_status").toString().equals("2")) {
				holder.statusTextView.setText("等待审核中");
				holder.statusTextView
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.my_route_item_is_examine_color));
				holder.statusImageView.setImageResource(R.drawable.schedule_img_flag_orange);
			} else if (obj.get("participant_status").toString().equals("5")) {
				holder.statusTextView.setText("路线已完成");
				holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.my_route_item_cancel_color));
				holder.statusImageView.setImageResource(R.drawable.schedule_img_flag_grey);
			} else if (obj.get("participant_status").toString().equals("4")) {
				holder.statusTextView.setText("路线已过期");
				holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.my_route_item_cancel_color));
				holder.statusImageView.setImageResource(R.drawable.schedule_img_flag_grey);
			} else if (obj.get("participant_status").toString().equals("3")) {
				holder.statusTextView.setText("路线已取消");
				holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.my_route_item_cancel_color));
				holder.statusImageView.setImageResource(R.drawable.schedule_img_flag_grey);
			}

			SimpleDateFormat obSimpleDateFormat = new SimpleDateFormat(
					"yyyy年MM月dd日");
			Date t = new Date(Long.parseLong(obj.get("participant_time").toString()) * 1000);
			holder.createTimeTextView.setText("创建时间  " + obSimpleDateFormat.format(t) +" "+ obSimpleDateFormat1.format(t));

		}
		// Becomes true only when a cached avatar file exists and has been decoded into the view.
		// It decides below whether the download task runs.
		boolean isCache = false;
		if (obj.get("userHeader") != null && !obj.get("userHeader").toString().equals("")) {
			// The avatar url is the image API base, a slash, then the userHeader value.
			String url = RootApi.getInstance(mContext).getModuleApi(RootApi.IMAGE_API) + "/"
					+ obj.get("userHeader").toString();
			LoadImageRequestTask task = null;

			// Within this block, the local map named data hides the field. It carries url,
			// imageView, an optional path and the cache flag to the task.
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("url", url);
			data.put("imageView", holder.headerImageView);
			// Tagging the view with its url lets the async callback confirm that the recycled view
			// still belongs to this record before it sets a bitmap.
			holder.headerImageView.setTag(url);
			// hasCache means external storage was mounted, not that a file exists. The task gets
			// it so it knows a cache path is available.
			boolean hasCache = false;
			String state = Environment.getExternalStorageState();
			try {
				// The cache directory is youche/header under external storage, created one level
				// at a time. The file name is header_ plus the MD5 of userHeader, so the same
				// header value always maps to the same file.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					hasCache = true;
					String storeDirPath = Environment
							.getExternalStorageDirectory() + "/youche";
					File storeDirFile = new File(storeDirPath);
					if (!storeDirFile.exists()) {
						storeDirFile.mkdir();
					}
					storeDirPath += "/header";
					storeDirFile = new File(storeDirPath);
					if (!storeDirFile.exists()) {
						storeDirFile.mkdir();
					}
					storeDirPath += "/header_"
							+ StringUtil.MD5(obj.get("userHeader").toString());

					storeDirFile = new File(storeDirPath);

					if (storeDirFile.exists()) {
						isCache = true;
						holder.headerImageView.setImageBitmap(BitmapFactory
								.decodeFile(storeDirPath));
					}
					data.put("path", storeDirPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			data.put("cache", hasCache);

			// The task is built for every row with an avatar but is executed only when no cached
			// file was shown.
			task = new LoadImageRequestTask(this.mContext,
					new LoadImageRequestListener() {

						@Override
						public void onSuccess(LoadImageRequestResult result) {
							// The url check drops results for a view that has been rebound to
							// another record while the load ran.
							if (result.getUrl().equals(
									result.getImageView().getTag())) {
								// A result marked as cached is decoded from its file path. Any
								// other result is decoded from its input stream.
								if (result.isCache()) {
									result.getImageView().setImageBitmap(
											BitmapFactory.decodeFile(result
													.getFilePath()));
								} else {
									result.getImageView().setImageBitmap(
											BitmapFactory.decodeStream(result
													.getInStream()));
								}
							}
						}

						@Override
						public void onFailed(LoadImageRequestResult result) {

						}

						@Override
						public void updateProgress(int proNum) {

						}
					});
			if (isCache == false) {
				// The default image is set before the task starts, so a recycled row does not show
				// the previous user's avatar while loading.
				holder.headerImageView.setImageResource(R.drawable.img_profile_defult);
				task.execute(data);
			}

		} else {
			// Clearing the tag makes any pending task for this view's earlier url fail the tag
			// check and leave the default image alone.
			holder.headerImageView.setTag(null);
			holder.headerImageView.setImageResource(R.drawable.img_profile_defult);
		}

		return convertView;
	}

	/**
	 * The drawable from syncImageLoader is set only when non-null. CallbackImplements gets the
	 * target view, so the loader can hand it a later result.
	 */
	private void loadImage(String url, final ImageView headerImageView) {
		CallbackImplements callbackImplements = new CallbackImplements(
				headerImageView);
		Drawable cacheImage = syncImageLoader.loadDrawable(url,
				callbackImplements);
		if (cacheImage != null) {
			headerImageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Filled once per inflated row and stored as the row's tag. getView never looks up
	 * bianjiButton, renzhengButton or xiangceButton, so they stay null. genderImageView and
	 * headerLinerLayout are looked up, but getView sets no content on them.
	 */
	static class ViewHolder {
		// 起始时间
		TextView startDateTextView;
		// 起始地点
		TextView startNameTextView;
		// 目的地
		TextView endNameTextView;
		// 起始地点--商圈
		TextView startCircleNameTextView;
		// 目的地 --商圈
		TextView endCircleNameTextView;
		// 车辆
		TextView carInfoTextView;
		// 座位
		TextView seatTextView;
		// 价格
		TextView priceTextView;
		// 价格-Title
		TextView priceTitleTextView;
		// 用户名
		TextView userNameTextView;
		// 性别图片
		ImageView genderImageView;
		// 头像layout
		LinearLayout headerLinerLayout;
		// 价格 Layout
		LinearLayout priceLayout;
		// 头像
		ImageView headerImageView;
		// 编辑按钮
		Button bianjiButton;
		// 认证按钮
		Button renzhengButton;
		// 相册按钮
		Button xiangceButton;

		// 路线状态
		TextView statusTextView;

		// 创建时间
		TextView createTimeTextView;

		// V 标志
		ImageView headerVImage;

		/**
		 * Flag image beside the status text, cleared for each row and then set from
		 * participant_status.
		 */
		ImageView statusImageView;
	}

	/**
	 * Appends to the shared list. The list view shows the new row only after notifyDataSetChanged
	 * is called.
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
