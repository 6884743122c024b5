/*
 * Mutable holder for one request's outcome, filled in by HTTPHelper's send and failure.
 */
package com.telderex.android.normal;

/**
 * HTTP请求结果：state 1 成功(HTTP 200)，-1 失败
 */
public class HttpResult {

	/**
	 * The defaults describe a failed request. HTTPHelper's failure sets result to "" rather than
	 * null, and a success sets errorMsg to null.
	 */
	private int state = -1;
	private String result = null;
	private String errorMsg = "网络异常";

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
