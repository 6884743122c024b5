/*
 * Holds a success flag and a message through plain getters and setters; nothing here parses a
 * response or sets either value itself.
 */
package com.telderex.android.api.user.car;

/**
 * Outcome of a car brand request.
 */
public class LoadCarBrandRequestResult {
	private boolean ifSucess;
	private String resultMsg;

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}
}
