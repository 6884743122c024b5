/*
 * The middle level of the region tree: a province's int id and name, with the CityBean list below
 * it.
 */
package com.telderex.android.api.model;

import java.util.ArrayList;

/**
 * A province of the region list with its cities.
 */
public class ProvinceBean {
	private int id;
	private String name;
	private ArrayList<CityBean> citys;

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
	/**
	 * Returns the stored list itself, so edits to it change this province; it is null until
	 * setCitys runs.
	 */
	public ArrayList<CityBean> getCitys() {
		return citys;
	}
	public void setCitys(ArrayList<CityBean> citys) {
		this.citys = citys;
	}
}
