/*
 * Shows whether the identity and driving licence checks are done, reading each state as a string
 * from ConfigManager and setting an icon, a badge and a coloured label for it in init. Tapping an
 * item opens its submission screen only while that check is not done, using the request code
 * REFRESH_ON_BACK. When that screen returns, onActivityResult runs init again so both rows match
 * the stored state. The state strings are read again on each tap instead of being kept from init.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;

/**
 * 认证选项
 */
public class AuthActivity extends NormalActivity {

    /**
     * Request code shared by both submission screens; onActivityResult re-reads both states for it
     * whatever the result code.
     */
    public static final int REFRESH_ON_BACK = 1101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth);
        init();
    }

    public void init(){
        // "0" and "3" both count as not verified and allow a new submission, and any value outside
        // "0" to "3" leaves the row as the layout draws it.
        String user_identity = ConfigManager.getInstance(this).getProperty("user_identity").toString();
        if (user_identity.equals("0") || user_identity.equals("3")) {// 未认证
            ((ImageView)findViewById(R.id.auth_identity_icon_imageview)).setImageResource(R.drawable.profile_img_vip_id_grey);
            ((ImageView)findViewById(R.id.auth_identity_state_imageview)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.auth_identity_state_textview)).setText("未认证");
            ((TextView)findViewById(R.id.auth_identity_state_textview)).setTextColor(getResources().getColor(R.color.auth_item_state_unauth_text_color));
        } else if (user_identity.equals("1")) {// 认证中
            ((ImageView)findViewById(R.id.auth_identity_icon_imageview)).setImageResource(R.drawable.profile_img_vip_id_grey);
            ((ImageView)findViewById(R.id.auth_identity_state_imageview)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.auth_identity_state_textview)).setText("认证中...");
            ((TextView)findViewById(R.id.auth_identity_state_textview)).setTextColor(getResources().getColor(R.color.auth_item_state_isauth_text_color));
        } else if (user_identity.equals("2")) {// 已认证
            ((ImageView)findViewById(R.id.auth_identity_icon_imageview)).setImageResource(R.drawable.profile_img_vip_id);
            ((ImageView)findViewById(R.id.auth_identity_state_imageview)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.auth_identity_state_textview)).setText("已认证");
            ((TextView)findViewById(R.id.auth_identity_state_textview)).setTextColor(getResources().getColor(R.color.auth_item_state_auth_text_color));
        }

        // The driving licence row follows the same four-state rules as the identity row, with its
        // own views and icons.
        String user_driving_license = ConfigManager.getInstance(this).getProperty("user_driving_license").toString();
        if (user_driving_license.equals("0") || user_driving_license.equals("3")) {// 未认证
            ((ImageView)findViewById(R.id.auth_driver_icon_imageview)).setImageResource(R.drawable.profile_img_vip_driver_car_grey);
            ((ImageView)findViewById(R.id.auth_driver_state_imageview)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.auth_driver_state_textview)).setText("未认证");
            ((TextView)findViewById(R.id.auth_driver_state_textview)).setTextColor(getResources().getColor(R.color.auth_item_state_unauth_text_color));
        } else if (user_driving_license.equals("1")) {// 认证中
            ((ImageView)findViewById(R.id.auth_driver_icon_imageview)).setImageResource(R.drawable.profile_img_vip_driver_car_grey);
            ((ImageView)findViewById(R.id.auth_driver_state_imageview)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.auth_driver_state_textview)).setText("认证中...");
            ((TextView)findViewById(R.id.auth_driver_state_textview)).setTextColor(getResources().getColor(R.color.auth_item_state_isauth_text_color));
        } else if (user_driving_license.equals("2")) {// 已认证
            ((ImageView)findViewById(R.id.auth_driver_icon_imageview)).setImageResource(R.drawable.profile_img_vip_driver_car);
            ((ImageView)findViewById(R.id.auth_driver_state_imageview)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.auth_driver_state_textview)).setText("已认证");
            ((TextView)findViewById(R.id.auth_driver_state_textview)).setTextColor(getResources().getColor(R.color.auth_item_state_auth_text_color));
        }
    }

    public void onViewClick(View v){
        switch (v.getId()) {
            case R.id.auth_back_button:
                onBackPressed();
                break;
            case R.id.auth_identity_layout:
                // The state is read at tap time, so the stored value at that moment decides the
                // tap; in states "1" and "2" the tap does nothing.
                String user_identity = ConfigManager.getInstance(this).getProperty("user_identity").toString();
                if (user_identity.equals("0") || user_identity.equals("3")) {// 未认证
                    Intent identityIntent = new Intent(AuthActivity.this, IdentityAuthActivity.class);
                    startActivityForResult(identityIntent,REFRESH_ON_BACK);
                }
                break;
            case R.id.auth_driver_layout:
                String user_driving_license = ConfigManager.getInstance(this).getProperty("user_driving_license").toString();
                if (user_driving_license.equals("0") || user_driving_license.equals("3")) {// 未认证
                    // Opens the licence submission only for states "0" or "3", with the same
                    // request code so its return also refreshes both rows.
                    Intent driverLicenceIntent = new Intent(AuthActivity.this, DriverLicenceActivitity.class);
                    startActivityForResult(driverLicenceIntent,REFRESH_ON_BACK);
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so the rows refresh even when the user just backed out
        // of the submission screen.
        if (requestCode == REFRESH_ON_BACK) {
            init();
        }
    }
}
