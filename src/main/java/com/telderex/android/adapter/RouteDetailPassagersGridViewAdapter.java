/*
 * Binds passenger records to grid cells that show an avatar, a name and an identity badge, reusing
 * cells through a ViewHolder stored in the cell tag. loadImage resolves the avatar URL and decodes
 * a cached copy from a header folder on external storage when one exists. Otherwise it shows a
 * default picture and starts a LoadImageRequestTask, whose callback only paints a view whose tag
 * still matches the requested URL.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.normal.SyncImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class RouteDetailPassagersGridViewAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Shared with the caller; addItem appends to this same list.
	 */
	private List<HashMap<String, Object>> data;

	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	
	public RouteDetailPassagersGridViewAdapter(Context mContext, List<HashMap<String, Object>> data) {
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

	static class ViewHolder {
		TextView nameTextView;
		ImageView headerView;
		ImageView headerVImageView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final HashMap<String, Object> obj;
		// Inflates and builds a holder only when no cell is offered for reuse; otherwise the
		// holder saved in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.route_detail_header, null);
			holder = new ViewHolder();

			holder.headerView = (ImageView)convertView.findViewById(R.id.route_detail_header_imagview);
			holder.headerVImageView = (ImageView)convertView.findViewById(R.id.route_detail_header_v_imagview);
			holder.nameTextView = (TextView)convertView.findViewById(R.id.route_detail_name_textview);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A missing "url" or "name" key throws NullPointerException at toString().
		obj = data.get(position);

		loadImage(obj.get("url").toString(), holder.headerView);
		holder.nameTextView.setText(obj.get("name").toString());

		// Identity 2 shows the badge and any other number or null hides it; a non-numeric identity
		// throws NumberFormatException.
		if(obj.get("identity") != null && Integer.parseInt(obj.get("identity").toString()) == 2){
			holder.headerVImageView.setVisibility(View.VISIBLE);
		}else{
			holder.headerVImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void loadImage(String urlString,ImageView imageView){
		// Only a non-empty value that contains "jpg" anywhere is loaded; anything else clears the
		// tag and shows the default picture.
		if(urlString != null && !"".equals(urlString) && urlString.indexOf("jpg") != -1){
			boolean hasCache = false;
			String url;
			// A value starting with "http" is used as is, and any other value is appended to the
			// image API base; for example "p/1.jpg" becomes base + "/p/1.jpg".
			if(urlString.startsWith("http"))
				url = urlString;
			else
				url = RootApi.getInstance(mContext).getModuleApi(RootApi.IMAGE_API) + "/" + urlString;
			
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("url", url);
			map.put("imageView", imageView);
			
			// The tag records the URL this view now expects, so a callback from an earlier bind of
			// a recycled cell no longer matches and is ignored.
			imageView.setTag(url);
	
			boolean isCache = false;
			
			String sdStatus = Environment.getExternalStorageState();
			if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
				isCache = true;
				//如果sdcard存在的话
				try {
					// mkdir creates a single level, so the parent folder is made before the header
					// subfolder.
					String path = Environment.getExternalStorageDirectory()+"/youche";
					File file = new File(path);
					if (!file.exists())
						file.mkdir();
					path+="/header";
					file = new File(path);
					if (!file.exists())
						file.mkdir();
					// The file name hashes the raw urlString, not the resolved URL, so "p/1.jpg"
					// and its full form map to different files.
					path+="/header_"+StringUtil.MD5(urlString);
					file = new File(path);
					if(file.exists()){
						//如果缓存中存在那个文件的话，则不进行线程池执行
						hasCache = true;
						imageView.setImageBitmap(BitmapFactory.decodeFile(path));
					}
					// The path is passed whether or not the file exists; if any step above throws,
					// the exception is printed and the map goes out without a path.
					map.put("path", path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				isCache = false;
			}
			
			map.put("cache", isCache);
			
			LoadImageRequestTask task = new LoadImageRequestTask(mContext,new LoadImageRequestListener() {
				
				@Override
				public void updateProgress(int paramInt) {
					
				}
				
				@Override
				public void onSuccess(LoadImageRequestResult result) {
					// Paints only when the view's tag still equals the requested URL, decoding
					// from the file path for a cached result and from the stream otherwise.
					if(result.getUrl().equals(result.getImageView().getTag())){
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
			// The placeholder is shown only while a fetch is pending; a cache hit has already set
			// the decoded bitmap.
			if(!hasCache){
				imageView.setImageResource(R.drawable.img_profile_defult);
				task.execute(map);
			}
		}else{
			// A null tag means no pending callback can match this view, because a URL string never
			// equals null.
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_profile_defult);
		}
	}
	
	/**
	 * Appends to the shared list without calling notifyDataSetChanged, so the caller must call it
	 * for the new cell to appear.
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
