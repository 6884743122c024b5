/*
 * Shows a help line telling the user to call support from the registered number, and dials a fixed
 * support number from a button, ignoring repeat taps for one second.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

public class CallCustomActivity extends NormalActivity {

    private String phone_num = "4000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_custom);
        int size = 1;
        // Html.fromHtml renders the font colours, setting the middle phrase in orange between grey
        // text, and every font tag gets size 1.
        String str = "<p><font color=\"#4A4A4A\" size=\""
                +size
                + "\">如果您长时间收不到验证码，请您使用</font><font color=\"#F06C38\" size=\""
                +size
                + "\">注册的手机号</font><font color=\"#4A4A4A\" size=\""
                +size+ "\">拨打客服电话获取验证码。</font></p>";
        ((TextView)findViewById(R.id.call_custom_title_textview)).setText(Html.fromHtml(str));
    }

    private boolean canCall = true;

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.call_custom_back_button:
                onBackPressed();
                break;
            case R.id.call_custom_call_button:
                // canCall is cleared after each dial and set back by the main-thread Handler one
                // second later, so a quick double tap opens the dialer once.
                if (!canCall) break;
                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + phone_num));
                startActivity(phoneIntent);
                canCall = false;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        canCall = true;
                    }
                }, 1000);
                break;
        }
    }
}
