/*
 * CarpoolNotice extends this class with route fields. It holds the notice type and subtype,
 * sender, content, status, message id, creation time and sender avatar. Every field is a String,
 * including the ids and the time. Comparing or sorting by them is therefore textual unless the
 * caller parses them.
 */
package com.telderex.android.api.model;

/**
 * Fields shared by every notice of the notice centre.
 */
public class Notice {
	private String type;//通知类型
	private String msg_type;//消息子类型
	private String from_uid;//发送人id
	private String content;//内容
	private String status;//状态
	private String msg_id;//消息id
	/**
	 * Because create_time is text, sorting it as a string puts "9" after "10". Parse it to a
	 * number before ordering notices.
	 */
	private String create_time;//创建时间
	private String headerUrl;//发送人头像

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public String getFrom_uid() {
		return from_uid;
	}
	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
}
