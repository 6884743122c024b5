/*
 * Binds a list of map rows to evaluate_item views, showing each row's name and profile image, and
 * lets a tap on any of the five star images reveal that row's content field while hiding it in the
 * other visible rows. getView records a MyListView parent, which hideAll later walks. Each bind
 * attaches a fresh click listener tied to that row's view.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.SyncImageLoader;
import com.telderex.android.view.MyListView;

import java.util.HashMap;
import java.util.List;

public class EvaluateListViewAdapter extends BaseAdapter {
	/**
	 * Held by reference and shared with the caller; addItem appends to it directly, and a null
	 * list makes getCount throw.
	 */
	private List<HashMap<String, Object>> data;
	private Context mContext = null;

	/**
	 * Set only in getView when the parent is a MyListView; until then it stays null and hideAll
	 * does nothing.
	 */
	private MyListView listView;
	private SyncImageLoader syncImageLoader = new SyncImageLoader();

	public EvaluateListViewAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Position is not range-checked, so an index past the end of a non-empty list throws
		// IndexOutOfBoundsException.
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.evaluate_item, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.evaluate_item_name_textview);
			holder.headerImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_item_header_imageview);
			holder.genderImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_item_gender_imageview);
			holder.firstImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_item_start_first_imageview);
			holder.secondImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_item_start_second_imageview);
			holder.thirdImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_item_start_third_imageview);
			holder.forthImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_item_start_forth_imageview);
			holder.fifthImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_item_start_fifth_imageview);
			holder.contentEditText = (EditText) convertView
					.findViewById(R.id.evaluate_item_content_editext);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Refreshed on every bind, so hideAll walks whichever MyListView last asked for a row.
		if (parent instanceof MyListView) {
			listView = (MyListView) parent;
		}
		// Each row must carry "name" and "profile_img"; a missing key throws NullPointerException
		// on toString. The content field's visibility is not reset here, so a recycled row keeps
		// whatever its last click or hideAll left.
		HashMap<String, Object> obj = data.get(position);
		holder.nameTextView.setText(obj.get("name").toString());
		loadImage(obj.get("profile_img").toString(), holder.headerImageView);
		// A new listener per bind ties clicks to this convertView, so a recycled view reveals its
		// own field rather than that of the row it showed before.
		OnViewClickListener listener = new OnViewClickListener(convertView);
		holder.firstImageView.setOnClickListener(listener);
		holder.secondImageView.setOnClickListener(listener);
		holder.thirdImageView.setOnClickListener(listener);
		holder.forthImageView.setOnClickListener(listener);
		holder.fifthImageView.setOnClickListener(listener);
		return convertView;
	}

	static class ViewHolder {
		TextView nameTextView;
		ImageView headerImageView;
		ImageView genderImageView;
		ImageView firstImageView;
		ImageView secondImageView;
		ImageView thirdImageView;
		ImageView forthImageView;
		ImageView fifthImageView;
		EditText contentEditText;
	}

	public void hideAll() {
		if (listView == null) {
			return;
		}
		// Only rows currently attached as children are touched; rows scrolled off screen keep
		// their state until they are bound again.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View content = listView.getChildAt(i)
					.findViewById(R.id.evaluate_item_content_editext);
			if (content != null) {
				content.setVisibility(View.GONE);
			}
		}
	}

	private class OnViewClickListener implements View.OnClickListener {
		private View mainView;

		public OnViewClickListener(View mainView) {
			this.mainView = mainView;
		}

		@Override
		public void onClick(View v) {
			// Hiding runs before showing, so this row's field ends up visible after hideAll has
			// touched every row on screen.
			hideAll();
			mainView.findViewById(R.id.evaluate_item_content_editext)
					.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			default:
				break;
			}

		}

	}

	/**
	 * The loader returns a Drawable when it can supply one at once, and that is set immediately;
	 * on null nothing is set here and the view is left to the callback object built around it.
	 */
	private void loadImage(final String url, final ImageView imageView) {
		CallbackImplements callbackImplements = new CallbackImplements(imageView);
		Drawable cacheImage = syncImageLoader.loadDrawable(url, callbackImplements);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * The list on screen does not change until notifyDataSetChanged is called on this adapter.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}
}
