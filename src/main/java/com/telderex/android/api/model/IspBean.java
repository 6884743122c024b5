package com.telderex.android.api.model;

/**
 * A mobile network operator of the isp list.
 */
public class IspBean {
	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
