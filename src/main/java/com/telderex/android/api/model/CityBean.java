/*
 * The leaf level of the country, province and city tree: an int id and a name, stored as given.
 */
package com.telderex.android.api.model;

/**
 * A city of the region list.
 */
public class CityBean {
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
