/*
 * Dialog built on a full-screen PopupWindow. The constructor inflates normal_dialog through the
 * activity's inflater, which requires the context to be an Activity. The setters change the title,
 * the button text or the click listeners on that inflated view, and show and close then display or
 * dismiss it.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

public class NormalDialog {
	
	private Context context;
	private View view;
	private PopupWindow popupWindow;

	public NormalDialog(Context context) {
		this.context = context;
		
		view = ((Activity)context).getLayoutInflater().inflate(R.layout.normal_dialog, null);
		
		LinearLayout mainLayout = (LinearLayout)view.findViewById(R.id.normal_dialog_main_layout);
		// An alpha of 200 out of 255 leaves the main background mostly opaque, so the screen
		// behind shows through slightly.
		mainLayout.getBackground().setAlpha(200);

		// Full-screen size with focus enabled lets the popup take touches and key events while it
		// is shown.
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		
		popupWindow.setFocusable(true);
		// A non-null background is what lets PopupWindow respond to the back key and to touches
		// outside its content.
		BitmapDrawable bmpDraw = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(bmpDraw);
	}
	
	public void setTitle(String titleString) {
		TextView title = (TextView) view.findViewById(R.id.normal_dialog_title_textview);
		title.setText(titleString);
	}
	
	public void setCancelText(String cancelString) {
		Button button = (Button) view.findViewById(R.id.normal_dialog_cancel_button);
		button.setText(cancelString);
	}
	
	public void setOkText(String okString) {
		Button button = (Button) view.findViewById(R.id.normal_dialog_ok_button);
		button.setText(okString);
	}
	
	public void setCancelAndOkText(String cancelString, String okString) {
		Button button = (Button) view.findViewById(R.id.normal_dialog_cancel_button);
		button.setText(cancelString);
		
		button = (Button) view.findViewById(R.id.normal_dialog_ok_button);
		button.setText(okString);
	}
	
	public void setOnCancelClickListener(View.OnClickListener listener) {
		view.findViewById(R.id.normal_dialog_cancel_button).setOnClickListener(listener);
	}
	
	public void setOnOkClickListener(View.OnClickListener listener) {
		view.findViewById(R.id.normal_dialog_ok_button).setOnClickListener(listener);
	}
	
	public void show() {
		if(popupWindow != null) {
			// Centred with zero offsets; the view is passed only to find the window to attach to.
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
	
	public void close() {
		if(popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
