/*
 * One route: whether it looks for passengers or a driver, whether it runs once or on a weekday
 * schedule, start and end places with coordinates, price and seats, the poster's profile and
 * verification flags, and the attached Car and passenger list. Most fields are strings stored as
 * received. getRoute_schedule_str is the one computed method. It turns route_schedule into a short
 * Chinese label and reads the map directly, so setRoute_schedule must have been called with a
 * non-null map first.
 */
package com.telderex.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A route as the route lists and the detail return it.
 */
public class Route {
	private String id;//路线id
	private String route_type;//find_passenger / find_driver
	/**
	 * getRoute_schedule_str never consults long_flag; it builds a label from route_schedule
	 * whatever this flag holds.
	 */
	private int long_flag;//0 单次 1 长期
	/**
	 * Maps the keys mon, tues, wed, thur, fri, sat and sun to "1" for each day the route runs.
	 * getRoute_schedule_str treats any other value, or a missing key, as not running.
	 */
	private HashMap<String, String> route_schedule;//班车日程表
	private String creater_uid;
	private String driver_uid;
	private String user_id;
	private String gender;
	private String start_id;
	private String start_name;
	private String start_latitude;
	private String start_longitude;
	private String start_area_name;
	private String end_id;
	private String end_name;
	private String end_latitude;
	private String end_longitude;
	private String end_area_name;
	/**
	 * price is text and must be parsed. With the unit noted beside it, "1500" gives
	 * Integer.parseInt("1500") / 100.0 = 15.0.
	 */
	private String price;//单价（分）
	private String seat;
	private String seat_num;
	private String user_name;
	private String user_icon;
	private String user_age;//出生日期
	private String user_phone;
	private int user_show_phone;
	private int identity;
	private int driving_license;
	private int car_license;
	private String participant_status;
	private String participant_time;
	private String desc;
	private String expire;
	private String start_time;
	private String end_time;
	private Car car;
	/**
	 * getPassagers returns this list itself, not a copy, and it is null until setPassagers runs.
	 */
	private ArrayList<User> passagers;//乘客

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRoute_type() {
		return route_type;
	}
	public void setRoute_type(String route_type) {
		this.route_type = route_type;
	}
	public int getLong_flag() {
		return long_flag;
	}
	public void setLong_flag(int long_flag) {
		this.long_flag = long_flag;
	}
	public void setRoute_schedule(HashMap<String, String> route_schedule) {
		this.route_schedule = route_schedule;
	}
	public String getCreater_uid() {
		return creater_uid;
	}
	public void setCreater_uid(String creater_uid) {
		this.creater_uid = creater_uid;
	}
	public String getDriver_uid() {
		return driver_uid;
	}
	public void setDriver_uid(String driver_uid) {
		this.driver_uid = driver_uid;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setStart_id(String start_id) {
		this.start_id = start_id;
	}
	public String getStart_name() {
		return start_name;
	}
	public void setStart_name(String start_name) {
		this.start_name = start_name;
	}
	public String getStart_latitude() {
		return start_latitude;
	}
	public void setStart_latitude(String start_latitude) {
		this.start_latitude = start_latitude;
	}
	public String getStart_longitude() {
		return start_longitude;
	}
	public void setStart_longitude(String start_longitude) {
		this.start_longitude = start_longitude;
	}
	public String getStart_area_name() {
		return start_area_name;
	}
	public void setStart_area_name(String start_area_name) {
		this.start_area_name = start_area_name;
	}
	public void setEnd_id(String end_id) {
		this.end_id = end_id;
	}
	public String getEnd_name() {
		return end_name;
	}
	public void setEnd_name(String end_name) {
		this.end_name = end_name;
	}
	public String getEnd_latitude() {
		return end_latitude;
	}
	public void setEnd_latitude(String end_latitude) {
		this.end_latitude = end_latitude;
	}
	public String getEnd_longitude() {
		return end_longitude;
	}
	public void setEnd_longitude(String end_longitude) {
		this.end_longitude = end_longitude;
	}
	public String getEnd_area_name() {
		return end_area_name;
	}
	public void setEnd_area_name(String end_area_name) {
		this.end_area_name = end_area_name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSeat() {
		return seat;
	}
	public void setSeat(String seat) {
		this.seat = seat;
	}
	public String getSeat_num() {
		return seat_num;
	}
	public void setSeat_num(String seat_num) {
		this.seat_num = seat_num;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_icon() {
		return user_icon;
	}
	public void setUser_icon(String user_icon) {
		this.user_icon = user_icon;
	}
	public String getUser_age() {
		return user_age;
	}
	public void setUser_age(String user_age) {
		this.user_age = user_age;
	}
	public String getUser_phone() {
		return user_phone;
	}
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	public int getUser_show_phone() {
		return user_show_phone;
	}
	public void setUser_show_phone(int user_show_phone) {
		this.user_show_phone = user_show_phone;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public int getDriving_license() {
		return driving_license;
	}
	public void setDriving_license(int driving_license) {
		this.driving_license = driving_license;
	}
	public int getCar_license() {
		return car_license;
	}
	public void setCar_license(int car_license) {
		this.car_license = car_license;
	}
	public String getParticipant_status() {
		return participant_status;
	}
	public void setParticipant_status(String participant_status) {
		this.participant_status = participant_status;
	}
	public String getParticipant_time() {
		return participant_time;
	}
	public void setParticipant_time(String participant_time) {
		this.participant_time = participant_time;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public Car getCar() {
		return car;
	}
	public void setCar(Car car) {
		this.car = car;
	}
	public ArrayList<User> getPassagers() {
		return passagers;
	}
	public void setPassagers(ArrayList<User> passagers) {
		this.passagers = passagers;
	}
	/**
	 * Same text as OrdersNotice: "每天 ", "工作日 " or the day list such as "周一、三 ".
	 */
	public String getRoute_schedule_str() {
		// days and names are parallel, Monday first: days[i] is the map key, and names.charAt(i)
		// is the numeral appended when that day runs.
		String[] days = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };
		String names = "一二三四五六日";
		// workdays starts true and stays true only if each of mon to fri maps to "1". A null from
		// a missing key fails the equals check.
		boolean workdays = true;
		for (int i = 0; i < 5; i++) {
			// If route_schedule is null, this first get throws NullPointerException.
			workdays = workdays && "1".equals(route_schedule.get(days[i]));
		}
		// Reading sat and sun once lets the next two checks tell "1", "0" and a missing key apart.
		String sat = route_schedule.get("sat");
		String sun = route_schedule.get("sun");
		// All seven days are "1", so the route runs every day.
		if (workdays && "1".equals(sat) && "1".equals(sun)) {
			return "每天 ";
		}
		// The workday label needs both weekend values to be exactly "0". If mon to fri are "1" and
		// sat and sun are absent, neither check matches and the code falls through to the list.
		if (workdays && "0".equals(sat) && "0".equals(sun)) {
			return "工作日 ";
		}
		// Builds the prefix 周, then each running day's numeral followed by 、. For example, mon and
		// wed set to "1" give "周一、三、"; mon to fri with both weekend keys absent give
		// "周一、二、三、四、五、".
		StringBuffer sb = new StringBuffer("周");
		for (int i = 0; i < days.length; i++) {
			if ("1".equals(route_schedule.get(days[i]))) {
				sb.append(names.charAt(i)).append("、");
			}
		}
		String str = sb.toString();
		// Drops the trailing 、. When no day is "1" the text is just "周", its length is 1, nothing
		// is cut, and the result is "周 ".
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
		}
		// Every return value ends in one space, the same as the two fixed labels.
		return str + " ";
	}
}
