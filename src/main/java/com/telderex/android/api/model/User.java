/*
 * The profile of one user as the list endpoints return it: ids, nickname and avatar, gender, birth
 * date, phone and whether to show it, constellation, job, hobbies, verification flags, scores and
 * social counts. Setters store values unchanged. GetGroupMembersAsyncTask is one place that fills
 * them from JSON; it maps the flags and builds the avatar path.
 */
package com.telderex.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user as the server lists it.
 */
public class User {
	/**
	 * GetGroupMembersAsyncTask fills id and uid with the same "uid" value from the server.
	 */
	private String id;
	private String uid;//用户id
	private String nickName;//昵称
	private String headerPath;//头像
	private String sexuality;//性别 male/female
	/**
	 * birth_date is a String of seconds, so parse it and multiply by 1000 before using it with
	 * millisecond-based Java dates.
	 */
	private String birth_date;//出生日期（秒）
	private String phone;//手机号
	/**
	 * A boolean here, while Route keeps the same setting as the int user_show_phone.
	 * GetGroupMembersAsyncTask sets true only when the JSON value is exactly 1.
	 */
	private boolean show_phone;//是否显示手机号
	private String constellation;//星座
	private String job;//职业
	/**
	 * Each hobby is a string-to-string map, and setHobits keeps the caller's list reference.
	 */
	private ArrayList<HashMap<String, String>> hobits;//爱好
	private int identity;//身份认证
	private int driving_license;//驾照认证
	private int car_license;//行驶证认证
	private int is_driver;//是否司机
	/**
	 * score is the int that the server's "score" value fills, and real_score keeps the fractional
	 * "real_score" value.
	 */
	private int score;//评分
	private double real_score;//实际评分
	/**
	 * The three counts stay 0 until their setters run, so 0 can mean either "none" or "not
	 * filled".
	 */
	private int carNum;//车辆数
	private int fansNum;//粉丝数
	private int attentionNum;//关注数
	/**
	 * attention_flag is compared as an int; any value other than 1 reads as not following.
	 */
	private int attention_flag;//是否已关注 1 已关注

	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeaderPath() {
		return headerPath;
	}
	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}
	public String getSexuality() {
		return sexuality;
	}
	public void setSexuality(String sexuality) {
		this.sexuality = sexuality;
	}
	public String getBirth_date() {
		return birth_date;
	}
	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public boolean isShow_phone() {
		return show_phone;
	}
	public void setShow_phone(boolean show_phone) {
		this.show_phone = show_phone;
	}
	public String getConstellation() {
		return constellation;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public void setHobits(ArrayList<HashMap<String, String>> hobits) {
		this.hobits = hobits;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public void setDriving_license(int driving_license) {
		this.driving_license = driving_license;
	}
	public void setCar_license(int car_license) {
		this.car_license = car_license;
	}
	public void setIs_driver(int is_driver) {
		this.is_driver = is_driver;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public double getReal_score() {
		return real_score;
	}
	public void setReal_score(double real_score) {
		this.real_score = real_score;
	}
	public int getCarNum() {
		return carNum;
	}
	public int getFansNum() {
		return fansNum;
	}
	public int getAttentionNum() {
		return attentionNum;
	}
	public void setCarNum(int carNum) {
		this.carNum = carNum;
	}
	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}
	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}
	public int getAttention_flag() {
		return attention_flag;
	}
	public void setAttention_flag(int attention_flag) {
		this.attention_flag = attention_flag;
	}
}
