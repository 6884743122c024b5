package com.telderex.android.api.model;

/**
 * A business circle of a town.
 */
public class TownCircle {
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
