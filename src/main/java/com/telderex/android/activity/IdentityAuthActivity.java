/*
 * Collects a person's name, an identity card number and a photo of the card, then sends them to
 * the server. The two text fields show placeholder text until focused, and checkInput compares
 * against that text and checks the number's length and check digit. A picture comes from the
 * camera or the media picker through the bottom popup, is decoded at reduced size, previewed and
 * compressed, and its path is kept in upload_pic_file_path. uploadPic runs only after input checks
 * pass and hasLoad is set. On success it marks the user's identity as set and finishes with a
 * result.
 */
package com.telderex.android.activity;

import android.app.Activity;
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.api.user.identity.IdentityAuthRequestListener;
import com.telderex.android.api.user.identity.IdentityAuthRequestResult;
import com.telderex.android.api.user.identity.IdentityAuthRequestTask;
import com.telderex.android.log.Log;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.PictureUtil;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.normal.SyncImageLoader;
import com.telderex.android.view.PictureSelectView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdentityAuthActivity extends NormalActivity{

	/**
	 * Request code for the camera capture; onActivityResult tells the two picture sources apart by
	 * it.
	 */
	private static final int TAKEPHOTO = 1000;
	private static final int TAKEPICTURE = 1001;
	private PictureSelectView selectView;
	/**
	 * Directory relative to external storage; takePhoto writes the capture here and
	 * onActivityResult rebuilds the same path from it.
	 */
	private String localTempImgDir = "/youche/img/";
	/**
	 * Name of the last camera file. It is saved in onSaveInstanceState and restored in onCreate,
	 * so the capture path can still be rebuilt after the activity is recreated.
	 */
	private String localTempImgFileName;
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	private EditText nameEditText;
	private EditText idEditText;
	/**
	 * Becomes true only after a picture was decoded and compressed. uploadPic refuses to send
	 * while it is false.
	 */
	private boolean hasLoad = false;
	private PopupWindow bottomPopupWindow;
	/**
	 * Path of the file to upload. For the camera it is the captured file; for the picker it ends
	 * up pointing at the copy in the cache directory.
	 */
	private String upload_pic_file_path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is non-null only when the activity is recreated. The saved file name is read
		// back then so a pending camera result still resolves.
		if(savedInstanceState!=null){
			localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
		}
		setContentView(R.layout.identity_auth);
		nameEditText = (EditText) findViewById(R.id.identity_auth_name_edittext);
		idEditText = (EditText) findViewById(R.id.identity_auth_id_edittext);
		
		nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String name = nameEditText.getText().toString();
				// The field holds placeholder text while empty. Focus clears it and switches to
				// the input colour; losing focus with nothing typed puts it back in the hint
				// colour.
				if(hasFocus){
					if(name!=null&&getString(R.string.identity_auth_name_text).equals(name)){
						nameEditText.setText("");
						nameEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
					}
				}else{
					if(name!=null&&"".equals(name)){
						nameEditText.setText(getString(R.string.identity_auth_name_text));
						nameEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
					}
				}
				
			}
		});
		
		idEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String idText = idEditText.getText().toString();
				if(hasFocus){
					if(idText!=null&&getString(R.string.identity_auth_id_text).equals(idText)){
						idEditText.setText("");
						idEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
					}
				}else{
					if(idText!=null&&"".equals(idText)){
						idEditText.setText(getString(R.string.identity_auth_id_text));
						idEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
					}
				}
			}
		});
		
		// A LengthFilter of 18 caps input at the longest valid card number. The first filter
		// returns null, which leaves the text unchanged.
		idEditText.setFilters(new InputFilter[] {  
	            new InputFilter() {  
	                public CharSequence filter(CharSequence source, int start, int end,  
	                        Spanned dest, int dstart, int dend) {  
	                    return null;  
	                }  
	            }, new InputFilter.LengthFilter(18) });
		
		// Only the listed characters are accepted, so 'x' or 'X' can be typed as the last check
		// character of an 18-character number.
		idEditText.setKeyListener(new NumberKeyListener() {  
            public int getInputType() {  
                return InputType.TYPE_CLASS_TEXT;  
            }  
  
            @Override  
            protected char[] getAcceptedChars() {  
                char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7',  
                        '8', '9','.','x','X'};
                return numberChars;  
            }  
        });
		
		findViewById(R.id.identity_auth_main_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SoftInputManager.hideSoftInput(IdentityAuthActivity.this);
				// Returning false leaves the touch unconsumed, so the layout's other handling
				// still receives it after the keyboard is hidden.
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImgFileName", localTempImgFileName);
	}

	/**
	 * A cached drawable is shown at once. Otherwise the loader is expected to deliver the image
	 * later through the callback bound to the view.
	 */
	private void loadImage(final String path,ImageView view) {
		CallbackImplements callBackImpl = new CallbackImplements(view);
		Drawable cacheImage = syncImageLoader.loadDrawable(path, callBackImpl);
		if (cacheImage != null) {
			view.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Returns false and shows a toast at the first failed rule. An unchanged placeholder counts as
	 * no name. An exception thrown by IDCardValidate is only printed, and the input then passes.
	 */
	public boolean checkInput() {
		boolean result = true;
		String name = nameEditText.getText().toString();
		if(getString(R.string.identity_auth_name_text).equals(name)){
			showToast("请输入姓名");
			return false;
		}
		String con;
		con = idEditText.getText().toString();

		// Anything other than 15 or 18 characters is rejected here, before the check-digit rules
		// run.
		if (con==null||(con.length()!=15&&con.length()!=18)) {
			showToast("身份证位数错误");
			return false;
		}else{
			try {
				String str = IDCardValidate(con);
				if(str!=null&&!"".equals(str)){
					showToast(str);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	   * 
	   * 身份证的有效验证
	   * @param IDStr  身份证号
	   * @return 有效：返回"" 无效：返回String信息
	   * @throws ParseException  
	   */
	  public String IDCardValidate(String IDStr) throws ParseException { 
	      // 校验码按小写比较
	      IDStr = IDStr.toLowerCase();
	      // An empty string means valid; any other value is the message to show.
	      String errorInfo = "";// 记录错误信息    
	      String ValCodeArr[] = { "1", "0", "x", "9", "8", "7", "6", "5", "4",    
	              "3", "2" };    
	      String Wi[] = { "7", "9", "10", "5", "8", "4", "2", "1", "6", "3", "7",    
	              "9", "10", "5", "8", "4", "2" };    
	      String Ai = "";    
	      // ================ 号码的长度 15位或18位 ================    
	      if (IDStr.length() != 15 && IDStr.length() != 18) {    
	          errorInfo = "身份证号码长度应该为15位或18位。";    
	          return errorInfo;    
	      }    
	      // =======================(end)========================    
	    
	      // ================ 数字 除最后以为都为数字 ================    
	      if (IDStr.length() == 18) {    
	          // For 18 characters the first 17 must be digits. A 15-character number is widened to
	          // 17 by inserting "19" after its sixth character.
	          Ai = IDStr.substring(0, 17);    
	      } else if (IDStr.length() == 15) {    
	          Ai = IDStr.substring(0, 6) + "19" + IDStr.substring(6, 15);    
	      }    
	      if (isNumeric(Ai) == false) {    
	          errorInfo = "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。";    
	          return errorInfo;    
	      }    
	      // =======================(end)========================    
	    
	      // ================ 判断最后一位的值 ================    
	      int TotalmulAiWi = 0;    
	      // Each of the 17 digits is multiplied by its weight in Wi, and the sum mod 11 picks the
	      // check character. For example, a sum of 200 gives 200 % 11 = 2, which selects "x".
	      for (int i = 0; i < 17; i++) {    
	          TotalmulAiWi = TotalmulAiWi    
	                  + Integer.parseInt(String.valueOf(Ai.charAt(i)))    
	                  * Integer.parseInt(Wi[i]);    
	      }    
	      int modValue = TotalmulAiWi % 11;    
	      String strVerifyCode = ValCodeArr[modValue];    
	      Ai = Ai + strVerifyCode;    
	    
	      // Only an 18-character number is compared with the computed check character. For 15
	      // characters, passing the all-digits test is enough.
	      if (IDStr.length() == 18) {    
	          if (Ai.equals(IDStr) == false) {    
	              errorInfo = "身份证无效，不是合法的身份证号码";    
	              return errorInfo;    
	          }    
	      } else {    
	          return "";    
	      }    
	      // =====================(end)=====================    
	    
	      return "";    
	  }    
	  
	  /**  
	   * 功能：判断字符串是否为数字  
	   *   
	   * @param str  
	   * @return
	   */    
	  private static boolean isNumeric(String str) {    
	      // The pattern allows zero or more digits, so an empty string also counts as numeric.
	      Pattern pattern = Pattern.compile("[0-9]*");    
	      Matcher isNum = pattern.matcher(str);    
	      if (isNum.matches()) {    
	          return true;    
	      } else {    
	          return false;    
	      }    
	  }

	/**
	 * Dispatches clicks by view id. Submitting goes through uploadPic, which runs checkInput
	 * before sending anything.
	 */
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.identity_auth_back_button:
			onBackPressed();
			break;
		case R.id.identity_auth_submit_button:
			uploadPic();
			break;
		case R.id.identity_auth_upload_button:
			SoftInputManager.hideSoftInput(IdentityAuthActivity.this);
			showSelectView();
			break;
		}
	}

	/**
	 * A new popup and view are built on each call. The bottomPopupWindow field always refers to
	 * the most recent one, which the cancel button and onActivityResult dismiss.
	 */
	public void showSelectView(){
		selectView = new PictureSelectView(this);
		bottomPopupWindow = new PopupWindow(selectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM, 0, 0);

		selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						takePhoto();
					}
				});

		selectView.findViewById(R.id.picture_select_picture_button).setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						selectPictureFromAlbum();
					}
				});

		selectView.findViewById(R.id.picture_select_cancle_button).setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						bottomPopupWindow.dismiss();
					}
				});
	}

	/**
	 * Builds a GET_CONTENT intent limited to images. selectPictureFromAlbum uses ACTION_PICK on
	 * the media store instead.
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	public void selectPictureFromAlbum() {
		Intent localIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result arrives in onActivityResult under TAKEPICTURE, where the path is read from
		// the returned content URI.
		startActivityForResult(localIntent, TAKEPICTURE);
	}

	public void takePhoto( ) {
		// Only proceeds when external storage is mounted; otherwise it shows a toast and starts
		// nothing.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try{
				File dir = new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir); 
				if(!dir.exists())
					dir.mkdirs();
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				//用时间戳命名照片
				DateFormat df = new DateFormat();
				// The file name is a local timestamp plus ".jpg". It is stored in the field
				// because the camera reports back without the path.
				localTempImgFileName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
				//照片保存路径
				File f = new File(dir,localTempImgFileName); 
				Uri u = Uri.fromFile(f);
				getImageByCamera.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file.
				// onActivityResult then reads the file itself rather than the returned intent.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(getImageByCamera, TAKEPHOTO);
			}catch(ActivityNotFoundException e){
				showToast("没有找到储存目录");
			}
		}else{
			showToast("没有储存卡");
		}
	}
	
	public void uploadPic(){
		if(checkInput()){
			if(!hasLoad){
				showToast("图片不能为空");
			}else{
				Map<String, String> param = new HashMap<String, String>();
				// The key "fielPath" carries the local file path for IdentityAuthRequestTask. The
				// name is URL-encoded as UTF-8, or sent raw if encoding throws.
				param.put("fielPath", upload_pic_file_path);
				try {
					param.put("name", URLEncoder.encode(nameEditText.getText().toString(),"UTF-8"));
				} catch (Exception e1) {
					param.put("name", nameEditText.getText().toString());
					Log.logE(e1, this);
				}
				
				param.put("identity", idEditText.getText().toString());
				
				IdentityAuthRequestTask task = new IdentityAuthRequestTask(this, new IdentityAuthRequestListener() {
					
					@Override
					public void updateProgress(int progress) {
					}
					
					@Override
					public void onSuccess(IdentityAuthRequestResult result) {
						// Stores "1" under "user_identity" so the rest of the app sees the
						// identity as set. The activity then returns with result code 1001 and
						// closes.
						ConfigManager.getInstance(IdentityAuthActivity.this).updateProperty("user_identity", "1", IdentityAuthActivity.this);

						showToast("上传图片成功");
						Intent stepIntent = new Intent(IdentityAuthActivity.this, IndexActivity.class);
						IdentityAuthActivity.this.setResult(1001, stepIntent);
						IdentityAuthActivity.this.finish();
					}
					
					@Override
					public void onFailed(IdentityAuthRequestResult result) {
						showToast(result.getResultMsg());
					}
				});
				task.execute(param);
				// The task runs asynchronously after execute, so this toast appears while the
				// request is still in progress.
				showToast("正在上传...");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera result is handled; a cancelled capture leaves hasLoad and the
		// path unchanged.
		if(requestCode == TAKEPHOTO && resultCode == Activity.RESULT_OK){
			File f = new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir+"/"+localTempImgFileName);
			upload_pic_file_path = f.getAbsolutePath();
			FileInputStream inStream = null;
			try {
				BitmapFactory.Options bfo = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of the width and height. For example,
				// 4000x3000 becomes 1000x750, which is one sixteenth of the pixels.
				bfo.inSampleSize = 4;
				inStream = new FileInputStream(upload_pic_file_path);
				Bitmap bmp = BitmapFactory.decodeStream(inStream, null, bfo);
				((ImageView)findViewById(R.id.identity_auth_upload_button)).setImageBitmap(bmp);
				// The reduced bitmap is passed with the same file f and quality 80, so the
				// uploaded path refers to the file that was just handled here.
				PictureUtil.compressBmpToFile(bmp, f,80);
				// hasLoad is set only when decoding and compressing succeed.
				hasLoad = true;
			} catch (Exception e) {
				// Any failure clears hasLoad, so uploadPic will not send a stale or partial
				// picture.
				hasLoad = false;
				Log.logE(e, this);
			} finally {
				if(inStream!=null){
					try {
						inStream.close();
					} catch (Exception e) {
						Log.logE(e, this);
					}
				}
			}
			// The popup is dismissed even when decoding failed; the error has already been logged
			// above.
			if(bottomPopupWindow!=null){
				bottomPopupWindow.dismiss();
			}
		} else if (requestCode == TAKEPICTURE && data != null) {
			Cursor c = null;
			try {
				Uri selectedImage = data.getData();

				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				// The DATA column gives a file system path for the picked image. That path is what
				// gets decoded; a compressed copy of it is uploaded.
				c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				// The first row holds the picked image's DATA column. The cursor is closed right
				// after the value is read, and finally closes it again if an exception came first.
				c.moveToFirst();
				if(filePathColumns!=null){
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					upload_pic_file_path = c.getString(columnIndex);
					c.close();
					// The compressed copy goes into the app's cache directory under the picked
					// file's name, so the source image in the gallery is not overwritten.
					File file = new File(getCacheDir(), new File(upload_pic_file_path).getName());
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					bfo.inSampleSize = 4;
					FileInputStream inStream;
					inStream = new FileInputStream(upload_pic_file_path);
					Bitmap bmp = BitmapFactory.decodeStream(inStream, null, bfo);
					((ImageView)findViewById(R.id.identity_auth_upload_button)).setImageBitmap(bmp);
					PictureUtil.compressBmpToFile(bmp, file,80);
					// From here on the upload uses the cache copy rather than the original media
					// path.
					upload_pic_file_path = file.getAbsolutePath();
					inStream.close();
					hasLoad = true;
					if(bottomPopupWindow!=null){
						bottomPopupWindow.dismiss();
					}
					hasLoad = true;
					if(bottomPopupWindow!=null){
						bottomPopupWindow.dismiss();
					}
				}
			} catch (RuntimeException e) {
				Log.logE(e, this);
				showToast("获取图片出错");
			} catch (Exception e) {
				Log.logE(e, this);
				showToast("获取图片出错");
			} finally {
				if(c!=null&&!c.isClosed()){
					c.close();
				}
			}
		} 
	} 
}
