/*
 * Binds a list of chat sessions to rows of the session_chat layout. Each session is a HashMap with
 * name, content, time, unread and header entries, and row views are reused through a ViewHolder
 * kept in the view tag. A header image is read first from a file under external storage named by
 * the MD5 of the header value. Failing that, a LoadImageRequestTask fetches it, and its callback
 * draws only if the ImageView's tag still holds the requested URL. The bottom popup and the
 * route-handling request both cast the context to NormalActivity, so the adapter must be built
 * with such an activity.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.api.route.deal.DealRouteRequestListener;
import com.telderex.android.api.route.deal.DealRouteRequestResult;
import com.telderex.android.api.route.deal.DealRouteRequestTask;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.normal.SyncImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SessionListViewAdapter extends BaseAdapter{
	private Context mContext = null;
	/**
	 * Held by reference, so addItem and the caller share this one list and each sees the other's
	 * changes.
	 */
	private List<HashMap<String, Object>> data;
	private View bottomView;
	private PopupWindow bottomWindow;
	/**
	 * Used only by loadImage; getView takes its own path through LoadImageRequestTask.
	 */
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	
	public SessionListViewAdapter(Context context, List<HashMap<String, Object>> list) {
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
		
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached in a ViewHolder tag; later binds then skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.session_chat, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView)convertView.findViewById(R.id.session_title_system_notice_name_textview);
			holder.contentTextView = (TextView)convertView.findViewById(R.id.session_title_system_notice_last_textview);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.session_title_system_notice_last_time_textview);
			holder.headerImageView = (ImageView)convertView.findViewById(R.id.session_title_system_notice_icon);
			holder.unReadButton = (Button)convertView.findViewById(R.id.session_chat_unread_button);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, Object> obj = data.get(position);
		
		// "time" holds epoch seconds as text, and multiplying by 1000 gives milliseconds. For
		// example, "60" becomes 60000 ms, shown as HH:mm in the device's default zone.
		String timeStr = obj.get("time").toString();
		
		SimpleDateFormat sdf= new SimpleDateFormat("HH:mm");
		Date date = new Date(Long.parseLong(timeStr)*1000);
		
		holder.nameTextView.setText(obj.get("name").toString());
		holder.contentTextView.setText(obj.get("content").toString());
		holder.timeTextView.setText(sdf.format(date));
		
		// An unread value of "0" hides the badge, and any other text, such as "3", is shown as-is.
		// Both branches set visibility because a recycled row may carry the other state.
		if(obj.get("unread").toString().equals("0")){
			holder.unReadButton.setVisibility(View.GONE);
		}else{
			holder.unReadButton.setText(obj.get("unread").toString());
			holder.unReadButton.setVisibility(View.VISIBLE);
		}
		// Set true only when the cached file exists and was drawn; this keeps the network task
		// below from running.
		boolean cacheFlag = false;
		//loadImage
		if(obj.get("header")!=null && !obj.get("header").toString().equals("")){
			String headerUrl = obj.get("header").toString();
			// A value not starting with "http" is taken as a path on the image API, so "a.jpg"
			// becomes the image API base plus "/a.jpg".
			if(!obj.get("header").toString().startsWith("http")){
				headerUrl = RootApi.getInstance(mContext).getModuleApi(RootApi.IMAGE_API)+"/"+obj.get("header").toString();
			}
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("url", headerUrl);
			params.put("imageView", holder.headerImageView);
			// The tag records which URL this row now wants. Because views are recycled, the async
			// callback compares against it and drops results for rows that have since been
			// rebound.
			holder.headerImageView.setTag(headerUrl);
			String sdStatus = Environment.getExternalStorageState();
			boolean cache=false;
			// The disk cache is used only when external storage is mounted; otherwise no "path"
			// entry is passed and "cache" stays false.
			if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
				try{
					cache = true;
					String path = Environment.getExternalStorageDirectory()+"/youche";
					File file = new File(path);
					// Each directory level is created separately because mkdir does not create
					// missing parents.
					if(!file.exists()){
						file.mkdir();
					}
					path = path+"/header";
					file = new File(path);
					if(!file.exists()){
						file.mkdir();
					}
					
					// The file key is the MD5 of the raw header value, not the full URL, so the
					// same header maps to the same file whichever base is prepended.
					path = path+"/header_"+StringUtil.MD5(obj.get("header").toString());
					file = new File(path);
					if(file.exists()){
						cacheFlag = true;
						Bitmap bmp = BitmapFactory.decodeFile(path);
						holder.headerImageView.setImageBitmap(bmp);
					}
					// The path is passed even when the file does not exist yet, alongside cache
					// set to true.
					params.put("path", path);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			params.put("cache", cache);
			
			LoadImageRequestTask task = new LoadImageRequestTask(mContext, new LoadImageRequestListener(){

				@Override
				public void updateProgress(int progress) {
					
				}

				@Override
				public void onSuccess(LoadImageRequestResult result) {
					// Skips the result when the view has been rebound to another URL in the
					// meantime.
					if(result.getUrl().equals(result.getImageView().getTag())){
						// When the result is marked as cached, the image is read from its file
						// path; otherwise it is decoded from the returned stream.
						if(result.isCache()){
							result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
						}else{
							result.getImageView().setImageBitmap(BitmapFactory.decodeStream(result.getInStream()));
						}
					}
				}

				@Override
				public void onFailed(LoadImageRequestResult result) {
					
				}
		    		
		    });
			// The placeholder stays until the download finishes. On a disk-cache hit the task is
			// built but never executed.
			if(!cacheFlag){
				holder.headerImageView.setImageResource(R.drawable.msg_img_icon_group);
				task.execute(params);
			}
		}else{
			// Clearing the tag makes any pending callback for an earlier URL fail the tag check,
			// so it cannot overwrite the placeholder.
			holder.headerImageView.setTag(null);
			holder.headerImageView.setImageResource(R.drawable.msg_img_icon_group);
		}

		return convertView;
	}
	public void showBottom(){
		// Requires mContext to be a NormalActivity. The popup is not focusable and is anchored at
		// the bottom with zero offsets.
		bottomView = ((NormalActivity)mContext).getLayoutInflater().inflate(R.layout.refuse_msg, null);
		bottomWindow = new PopupWindow(bottomView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);
		bottomWindow.setFocusable(false);
		bottomWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Sends params through a DealRouteRequestTask and shows the result's resultMsg as a toast in
	 * every outcome, whether the request succeeds or fails. Requires a NormalActivity context.
	 */
	public void dealRoute(HashMap<String,String> params){
		DealRouteRequestTask task = new DealRouteRequestTask(mContext, new DealRouteRequestListener(){

			@Override
			public void updateProgress(int progress) {
				
			}

			@Override
			public void onSuccess(DealRouteRequestResult result) {
				if(result.isIfSucess()){
					((NormalActivity)mContext).showToast(result.getResultMsg());
				}else{
					((NormalActivity)mContext).showToast(result.getResultMsg());
				}
			}

			@Override
			public void onFailed(DealRouteRequestResult result) {
				((NormalActivity)mContext).showToast(result.getResultMsg());
			}
    		
    	});
		task.execute(params);
	}
	private void loadImage(String url, ImageView imageView){
		/* 先从缓存中获取，如果没有，则重新开启一个线程下载图片 */
		CallbackImplements callbackImplements = new CallbackImplements(imageView);
		// A drawable returned at once is applied immediately; a null return leaves the image
		// untouched here.
		Drawable cacheImage = syncImageLoader.loadDrawable(url, callbackImplements);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	/**
	 * Child views are looked up once per inflated row and reused on every bind.
	 */
	static class ViewHolder{
		TextView nameTextView;
		TextView contentTextView;
		TextView timeTextView;
		ImageView headerImageView;
		Button unReadButton;
	}
	
	/**
	 * Appends to the shared list without calling notifyDataSetChanged, so the list view changes
	 * only after the adapter is refreshed.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}
	
	private class OnButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
		}
		
	}
}
