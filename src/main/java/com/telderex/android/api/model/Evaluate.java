/*
 * One review that a user received: the reviewer's int id, nickname, avatar and identity flag, the
 * text, a score and when it was written. Every value is stored as given, so score keeps whatever
 * int the setter receives.
 */
package com.telderex.android.api.model;

/**
 * One evaluation a user received.
 */
public class Evaluate {
	private int uid;//评价人id
	private String username;//评价人昵称
	private String userHeader;//评价人头像
	private int identity;//评价人身份认证
	private String content;//评价内容
	private int score;//分数
	/**
	 * createTime counts seconds, while java.util.Date and System.currentTimeMillis count
	 * milliseconds. Multiply it by 1000 first: 1,600,000,000 seconds becomes 1,600,000,000,000
	 * milliseconds.
	 */
	private long createTime;//评价时间（秒）

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserHeader() {
		return userHeader;
	}
	public void setUserHeader(String userHeader) {
		this.userHeader = userHeader;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
