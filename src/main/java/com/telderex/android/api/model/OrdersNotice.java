package com.telderex.android.api.model;

import java.util.HashMap;

/**
 * Order or route notice on top of Notice, with route, schedule, sender and car fields. Only the
 * schedule text is derived; everything else is stored as given.
 */
public class OrdersNotice extends Notice{
	
	
	private String start_name;//出发地名称
	private String end_name;//结束地名称
	private String start_time;//城际：起始时间
	
	private String remark;//留言
	private String long_flag; //0快运 1城际
	private String route_category;//班车类型
	/**
	 * The keys used are mon, tues, wed, thur, fri, sat and sun, with values "1" or "0". The setter
	 * keeps the caller's map, not a copy.
	 */
	private HashMap<String, String> route_schedule;//班车日程表
	/**
	 * Every getRoute_schedule_str call recomputes this, so a value from setRoute_schedule_str is
	 * overwritten there.
	 */
	private String route_schedule_str;//班车日程表 拼接显示字符串
	
	private String route_name;//路线名称
	private String car;   //小型车辆/中型车辆
	private String send_user_name;//用户昵称
	private String route_id;//路线id
	private String title;//消息类型
	private String userHeader;//头像
	private String apply_id;   //申请ID
	private String car_id;   //车辆ID
	private String price;//单价
	private String end_time;//快运：截止时间
	/**
	 * An int that defaults to 0 when never set, which the getter's Javadoc reads as 货主.
	 */
	private int identity;//用户身份
	
	
	
	//车辆属性
	private String carBrand;//车品牌
	private String carHeader;//车头像
	private String carAge;//车龄
	private String carDangwei;//车挡位
	private String carPailiang;//车排量
	private String carTime;//车有效期
	private String carPrice;//车单价
	
	public String getRoute_id() {
		return route_id;
	}
	public void setRoute_id(String route_id) {
		this.route_id = route_id;
	}
	
	

	public String getCar_id() {
		return car_id;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	/**
	 * 小型车辆 中型车辆 大型车辆
	 * @return
	 */
	public String getCar() {
		return car;
	}
	/**
	 * 小型车辆 中型车辆 大型车辆
	 * @param car
	 */
	public void setCar(String car) {
		this.car = car;
	}
	/**
	 * 单价
	 * @return
	 */
	public String getPrice() {
		return price;
	}
	/**
	 * 单价
	 * @param price
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	
	/**
	 * 车单价
	 * @return
	 */
	public String getCarPrice() {
		return carPrice;
	}
	/**
	 * 车单价
	 * @param carPrice
	 */
	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}
	/**
	 * 快运：截止时间
	 * @return
	 */
	public String getEnd_time() {
		return end_time;
	}
	/**
	 * 快运：截止时间
	 * @param end_time
	 */
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	/**
	 * 路线名称
	 * @return
	 */
	public String getRoute_name() {
		return route_name;
	}
	/**
	 * 路线名称
	 * @param route_name
	 */
	public void setRoute_name(String route_name) {
		this.route_name = route_name;
	}
	/**
	 * 用户昵称
	 * @return
	 */
	public String getSend_user_name() {
		return send_user_name;
	}
	/**
	 * 用户昵称
	 * @param send_user_name
	 */
	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}
	
	/**
	 * 申请ID
	 * @return
	 */
	public String getApply_id() {
		return apply_id;
	}
	/**
	 * 申请ID
	 * @param apply_id
	 */
	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}
	
	/**
	 * 车头像
	 * @return
	 */
	public String getCarHeader() {
		return carHeader;
	}
	/**
	 * 车头像
	 * @param carHeader
	 */
	public void setCarHeader(String carHeader) {
		this.carHeader = carHeader;
	}
	/**
	 * 车品牌
	 * @return
	 */
	public String getCarBrand() {
		return carBrand;
	}
	/**
	 * 车品牌
	 * @param carBrand
	 */
	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}
	/**
	 * 车龄
	 * @return
	 */
	public String getCarAge() {
		return carAge;
	}
	/**
	 * 车龄
	 * @param carAge
	 */
	public void setCarAge(String carAge) {
		this.carAge = carAge;
	}
	/**
	 * 车挡位
	 * @return
	 */
	public String getCarDangwei() {
		return carDangwei;
	}
	/**
	 * 车挡位
	 * @param carDangwei
	 */
	public void setCarDangwei(String carDangwei) {
		this.carDangwei = carDangwei;
	}
	/**
	 * 车排量
	 * @return
	 */
	public String getCarPailiang() {
		return carPailiang;
	}
	/**
	 * 车排量
	 * @param carPailiang
	 */
	public void setCarPailiang(String carPailiang) {
		this.carPailiang = carPailiang;
	}
	/**
	 * 车有效期
	 * @return
	 */
	public String getCarTime() {
		return carTime;
	}
	/**
	 * 车有效期
	 * @param carTime
	 */
	public void setCarTime(String carTime) {
		this.carTime = carTime;
	}
	
	
	
	/**
	 * 消息类型
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 消息类型
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 发送人头像
	 * @return
	 */
	public String getUserHeaader() {
		return userHeader;
	}
	/**
	 * 发送人头像
	 * @param userHeaader
	 */
	public void setUserHeaader(String userHeaader) {
		this.userHeader = userHeaader;
	}
	/**
	 * 出发地名称
	 * @return
	 */
	public String getStart_name() {
		return start_name;
	}
	/**
	 * 出发地名称
	 * @param start_name
	 */
	public void setStart_name(String start_name) {
		this.start_name = start_name;
	}
	/**
	 * 结束地名称
	 * @return
	 */
	public String getEnd_name() {
		return end_name;
	}
	/**
	 * 结束地名称
	 * @param end_name
	 */
	public void setEnd_name(String end_name) {
		this.end_name = end_name;
	}	
	/**
	 * 城际：发车日程
	 * @return
	 */
	public String getStart_time() {
		return start_time;
	}
	/**
	 * 城际：发车日程
	 * @param start_time
	 */
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	/**
	 * 留言
	 * @return
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * 留言
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getLong_flag() {
		return long_flag;
	}
	public void setLong_flag(String long_flag) {
		this.long_flag = long_flag;
	}
	/**
	 * 班车类型
	 * @return
	 */
	public String getRoute_category() {
		return route_category;
	}
	/**
	 * 班车类型
	 * @param route_category
	 */
	public void setRoute_category(String route_category) {
		this.route_category = route_category;
	}
	public HashMap<String, String> getRoute_schedule() {
		return route_schedule;
	}
	
	/**
	 * 获取身份  0 : 货主  1 ：承运人  2:车主
	 * @return
	 */
	public int getIdentity() {
		return identity;
	}
	/**
	 * 设置身份  0 : 货主  1 ：承运人  2:车主
	 * @param identity
	 */
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public void setRoute_schedule(HashMap<String, String> route_schedule) {
		this.route_schedule = route_schedule;
	}
	/**
	 * Needs route_schedule set and holding all seven day keys. A null map or a missing key throws
	 * NullPointerException.
	 */
	public String getRoute_schedule_str(){
		
        // When Mon to Fri are all "1", a weekend of both "1" gives "每天 " and a weekend of both "0"
        // gives "工作日 ". Any other weekend mix falls back to the day list.
        if(route_schedule.get("mon").toString().equals("1")&&
           route_schedule.get("tues").toString().equals("1")&&
           route_schedule.get("wed").toString().equals("1")&&
           route_schedule.get("thur").toString().equals("1")&&
           route_schedule.get("fri").toString().equals("1")
                )
        
        {
			if (route_schedule.get("sat").toString().equals("1") &&
					route_schedule.get("sun").toString().equals("1")) {
                route_schedule_str="每天 ";
                
            }else if(route_schedule.get("sat").toString().equals("0")&&
                    route_schedule.get("sun").toString().equals("0")){
                route_schedule_str="工作日 ";
            }else{
   			 route_schedule_str= getScheduleStrByEveryDay(route_schedule);
   		}
            
            
         }else{
        	 // If any weekday is not "1", the result is always the day list, for example "周一、三 ".
        	 route_schedule_str= getScheduleStrByEveryDay(route_schedule);
		}
		return route_schedule_str;
		
	}
	
	/**
	 * Reads the route_schedule field, not map, so the argument has no effect. Example: mon and wed
	 * "1" with the rest "0" builds "周一、三、" and returns "周一、三 ".
	 */
	public String getScheduleStrByEveryDay(HashMap<String, String> map)
	{
		StringBuffer result=new StringBuffer();
		result.append("周");
		if (route_schedule.get("mon").toString().equals("1"))
		{
			   result.append("一、");	  
        }
		if (route_schedule.get("tues").toString().equals("1"))
		{
			   result.append("二、");	  
        }
		
		if (route_schedule.get("wed").toString().equals("1"))
		{
			   result.append("三、");	  
        }
		
		if (route_schedule.get("thur").toString().equals("1"))
		{
			   result.append("四、");	  
        }
		
		
		if (route_schedule.get("fri").toString().equals("1"))
		{
			   result.append("五、");	  
        }
		
		
		if (route_schedule.get("sat").toString().equals("1"))
		{
			   result.append("六、");	  
        }
		

		if (route_schedule.get("sun").toString().equals("1"))
		{
			   result.append("日、");	  
        }
		
		
		// 去掉末尾的分隔符
		String str=result.toString();
	    // Each day adds two characters, so dropping one removes the trailing 、. With no days set
	    // only "周" remains, which is kept, giving "周 ".
	    if(str.length()>1){
	    	str=str.substring(0,str.length()-1);
	    }
	    return str+" ";
	}
	public void setRoute_schedule_str(String route_schedule_str) {
		this.route_schedule_str = route_schedule_str;
	}
	
}
