/*
 * A single message within a conversation: the speaker's int id, name and avatar, the recipient's
 * int id, the text, a timestamp and how the send turned out. It only stores what its setters
 * receive.
 */
package com.telderex.android.api.model;

/**
 * One chat message.
 */
public class PersonChatDetail {
	/**
	 * id is 0 until setId runs, so 0 marks an object that has not been given a row id.
	 */
	private int id;//数据库行id
	private int speakerId;//谁发的
	private String speakerName;
	private String speakerHeader;
	private int listenerId;//发给谁的
	private String content;
	/**
	 * time is a long of seconds; multiply it by 1000 before handing it to millisecond-based Java
	 * time APIs.
	 */
	private long time;//秒
	/**
	 * type and sendStatus are Strings, so checks against their values must use equals on the text,
	 * not ==.
	 */
	private String type;//1单人 2群
	private String sendStatus;//1 已发送 -1 失败

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSpeakerId() {
		return speakerId;
	}
	public void setSpeakerId(int speakerId) {
		this.speakerId = speakerId;
	}
	public String getSpeakerName() {
		return speakerName;
	}
	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}
	public String getSpeakerHeader() {
		return speakerHeader;
	}
	public void setSpeakerHeader(String speakerHeader) {
		this.speakerHeader = speakerHeader;
	}
	public int getListenerId() {
		return listenerId;
	}
	public void setListenerId(int listenerId) {
		this.listenerId = listenerId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}
}
