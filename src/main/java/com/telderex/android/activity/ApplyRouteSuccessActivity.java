/*
 * Shows the result screen after a route application, filling the name, avatar, star rating and
 * call-button state from string extras of the launching Intent in onCreate. onViewClick handles
 * each tap: two buttons hand a result code back to the caller and close, the avatar and message
 * icons open other screens with the same user extras, and the phone icon dials through call. call
 * and onViewClick share the canCall flag, which blocks a second dial for one second. loadImage
 * shows the avatar from a file cache on external storage when one exists and otherwise starts a
 * background download.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请路线成功之后的页面
 */
public class ApplyRouteSuccessActivity extends NormalActivity {

    /**
     * Cleared by call and set again by a delayed Handler task, so taps on the phone icon within
     * one second of a dial are ignored; it is only read and written on the main thread.
     */
    boolean canCall = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.apply_success);
        TextView nameTextView = (TextView) findViewById(R.id.apply_success_name_textview);
        nameTextView.setText(getIntent().getExtras().getString("username"));
        loadImage(getIntent().getExtras().getString("user_icon"),(ImageView) findViewById(R.id.apply_success_header_imageview));
        // Runs after the layout is set because setScore looks up the star views.
        setScore();
        // 是否可以打电话 0——可以打电话，1——不可以
        getIntent().getExtras().getString("user_show_phone");
        // A value of "1" swaps in the greyed call icon, while onViewClick separately checks for
        // "0" before dialling, so any other value neither greys the icon nor allows a call.
        if(getIntent().getExtras().getString("user_show_phone").equals("1")){
            ((ImageView)findViewById(R.id.apply_success_phone_imageview)).setImageResource(R.drawable.apply_btn_contact_call_null);
        }
    }


    public void onViewClick(View v){
        switch (v.getId()){
            case R.id.apply_success_index_button://返回首页
                Intent myRouteIntent = new Intent(ApplyRouteSuccessActivity.this, RouteDetailNewActivity.class);
                // setResult only hands this Intent back to the caller's onActivityResult, and the
                // RouteDetailNewActivity component in it is not launched; the caller tells the two
                // buttons apart by the codes 10004 and 10055.
                this.setResult(10004, myRouteIntent);
                this.finish();
                break;
            case R.id.apply_success_my_route_button://查看我的行程
                Intent myIntent = new Intent(ApplyRouteSuccessActivity.this, RouteDetailNewActivity.class);
                this.setResult(10055, myIntent);
                this.finish();
                break;
            case R.id.apply_success_header_layout://点击头像
                Intent intent = new Intent(this, UserHomeActivity.class);
                // Opens the profile of the user in the extras and finishes this screen, so Back
                // from the profile does not return here.
                Bundle b2 = new Bundle();
                b2.putInt("route", 0);
                b2.putString("user_name", getIntent().getExtras().getString("username"));
                b2.putString("uid", getIntent().getExtras().getString("uid"));
                b2.putString("user_icon", getIntent().getExtras().getString("user_icon"));
                intent.putExtras(b2);
                startActivity(intent);
                finish();
                break;
            case R.id.apply_success_phone_imageview:
                // Dials only when the user allows calls ("0") and no dial has happened in the last
                // second.
                if(canCall && getIntent().getExtras().getString("user_show_phone").equals("0")){
                    call();
                }
                break;
            case R.id.apply_success_msg_imageview:
                Intent intent3 = new Intent(this, PersonChatActivity.class);
                Bundle b3 = new Bundle();
                b3.putInt("route", 0);
                b3.putString("user_name", getIntent().getExtras().getString("username"));
                // The chat screen receives the user id under creater_uid, unlike the profile
                // screen, which gets it as uid.
                b3.putString("creater_uid", getIntent().getExtras().getString("uid"));
                b3.putString("user_icon", getIntent().getExtras().getString("user_icon"));
                intent3.putExtras(b3);
                startActivity(intent3);
                finish();
                break;
        }
    }

    public void call(){
        // ACTION_DIAL opens the dialer with the number filled in and waits for the user to press
        // call, so no call permission is used here.
        Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+getIntent().getExtras().getString("user_phone")));
        startActivity(phoneIntent);
        canCall = false;
        // The Handler is tied to the main looper because call runs from a click, so the flag is
        // reset one second later on the same thread that reads it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canCall = true;
            }
        },1000);
    }
    public void setScore(){
        // The score extra must be an integer string. Each point above 2 adds half a star, starting
        // at the second star view, so 7 gives full second and third stars and a half fourth.
        // Values below 3 or above 10 change no star view and leave them as the layout draws them.
        int score = Integer.parseInt(getIntent().getExtras().getString("score"));
        //设置星星
        if (score == 3) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star_half);
        } else if (score == 4) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
        } else if (score == 5) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star_half);
        } else if (score == 6) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
        } else if (score == 7) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star_half);
        } else if (score == 8) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star);
        } else if (score == 9) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_fifth_star_imageview2)).setImageResource(R.drawable.img_star_half);
        } else if (score == 10) {
            ((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star);
            ((ImageView) findViewById(R.id.home_index_fifth_star_imageview2)).setImageResource(R.drawable.img_star);
        }

    }

    private void loadImage(String url , ImageView imageView){
        // Only non-empty URLs containing "jpg" are loaded, and anything else, null included, gets
        // the default profile picture.
        if(url != null && !"".equals(url) && url.indexOf("jpg") != -1) {
            boolean hasCache = false;
            String headerUrl = url;
            //如果不存在则重新请求下载！
            if (!headerUrl.startsWith("http")) {
                // Relative paths are joined to the image module's base address from RootApi, while
                // the cache file name below is still built from the url as given.
                headerUrl = RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API) + "/" + url;
            }
            Map<String, Object> param = new HashMap<>();
            param.put("url", headerUrl);
            param.put("imageView", imageView);
            // The view is tagged with the full URL so onSuccess can drop a result whose URL no
            // longer matches the tag, for example when the view was handed another image in the
            // meantime.
            imageView.setTag(headerUrl);
            boolean saved = false;
            //如果外部存储可用
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //保存
                saved = true;
                try {
                    // Builds a two-level folder under external storage, creating each level when
                    // absent; the file name is header_ followed by StringUtil.MD5 of url.
                    String path = Environment.getExternalStorageDirectory()+"/youche";
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }
                    path = path + "/header";
                    pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }
                    path = path + "/header_" + StringUtil.MD5(url);
                    File file = new File(path);
                    // A cached file is shown at once and, through hasCache, stops the download;
                    // the path is put in param only when no step above threw.
                    if (file.exists()) {
                        hasCache = true;
                        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                    }
                    param.put("path",path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            param.put("cache", saved);
            LoadImageRequestTask loadImageRequestTask = new LoadImageRequestTask(ApplyRouteSuccessActivity.this, new LoadImageRequestListener() {
                @Override
                public void updateProgress(int progress) {

                }

                @Override
                public void onSuccess(LoadImageRequestResult result) {
                    // isCache picks between decoding the file at getFilePath and decoding the
                    // downloaded stream.
                    if (result.getUrl().equals(result.getImageView().getTag())) {//匹配tag和路径
                        if (result.isCache()) {//如果存在缓存
                            result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
                        } else {
                            result.getImageView().setImageBitmap(BitmapFactory.decodeStream(result.getInStream()));
                        }
                    }
                }

                @Override
                public void onFailed(LoadImageRequestResult result) {

                }
            });
            // Without a cached file the task runs in the background with url, imageView, cache
            // and, when it was built, path.
            if (!hasCache) {
                loadImageRequestTask.execute(param);
            }
        }else{
            imageView.setImageResource(R.drawable.img_profile_defult);
        }
    }
}
