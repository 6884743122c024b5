/*
 * Binds a list of notice records, each a map of string keys to values, into list rows. Each row
 * shows either a route notice (sender, addresses, times and accept/refuse buttons) or a plain
 * system notice with an icon. getView reuses inflated rows through a holder stored in the view's
 * tag, picks the layout from the "type" and "msg_type" values, and rebinds the row's click
 * listeners for the current record. Accepting or refusing runs a blocking async task; on success
 * the callback writes the new "content" and "status" into the shared map and asks the hosting
 * NoticeListActivity to refresh, so the next bind hides the buttons. The context is cast to
 * Activity, NormalActivity and NoticeListActivity, so it must be all three.
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.telderex.android.activity.AuthActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.GetRouteDetailAsyncTask;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.api.route.deal.DealRouteAsyncTask;
import com.telderex.android.api.route.deal.DealRouteInviteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NoticeListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * This is the caller's list itself; the success callbacks below change its maps in place, and
	 * it must not be null because getCount reads it directly.
	 */
	private List<HashMap<String, Object>> data;

	public NoticeListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		mContext = context;
		this.data = data;

	}

	@Override
	public int getCount() {
		// Returns the list size; the empty check gives 0 just as size() would, and a null list
		// throws here.
		return (!data.isEmpty()) ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An empty list yields null instead of throwing; on a non-empty list an out-of-range
		// position still throws from List.get.
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as its id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the row's views only when no recycled view is offered; the holder
		// is kept as the view's tag so later binds of a recycled row skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.notice_item, null);
			holder = new ViewHolder();
			holder.headerImageView = (ImageView) convertView
					.findViewById(R.id.notice_item_header_imageview);
			holder.headerVImageView = (ImageView) convertView
					.findViewById(R.id.notice_item_header_v_imageview);
			holder.headerMaskImageView = (ImageView) convertView
					.findViewById(R.id.notice_item_header_mask_imageview);

			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_title_textview);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_username_textview);
			holder.startAddrTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_start_addr_textview);
			holder.endAddrTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_end_addr_textview);
			holder.startTimeTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_date_textview);
			holder.descTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_desc_textview);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_content_textview);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_time_textview);

			holder.normalTitleTextview = (TextView) convertView
					.findViewById(R.id.notice_item_normal_notice_normal_textview);
			holder.normalContentTextview = (TextView) convertView
					.findViewById(R.id.notice_item_normal_notice_content_textview);
			holder.normalTimeTextview = (TextView) convertView
					.findViewById(R.id.notice_item_normal_notice_time_textview);

			holder.acceptButton = (Button) convertView
					.findViewById(R.id.notice_item_route_notice_accept_button);
			holder.refuseButton = (Button) convertView
					.findViewById(R.id.notice_item_route_notice_refuse_button);

			holder.normalNoticeLayout = (LinearLayout) convertView
					.findViewById(R.id.notice_item_normal_notice_layout);
			holder.routeNoticeLayout = (LinearLayout) convertView
					.findViewById(R.id.notice_item_route_notice_layout);
			holder.mainLayout = (LinearLayout) convertView
					.findViewById(R.id.notice_item_main_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every key read below through toString() must be present, since a missing key gives null
		// and throws NullPointerException.
		final HashMap<String, Object> obj = data.get(position);
		// 填充数据
		if ((position % 2) == 0) {
			// Even positions take the forgot_psw_bg color with the grey mask, and odd ones take
			// white with the white mask, so positions 0, 1, 2 alternate colored, white, colored.
			// The mask image is swapped to match the row background.
			holder.mainLayout.setBackgroundColor(((Activity) mContext).getResources().getColor(R.color.forgot_psw_bg));
			holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_50x50_grey);
		} else {
			holder.mainLayout.setBackgroundColor(Color.WHITE);
			holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_50x50_white);
		}
		final String type = obj.get("type").toString();
		// Types "1", "2" and "5" always show as route notices, and type "4" does only when its
		// msg_type is "1". msg_type is read only for type "4" because of the short-circuit, and
		// every other record takes the plain-notice branch.
		if (type.equals("2") || type.equals("1") || type.equals("5")
				|| (type.equals("4") && obj.get("msg_type").toString().equals("1"))) {
			// 判断用户身份标识，v还是不v
			if (obj.get("identity") != null && Integer.parseInt(obj.get("identity").toString()) == 2) {
				// Shows the badge only for identity 2; a missing identity hides it, while a
				// non-numeric one makes parseInt throw.
				holder.headerVImageView.setVisibility(View.VISIBLE);
			} else {
				holder.headerVImageView.setVisibility(View.GONE);
			}
			// Listeners are set on every bind, not once in the inflate block, because a recycled
			// row must act on the record now bound to it, held here in the final obj.
			holder.routeNoticeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> param = new HashMap<String, String>();

					param.put("route_id", obj.get("route_id").toString());

					// Fetches the route by route_id. On success the Route from the result map is
					// put into the intent and the detail screen is opened for result with request
					// code 3004; on failure the task message is toasted.
					GetRouteDetailAsyncTask task = new GetRouteDetailAsyncTask(
							mContext,
							new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, Object>>() {
								@SuppressWarnings("unchecked")
								@Override
								public void onSuccess(
										TaskResult<HashMap<String, Object>> result) {
									Intent intent = new Intent(mContext,
											RouteDetailNewActivity.class);
									RouteUtil.setBundle(intent, (Route) result
											.getResult().get("route"));
									((Activity) mContext).startActivityForResult(
											intent,
											3004);
								}

								@Override
								public void onFailed(
										TaskResult<HashMap<String, Object>> result) {
									((NormalActivity) mContext)
											.showToast(result.getMessage());
								}
							});
					task.execute(param);
				}
			});
			// Tapping the avatar or the name opens the sender's home page, passing from_uid under
			// the "uid" key.
			holder.headerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userHomeIntent = new Intent(mContext,UserHomeActivity.class);
					Bundle bd2 = new Bundle();//新建一个Bundle存放数据
					bd2.putString("uid", obj.get("from_uid").toString());
					userHomeIntent.putExtras(bd2);
					mContext.startActivity(userHomeIntent);
				}
			});
			holder.nameTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userHomeIntent = new Intent(mContext,UserHomeActivity.class);
					Bundle bd2 = new Bundle();//新建一个Bundle存放数据
					bd2.putString("uid", obj.get("from_uid").toString());
					userHomeIntent.putExtras(bd2);
					mContext.startActivity(userHomeIntent);
				}
			});
			// Both layouts share one row view, so each branch sets the visibility of both to undo
			// what a previous record left on a recycled row.
			holder.normalNoticeLayout.setVisibility(View.GONE);
			holder.routeNoticeLayout.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(mContext, obj.get("header_url").toString(),holder.headerImageView);
			holder.nameTextView.setText(obj.get("send_user_name").toString());
			holder.startAddrTextView.setText(obj.get("start_name").toString());
			holder.endAddrTextView.setText(obj.get("end_name").toString());
			holder.startTimeTextView.setText(obj.get("start_time").toString());
			// An empty remark hides the description; otherwise it is shown with the label prefix.
			// Setting VISIBLE again is needed because a recycled row may have hidden it.
			if ("".equals(obj.get("remark").toString())) {
				holder.descTextView.setVisibility(View.GONE);
			} else {
				holder.descTextView.setText("备注："
						+ obj.get("remark").toString());
				holder.descTextView.setVisibility(View.VISIBLE);
			}
			holder.contentTextView.setText(obj.get("content").toString());
			holder.titleTextView.setText(obj.get("title").toString());
			// create_time holds seconds and is scaled to milliseconds for Date; for example, 60
			// becomes 60000. A value that is not a long throws NumberFormatException.
			holder.timeTextView.setText(StringUtil.getShortTime(new Date(Long
					.parseLong(obj.get("create_time").toString()) * 1000)));
			// Status "0" marks a pending request: the buttons show and the content line hides.
			// Once a callback sets status to "1", the refresh moves the row to the else branch
			// below.
			if (obj.get("status").toString().equals("0")) {
				holder.acceptButton.setVisibility(View.VISIBLE);
				holder.refuseButton.setVisibility(View.VISIBLE);
				holder.contentTextView.setVisibility(View.GONE);
				holder.titleTextView.setTextColor(mContext.getResources()
						.getColor(R.color.notice_item_title_red_color));
				holder.contentTextView.setTextColor(mContext.getResources()
						.getColor(R.color.notice_item_content_grey_color));
				holder.acceptButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Types "1" and "2" answer an application by apply_id through
								// DealRouteAsyncTask, and type "5" answers an invite through
								// DealRouteInviteAsyncTask with the sender as driver_id. For type
								// "4" neither branch matches, so the button does nothing.
								if (type.equals("2") || type.equals("1")) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("apply_id", obj.get("apply_id")
											.toString());
									map.put("action", "pass");
									map.put("reject_reason", "通过");
									map.put("msg_id",
											obj.get("msg_id").toString());
									DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(
											mContext,
											new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
												@Override
												public void onSuccess(
														TaskResult<String> result) {
													// The map is changed before the refresh so the
													// rebind reads status "1" and shows the accepted
													// text; position is the one captured when the row
													// was bound.
													data.get(position).put(
															"content", "已接受");
													data.get(position).put(
															"status", "1");
													((NormalActivity) mContext)
															.showToast("已接受");
													((NoticeListActivity) mContext)
															.notifyDataSetChanged();
												}

												@Override
												public void onFailed(
														TaskResult<String> result) {
													((NormalActivity) mContext)
															.showToast(result
																	.getMessage());
												}
											});
									dealRouteTask.execute(map);
								} else if (type.equals("5")) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("driver_id", obj.get("from_uid")
											.toString());
									map.put("apply_status", "pass");
									map.put("driver_route_id",
											obj.get("route_id").toString());
									map.put("msg_id",
											obj.get("msg_id").toString());
									DealRouteInviteAsyncTask dealRouteTask = new DealRouteInviteAsyncTask(
											mContext,
											new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
												@Override
												public void onSuccess(
														TaskResult<String> result) {
													data.get(position).put(
															"content", "已接受");
													data.get(position).put(
															"status", "1");
													((NormalActivity) mContext)
															.showToast("已接受");
													((NoticeListActivity) mContext)
															.notifyDataSetChanged();
												}

												@Override
												public void onFailed(
														TaskResult<String> result) {
													((NormalActivity) mContext)
															.showToast(result
																	.getMessage());
												}
											});
									dealRouteTask.execute(map);
								}
							}
						});
				holder.refuseButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Types "1" and "2" hand the refusal to the activity together with
								// the list and position. The content view is found through the
								// button's grandparent and the button row is its parent, so this
								// depends on that nesting in notice_item.
								if (type.equals("2") || type.equals("1")) {
									// The activity's refuse panel asks for the reason and sends the refusal.
									((NoticeListActivity) mContext).showBottom(obj.get("send_user_name").toString(),
											obj.get("apply_id").toString(), obj.get("msg_id").toString(),
											(TextView) ((View) v.getParent().getParent()).findViewById(
													R.id.notice_item_route_notice_content_textview),
											(LinearLayout) v.getParent(), data, position);
								} else if (type.equals("5")) {
									// Type "5" refuses the invite directly with apply_status
									// "reject" and, on success, records the refused text and
									// status "1" the same way accept does.
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("driver_id", obj.get("from_uid")
											.toString());
									map.put("apply_status", "reject");
									map.put("driver_route_id",
											obj.get("route_id").toString());
									map.put("msg_id",
											obj.get("msg_id").toString());
									DealRouteInviteAsyncTask dealRouteTask = new DealRouteInviteAsyncTask(
											mContext,
											new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
												@Override
												public void onSuccess(
														TaskResult<String> result) {
													data.get(position).put(
															"content", "已拒绝");
													data.get(position).put(
															"status", "1");
													((NormalActivity) mContext)
															.showToast("已拒绝");
													((NoticeListActivity) mContext)
															.notifyDataSetChanged();
												}

												@Override
												public void onFailed(
														TaskResult<String> result) {
													((NormalActivity) mContext)
															.showToast(result
																	.getMessage());
												}
											});
									dealRouteTask.execute(map);
								}
							}
						});
			} else {
				// Any status other than "0" hides the buttons and shows the content text, which
				// after a handled request holds the result written by the callback.
				holder.acceptButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.contentTextView.setVisibility(View.VISIBLE);

				if (obj.get("status").toString().equals("1")) {
					holder.titleTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_title_red_color));
					holder.contentTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_content_grey_color));
				} else {
					holder.titleTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_title_red_color));
					holder.contentTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_content_grey_color));
				}
			}
		} else {
			// Plain notices hide the verified badge and the route layout; headerImageView is
			// reused here for a status icon instead of a loaded avatar.
			holder.headerVImageView.setVisibility(View.GONE);
			holder.normalNoticeLayout.setVisibility(View.VISIBLE);
			holder.routeNoticeLayout.setVisibility(View.GONE);

			holder.normalTitleTextview.setText(obj.get("title").toString());
			holder.normalContentTextview
					.setText(obj.get("content").toString());
			holder.normalTimeTextview.setText(StringUtil.getShortTime(new Date(
					Long.parseLong(obj.get("create_time").toString()) * 1000)));
			// Status "1" shows the pass icon with a red title, and status "2" shows the fail icon
			// with a green title. Only these two statuses get a click that opens MyDriveActivity
			// for msg_type "4" or AuthActivity for msg_type "3" or "5"; other msg_types do
			// nothing.
			if (obj.get("status").toString().equals("1") || obj.get("status").toString().equals("2")) {
				if (obj.get("status").toString().equals("1")) {
					holder.headerImageView
							.setImageResource(R.drawable.msg_img_pic_pass);
					holder.normalTitleTextview.setTextColor(mContext
							.getResources().getColor(
									R.color.notice_item_title_red_color));
					holder.normalContentTextview
							.setTextColor(mContext
									.getResources()
									.getColor(
											R.color.notice_item_content_grey_color));
				} else {
					holder.headerImageView
							.setImageResource(R.drawable.msg_img_pic_fail);
					holder.normalTitleTextview.setTextColor(mContext
							.getResources().getColor(
									R.color.notice_item_title_green_color));
					holder.normalContentTextview
							.setTextColor(mContext
									.getResources()
									.getColor(
											R.color.notice_item_content_grey_color));
				}
				holder.normalNoticeLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (obj.get("msg_type").toString().equals("4")) {
									Intent intent = new Intent(mContext,
											MyDriveActivity.class);
									mContext.startActivity(intent);
								} else if (obj.get("msg_type").toString()
										.equals("3")
										|| obj.get("msg_type").toString()
												.equals("5")) {
									Intent intent = new Intent(mContext,
											AuthActivity.class);
									mContext.startActivity(intent);
								}
							}
						});
			} else {
				// Any other status shows the notification icon; the empty listener replaces one a
				// recycled row may still hold from an earlier record.
				holder.headerImageView
						.setImageResource(R.drawable.msg_img_pic_notification);
				holder.normalTitleTextview.setTextColor(mContext
						.getResources().getColor(
								R.color.notice_item_title_green_color));
				holder.normalContentTextview
						.setTextColor(mContext
								.getResources()
								.getColor(
										R.color.notice_item_content_grey_color));
				holder.normalNoticeLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
			}
			// Empty listeners overwrite the profile-opening listeners a recycled route row may
			// carry, so tapping a plain notice's icon or the hidden name does nothing.
			holder.headerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.nameTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Sends a route decision with the given parameters. On success it hides the passed button
	 * layout and shows the result text; on failure it toasts the task message and leaves both
	 * views unchanged.
	 */
	public void dealRoute(HashMap<String, String> param,
			final LinearLayout buttonLayout, final TextView resultTextView) {
		DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(
				mContext,
				new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
					@Override
					public void onSuccess(TaskResult<String> result) {
						buttonLayout.setVisibility(View.GONE);
						resultTextView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailed(TaskResult<String> result) {
						((NormalActivity) mContext).showToast(result
								.getMessage());
					}
				});
		dealRouteTask.execute(param);
	}

	/**
	 * Holds the looked-up views of one inflated row; one instance lives in each row's tag and is
	 * reused while that view is recycled.
	 */
	static class ViewHolder {
		TextView endAddrTextView;
		ImageView headerImageView;
		ImageView headerVImageView;
		ImageView headerMaskImageView;
		TextView nameTextView;
		TextView normalContentTextview;
		LinearLayout normalNoticeLayout;
		TextView normalTimeTextview;
		TextView normalTitleTextview;
		LinearLayout routeNoticeLayout;
		TextView startAddrTextView;
		TextView startTimeTextView;
		TextView timeTextView;
		TextView titleTextView;
		TextView descTextView;
		TextView contentTextView;
		Button acceptButton;
		Button refuseButton;
		LinearLayout mainLayout;
	}
}
