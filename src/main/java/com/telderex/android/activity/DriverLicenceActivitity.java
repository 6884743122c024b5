/*
 * Lets the user supply a photo of a driving licence, from the camera or from the media gallery,
 * shows a reduced preview of it and submits it. For a camera capture, the timestamped file name is
 * kept in localTempImgFileName and saved with the instance state, so onActivityResult can rebuild
 * the path even if the activity was recreated while the camera app was open. Both result branches
 * decode the image at quarter sampling, write it back out compressed, and set upload_pic_file_path
 * and hasLoad. uploadPic sends only when hasLoad is true. On success it records the licence flag
 * in ConfigManager and finishes with result code 1001.
 */
package com.telderex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.api.user.driver.DriverLicenceAuthRequestListener;
import com.telderex.android.api.user.driver.DriverLicenceAuthRequestResult;
import com.telderex.android.api.user.driver.DriverLicenceAuthRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.PictureUtil;
import com.telderex.android.normal.SyncImageLoader;
import com.telderex.android.view.PictureSelectView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class DriverLicenceActivitity extends NormalActivity{

	/**
	 * Request codes that onActivityResult uses to choose between the camera branch and the gallery
	 * branch.
	 */
	private static final int TAKEPHOTO=1000;
	private static final int TAKEPICTURE=1001;
	private PictureSelectView selectView;
	private PopupWindow bottomPopupWindow;
	//临时照片保存文件地址
	private String upload_pic_file_path;
	/**
	 * Directory relative to the external storage root. Both takePhoto and the camera result branch
	 * build the photo path from it.
	 */
	private String	localTempImgDir = "/youche/img/"; 
	private String localTempImgFileName;
	/**
	 * Becomes true only after a preview has been decoded and compressed without an exception, and
	 * goes back to false when any step throws.
	 */
	private boolean hasLoad=false;
	private SyncImageLoader syncImageLoader = new SyncImageLoader(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture file name, so a camera result that arrives after recreation does
		// not build its path with a null name.
		if (savedInstanceState != null) {
			localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
		}
		setContentView(R.layout.driver_licence_auth);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImgFileName", localTempImgFileName);
	}
	 /**
	  * If the loader returns a drawable at once, it is shown here. On a null return the view is
	  * left unchanged, and the view is handed to the callback object instead.
	  */
	 private void loadImage(String url,ImageView view){
	        CallbackImplements cb = new CallbackImplements(view);
	        Drawable d = syncImageLoader.loadDrawable(url,cb);
	        if(d!=null){
	        	view.setImageDrawable(d);
	        }
	    }
	public void onViewClick(View v){
		switch(v.getId()){
		case R.id.driver_licence_back_button:
			onBackPressed();
			break;
			
		case R.id.driver_licence_auth_upload_button:
			showSelectView();
			break;
			
		case R.id.driver_licence_auth_submit_button:
			uploadPic();
			break;
		}
	}
	public void takePhoto(){
		
		String status=Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)){
			try{
				 File dir_top=new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir);
	             // mkdirs creates any missing parent directories before the camera is asked to
	             // write into this directory.
	             if (!dir_top.exists()) dir_top.mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			     // The name has one-second resolution from the yyyyMMdd_hhmmss pattern. It is
			     // stored in the field before launching, because the camera result gives no path
			     // back.
			     localTempImgFileName= DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
			                + ".jpg";
			     File f = new File(dir_top, localTempImgFileName);
		          Uri u = Uri.fromFile(f);
		          intent.putExtra("orientation", 0);
		          // EXTRA_OUTPUT makes the camera app write the full image to this file, so the
		          // TAKEPHOTO branch rebuilds the path and ignores the returned intent.
		          intent.putExtra(MediaStore.EXTRA_OUTPUT, u);  //这里就是所要回传的url，所以下面要进一步操作
		          startActivityForResult(intent, TAKEPHOTO);
			}
			catch(ActivityNotFoundException e){
				showToast("没有找到储存目录");
			}
				
		}else{
			showToast("没有储存卡");
		}
	}
	
	public void showSelectView(){
		selectView=new PictureSelectView(this);
		
		// The popup is focusable and given a background drawable, so a touch outside it or the
		// back key dismisses it.
		bottomPopupWindow=new PopupWindow(selectView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM,0,0);
		selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				takePhoto();
				
			}
			
		});
		
		selectView.findViewById(R.id.picture_select_picture_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				selectPictureFromAlbum();
				
			}
			
		});
		
		selectView.findViewById(R.id.picture_select_cancle_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				bottomPopupWindow.dismiss();
				
			}
			
		});
		
		
	}
	
	
	public Intent getPhotoPickIntent() {   
		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

		  intent.setType("image/*");
		  return intent;
		 } 
	
	public void selectPictureFromAlbum(){
		 Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		 //这里是上层Activity调用系统相册来选取照片，所以要用到startActivityForResult来获取所选的图片
	     startActivityForResult(intent, TAKEPICTURE);
	
	}
	
	public void uploadPic(){
		
		if(!hasLoad)
			showToast("图片不能为空");
		else{
			
			HashMap<String,String> data=new HashMap<String,String>();
			// The map carries only the compressed file path, under the key spelled as shown.
			data.put("fielPath", upload_pic_file_path);
			
			DriverLicenceAuthRequestTask task=new DriverLicenceAuthRequestTask(this,new DriverLicenceAuthRequestListener(){

				@Override
				public void updateProgress(int percent) {
					
					
				}

				@Override
				public void onSuccess(
						DriverLicenceAuthRequestResult result) {
					// Stores "1" for the licence property, then returns result code 1001 to the
					// caller.
					ConfigManager.getInstance(DriverLicenceActivitity.this).updateProperty("user_driving_license", "1", DriverLicenceActivitity.this);
					showToast("上传驾驶证成功");
					Intent intent = new Intent(DriverLicenceActivitity.this, IndexActivity.class);
					DriverLicenceActivitity.this.setResult(1001, intent);
					DriverLicenceActivitity.this.finish();
					
				}

				@Override
				public void onFailed(
						DriverLicenceAuthRequestResult result) {
					showToast(result.getResultMsg());
					
				}
				
			});
			task.execute(data);
			// Shown immediately after execute, before any result has come back.
			showToast("正在上传...");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch requires RESULT_OK. The gallery branch below only checks that data is
		// non-null.
		if(requestCode==TAKEPHOTO&&resultCode==RESULT_OK){
			File f = new File(""+Environment.getExternalStorageDirectory()+"/"+localTempImgDir+"/"+localTempImgFileName);
			upload_pic_file_path=f.getAbsolutePath();
			
			FileInputStream inStream = null;
			try {
				//进行图片压缩
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 4 divides width and height by four, for example 4000x3000
				// decodes to 1000x750, which is one sixteenth of the pixels.
				opts.inSampleSize = 4;
				
				inStream = new FileInputStream(upload_pic_file_path);
    	        Bitmap bmp=BitmapFactory.decodeStream(inStream,null,opts);
				ImageView imageView=(ImageView)findViewById(R.id.driver_licence_auth_upload_button);
				imageView.setImageBitmap(bmp);
			
				// Overwrites the captured file with the downsampled bitmap at quality 80, so the
				// upload sends the reduced image rather than the original.
				PictureUtil.compressBmpToFile(bmp, f, 80);
				hasLoad=true;
		      } catch (Exception e) {
		    	  Log.logE(e, this);
		    	  hasLoad=false;
		      } finally {
		    	  if (inStream != null) {
		    		  try {
		    			  inStream.close();
		    		  } catch (Exception e) {
		    		  }
		    	  }
		      }
			
			if(bottomPopupWindow!=null)
				bottomPopupWindow.dismiss();
		}else if(requestCode==TAKEPICTURE&&data!=null){
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
 
			// Resolves the content URI to a file path through the DATA column. pickedPath stays
			// null if there is no cursor, no such column, or no row.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String pickedPath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex != -1 && cursor.moveToFirst()) {
					pickedPath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			if (pickedPath == null) {
				showToast("无法读取图片");
				return;
			}
			// The compressed copy goes to the app cache; the picked album file is left as it is.
			File f = new File(getCacheDir(), new File(pickedPath).getName());
			FileInputStream inStream = null;
			try {
				//进行图片压缩
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				
				inStream = new FileInputStream(pickedPath);
    	        Bitmap bmp=BitmapFactory.decodeStream(inStream,null,opts);
				ImageView imageView=(ImageView)findViewById(R.id.driver_licence_auth_upload_button);
				imageView.setImageBitmap(bmp);

				PictureUtil.compressBmpToFile(bmp, f, 80);
				// Unlike the camera branch, the path is assigned only after compression succeeds.
				upload_pic_file_path=f.getAbsolutePath();
				hasLoad=true;
		      } catch (Exception e) {
		    	  Log.logE(e, this);
		    	  hasLoad=false;
		      } finally {
		    	  if (inStream != null) {
		    		  try {
		    			  inStream.close();
		    		  } catch (Exception e) {
		    		  }
		    	  }
		      }
			if(bottomPopupWindow!=null)
				bottomPopupWindow.dismiss();
			
			if(bottomPopupWindow!=null)
				bottomPopupWindow.dismiss();
			
		}

	}
	
}
