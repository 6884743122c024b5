package com.telderex.android.api.model;

/**
 * One statistics event kept until it is sent.
 */
public class LogBean {
	private String enventId;//事件id
	private String desc;//描述

	public String getEnventId() {
		return enventId;
	}
	public void setEnventId(String enventId) {
		this.enventId = enventId;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
