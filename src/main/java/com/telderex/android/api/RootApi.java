/*
 * Keeps one shared store of each server module's endpoint list, plus the key salt and token
 * strings, all read from ConfigManager properties. The constructor runs loadRootApi, which reads
 * each module's property as a JSON array and fills that module's list through parseApi. Callers
 * then use getInstance and getModuleApi to get a module's base URL, built from the first entry of
 * its list. The instance is created lazily and keeps the Context from the first getInstance call,
 * because later calls never use their argument.
 */
package com.telderex.android.api;

import android.content.Context;

import com.telderex.android.api.model.ApiBean;
import com.telderex.android.log.Log;
import com.telderex.android.normal.ConfigManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 管理接口前缀，所有和api访问相关的数据：对应模块的接口地址、密钥盐以及令牌信息
 */
public class RootApi {

	/** 基础服务器api模块常量-日志模块 */
	public static final int LOG_API = 1;
	/** 基础服务器api模块常量-信息地图模块 */
	public static final int INFOMAP_API = 2;
	/** 基础服务器api模块常量-主接口模块 */
	public static final int MAIN_API = 3;
	/** 用户相关的模块 */
	public static final int USER_API = 4;
	/** 图片模块 */
	public static final int IMAGE_API = 5;
	/** 推送 */
	public static final int PUSH_API = 6;
	/** ws */
	public static final int WS_API = 7;

	private static RootApi instance = null;
	private Context context;

	/**
	 * Each list keeps every endpoint parsed for its module, but getModuleApi reads only index 0;
	 * the rest are reachable only through the list getters.
	 */
	private ArrayList<ApiBean> logApis = new ArrayList<ApiBean>();
	private ArrayList<ApiBean> infomapApis = new ArrayList<ApiBean>();
	private ArrayList<ApiBean> mainApis = new ArrayList<ApiBean>();
	private ArrayList<ApiBean> userApis = new ArrayList<ApiBean>();
	private ArrayList<ApiBean> imageApis = new ArrayList<ApiBean>();
	private ArrayList<ApiBean> pushApis = new ArrayList<ApiBean>();
	private ArrayList<ApiBean> wsApis = new ArrayList<ApiBean>();

	/**
	 * loadRootApi does not fill these prefix strings; they hold a value only after their setters
	 * are called.
	 */
	private String infomapPrefix;
	private String apiPrefix;
	private String imagePrefix;
	private String userPrefix;
	
	/** 密钥盐 */
	private String keySolt;
	/** 访问令牌 */
	private String access_token;
	/** 刷新token用 */
	private String refresh_token;
	/**token超时时间*/
	private String expires_in;

	/**
	 * Loading runs in the constructor, so the lists and tokens are already filled when getInstance
	 * first returns.
	 */
	private RootApi(Context c) {
		context = c;
		loadRootApi();
	}

	/**
	 * The check and the assignment are not synchronized, so two threads calling this for the first
	 * time at once may each build and load their own instance.
	 */
	public static RootApi getInstance(Context c) {
		if (instance == null) {
			instance = new RootApi(c);
		}
		return instance;
	}

	/**
	 * 通过类型获取接口地址字符串
	 * 
	 * @param type
	 *            RootApi中定义的api类型
	 * @return 针对type的接口地址字符串
	 */
	public String getModuleApi(int type) {
		StringBuffer url = new StringBuffer();
		switch (type) {
		case LOG_API:
			if (logApis != null && logApis.size() > 0) {
				url.append(logApis.get(0).getProtocol()).append("://")
						.append(logApis.get(0).getDomain()).append(":")
						.append(logApis.get(0).getPort());
			}
			break;
		case INFOMAP_API:
			if (infomapApis != null && infomapApis.size() > 0) {
				url.append(infomapApis.get(0).getProtocol()).append("://")
						.append(infomapApis.get(0).getDomain()).append(":")
						.append(infomapApis.get(0).getPort());
			}
			break;
		case MAIN_API:
			if (mainApis != null && mainApis.size() > 0) {
				url.append(mainApis.get(0).getProtocol()).append("://")
						.append(mainApis.get(0).getDomain()).append(":")
						.append(mainApis.get(0).getPort());
			}
			break;
		case USER_API:
			if (userApis != null && userApis.size() > 0) {
				url.append(userApis.get(0).getProtocol()).append("://")
						.append(userApis.get(0).getDomain()).append(":")
						.append(userApis.get(0).getPort());
			}
			break;
		case IMAGE_API:
			if (imageApis != null && imageApis.size() > 0) {
				url.append(imageApis.get(0).getProtocol()).append("://")
						.append(imageApis.get(0).getDomain()).append(":")
						.append(imageApis.get(0).getPort());
			}
			break;
		case PUSH_API:
			if (pushApis != null && pushApis.size() > 0) {
				url.append(pushApis.get(0).getProtocol()).append("://")
						.append(pushApis.get(0).getDomain()).append(":")
						.append(pushApis.get(0).getPort());
			}
			break;
		case WS_API:
			if (wsApis != null && wsApis.size() > 0) {
				url.append(wsApis.get(0).getProtocol()).append("://")
						.append(wsApis.get(0).getDomain()).append(":")
						.append(wsApis.get(0).getPort());
			}
			break;
		}
		// An unknown type, or a module whose list is empty, yields an empty string, so the
		// caller's URL then starts with its path.
		return url.toString();
	}

	/**
	 * 将一个json格式的字符串转为ApiBean对象
	 * 并且存到对应的列表中
	 * 
	 * @param list
	 * @param data
	 */
	private void parseApi(ArrayList<ApiBean> list, String data) {
		try {
			JSONArray arr = new JSONArray(data);
			// An empty array leaves the list unchanged, so earlier entries survive a reload. A
			// non-empty array clears the list first and then refills it in place.
			if (arr != null && arr.length() > 0) {
				if (list == null) {
					list = new ArrayList<ApiBean>();
				} else {
					list.clear();
				}
				for (int i = 0; i < arr.length(); i++) {
					// A missing domain, port or protocol key throws; the entries added before that
					// point stay in the list, and the exception is only logged.
					JSONObject o = arr.getJSONObject(i);
					ApiBean ab = new ApiBean();
					ab.setDomain(o.getString("domain"));
					ab.setPort(o.getString("port"));
					ab.setProtocol(o.getString("protocol"));
					list.add(ab);
				}
			}
		} catch (JSONException e) {
			Log.debug("解析api数据出错：" + e.getMessage().toString());
			e.printStackTrace();
		}
	}

	/**
	 * 载入根api，从配置文件中读取各模块的接口地址以及令牌信息
	 */
	public void loadRootApi() {
		// 从配置文件获取keySolt
		keySolt = ConfigManager.getInstance(context).getProperty("key_salt");
		
		// refresh_token is not read from configuration here; it is set only through
		// setRefresh_token.
		access_token = ConfigManager.getInstance(context).getProperty("access_token");
		expires_in = ConfigManager.getInstance(context).getProperty("expires_in");
		// 直接从配置文件中读取各项内容
		keySolt = ConfigManager.getInstance(context).getProperty("key_salt");
		// 日志前缀地址
		parseApi(logApis,ConfigManager.getInstance(context).getProperty("log_prefix"));

		// 信息地图前缀地址
		parseApi(infomapApis,ConfigManager.getInstance(context).getProperty("infomap_prefix"));

		// 接口前缀地址
		parseApi(mainApis,ConfigManager.getInstance(context).getProperty("api_prefix"));
		
		// 用户中心前缀地址
		parseApi(userApis,ConfigManager.getInstance(context).getProperty("user_prifix"));
		
		// 图片前缀地址
		parseApi(imageApis,ConfigManager.getInstance(context).getProperty("image_prifix"));
		
		// 推送接口
		parseApi(pushApis,ConfigManager.getInstance(context).getProperty("push"));
		
		// ws接口
		parseApi(wsApis,ConfigManager.getInstance(context).getProperty("ws"));

	}

	public String getKeySolt() {
		return keySolt;
	}

	public void setKeySolt(String keySolt) {
		this.keySolt = keySolt;
	}

	public String getInfomapPrefix() {
		return infomapPrefix;
	}

	public void setInfomapPrefix(String infomapPrefix) {
		this.infomapPrefix = infomapPrefix;
	}

	public String getApiPrefix() {
		return apiPrefix;
	}

	public void setApiPrefix(String apiPrefix) {
		this.apiPrefix = apiPrefix;
	}

	public String getUserPrefix() {
		return userPrefix;
	}

	public void setUserPrefix(String userPrefix) {
		this.userPrefix = userPrefix;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	public ArrayList<ApiBean> getInfomapApis() {
		return infomapApis;
	}

	public void setInfomapApis(ArrayList<ApiBean> infomapApis) {
		this.infomapApis = infomapApis;
	}

	public ArrayList<ApiBean> getMainApis() {
		return mainApis;
	}

	public void setMainApis(ArrayList<ApiBean> mainApis) {
		this.mainApis = mainApis;
	}

	public ArrayList<ApiBean> getUserApis() {
		return userApis;
	}

	public void setUserApis(ArrayList<ApiBean> userApis) {
		this.userApis = userApis;
	}

	public ArrayList<ApiBean> getImageApis() {
		return imageApis;
	}

	public void setImageApis(ArrayList<ApiBean> imageApis) {
		this.imageApis = imageApis;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

}
