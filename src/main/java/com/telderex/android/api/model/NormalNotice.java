package com.telderex.android.api.model;

/**
 * Data holder for a plain notice on top of Notice. Every field is a string that stays null until
 * its setter runs.
 */
public class NormalNotice extends Notice
{

	private String title;//消息类型
	private String send_user_name;//发送人昵称
	private String remark;//消息内容
	private String userHeader;//头像

	/**
	 * 消息类型
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 消息类型
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 发送人昵称
	 * @return
	 */
	public String getSend_user_name() {
		return send_user_name;
	}
	/**
	 * 发送人昵称
	 * @param send_user_name
	 */
	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}
	/**
	 * 消息内容
	 * @return
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * 消息内容
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * 头像
	 * @return
	 */
	public String getUserHeader() {
		return userHeader;
	}
	/**
	 * 头像
	 * @param userHeader
	 */
	public void setUserHeader(String userHeader) {
		this.userHeader = userHeader;
	}
}
