/*
 * Loads one page of notices and sorts each server entry into an order/carpool notice or a system
 * notice, returning them as a TaskResult list. The class runs under BlockingUiAsyncTask, which
 * supplies context, successCode and the listener wiring. doInBackground builds the paged URL with
 * createUrl, checks the network, runs a GET and parses the reply. Every failure path sets success
 * to false with a message: network closed, HTTP state -1 or any other state, a non-success
 * retcode, or a JSON error.
 */
package com.telderex.android.api.user.notice;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.model.NormalNotice;
import com.telderex.android.api.model.Notice;
import com.telderex.android.api.model.OrdersNotice;
import com.telderex.android.normal.ActionFeedbackUtils;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Notice>> {

	public GetNoticeAsyncTask(Context context,
			OnTaskCompleteListener<ArrayList<Notice>> listener) {
		super(context, listener);
	}

	/**
	 * Both "offset" and "num" must be present in the map; with offset "0" and num "20" this yields
	 * the base followed by /v2/notice/collect?offset=0&num=20.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
				.append("/v2/notice/collect?offset=")
				.append(param.get("offset").toString()).append("&num=")
				.append(param.get("num").toString());
		return temp.toString();
	}

	@Override
	protected TaskResult<ArrayList<Notice>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<ArrayList<Notice>> result = new TaskResult<ArrayList<Notice>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),
					context);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(hr.getResult());
					// successCode comes from the base class; any other retcode is turned into a
					// message by ActionFeedbackUtils from its numeric value.
					if (successCode.equals(json.getString("retcode"))) {
						JSONObject returnJson = json.getJSONObject("return");
						// Success is set before the entries are parsed; if any entry throws, the
						// catch below sets it back to false and no list is stored.
						result.setSuccess(true);
						JSONArray ntArr = returnJson.getJSONArray("notice");
						Notice notice;
						ArrayList<Notice> notices = new ArrayList<Notice>();
						// When the array is empty, setResult is never called, so the result value
						// stays whatever TaskResult starts with while success stays true.
						if (ntArr != null && ntArr.length() > 0) {
							for (int i = 0; i < ntArr.length(); i++) {
								JSONObject noticeJson=ntArr.getJSONObject(i);
								// Types 1, 2 and 5, and type 4 with msg_type 1, become
								// OrdersNotice; other type 4 entries become NormalNotice; anything
								// else is skipped. For type 4 the msg_type key is read with plain
								// getString, so a type 4 entry without it throws and fails the
								// whole page. For example, type 4 with msg_type 2 goes to the
								// system branch.
								if(noticeJson.getString("type").equals("1")||noticeJson.getString("type").equals("2")||noticeJson.getString("type").equals("5")||(noticeJson.getString("type").equals("4")&&noticeJson.getString("msg_type").equals("1"))){//订单，拼车通知
									notice=new OrdersNotice();
									notice.setType(noticeJson.getString("type"));
									notice.setFrom_uid(noticeJson.getString("from_uid"));
									((OrdersNotice)notice).setApply_id(noticeJson.has("apply_id")?noticeJson.getString("apply_id"):"");
									((OrdersNotice)notice).setMsg_type(noticeJson.has("msg_type")?noticeJson.getString("msg_type"):"");
									if(noticeJson.has("user_auth")){
										((OrdersNotice)notice).setIdentity(noticeJson.getJSONObject("user_auth").getInt("identity"));
									}
									((OrdersNotice)notice).setTitle(noticeJson.has("title")?noticeJson.getString("title"):"无Title");
									((OrdersNotice)notice).setContent(noticeJson.getString("content"));
									((OrdersNotice)notice).setRoute_id(noticeJson.has("route_id")?noticeJson.getString("route_id"):noticeJson.getString("id"));
									((OrdersNotice)notice).setStatus(noticeJson.getString("status"));
									((OrdersNotice)notice).setCreate_time(noticeJson.getString("create_time"));
									((OrdersNotice)notice).setMsg_id(noticeJson.getString("msg_id"));
									((OrdersNotice)notice).setSend_user_name(noticeJson.getString("send_user_name"));
									((OrdersNotice)notice).setUserHeaader(noticeJson.getString("profile_img"));
									((OrdersNotice)notice).setRemark(noticeJson.has("remark")?noticeJson.getString("remark"):"");
									((OrdersNotice)notice).setStart_name(noticeJson.getJSONObject("route").getString("start_name"));
									((OrdersNotice)notice).setEnd_name(noticeJson.getJSONObject("route").getString("end_name"));
									((OrdersNotice)notice).setStart_time(noticeJson.getJSONObject("route").getString("start_time"));
									((OrdersNotice)notice).setLong_flag(noticeJson.getJSONObject("route").getString("long_flag"));
									((OrdersNotice)notice).setRoute_category(noticeJson.getJSONObject("route").getString("route_category"));
									// Only routes with long_flag "1" carry route_schedule; its
									// seven weekday values are copied into a map under the same
									// short names.
									if(noticeJson.getJSONObject("route").getString("long_flag").equals("1")){
										JSONObject schObj=noticeJson.getJSONObject("route").getJSONObject("route_schedule");
										HashMap<String,String> schMap=new HashMap<String,String>();
										schMap.put("wed", schObj.getString("wed"));
										schMap.put("tues", schObj.getString("tues"));
										schMap.put("mon", schObj.getString("mon"));
										schMap.put("sat", schObj.getString("sat"));
										schMap.put("sun", schObj.getString("sun"));
										schMap.put("thur", schObj.getString("thur"));
										schMap.put("fri", schObj.getString("fri"));
										((OrdersNotice)notice).setRoute_schedule(schMap);
									}
									notices.add(notice);
								}else if(noticeJson.getString("type").equals("4")){//系统通知
									notice=new NormalNotice();
									notice.setType(noticeJson.getString("type"));
									notice.setMsg_type(noticeJson.getString("msg_type"));
									notice.setFrom_uid(noticeJson.getString("from_uid"));
									((NormalNotice)notice).setTitle(noticeJson.has("title")?noticeJson.getString("title"):"无Title");
									((NormalNotice)notice).setContent(noticeJson.getString("content"));
									((NormalNotice)notice).setStatus(noticeJson.getString("status"));
									((NormalNotice)notice).setCreate_time(noticeJson.getString("create_time"));
									((NormalNotice)notice).setMsg_id(noticeJson.getString("msg_id"));
									((NormalNotice)notice).setSend_user_name(noticeJson.has("send_user_name")?noticeJson.getString("send_user_name"):"");
									((NormalNotice)notice).setUserHeader(noticeJson.has("profile_img")?noticeJson.getString("profile_img"):"");
									((NormalNotice)notice).setRemark(noticeJson.has("remark")?noticeJson.getString("remark"):"");
									notices.add(notice);
								}else{
									continue;
								}
							}
							result.setResult(notices);
						}
					} else {
						result.setMessage(ActionFeedbackUtils
								.getFeedback(Integer.parseInt(json
										.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// A JSON error in any entry discards the whole page and reports the same
					// message as an HTTP failure.
					result.setMessage("网络异常");
					result.setSuccess(false);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			// Without connectivity no request is made, and the message comes from the net_is_close
			// string resource.
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
}
