/*
 * Maps result codes "1001" to "1005" to fixed Chinese messages; null, empty or any other code
 * returns null.
 */
package com.telderex.android.normal;

/**
 * 错误代码工具类
 */
public class ResultCodeUtil {

	/**
	 * 获取错误代码对应的信息
	 * 
	 * @param code	错误代码
	 * @return
	 */
	public static String getResultMsg(String code) {
		if (code == null || "".equals(code)) {
			return null;
		} else {
			if (code.equals("1001")) {
				return "请求成功";
			} else if (code.equals("1002")) {
				return "未知错误";
			} else if (code.equals("1003")) {
				return "需要权限";
			} else if (code.equals("1004")) {
				return "资源不存在";
			} else if (code.equals("1005")) {
				return "参数不全";
			}
		}
		return null;
	}

}
