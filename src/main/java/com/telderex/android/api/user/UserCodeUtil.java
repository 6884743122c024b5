/*
 * Converts a numeric result code string to its feedback text via ActionFeedbackUtils.
 */
package com.telderex.android.api.user;

import com.telderex.android.normal.ActionFeedbackUtils;

public class UserCodeUtil {
	public static String getResultMsg(String code){
		String result = ActionFeedbackUtils.getFeedback(Integer.parseInt(code));
		return result;
	}
}
