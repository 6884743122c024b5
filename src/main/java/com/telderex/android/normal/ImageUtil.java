/*
 * Shows an image in an ImageView from a URL, falling back to the default profile drawable for
 * unusable URLs. Relative URLs get the image module base from RootApi put in front. When external
 * storage is mounted, a file under the header cache folder, named from the MD5 of the given URL,
 * is shown at once if it exists. Otherwise a LoadImageRequestTask gets a map with the URL, view,
 * cache flag and file path, and its callback draws the result only if the view's tag still names
 * that URL.
 */
package com.telderex.android.normal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.log.Log;

import java.io.File;
import java.util.HashMap;

public class ImageUtil {
	public static void loadImage(Context context,String url,ImageView imageView){
		// Any URL without "jpg" somewhere in it, such as "a/b.png", gets the default image;
		// clearing the tag makes an earlier pending load for this view fail the check in
		// onSuccess.
		if( url == null || "".equals(url) || url.indexOf("jpg")==-1 ){
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_profile_defult);
			return;
		}
		boolean hasCache = false;
		boolean isCache = false;
		String mUrl = url;
		// For example "p/1.jpg" becomes the module base plus "/p/1.jpg", while a URL already
		// starting with "http" is kept as is.
		if( !mUrl.startsWith("http")){
			mUrl = RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + url;
		}
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("url", mUrl);
		param.put("imageView", imageView);
		
		// The tag holds the last requested URL, so a reused view ignores results for older
		// requests.
		imageView.setTag(mUrl);
		
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//有SD卡
            // 检索是否有此缓存图片
            try {
                isCache = true;
                
                String dirPath = Environment.getExternalStorageDirectory()+"/youche";
                //检索并创建“youche”文件夹缓存图片
                File myDir = new File(dirPath);
                if(!myDir.exists()){
                    myDir.mkdir();
                }
                dirPath = dirPath + "/header";
                //检索并创建“header”文件夹用于缓存头像
                myDir = new File(dirPath);
                if(!myDir.exists()){
                    myDir.mkdir();
                }
                // 检索是否有此缓存的缩略图
                String imagePathString = dirPath + "/header_"+ StringUtil.MD5(url);
                
                // 判断文件是否存在
                File file = new File(imagePathString);
                if (file.exists()) {
                	//直接显示缓存图片
                    hasCache = true;
                    imageView.setImageBitmap(BitmapFactory.decodeFile(imagePathString));
                }
                param.put("path", imagePathString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        param.put("cache", isCache);
		LoadImageRequestTask task = new LoadImageRequestTask(context, new LoadImageRequestListener() {
			
			@Override
			public void updateProgress(int value) {
				
			}
			
			@Override
			public void onSuccess(LoadImageRequestResult result) {
				// A result whose URL no longer matches the view's tag belongs to an older request
				// and is dropped.
				if( !result.getUrl().equals(result.getImageView().getTag()) ){
					return;
				}
				if( result.isCache() ){
					result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
				}
				else
					result.getImageView().setImageBitmap(BitmapFactory.decodeStream(result.getInStream()));
			}
			
			@Override
			public void onFailed(LoadImageRequestResult result) {
				Log.log("load image failed!!!!!", this);
			}
		});
		// A cache hit is already drawn above, so the network task runs only on a miss.
		if( !hasCache )
			task.execute(param);
	}
}
