/*
 * The top level of the region tree: a country's int id and name, plus a ProvinceBean list whose
 * entries each hold their own CityBean list.
 */
package com.telderex.android.api.model;

import java.util.ArrayList;

/**
 * A country of the region list with its provinces.
 */
public class CountryBean {
	private int id;
	private String name;
	private ArrayList<ProvinceBean> provinces;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the stored list, not a copy, and it is null until setProvinces runs.
	 */
	public ArrayList<ProvinceBean> getProvinces() {
		return provinces;
	}
	public void setProvinces(ArrayList<ProvinceBean> provinces) {
		this.provinces = provinces;
	}
}
