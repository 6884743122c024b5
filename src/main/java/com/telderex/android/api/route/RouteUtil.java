/*
 * Copies a Route into an Intent's extras as a flat Bundle, so another screen can rebuild it from
 * string and int keys. Common fields go in for every route. Only find_passenger routes also add
 * car fields, a JSON array of passengers and a comma-joined service list.
 */
package com.telderex.android.api.route;

import android.content.Intent;
import android.os.Bundle;

import com.telderex.android.api.model.CarServiceModel;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.model.User;

import java.util.ArrayList;

import org.json.JSONStringer;

public class RouteUtil {
	/**
	 * 将路线信息放入intent
	 */
	public static void setBundle(Intent intent,Route route){
		Bundle bd = new Bundle();
		bd.putString("route_id", route.getId());
		bd.putString("route_type", route.getRoute_type());
		bd.putString("start_name", route.getStart_name());
		bd.putString("end_name", route.getEnd_name());
		bd.putString("start_latitude", route.getStart_latitude());
		bd.putString("start_longitude", route.getStart_longitude());
		bd.putString("end_latitude", route.getEnd_latitude());
		bd.putString("end_longitude", route.getEnd_longitude());
		bd.putString("gender", route.getGender());
		// Price is integer-divided by 100 and stored as a string, e.g. "1550" gives "15" and "99"
		// gives "0". A null or non-numeric price throws NumberFormatException out of setBundle.
		bd.putString("price", ""+Integer.parseInt(route.getPrice()) / 100);
		bd.putString("seat", route.getSeat());
		bd.putString("user_name", route.getUser_name());
		bd.putString("user_name", route.getUser_name());
		bd.putString("user_icon", route.getUser_icon());
		bd.putString("user_age",route.getUser_age());
		bd.putString("start_time", route.getStart_time());
		bd.putString("end_time", route.getEnd_time());

		bd.putString("desc", route.getDesc());
		// 为过期路线添加过期时间
		bd.putString("expire", route.getExpire());
		bd.putString("seat_num", route.getSeat_num());
		// route_schedule_str is stored only for long_flag 1; for other routes the key is absent.
		if (route.getLong_flag() == 1) {
			// 时间表json
			bd.putString("route_schedule_str", route.getRoute_schedule_str());
		}
		bd.putInt("long_flag", route.getLong_flag());

		// 添加是否显示手机号
		bd.putInt("user_show_phone", route.getUser_show_phone());
		bd.putString("user_phone", route.getUser_phone());
		bd.putString("creater_uid", route.getCreater_uid());
		// 参与司机
		bd.putString("driver_uid", route.getDriver_uid());
		bd.putString("participant_status", route.getParticipant_status());
		bd.putString("participant_time", route.getParticipant_time());
		bd.putString("user_id", route.getUser_id());
		// 添加起始地址市县名
		bd.putString("start_area_name", route.getStart_area_name());
		bd.putString("end_area_name", route.getEnd_area_name());

		// The participant status is stored under both participant_status and status.
		bd.putString("status", route.getParticipant_status());
		// 发布路线的用户身份标识
		bd.putInt("identity", route.getIdentity());

		// 设置车辆信息
		if (route.getRoute_type().equals("find_passenger")) {
			bd.putString("car_uid", route.getCar().getUid());
			bd.putString("car_id", route.getCar().getCar_id());
			bd.putString("car_brand", route.getCar().getBrand());
			bd.putString("car_type", route.getCar().getCar_type());
			bd.putString("car_displacement", route.getCar().getDisplacement());
			bd.putString("car_gear", route.getCar().getGear());
			bd.putString("car_age", route.getCar().getCar_age());
			// car_plate_prefix receives the full plate string from getPlate.
			bd.putString("car_plate_prefix", route.getCar().getPlate());
			bd.putString("car_auth_status", route.getCar().getCar_auth_status());
			bd.putString("car_img", route.getCar().getCar_img());
			//乘客列表
			ArrayList<User> psg = route.getPassagers();
			if( psg != null && psg.size() > 0 ){
				try{
					// Passengers become a JSON array of objects with six keys each. If the builder
					// throws, the error is printed and the passengers key is left out entirely; a
					// null or empty list stores "".
					JSONStringer jsonText = new JSONStringer();
					jsonText.array();
					for( User u : psg ){
						jsonText.object();
						jsonText.key("uid");
						jsonText.value(u.getUid());
						jsonText.key("nick");
						jsonText.value(u.getNickName());
						jsonText.key("profile_img");
						jsonText.value(u.getHeaderPath());
						jsonText.key("gender");
						jsonText.value(u.getSexuality());
						jsonText.key("phone");
						jsonText.value(u.getPhone());
						jsonText.key("identity");
						jsonText.value(u.getIdentity());
						jsonText.endObject();
					}
					jsonText.endArray();
					bd.putString("passengers", jsonText.toString());					
				}catch(Exception e ){
					e.printStackTrace();
				}			
			}else{
				bd.putString("passengers", "");
			}
			//获取车服务列表
			ArrayList<CarServiceModel> csm = route.getCar().getServices();
			StringBuffer sb = new StringBuffer();
			String serviceStr = "";
			// Service ids are joined with commas and the trailing comma is cut, e.g. "1" and "3"
			// give "1,3"; no services give "".
			if(csm!=null && csm.size()>0){
				for(CarServiceModel c:csm){
					sb.append(c.getIdx()).append(",");
				}
				serviceStr = sb.toString();
				serviceStr = serviceStr.substring(0,serviceStr.length()-1);
			}
			bd.putString("car_service", serviceStr);
		}
		// putExtras merges these keys into any extras the intent already holds.
		intent.putExtras(bd);
	}
}
