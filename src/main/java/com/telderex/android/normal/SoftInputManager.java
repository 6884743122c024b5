/*
 * Hides the soft keyboard for whichever view currently has focus in the given activity.
 */
package com.telderex.android.normal;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class SoftInputManager {

	/**
	 * 隐藏键盘
	 */
	public static void hideSoftInput(Context context) {
		// The context must be an Activity or the cast throws; with no focused view or window
		// token, nothing happens.
		Activity ay = ((Activity) context);
		if (ay.getCurrentFocus() != null && ay.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) ay.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ay.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
