/*
 * Parses the reply of the uid-based notice request into a success flag, a message and a list of
 * Notice objects, which GetNoticeRequestTask passes to its listener. parseUser builds a
 * type-specific notice for each entry, then sets the shared fields on it. The setters let the task
 * record network failures without parsing.
 */
package com.telderex.android.api.user.notice;

import android.content.Context;

import com.telderex.android.api.model.CarpoolNotice;
import com.telderex.android.api.model.Notice;
import com.telderex.android.api.model.OrdersNotice;
import com.telderex.android.api.user.UserCodeUtil;
import com.telderex.android.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeRequestResult {
	public final static String successCode = "1001";
	private String resultMsg;
	private boolean ifSucess;
	private ArrayList<Notice> notices;

	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result, Context context) {

		try {
			JSONObject json = new JSONObject(result);
			if (successCode.equals(json.getString("retcode"))) {
				JSONObject returnJson = json.getJSONObject("return");
				// The flag is raised before the entries are read. Any missing required key throws,
				// and the catch lowers the flag again, leaving notices holding the entries added
				// before the failure.
				ifSucess = true;
				resultMsg = returnJson.getString("val");
				Notice notice = null;
				JSONArray ntArr = returnJson.getJSONArray("notice");
				notices = new ArrayList<Notice>();
				if (ntArr != null && ntArr.length() > 0)
					for (int i = 0; i < ntArr.length(); i++) {
						JSONObject noticeJson = ntArr.getJSONObject(i);
						// Type 2 becomes an OrdersNotice with price, car and apply details; type 1
						// becomes a CarpoolNotice with route and apply id; type 4 becomes a
						// CarpoolNotice with only the route name.
						if (noticeJson.getString("type").equals("2")) {
							notice = new OrdersNotice();
							((OrdersNotice) notice).setRoute_id(noticeJson
									.getString("route_id"));
							((OrdersNotice) notice).setCar_id(noticeJson
									.getString("car_id"));
							((OrdersNotice) notice).setPrice(noticeJson
									.getString("price"));
							((OrdersNotice) notice).setEnd_time(noticeJson
									.getString("end_time"));
							((OrdersNotice) notice).setCreate_time(noticeJson
									.getString("create_time"));
							((OrdersNotice) notice)
									.setSend_user_name(noticeJson
											.getString("send_user_name"));
							((OrdersNotice) notice).setRoute_name(noticeJson
									.getString("route_name"));
							((OrdersNotice) notice).setCar(noticeJson
									.getString("car"));
							((OrdersNotice) notice).setApply_id(noticeJson
									.getString("apply_id"));
							// The nested car object supplies the display fields; brand and
							// car_type are joined with no separator, so brand "A" and car_type "B"
							// give "AB".
							JSONObject carO = noticeJson.getJSONObject("car");
							((OrdersNotice) notice).setCarHeader(carO
									.getString("car_type_img"));
							((OrdersNotice) notice).setCarBrand(carO
									.getString("brand")
									+ carO.getString("car_type"));
							((OrdersNotice) notice).setCarAge(carO
									.getString("buy_date"));
							((OrdersNotice) notice).setCarPailiang(carO
									.getString("displacement"));
							((OrdersNotice) notice).setCarDangwei(carO
									.getString("gear"));

							((OrdersNotice) notice).setCarPrice(noticeJson
									.getString("price"));
							((OrdersNotice) notice).setCarTime(noticeJson
									.getString("end_time"));

							// Adding the notice before the shared fields are set still works: the
							// list holds the same object, so the assignments after the branch
							// reach it.
							notices.add(notice);

						} else if (noticeJson.getString("type").equals("1")) {
							notice = new CarpoolNotice();
							((CarpoolNotice) notice).setRoute_id(noticeJson
									.getString("route_id"));
							((CarpoolNotice) notice).setCreate_time(noticeJson
									.getString("create_time"));
							((CarpoolNotice) notice)
									.setSend_user_name(noticeJson
											.getString("send_user_name"));
							((CarpoolNotice) notice).setRoute_name(noticeJson
									.getString("route_name"));
							((CarpoolNotice) notice).setApply_id(noticeJson
									.getString("apply_id"));

							notices.add(notice);
						} else if (noticeJson.getString("type").equals("4")) {
							notice = new CarpoolNotice();
							((CarpoolNotice) notice).setCreate_time(noticeJson
									.getString("create_time"));
							((CarpoolNotice) notice)
									.setSend_user_name(noticeJson
											.getString("send_user_name"));
							((CarpoolNotice) notice).setRoute_name(noticeJson
									.getString("route_name"));
							notices.add(notice);
						} else {
							// Any other type gets a plain Notice that goes through the shared
							// reads below but is never added, so such entries are dropped while
							// their required keys can still fail the parse.
							notice = new Notice();
						}

						// These keys, including profile_img, are required for every entry and are
						// written to the notice only after the type branch.
						notice.setType(noticeJson.getString("type"));
						notice.setFrom_uid(noticeJson.getString("from_uid"));

						notice.setContent(noticeJson.getString("content"));
						notice.setStatus(noticeJson.getString("status"));
						notice.setMsg_id(noticeJson.getString("msg_id"));
						notice.setHeaderUrl(noticeJson.getString("profile_img"));

					}

			} else {
				// Messages are tried in order: the general result-code table, then the user table,
				// then the server's return.val; the first non-null one is kept.
				String msg = ResultCodeUtil.getResultMsg(json
						.getString("retcode"));
				if (msg == null)
					msg = UserCodeUtil.getResultMsg(json.getString("retcode"));
				if (msg == null)
					msg = json.getJSONObject("return").getString("val");
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			// This is also reached when a failing reply has no known code and no return.val, so
			// the message then starts with PARSE_ERROR.
			resultMsg = PARSE_ERROR + e.getMessage().toString();
			ifSucess = false;
			e.printStackTrace();
		}
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}

	public ArrayList<Notice> getNotices() {
		return notices;
	}

	public void setNotices(ArrayList<Notice> notices) {
		this.notices = notices;
	}
}
