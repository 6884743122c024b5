/*
 * A mutable holder for one car: who owns it, make and model, registration and verification data,
 * the services it offers, and the trip details a route card shows. Every field is private and has
 * one getter and one setter that store or return the value unchanged, with no validation and no
 * derived state. Until a setter runs, the int fields are 0, recruitDriver is false and the other
 * fields are null.
 */
package com.telderex.android.api.model;

import java.util.ArrayList;

/**
 * A car record; the start/end/price/seat/driver fields serve the route cards.
 */
public class Car {
	/**
	 * Like most fields here, the ids are kept as strings exactly as received. Only price, the two
	 * seat counts and driverAge are int, and recruitDriver is boolean.
	 */
	private String car_id;//车辆id
	private String uid;//车主id
	private String brand;//品牌
	private String brand_id;
	private String car_type;//车型
	private String car_type_id;
	private String car_img;//车辆图片
	private String displacement;//排量
	private String gear;//挡位
	private String plate;//车牌
	private String car_age;//车龄
	private String car_auth_status;//认证状态 auth 已认证
	private String engineNumber;//发动机号
	private String framNumber;//车架号
	/**
	 * carServiceString and services are set independently: storing the raw JSON does not parse it
	 * into services. A caller that reads both must set both.
	 */
	private String carServiceString;//服务项原始json
	private ArrayList<CarServiceModel> services;//服务项
	private String startAddress;//出发地
	private String endAddress;//目的地
	/**
	 * price is a whole-number int here, while Route keeps its price as a String. Any conversion
	 * between the two is left to the code that copies values across.
	 */
	private int price;//单价
	private String time;//出发时间
	/**
	 * The seat counts are stored as given, so a remaining count above totalSitCount or below zero
	 * is kept as is. Whoever fills the object keeps canSitCount within 0 to totalSitCount.
	 */
	private int totalSitCount;//总座位数
	private int canSitCount;//剩余座位数
	private String driverName;//司机昵称
	/**
	 * driverAge is an int, while Route keeps the user's age field as a String, so copying between
	 * them needs a parse.
	 */
	private int driverAge;//司机年龄
	private String distance;//距离
	private String carHeader;//车辆头像
	private String driverHeader;//司机头像
	private boolean recruitDriver;//是否招募司机

	public String getCar_id() {
		return car_id;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public String getCar_type() {
		return car_type;
	}
	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}
	public String getCar_type_id() {
		return car_type_id;
	}
	public void setCar_type_id(String car_type_id) {
		this.car_type_id = car_type_id;
	}
	public String getCar_img() {
		return car_img;
	}
	public void setCar_img(String car_img) {
		this.car_img = car_img;
	}
	public String getDisplacement() {
		return displacement;
	}
	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}
	public String getGear() {
		return gear;
	}
	public void setGear(String gear) {
		this.gear = gear;
	}
	public String getPlate() {
		return plate;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	public String getCar_age() {
		return car_age;
	}
	public void setCar_age(String car_age) {
		this.car_age = car_age;
	}
	public String getCar_auth_status() {
		return car_auth_status;
	}
	public void setCar_auth_status(String car_auth_status) {
		this.car_auth_status = car_auth_status;
	}
	public String getEngineNumber() {
		return engineNumber;
	}
	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}
	public String getFramNumber() {
		return framNumber;
	}
	public void setFramNumber(String framNumber) {
		this.framNumber = framNumber;
	}
	public String getCarServiceString() {
		return carServiceString;
	}
	public void setCarServiceString(String carServiceString) {
		this.carServiceString = carServiceString;
	}
	/**
	 * Returns the stored list itself, not a copy, so a caller's changes to it show up in this Car.
	 * It is null until setServices runs.
	 */
	public ArrayList<CarServiceModel> getServices() {
		return services;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list also
	 * change this Car.
	 */
	public void setServices(ArrayList<CarServiceModel> services) {
		this.services = services;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getTotalSitCount() {
		return totalSitCount;
	}
	public void setTotalSitCount(int totalSitCount) {
		this.totalSitCount = totalSitCount;
	}
	public int getCanSitCount() {
		return canSitCount;
	}
	public void setCanSitCount(int canSitCount) {
		this.canSitCount = canSitCount;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public int getDriverAge() {
		return driverAge;
	}
	public void setDriverAge(int driverAge) {
		this.driverAge = driverAge;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getCarHeader() {
		return carHeader;
	}
	public void setCarHeader(String carHeader) {
		this.carHeader = carHeader;
	}
	public String getDriverHeader() {
		return driverHeader;
	}
	public void setDriverHeader(String driverHeader) {
		this.driverHeader = driverHeader;
	}
	/**
	 * Reads false until setRecruitDriver(true) is called, because a boolean field defaults to
	 * false.
	 */
	public boolean isRecruitDriver() {
		return recruitDriver;
	}
	public void setRecruitDriver(boolean recruitDriver) {
		this.recruitDriver = recruitDriver;
	}
}
