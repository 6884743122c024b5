/*
 * Maps numeric server return codes to Chinese user-facing messages; getDefaultFeedback wraps
 * getFeedback and swaps in a generic failure message for any code the switch does not list.
 */
package com.telderex.android.normal;

/**
 * 服务器返回码对应的提示信息
 */
public class ActionFeedbackUtils {

	/**
	 * 未知返回码时返回null
	 */
	public static String getFeedback(int code) {
		// Any code not listed, including 0 and negatives, falls through to null.
		switch (code) {
		case 1001:
			return "请求成功";
		case 1002:
			return "未知错误";
		case 1003:
			return "需要权限";
		case 1004:
			return "资源不存在";
		case 1005:
			return "参数不全";
		case 2001:
			return "手机号已注册";
		case 2002:
			return "验证码错误";
		case 2003:
			return "手机号或密码错误";
		case 2004:
			return "refresh_token无效";
		case 2005:
			return "座位已满";
		case 2006:
			return "不能申请自己的路线";
		case 2007:
			return "已申请过该路线";
		}
		return null;
	}

	/**
	 * 同getFeedback，未知返回码时返回"操作失败"
	 */
	public static String getDefaultFeedback(int code) {
		String result = getFeedback(code);
		if (result == null) {
			result = "操作失败";
		}
		return result;
	}
}
