/*
 * Maps between numeric IDs and one-character plate names held in a fixed JSON array of id/name
 * pairs. Each method parses the array again on every call. Failed parsing or no match yields null,
 * or 0 for getIdByName.
 */
package com.telderex.android.normal;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 车牌工具类
 * 
 */
public class PlateUtil {
	
	/**
	 * IDs do not follow array order: "豫" has id 35 and sits between ids 15 and 16, so entries must
	 * be looked up by id, not by position.
	 */
	private static String plateData = "[{\"id\":\"1\",\"name\":\"京\"},{\"id\":\"2\",\"name\":\"津\"},{\"id\":\"3\",\"name\":\"冀\"},{\"id\":\"4\",\"name\":\"晋\"},{\"id\":\"5\",\"name\":\"蒙\"},{\"id\":\"6\",\"name\":\"辽\"},{\"id\":\"7\",\"name\":\"吉\"},{\"id\":\"8\",\"name\":\"黑\"},{\"id\":\"9\",\"name\":\"沪\"},{\"id\":\"10\",\"name\":\"苏\"},{\"id\":\"11\",\"name\":\"浙\"},{\"id\":\"12\",\"name\":\"皖\"},{\"id\":\"13\",\"name\":\"闽\"},{\"id\":\"14\",\"name\":\"赣\"},{\"id\":\"15\",\"name\":\"鲁\"},{\"id\":\"35\",\"name\":\"豫\"},{\"id\":\"16\",\"name\":\"鄂\"},{\"id\":\"17\",\"name\":\"湘\"},{\"id\":\"18\",\"name\":\"粤\"},{\"id\":\"19\",\"name\":\"桂\"},{\"id\":\"20\",\"name\":\"琼\"},{\"id\":\"21\",\"name\":\"渝\"},{\"id\":\"22\",\"name\":\"川\"},{\"id\":\"23\",\"name\":\"贵\"},{\"id\":\"24\",\"name\":\"云\"},{\"id\":\"25\",\"name\":\"藏\"},{\"id\":\"26\",\"name\":\"陕\"},{\"id\":\"27\",\"name\":\"甘\"},{\"id\":\"28\",\"name\":\"青\"},{\"id\":\"29\",\"name\":\"宁\"},{\"id\":\"30\",\"name\":\"新\"}]";

	/**
	 * 得到车牌号列表字符串
	 * 
	 * @return
	 */
	public static String[] getPlateNameArray() {
		String[] plates = null;
		try {
			JSONArray arr = new JSONArray(plateData);
			if (arr != null && arr.length() > 0) {
				plates = new String[arr.length()];
				for (int i=0; i<arr.length(); i++) {
					// Names are copied in array order, so index i of the result is not id i.
					plates[i] = arr.getJSONObject(i).getString("name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return plates;
	}
	
	/**
	 * 根据名称获取数字ID
	 * 
	 * @param name
	 * @return
	 */
	public static int getIdByName(String name) {
		int plateId = 0;
		if (name != null) {
			try {
				JSONArray arr = new JSONArray(plateData);
				if (arr != null && arr.length() > 0) {
					for (int i=0; i<arr.length(); i++) {
						// The loop has no break, so the last matching entry wins; for example, "豫"
						// returns 35, and a null or unknown name returns 0.
						if (name.equals(arr.getJSONObject(i).getString("name"))) {
							plateId = arr.getJSONObject(i).getInt("id");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return plateId;
	}
	
	/**
	 * 根据数字ID获取名称
	 * 
	 * @param id
	 * @return
	 */
	public static String getNameById(int id) {
		String name = null;
		try {
			JSONArray arr = new JSONArray(plateData);
			if (arr != null && arr.length() > 0) {
				for (int i=0; i<arr.length(); i++) {
					// An id with no entry, such as 0 or 31, returns null.
					if (id == arr.getJSONObject(i).getInt("id")) {
						name = arr.getJSONObject(i).getString("name");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return name;
	}
}
