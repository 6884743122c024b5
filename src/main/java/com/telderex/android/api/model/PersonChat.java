/*
 * One conversation as the chat list shows it: who spoke last and what they said, the unread count
 * and expiry, plus the messages to store and the users taking part. Values are stored and returned
 * unchanged. Nothing here derives lastContent, lastTime or unread from details, so whoever builds
 * the object keeps them consistent with the message list.
 */
package com.telderex.android.api.model;

import java.util.ArrayList;

/**
 * One chat session with the messages to store in it.
 */
public class PersonChat {
	private String sessionId;//会话id PERSION_uid / ROUTEroute_id
	/**
	 * messageType is an int here, while each PersonChatDetail carries the same single-or-group
	 * distinction as a String type. Comparing the two needs a conversion.
	 */
	private int messageType;//1单人聊天，2群聊天
	private int speakerId;
	private String speakerName;
	private String speakerHeader;
	private String lastContent;
	/**
	 * lastTime and expire are strings of seconds, unlike PersonChatDetail.time, which is a long.
	 * Parse them before comparing times or checking expiry.
	 */
	private String lastTime;//秒
	private int unread;//未读数
	private String expire;//过期时间（秒）
	/**
	 * Both list getters return the stored reference, not a copy, and return null until their
	 * setter runs.
	 */
	private ArrayList<PersonChatDetail> details;
	private ArrayList<User> users;

	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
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
	public String getLastContent() {
		return lastContent;
	}
	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public int getUnread() {
		return unread;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public ArrayList<PersonChatDetail> getDetails() {
		return details;
	}
	public void setDetails(ArrayList<PersonChatDetail> details) {
		this.details = details;
	}
	public ArrayList<User> getUsers() {
		return users;
	}
	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}
}
