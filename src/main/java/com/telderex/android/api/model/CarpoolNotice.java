/*
 * Adds the route id, route name, sender nickname and application id to the type, sender, content
 * and status fields inherited from Notice. Each extra value is a String that its getter returns as
 * its setter stored it.
 */
package com.telderex.android.api.model;

/**
 * Carpool notice on top of Notice.
 */
public class CarpoolNotice extends Notice {
	private String route_id;//路线id
	private String send_user_name;//发送人昵称
	private String route_name;//路线名称
	private String apply_id;//申请ID

	public String getRoute_id() {
		return route_id;
	}
	public void setRoute_id(String route_id) {
		this.route_id = route_id;
	}
	public String getSend_user_name() {
		return send_user_name;
	}
	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}
	public String getRoute_name() {
		return route_name;
	}
	public void setRoute_name(String route_name) {
		this.route_name = route_name;
	}
	public String getApply_id() {
		return apply_id;
	}
	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}
}
