/*
 * Hosts the app's home screen: a pager of four views whose positions are fixed (0 UCarFirstView, 1
 * MyRouteView, 2 MessageView, 3 HomeView), with bottom tab items that switch between them.
 * onCreate starts PushService, asks for one location fix that fills HomeView, builds the pages and
 * starts an asynchronous version check; a forced update blocks the back key and reopens its dialog
 * in onResume. Avatar changes start in showSelectView, come back through onActivityResult as a
 * camera crop or an album crop, are written to a file, and uploadPic sends that file and reloads
 * the HomeView header. Between onStart and onStop a Handler is bound to NormalService so notice
 * messages refresh the message page.
 */
package com.telderex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.api.user.uploadheader.UploadHeaderRequestListener;
import com.telderex.android.api.user.uploadheader.UploadHeaderRequestResult;
import com.telderex.android.api.user.uploadheader.UploadHeaderRequestTask;
import com.telderex.android.api.version.CheckVersionRequestListener;
import com.telderex.android.api.version.CheckVersionRequestResult;
import com.telderex.android.api.version.CheckVersionRequestTask;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.normal.PictureUtil;
import com.telderex.android.push.PushService;
import com.telderex.android.view.EvaluateGuideDialog;
import com.telderex.android.view.HomeView;
import com.telderex.android.view.MessageView;
import com.telderex.android.view.MyRouteView;
import com.telderex.android.view.MyViewPagerUnMove;
import com.telderex.android.view.PictureSelectView;
import com.telderex.android.view.UCarFirstView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IndexActivity extends NormalActivity{
	
	/**
	 * Of these codes, only SET_WORK_ADDR and SET_HOME_ADDR are matched in onActivityResult, which
	 * opens a route screen once both stored addresses are non-empty.
	 */
	public static final int START_NOTICE_LIST = 1013;
	public static final int START_GROUP_MESSAGE_LIST = 1014;
	public static final int START_PERSON_CHAT = 1015;
	public static final int SET_WORK_ADDR = 1016;
	public static final int SET_HOME_ADDR = 1017;
	
	//请求Activity返回值
	public static final int REQUEST_ADD_ROUTE = 2001;
	/**
	 * Results for the three auth codes with result code 1001 reload HomeView; SEND_TO_ROUTE_DETAIL
	 * with result code 10055 moves to page 1; PHOTO_REQUEST_CUT marks the result of the crop
	 * screen opened by startPhotoZoom.
	 */
	public static final int CAR_AUTH = 3001;
	public static final int DRIVER_AUTH = 3002;
	public static final int IDENTITY_AUTH = 3003;
	public static final int SEND_TO_ROUTE_DETAIL = 3004;
	public static final int PHOTO_REQUEST_CUT = 3005;

	/**
	 * With result code 1001 this reloads HomeView and hides its user-file alert layout.
	 */
	public static final int REFRESH_HOME_VIEW_ON_RESULT = 3006;
	
	public static final int TIME_DIALOG = 11;
    public static final int DATE_DIALOG = 10;
    
    private PopupWindow bottomPopupWindow;
	private PictureSelectView selectView;
	/**
	 * Pages in their fixed order. Code throughout this class casts by index, so adding, removing
	 * or reordering entries breaks those casts.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * True from onResume until onPause; the version dialog is only built while it is true.
	 */
	public boolean isActivityRun;
	
	private Button unReadButton;// 未读消息的button
	private MyViewPagerUnMove viewPager;// 在首页首页的viewPager
	
	private int userHeaderImageView;
	
	/* 上传图片的对象*/
	private String upload_pic_file_path;
	/**
	 * Loading dialog from the latest uploadPic call; it is dismissed on upload failure, on a crop
	 * without bitmap, or through hideDialog.
	 */
	private Dialog dialog;
	
	/**
	 * Target file of the album crop, set by getPhotoPickIntent and reused as the upload path when
	 * the TAKEPICTURE result arrives.
	 */
	private String albumFilePath;
	private File take_photo_file;
	/**
	 * Folder under external storage for camera photos; it is joined with extra "/" separators,
	 * which File collapses.
	 */
	private String localTempImgDir="/youche/img/";
	/**
	 * Name of the last camera photo, set in takePhoto and reused for both the TAKEPHOTO and
	 * PHOTO_REQUEST_CUT results, so the cropped bitmap is written over the camera photo.
	 */
	private String localTempImgFileName;
	
	/**
	 * Created in onCreate on the main thread, bound to NormalService in onStart and unbound in
	 * onStop.
	 */
	private Handler myHandler;
	
	private static final int TAKEPICTURE =1012; 
	private static final int TAKEPHOTO=10011;
	
	/**
	 * Set once an image file has been written; uploadPic only starts the upload task when it is
	 * true.
	 */
	private boolean hasLoad = false;
	
	/**
	 * Nonzero means a forced update: the negative button exits, onResume reopens the dialog, and
	 * back presses are ignored. Set only from a version result.
	 */
	private int force=0;
	/**
	 * url and vernum come from the latest version result; url is opened with a VIEW intent when
	 * the user accepts the update.
	 */
	private String url;
	private String vernum;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent startService = new Intent(IndexActivity.this,PushService.class);
		startService(startService);
		setContentView(R.layout.index);
		AMapHelper aMapHelper = new AMapHelper(this);
		// One-shot location; the callback writes the address into HomeView and saves the
		// coordinates to GlobalVariables, but only once pages exist, so a fix arriving before the
		// pages are added below is dropped entirely.
		aMapHelper.locateOnce(new AMapHelper.LocatedListener() {

			@Override
			public void onLocated(double latitude, double longitude,
					String address) {
				
				if(views != null && views.size()>0){
					HomeView hv = (HomeView) views.get(3);
					hv.setLoaction(address);
					GlobalVariables.longitude = longitude;
					GlobalVariables.latitude = latitude;
				}
			}
		});
		((NormalApplication)this.getApplication()).setaMapHelper(aMapHelper);
		
		unReadButton = (Button)findViewById(R.id.index_unread_button);
		viewPager = (MyViewPagerUnMove) IndexActivity.this.findViewById(R.id.index_viewpager);
		
		// Insertion order defines the page indexes that every cast below relies on.
		views.add(new UCarFirstView(this));
		views.add(new MyRouteView(this));
		views.add(new MessageView(this));
		views.add(new HomeView(this));
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());
		
		// An optional "page" extra of "1", "2" or "3" picks the start page; for example, "2" opens
		// MessageView. A missing or other value keeps page 0.
		if(getIntent().getExtras()!=null && getIntent().getExtras().getString("page")!=null){
			if(getIntent().getExtras().getString("page").equals("1")){
				viewPager.setCurrentItem(1);
			}else if(getIntent().getExtras().getString("page").equals("2")){
				viewPager.setCurrentItem(2);
			}else if(getIntent().getExtras().getString("page").equals("3")){
				viewPager.setCurrentItem(3);
			}
		}
		
		myHandler = new Handler(){
			public void handleMessage(Message msg){
				// Only NOTICE_HANDLER messages act, and only when all four pages exist; they
				// refresh MessageView at index 2.
				if(msg.what == GlobalVariables.NOTICE_HANDLER){
					if(views != null && views.size() == 4){
						MessageView mv = (MessageView) views.get(2);
						if(mv!=null){
							mv.refreshMessage();
						}
					}
				}
			}
		};
		
		// Runs asynchronously; its result may arrive after onPause, which is why isActivityRun is
		// checked in the callback.
		checkVersion();
		
		BroadcastReceiver msgReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("loadMessage", "IndexActivity receiver message!!!!!");
				Toast.makeText(IndexActivity.this, "加载聊天", Toast.LENGTH_SHORT).show();
			}
			
		};
	}
	
	/**
	 * A count of zero or below hides the badge; a positive count shows it as plain text, e.g. 7
	 * becomes "7".
	 */
	public void setUnReadCount(int unReadCount){
		 
		if(unReadCount<=0){
			unReadButton.setVisibility(View.GONE);
		}else{
			unReadButton.setVisibility(View.VISIBLE);
			unReadButton.setText(unReadCount +"");
		}
	}
	
	/**
	 * Sends an empty parameter map. A result is used only when it succeeded, the activity is
	 * running and update is nonzero; force, url and vernum are stored first because the dialog's
	 * buttons read them later. Failures are ignored.
	 */
	public void checkVersion(){
		
		CheckVersionRequestTask requestTask = new CheckVersionRequestTask(this,new CheckVersionRequestListener(){
		
			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(CheckVersionRequestResult result) {
				if(result.isIfSucess() && isActivityRun &&   result.getUpdate()!=0){
					force = result.getForce();
					url = result.getUrl();
					vernum = result.getVernum();
					showVersionDialog();
				}
			}

			@Override
			public void onFailed(CheckVersionRequestResult result) {

			}

		});

		Map<String, String> params = new HashMap<String, String>();

		requestTask.execute(params);

	}
	
	/**
	 * Non-cancelable, so back and outside touches cannot close it. The positive button opens url
	 * in a viewer and dismisses explicitly only when force is 0; the negative button with a forced
	 * update broadcasts BROADCAST_ACTION_EXIT and finishes this activity.
	 */
	public void showVersionDialog(){
		if(isActivityRun){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("发现有新版本"+vernum+"，是否更新？");
	        builder.setTitle("版本更新");
	        builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
	        	
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	if(force == 0){
	                		dialog.dismiss();
	                	}
			    		Intent intent = new Intent();        
			            intent.setAction("android.intent.action.VIEW");
			            Uri content_url = Uri.parse(url);   
			            intent.setData(content_url);  
			            startActivity(intent);
	                }
	        });
	 
	        // The label is chosen once from force when the dialog is built, not when it is
	        // clicked.
	        builder.setNegativeButton(force==0?"以后再说":"退出", new android.content.DialogInterface.OnClickListener() {
	 
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                	if(force != 0){
	                		Intent intent = new Intent();
	        				intent.setAction(BROADCAST_ACTION_EXIT);
	        				sendBroadcast(intent);
	        				finish();
	                	}
	                }
	        });
	        builder.setCancelable(false);
	        builder.create().show();
		}
	}
	
	/**
	 * Clicks on the first tab's icon or text pass without a login check; every other id, including
	 * the first tab's layout, needs checkUserLogin to return true. Each page has three ids
	 * (layout, icon, text) mapping to it; for example, index_message_textview while logged in
	 * selects page 2.
	 */
	public void onViewClick(View v){
		if((v.getId()==R.id.index_youche || v.getId()==R.id.index_youche_textview) || checkUserLogin() ){
			
			switch(v.getId()){
			case R.id.route_list_bottom_index_layout:
				viewPager.setCurrentItem(0);
				break;
			case R.id.index_youche:
				viewPager.setCurrentItem(0);
				break;
			case R.id.index_youche_textview:
				viewPager.setCurrentItem(0);
				break;
			case R.id.route_list_bottom_handin_layout:
				viewPager.setCurrentItem(1);
				break;
			case R.id.index_canyu:
				viewPager.setCurrentItem(1);
				break;
			case R.id.index_canyu_textview:
				viewPager.setCurrentItem(1);
				break;
			case R.id.route_list_bottom_my_message_layout:
				viewPager.setCurrentItem(2);
				break;
			case R.id.index_message:
				viewPager.setCurrentItem(2);
				break;
			case R.id.index_message_textview:
				viewPager.setCurrentItem(2);
				break;
			case R.id.route_list_bottom_user_layout:
				viewPager.setCurrentItem(3);
				break;
			case R.id.index_user:
				viewPager.setCurrentItem(3);
				break;
			case R.id.index_user_textview:
				viewPager.setCurrentItem(3);
				break;
			}
		}
	}
	
	/*
	 * 设置viewPager显示的页面
	 */
	public void setViewPagerTo(int i){
		// Indexes outside 0..3 are ignored; for example, 4 leaves the current page unchanged.
		if(i>=0 && i<=3){
			viewPager.setCurrentItem(i);
		}
	}
	
	/**
	 * Resets all four tab icons and labels to their unselected look; onPageSelected calls this
	 * before highlighting the selected tab.
	 */
	public void initAllBottomItem(){
		((ImageView) this.findViewById(R.id.index_youche)).setImageResource(R.drawable.img_tab_bar_ucar);
		((TextView) this.findViewById(R.id.index_youche_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));
		((ImageView) this.findViewById(R.id.index_canyu)).setImageResource(R.drawable.img_tab_bar_my);
		((TextView) this.findViewById(R.id.index_canyu_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));
		((ImageView) this.findViewById(R.id.index_message)).setImageResource(R.drawable.img_tab_bar_msg);
		((TextView) this.findViewById(R.id.index_message_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));
		((ImageView) this.findViewById(R.id.index_user)).setImageResource(R.drawable.img_tab_bar_user_center);
		((TextView) this.findViewById(R.id.index_user_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));
	}
	
	/**
	 * Each call builds a new popup pinned to the bottom. A background drawable is set because
	 * PopupWindow needs one for outside touches and back to dismiss it on older Android versions.
	 */
	public void showSelectView(int userHeaderImageView){

		this.userHeaderImageView = userHeaderImageView;
		
		selectView = new PictureSelectView(this);
		bottomPopupWindow = new PopupWindow(selectView,
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT,
										true);
		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM,0,0);
		
    	// Camera and album buttons start their flows; the popup stays open until a result is
    	// handled or cancel is pressed.
    	selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				takePhoto();
			}
    	});
    	selectView.findViewById(R.id.picture_select_picture_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectPictureFromAlbum();
			}
    	});
    	selectView.findViewById(R.id.picture_select_cancle_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bottomPopupWindow.dismiss();
			}
    	});
	}
	
	//选择系统图片并截图
	public Intent getPhotoPickIntent() {  
	  
	    // The crop output is always logo.jpg in a youche folder, on external storage when mounted
	    // and in the app files directory otherwise, so each pick overwrites the previous one. The
	    // extras ask the picking app for a square 300 by 300 crop.
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    	albumFilePath=Environment.getExternalStorageDirectory()+"/youche/";
	    }else{
	    	albumFilePath=this.getApplicationContext().getFilesDir().getAbsolutePath()+"/youche/";
	    }
	    albumFilePath=albumFilePath+"logo.jpg"; 
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
	    intent.setType("image/*");
	    intent.putExtra("crop", "true");  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY",1);  
	    intent.putExtra("outputX", 300);  
	    intent.putExtra("outputY", 300);  
	    intent.putExtra("output", Uri.fromFile(new File(albumFilePath)));  
	    intent.putExtra("return-data", true);  
		return intent;
	}
	
	//调用系统裁剪界面裁剪照片
	private void  startPhotoZoom(Uri uri){
		// Crops the camera photo to a square 300 by 300 bitmap returned in the "data" extra; no
		// output file is requested, so onActivityResult writes the bitmap itself.
		Intent intent =new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true"); 
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	    intent.putExtra("outputX", 300);  
	    intent.putExtra("outputY", 300);  
	    intent.putExtra("return-data", true);
	    intent.putExtra("noFaceDetection", true);
	    startActivityForResult(intent, PHOTO_REQUEST_CUT);//PHOTO_REQUEST_CUT为自己设定的一个值，判断是不是截图图片返回
		}
	
	public void hideDialog(){
		if(dialog != null){
			this.dialog.dismiss();
		}
	}
	
	//调用系统相册选取图片
	public void selectPictureFromAlbum(){
		 startActivityForResult(getPhotoPickIntent(), TAKEPICTURE);
	}
	
	/*
	 * 上传文件
	 */
	public void uploadPic(){
		
		// A new loading dialog is made and shown on every call, before the hasLoad check.
		dialog = NormalUtil.getLoadingDialog(this);
		dialog.show();

		if(!hasLoad){
			this.showToast("图片不能为空");
		}else{
			// 调用任务 上传图片
			Map<String, String> params = new HashMap<String, String>();
	
			params.put("fielPath", upload_pic_file_path);
	
			UploadHeaderRequestTask requestTask = new UploadHeaderRequestTask(
					this, new UploadHeaderRequestListener() {
	
						@Override
						public void updateProgress(int progress) {
	
						}
	
						@Override
						public void onSuccess(UploadHeaderRequestResult result) {
	
							// On success only the HomeView header is reloaded with the new URL;
							// the failure paths here dismiss the dialog and show the server
							// message.
							if (result.isIfSucess()) {
								HomeView hv = (HomeView) views.get(3);
								hv.reloadHeader(result.getHeaderUrl());
							} else {
								if(dialog != null){
									dialog.dismiss();
								}
								showToast(result.getResultMsg());
							}
						}
	
						@Override
						public void onFailed(UploadHeaderRequestResult result) {
							if(dialog != null){
								dialog.dismiss();
							}
							showToast(result.getResultMsg());
						}
	
					});
	
			requestTask.execute(params);
		}
	}
	
	/*
	 * 调用系统相机进行拍照
	 */
	public void takePhoto() {
		// Requires mounted external storage. It creates the photo folder if needed, names the file
		// by a yyyyMMdd_hhmmss timestamp plus ".jpg", and asks the camera app to write there; a
		// missing camera app raises ActivityNotFoundException, which shows a toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try{
				File ff = new File(
						(Environment
								.getExternalStorageDirectory())
								+ "/" + localTempImgDir);
				if(!ff.exists()){
					ff.mkdirs();
				}
				Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
				
				DateFormat df=new DateFormat();
				// hh is the 12-hour field, and Locale.CHINA sets the calendar used for the
				// timestamp.
				localTempImgFileName=df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
				File f = new File(ff,localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent2.putExtra("orientation", 0);
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
			    startActivityForResult(intent2, TAKEPHOTO);
			}catch(ActivityNotFoundException e){
				showToast("没有找到储存目录");
			}  
			
		} else {
			showToast("没有储存卡");
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	
    	// Branches are tested in order and the first match wins; the start and end map branches
    	// from AddRouteActivity deliberately do nothing here.
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == REFRESH_HOME_VIEW_ON_RESULT && resultCode == 1001){
    		if(views != null && views.size() >= 4){
    			HomeView hv = (HomeView) views.get(3);
    			hv.initData();
    			(views.get(3)).findViewById(R.id.home_index_userfile_alert_layout).setVisibility(View.GONE);
    		}
    	}else if((requestCode == AddRouteActivity.START_MAP_REQUEST_CODE || requestCode == AddRouteActivity.START_INPUT_REQUEST_CODE)&&data != null){
    	
    	}else if((requestCode == AddRouteActivity.END_MAP_REQUEST_CODE || requestCode == AddRouteActivity.END_INPUT_REQUEST_CODE) && data !=null){
    	
    	}else if(requestCode==TAKEPHOTO && resultCode==Activity.RESULT_OK){
    		// Rebuilds the camera file path from the stored folder and file name, then sends it to
    		// the crop screen, whose result returns as PHOTO_REQUEST_CUT.
    		File ff = new File(
					(Environment
							.getExternalStorageDirectory())
							+ "/" + localTempImgDir+"/"+localTempImgFileName);
    		
			 Uri uri = Uri.fromFile(ff);  
			 startPhotoZoom(uri);
    	}else if(requestCode == TAKEPICTURE){  
            if (data != null) {  
            	upload_pic_file_path = albumFilePath;
        		
        		File f = new File(upload_pic_file_path);  
        		PictureUtil.compressBmpToFile
        		(PictureUtil.comp(upload_pic_file_path, 1024), f,80);
        		Log.i("youche","filePath="+upload_pic_file_path);
        		hasLoad = true;
        		if(bottomPopupWindow!=null){  
        			bottomPopupWindow.dismiss();
        		}
        		uploadPic();
            }  
        }else if(requestCode==PHOTO_REQUEST_CUT){
			// A null data or extras does nothing; a missing bitmap shows an error and dismisses
			// the dialog; otherwise the bitmap is written at quality 100 over the camera photo
			// file and uploaded.
			Bundle extras = data != null ? data.getExtras() : null; 
			if (extras != null) {  
				Bitmap photo = extras.getParcelable("data"); 
				if(photo==null){
					this.showToast("上传头像出错");
					if(dialog != null){
						dialog.dismiss();
					}
				}else{
					upload_pic_file_path = Environment.getExternalStorageDirectory()+"/"+localTempImgDir+"/"+localTempImgFileName;
	    			File f = new File(upload_pic_file_path);  
	    			PictureUtil.compressBmpToFile(photo, f, 100);
	    			Log.i("youche","filePath="+upload_pic_file_path);
	    			hasLoad = true;
	    			if(bottomPopupWindow!=null){
	    				bottomPopupWindow.dismiss();
	    			}
	    			uploadPic();
				}
            }  
		}else if(requestCode==REQUEST_ADD_ROUTE){
			// Result 2001 (equal to REQUEST_ADD_ROUTE) shows page 1, result 2002 shows page 0, and
			// any other result keeps the current page.
			if(resultCode==REQUEST_ADD_ROUTE){
				viewPager.setCurrentItem(1);
			}else if(resultCode==2002){
				viewPager.setCurrentItem(0);
			}
			
    	}else if(requestCode==CAR_AUTH || requestCode==DRIVER_AUTH || requestCode==IDENTITY_AUTH ){
    		// Only result code 1001 reloads HomeView; other results from the auth screens are
    		// ignored.
    		if(resultCode== 1001){
    			((HomeView) views.get(3)).initData();
    		}
    		
    	}else if(requestCode==SEND_TO_ROUTE_DETAIL && resultCode == 10055){
    		// Shows the route page and reloads its routes after the detail screen returns 10055.
    		viewPager.setCurrentItem(1);
			//刷新路程中行程
    		MyRouteView mrv =((MyRouteView)views.get(1));
    		mrv.reloadMyRoute();
    	}else if(requestCode == SET_WORK_ADDR){
    		// Both stored addresses must be non-empty. The first page is refreshed and the route
    		// screen is started under REQUEST_ADD_ROUTE, so its result reaches the branch above;
    		// SET_HOME_ADDR does the same with AfterWorkRouteActivity.
    		if(!ConfigManager.getInstance(this).getProperty("home_addr").equals("")
    		&& !ConfigManager.getInstance(this).getProperty("work_addr").equals("")){
    			UCarFirstView uv =((UCarFirstView)views.get(0));
    			uv.refreshView();
    			Intent intent = new Intent(this,WorkRouteActivity.class);
    			startActivityForResult(intent, REQUEST_ADD_ROUTE);
    		}
    	}else if(requestCode == SET_HOME_ADDR){
    		if(!ConfigManager.getInstance(this).getProperty("home_addr").equals("")
    		&& !ConfigManager.getInstance(this).getProperty("work_addr").equals("")){
    			UCarFirstView uv =((UCarFirstView)views.get(0));
    			uv.refreshView();
    			Intent intent = new Intent(this,AfterWorkRouteActivity.class);
    			startActivityForResult(intent, REQUEST_ADD_ROUTE);
    		}
    	}
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		isActivityRun = false;
	}
    	
	@Override
	protected void onStart() {
		super.onStart();
    	// When the service is not available yet, nothing is bound and notice messages are not
    	// received until a later onStart.
    	NormalService ns = GlobalVariables.getInstance().getService(this);
    	if(ns != null){
    		ns.bindHandler(myHandler);
    	}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		isActivityRun = true;
		// A stored value of "0" shows the non-cancelable evaluation guide and skips the rest;
		// otherwise a forced update reopens the version dialog, and only without one is the
		// message page refreshed.
		if(ConfigManager.getInstance(this).getProperty("show_evaluate_guide").equals("0")){
			EvaluateGuideDialog egd = new EvaluateGuideDialog(this,R.style.evaluate_guide_dialog);
			egd.setCancelable(false);
			egd.setCanceledOnTouchOutside(false);
			egd.show();
		}else{
			if(force != 0){
				showVersionDialog();
			}else if(views!=null && views.size()>=3){
				/*
				 * 刷新消息页面
				 */
				MessageView messageView = (MessageView) views.get(2);
				messageView.refreshMessage();
			}
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds the same handler bound in onStart so the service stops posting to it while the
		// activity is stopped.
		NormalService ns = GlobalVariables.getInstance().getService(this);
    	if(ns != null){
    		ns.unBindHandler(myHandler);
    	}
	}

	/**
	 * True for 5000 ms after a first back press; a second press in that window exits.
	 */
	private boolean isBackPressed;
	
	/**
	 * super.onBackPressed is never called. With force 0 the first press only sets the flag and
	 * shows a toast, the second within 5 seconds broadcasts exit and finishes; with a forced
	 * update every press is ignored.
	 */
	@Override
	public void onBackPressed(){
		//如果是强制更新，用户无法退出主页
		if(force == 0){
			if(isBackPressed){
				Intent intent = new Intent();        
				intent.setAction(BROADCAST_ACTION_EXIT);  
				sendBroadcast(intent);  
				finish();
			}else{
			isBackPressed = true;
				showToast("再按一次返回键退出友车");
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						isBackPressed = false;
					}
					
				}, 5000);
			}
		}
	}
	
	/*
	 * 返回页面时更新页面数据
	 */
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Page 0 is always highlighted and refreshed; pages 1 to 3 are highlighted and
			// reloaded only when checkUserLogin returns true, otherwise all tabs stay unselected.
			initAllBottomItem();
			if(index==0){
				((ImageView) IndexActivity.this.findViewById(R.id.index_youche)).setImageResource(R.drawable.img_tab_bar_ucar_selected);
				((TextView) IndexActivity.this.findViewById(R.id.index_youche_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
				UCarFirstView uv = (UCarFirstView) views.get(0);
				uv.refreshView();
			}else if(index==1){
				if(checkUserLogin()){
					((ImageView) IndexActivity.this.findViewById(R.id.index_canyu)).setImageResource(R.drawable.img_tab_bar_my_selected);
					((TextView) IndexActivity.this.findViewById(R.id.index_canyu_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
					//刷新路程中行程
		    		MyRouteView mrv =((MyRouteView)views.get(1));
		    		mrv.reloadMyRoute();
				}
			}else if(index==2){
				if(checkUserLogin()){
					((ImageView) IndexActivity.this.findViewById(R.id.index_message)).setImageResource(R.drawable.img_tab_bar_msg_selected);
					((TextView) IndexActivity.this.findViewById(R.id.index_message_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
					MessageView mv = (MessageView) views.get(2);
					mv.reloadMessage();
				}
			}else if(index==3){
				if(checkUserLogin()){
					((ImageView) IndexActivity.this.findViewById(R.id.index_user)).setImageResource(R.drawable.img_tab_bar_user_center_selected);
					((TextView) IndexActivity.this.findViewById(R.id.index_user_textview)).setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
					HomeView hv = (HomeView) views.get(3);
					hv.initData();
				}
			}
		}
	}
	
	
	/**
	 * The page's own View is the key returned by instantiateItem, so isViewFromObject compares
	 * identity. saveState returns null, so nothing is kept for the pager across recreation.
	 */
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View viewFrom, Object viewTo) {
			return (viewFrom==viewTo);
		}

		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
}
