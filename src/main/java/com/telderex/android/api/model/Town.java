/*
 * A town name with its TownCircle list. getCircles returns the stored list itself, and that list
 * is null until setCircles runs.
 */
package com.telderex.android.api.model;

import java.util.ArrayList;

/**
 * A town with its business circles.
 */
public class Town {
	private String name;
	private ArrayList<TownCircle> circles;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<TownCircle> getCircles() {
		return circles;
	}
	public void setCircles(ArrayList<TownCircle> circles) {
		this.circles = circles;
	}
}
