/*
 * Cannot be changed once built: the constructor sets the name and both coordinates, and there are
 * no setters. The coordinates stay strings, so callers parse them to double before doing any
 * arithmetic.
 */
package com.telderex.android.api.model;

/**
 * A named place with its coordinates as decimal strings.
 */
public class HotCircle {
	private String name;
	private String latitude;
	private String longitude;

	public HotCircle(String name, String latitude, String longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
}
