/*
 * Hosts a WorkRouteView as its whole content and can lay a full-screen guide popup over it,
 * anchored to that view's title bar. The popup's skip button, add button and background each just
 * dismiss it. onResume and onPause keep isActivityRun in step with whether the screen is in the
 * foreground. onActivityResult closes the screen with BACK_TO_INDEX_MY_ROUTE when a route was
 * added or when request 3004 returns 10055.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.WorkRouteGuideView;
import com.telderex.android.view.WorkRouteView;

public class WorkRouteActivity extends NormalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workRouteView = new WorkRouteView(this);
        setContentView(workRouteView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.near_route_back_button:
                this.onBackPressed();
                break;
        }
    }

    private WorkRouteGuideView guideView;

    private WorkRouteView workRouteView;

    private PopupWindow guideWindow;

    private boolean hasShowGuide;

    /**
     * Must run after layout, because the vertical offset is minus the title bar's measured height,
     * which lifts the popup's top edge onto the title bar's top. Before layout that height is 0,
     * and the popup would sit below the title instead. The popup window is created on the first
     * call and kept in the field afterwards.
     */
    public void showGuideView() {
        guideView = new WorkRouteGuideView(this);
        OnWindowButtonClickListener listener = new OnWindowButtonClickListener();
        guideView.findViewById(R.id.work_route_guide_window_skip_button).setOnClickListener(listener);
        guideView.findViewById(R.id.work_route_guide_main_layout).setOnClickListener(listener);
        guideView.findViewById(R.id.work_route_guide_window_add_button).setOnClickListener(listener);

        if (guideWindow == null) {
            guideWindow =
                new PopupWindow(guideView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        }
        guideWindow.setFocusable(true);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it or by pressing back.
        guideWindow.setBackgroundDrawable(new BitmapDrawable());
        guideWindow.showAsDropDown(workRouteView.findViewById(R.id.youche_index_title_layout), 0,
            -workRouteView.findViewById(R.id.youche_index_title_layout).getHeight());

    }

    private class OnWindowButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.work_route_guide_window_skip_button:
                    guideWindow.dismiss();
                    break;
                case R.id.work_route_guide_window_add_button:
                    guideWindow.dismiss();
                    break;
                case R.id.work_route_guide_main_layout:
                    guideWindow.dismiss();
                    break;
            }
        }

    }

    public static final int WORK = 1;
    public static final int AFTER_WORK = 2;

    /**
     * True between onResume and onPause; it is public so other objects can check whether this
     * screen is in the foreground.
     */
    public boolean isActivityRun;

    @Override
    protected void onResume() {
        this.isActivityRun = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        this.isActivityRun = false;
        super.onPause();
    }

    /**
     * Both branches send BACK_TO_INDEX_MY_ROUTE to the caller and finish. A 3004 request with any
     * result other than 10055, or any other request code, leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == AddRouteActivity.BACK_FROM_SUCCESS) {
            setResult(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE);
            finish();
        } else if (requestCode == 3004) {
            if (resultCode == 10055) {
                setResult(AddRouteActivity.BACK_TO_INDEX_MY_ROUTE);
                finish();
            }
        }

    }
}
