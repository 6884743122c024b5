/*
 * Lets the user attach one photo of a car, by camera or from the album, preview it and upload it
 * with the car's id. onCreate shows the car details passed in the launching intent. The upload
 * button opens a bottom popup whose buttons start the camera or the picker. onActivityResult then
 * decodes the returned image at reduced size, shows it, recompresses it to a file and sets
 * hasLoad. Submitting runs CarAuthRequestTask only once that flag is set, and on success hands a
 * result back and closes.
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
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.car.CarAuthRequestListener;
import com.telderex.android.api.user.car.CarAuthRequestResult;
import com.telderex.android.api.user.car.CarAuthRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.PictureUtil;
import com.telderex.android.normal.SyncImageLoader;
import com.telderex.android.view.PictureSelectView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CarAuthActivity extends NormalActivity {
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album pick;
	 * TAKEPICTURE is also reused as the result code sent back after a successful upload.
	 */
	private static final int TAKEPHOTO = 1000;// 拍照 
	private static final int TAKEPICTURE = 1001;// 本地选择图片
	
	private PictureSelectView selectView;
	private PopupWindow  bottomPopupWindow;
	
	/**
	 * Path of the file that uploadPic sends; after a successful load it is the recompressed camera
	 * file or the cache copy of an album picture.
	 */
	private String upload_pic_file_path; // 车照片上传位置
	private String car_id; // 车主car_id
	private String carHeader;  // 车头像
	private String chepaihao;
	private String chepaiXinghao;
	private String dangwei;
	private String pailang;
	
	
	/**
	 * Directory under external storage where camera shots are written; takePhoto creates it if
	 * missing and onActivityResult rebuilds the same path from it and localTempImgFileName.
	 */
	private String localTempImgDir = "/youche/img/";
	private String localTempImgFileName;
	/**
	 * Set true only after an image has been decoded, shown and compressed; uploadPic refuses to
	 * send while it is false, and a later failed load clears it again.
	 */
	private boolean hasLoad = false;
	
	private SyncImageLoader syncImageLoader;
    
    public CarAuthActivity(){
    	syncImageLoader = new SyncImageLoader();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start, so the name stays unset until takePhoto assigns one.
		if (savedInstanceState != null) {
			localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
		}
		
		setContentView(R.layout.car_auth);
		 
		// The car details come from the launching intent's extras and are only displayed; car_id
		// is later sent with the upload.
		car_id = this.getIntent().getExtras().getString("car_id");
		carHeader = this.getIntent().getExtras().getString("carHeader"); // 车头像
		chepaihao = this.getIntent().getExtras().getString("chengpaihao");// 车牌号
		chepaiXinghao = this.getIntent().getExtras().getString("chepaiXinghao"); // 车牌型号
		dangwei = this.getIntent().getExtras().getString("dangwei"); 
		pailang = this.getIntent().getExtras().getString("pailiang"); 
		
		((TextView)this.findViewById(R.id.my_drive_car_chepaihao_textview)).setText(chepaihao);
		((TextView)this.findViewById(R.id.my_drive_car_pinpai_textview)).setText(chepaiXinghao);
		((TextView)this.findViewById(R.id.my_drive_car_pailiang_textview)).setText(pailang);
		((TextView)this.findViewById(R.id.my_drive_car_dang_textview)).setText(dangwei);
		
		// loadImage
		loadImage(carHeader, 
				(ImageView)this.findViewById(R.id.my_drive_list_item_car_header));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because the camera app may run while this activity is destroyed, and
		// onActivityResult needs the name to find the photo.
		outState.putString("localTempImgFileName", localTempImgFileName);
	}

	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, ImageView imageView) {
		
		CallbackImplements callbackImplements = new CallbackImplements(imageView);
		Drawable cacheImage = syncImageLoader.loadDrawable(url, callbackImplements);
		// A non-null drawable is set at once; on null nothing is set here and the view is left to
		// the CallbackImplements built from it.
		if (cacheImage == null) {
		} else {
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	
	/**
	 * Dispatches clicks by view id and ignores any id not listed; submit goes straight to
	 * uploadPic, which itself checks that an image was loaded.
	 */
	public void onViewClick(View view){
		switch (view.getId()){
		case R.id.car_auth_back_button:
			this.onBackPressed();
			break;
		case R.id.car_auth_upload_button:  // 弹出上传view
			showSelectView();
			break;
		case R.id.car_auth_submit_button:
			uploadPic(); // 上传图片
			break;
			
		}
	}
	
	/**
	 * Each call builds a new popup and view and replaces bottomPopupWindow, so the cancel handler
	 * and onActivityResult dismiss only the latest one; the photo and album buttons leave it open
	 * until a result is handled.
	 */
	public void showSelectView(){
		
		selectView = new PictureSelectView(this);
		
		bottomPopupWindow = new PopupWindow(selectView, 
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		bottomPopupWindow.setFocusable(true);
		// The background drawable, even an empty one, is what lets the focusable popup be
		// dismissed by a touch outside it or by the back key.
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM, 0, 0);
		
		
		selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		
		selectView.findViewById(R.id.picture_select_picture_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPictureFromAlbum();
			}
		});
		
		selectView.findViewById(R.id.picture_select_cancle_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPopupWindow.dismiss();
			}
		});
		
	}
	
	/**
     * 获取从相册选择图片的Intent
     */
    public Intent getPhotoPickIntent() {
    	
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        
        return intent;
    }
    
    public void selectPictureFromAlbum(){
    	 // Picking from the media store lets onActivityResult query the returned uri for its DATA
    	 // column to get a file path.
    	 Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
         
    	 this.startActivityForResult(intent, TAKEPICTURE);
    }
    
	public void takePhoto() {

		// Without mounted external storage there is nowhere for the camera to write, so only a
		// toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检测SD卡是否存在
			try {
				File  path = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
				if(!path.exists()){
					path.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				DateFormat dataFormat = new DateFormat();
				// The time-stamped name is stored in the field before the camera starts, so that
				// onActivityResult can rebuild the same path.
				String fileName = dataFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString() + ".jpg";
				
		        this.localTempImgFileName = fileName;
				File f = new File(path, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the image into this file, which is why the
				// result handler reads the file and not the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				
				startActivityForResult(intent, TAKEPHOTO);
			} catch (ActivityNotFoundException e) {
				this.showToast("没有找到储存目录");
			}
		} else {
			this.showToast("没有储存卡");
		}
	}
	
	// 上传照片
	public void uploadPic(){
		
		if(hasLoad == false){
			this.showToast("图片不能为空");
		}else{
			// The task receives the file path under the key fielPath plus the car id; the toast
			// after execute appears at once, before the upload finishes.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("fielPath", upload_pic_file_path);
			map.put("car_id", car_id);
			
			CarAuthRequestTask task = new CarAuthRequestTask(CarAuthActivity.this, new CarAuthRequestListener(){

				@Override
				public void updateProgress(int per) {
					Log.debug("progress:" + per);
				}

				@Override
				public void onSuccess(CarAuthRequestResult result) {
					
					// 提示消息
					showToast("上传图片成功");
					// 返回结果并关闭页面
					Intent data = new Intent(CarAuthActivity.this, MyDriveActivity.class);
					
					// The caller receives TAKEPICTURE (1001) as the result code, not RESULT_OK,
					// along with an intent naming MyDriveActivity.
					setResult(TAKEPICTURE, data);
					CarAuthActivity.this.finish();
				}

				@Override
				public void onFailed(CarAuthRequestResult result) {
					showToast(result.getResultMsg());
				}
				
			});
			task.execute(map);
			
			this.showToast("正在上传...");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the camera leaves the path and hasLoad untouched.
		if(requestCode == TAKEPHOTO && resultCode == RESULT_OK){
			
			// Built from the same parts takePhoto used; java.io.File collapses the repeated
			// slashes that this concatenation produces.
			File f = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);
			
			upload_pic_file_path = f.getAbsolutePath();
			
			// 设置图片
			FileInputStream inStream = null;
			
			try {
				BitmapFactory.Options options=new BitmapFactory.Options();
				// An inSampleSize of 4 keeps one pixel in four along each side, so a 4000x3000
				// photo decodes to about 1000x750, a sixteenth of the memory.
				options.inSampleSize = 4;	
				inStream = new FileInputStream(upload_pic_file_path);
				Bitmap bmp = BitmapFactory.decodeStream(inStream, null, options);
				
				((ImageView)this.findViewById(R.id.car_auth_upload_button)).setImageBitmap(bmp);
				// 压缩图片
				PictureUtil.compressBmpToFile(bmp, f, 80);	
				// Reached only after both the preview and the quality-80 recompression have
				// succeeded; the recompression overwrites the camera's file with the smaller
				// bitmap, and the upload path keeps pointing at it.
				hasLoad = true;
			} catch (Exception e) {
				Log.logE(e, this);
				// Any decode, display or write error leaves nothing fit to upload, so the flag is
				// cleared even if an earlier image had loaded.
				hasLoad = false;
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Exception ignored) {
					}
				}
			}
			
			// The popup is closed whether the load succeeded or failed.
			if(bottomPopupWindow != null){
				bottomPopupWindow.dismiss();
			}
			
		}else if(requestCode == TAKEPICTURE && data != null){   // 从相册中选择
            // Any result code is accepted here; the only case skipped is a missing data intent.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor c = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String pickedPath = null;
            if (c != null && c.moveToFirst()) {
            
                int columnIndex = c.getColumnIndex(filePathColumn[0]);
                // getColumnIndex gives -1 when the provider has no DATA column, and pickedPath
                // then stays null.
                if (columnIndex != -1) {
                    pickedPath = c.getString(columnIndex);
                }
            }
            if (c != null) {
                c.close();
            }
            // With no readable path, the previous upload path, hasLoad and the open popup are all
            // left as they were.
            if (pickedPath == null) {
                this.showToast("无法读取图片");
                return;
            }
            // Set before decoding so that the stream below reads the picked file; it is switched
            // to the cache copy only once compression succeeds.
            upload_pic_file_path = pickedPath;
            
            
            // Here f is a copy in the app cache, not the picked album file, and it is passed to
            // PictureUtil below.
            File f = new File(this.getCacheDir(), new File(upload_pic_file_path).getName());
            
            // 显示图片
            FileInputStream inStream = null;
			
			try {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inSampleSize = 4;	
				
				inStream = new FileInputStream(upload_pic_file_path);
				Bitmap bmp = BitmapFactory.decodeStream(inStream, null, options);
				
				((ImageView)this.findViewById(R.id.car_auth_upload_button)).setImageBitmap(bmp);
				// 压缩图片
				PictureUtil.compressBmpToFile(bmp, f, 80);	
			
				// From here on uploads send the cache copy, for example cacheDir/IMG_1.jpg for a
				// picked .../IMG_1.jpg.
				upload_pic_file_path = f.getAbsolutePath();
				hasLoad = true;
			} catch (Exception e) {
				Log.logE(e, this);
				// On failure upload_pic_file_path still points at the album file, but the cleared
				// flag keeps uploadPic from sending it.
				hasLoad = false;
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Exception ignored) {
					}
				}
			}
			
			if(bottomPopupWindow != null){
				bottomPopupWindow.dismiss();
			}
		 }
	}

}
