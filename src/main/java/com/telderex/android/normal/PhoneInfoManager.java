/*
 * Collects device and network facts: a slash-separated device descriptor, the Wi-Fi IPv4 address,
 * a network-type code, the MAC address, the device ID and the GPS setting. It also resolves a
 * location. getAddrInfo sends the stored "ip" preference to a lookup URL from ConfigManager, maps
 * the returned numeric codes to names through getRegion and getIsp, and saves the joined result in
 * the "location" preferences. getRegion and getIsp parse XML assets with SAX handlers and build
 * their strings from parts that each begin with "/". getNetIp fetches the public IP separately
 * from another configured URL.
 */
package com.telderex.android.normal;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telderex.android.api.model.CityBean;
import com.telderex.android.api.model.CountryBean;
import com.telderex.android.api.model.IspBean;
import com.telderex.android.api.model.ProvinceBean;
import com.telderex.android.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 手机相关信息管理
 */

public class PhoneInfoManager {

	/**
	 * Builds one string of fields, each preceded by "/": fixed channel and version values, a fixed
	 * placeholder and "01", the OS release, "height*width" from the "pixel" preferences (0*0 when
	 * never stored), "-", the device ID, an encoded market name, the stored IP or "-", the code
	 * from getNetType, then brand and model.
	 */
	public static String getPhoneInfo(Context mContext) {
		StringBuffer result = new StringBuffer();

		TelephonyManager mTm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The StringBuffer keeps whatever was appended before an exception, so a failure partway
		// through returns a truncated string rather than an empty one.
		try {
			result.append("/").append("1001")
					// 渠道
					.append("/").append("android_V1.0.0")
					// 版本号
					.append("/").append("DID_TEST")
					.append("/").append("01")
					// 网络方式
					.append("/").append(android.os.Build.VERSION.RELEASE)
					// 系统版本号
					.append("/")
					.append(mContext.getSharedPreferences("pixel", Context.MODE_PRIVATE).getInt(
							"height", 0))
					.append("*")
					.append(mContext.getSharedPreferences("pixel", Context.MODE_PRIVATE).getInt(
							"width", 0))
					// 分辨率
					.append("/").append("-").append("/").append(mTm.getDeviceId())
					// 手机ID
					.append("/")
					// 编码方式为 UTF-8
					.append(URLEncoder.encode("91市场", "UTF-8"))
					// 市场 目前还是写死的
					.append("/")
					.append(mContext.getSharedPreferences("ip", Context.MODE_PRIVATE).getString(
							"value", "-"))
					// IP
					.append("/").append(getNetType(mContext))
					// 联网方式
					.append("/").append(android.os.Build.BRAND)
					// 手机品牌
					.append("/").append(android.os.Build.MODEL);
			// 手机型号
		} catch (Exception e) {
			Log.debug("Encode出错:" + e.getMessage().toString());
		}
		return result.toString();
	};

	/**
	 * 获取IP
	 */
	public static String getlocalIp(Context mContext) {

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();

		return (ipAddress == 0) ? "-" : ((ipAddress & 0xFF) + "."
				+ ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF));
	}

	/**
	 * 获取联网方式
	 */
	public static String getNetType(Context mContext) {
		// Codes: "01" for Wi-Fi; "02" for GPRS, EDGE and CDMA; "04" for UMTS, EVDO_A and HSDPA;
		// "-" for any other mobile subtype, any other network type or no active network.
		String result = "-";
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (null != info) {
			// Wifi
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				result = "01";
			}
			// MOBILE
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					result = "02";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					result = "02";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					result = "04";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					result = "02";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					result = "04";
					break;
				default:
					result = "-";
					break;
				}
			}// end if
			else {
				result = "-";
			}
		}
		return result;
	}// End method

	/**
	 * 根据ISP编号获取ISP（互联网服务提供商）名称
	 * 
	 * @param mContext
	 * @param id
	 * @return
	 */
	public static String getIsp(Context mContext, int id) {
		String result = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		IspParseHandler parseHandler = new IspParseHandler();
		SAXParser parser;
		try {
			parser = spf.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			xr.setContentHandler(parseHandler);
			// The stream is closed in finally, so it is released even when parsing throws.
			InputStream in = mContext.getAssets().open("isp.youche");
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			ArrayList<IspBean> values = parseHandler.getData();

			// 取第一个匹配的ISP
			for (IspBean ib : values) {
				// Only the first entry with a matching id is used. The result is "/" plus the
				// encoded, trimmed name, or null when nothing matches or parsing fails.
				if (id == ib.getId()) {
					result = "/"
							+ URLEncoder.encode(ib.getName().trim(), "UTF-8");
					break;
				}
			}
		} catch (SAXException e) {
			Log.debug("解析isp文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Log.debug("解析isp文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.debug("解析isp文件出错:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取地理位置信息
	 */
	public static void getAddrInfo(Context context) {
		// The IP comes from the stored "ip" preference, or "-" if none was saved; this method does
		// not fetch it.
		String ip = context.getSharedPreferences("ip", Context.MODE_PRIVATE).getString("value",
				"-");
		// 判断是否打开了网络
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// 设置新浪IP地址归属查询接口
			StringBuffer url = new StringBuffer();
			url.append(ConfigManager.getInstance(context).getProperty("ip_lookup_url"))
					.append("?format=json&type=1&ip=").append(ip);
			// 执行请求
			HttpResult hr = HTTPHelper.executeHttpGet(url.toString());
			// A state of 1 is taken as success; any other state only logs the error message.
			if (hr.getState() == 1) {
				// 解析返回的数据
				try {
					String country, isp, region;
					// The response must carry country, province, city and isp as strings holding
					// integers; if any of them fails to parse, the catch below runs and nothing is
					// stored.
					JSONObject obj = new JSONObject(hr.getResult());
					country = getRegion(context,
							Integer.parseInt(obj.getString("country")),
							Integer.parseInt(obj.getString("province")),
							Integer.parseInt(obj.getString("city")));
					isp = PhoneInfoManager.getIsp(context,
							Integer.parseInt(obj.getString("isp")));
					// For example, a region of "/P/C" and an isp of "/I" are saved as "/P/C/I"
					// under the key "value".
					region = country + isp;
					context.getSharedPreferences("location", Context.MODE_PRIVATE).edit()
							.putString("value", region).commit();
				} catch (Exception e) {
					Log.debug("根据IP查询地理信息，解析数据出错：" + hr.getErrorMsg());
				}
			} else {
				Log.debug("根据IP查询地理信息，网络出错：" + hr.getErrorMsg());
			}
		} else {
			Log.debug("根据IP查询地理信息，网络未开启");
		}

	}

	/**
	 * 根据XML地区文件来解析地区信息片段
	 * 
	 * @param countryId
	 *            国家ID ，由传入的xml文件决定
	 * @param provinceId
	 *            省份ID
	 * @param cityId
	 *            城市ID
	 * @return
	 */
	public static String getRegion(Context mContext, int countryId,
			int provinceId, int cityId) {
		StringBuilder result = new StringBuilder();

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness on, the parser reports element names through localName, which
		// RegionParseHandler matches on; without it localName may be empty.
		spf.setNamespaceAware(true);
		RegionParseHandler parseHandler = new RegionParseHandler();
		SAXParser parser;
		try {
			parser = spf.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			xr.setContentHandler(parseHandler);
			InputStream in = mContext.getAssets().open("regions.youche");
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			ArrayList<CountryBean> values = parseHandler.getData();
			// Every matching country, province and city appends its part, so the usual result is
			// "/province/city". A matched province with no matching city gives only "/province",
			// and no matching country gives "".
			for (CountryBean country : values) {
				// 查询国家信息
				if (country.getId() == countryId) {
					// 查询省份信息
					ArrayList<ProvinceBean> provinces = country.getProvinces();
					for (ProvinceBean pb : provinces) {
						if (pb.getId() == provinceId) {
							// 省份名称拼接
							result.append("/")
									.append(URLEncoder.encode(
											pb.getName().trim(), "UTF-8"));

							for (CityBean cb : pb.getCitys()) {
								if (cb.getId() == cityId) {
									result.append("/").append(
											URLEncoder.encode(
													cb.getName().trim(),
													"UTF-8"));
								}// 查询城市
							}// 城市循环
						}
					}// 查询省份循环省份
				} // 查询所属国家
			}// 国家循环

		} catch (SAXException e) {
			Log.debug("解析region文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Log.debug("解析region文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.debug("解析region文件出错:" + e.getMessage());
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 从配置项net_ip_url指定的网站获取网络IP；没有Context，读的是已创建的ConfigManager实例
	 * 
	 * @return
	 */
	public static String getNetIp() {
		URL infoUrl = null;
		InputStream inStream = null;
		HttpURLConnection httpConnection = null;
		try {
			infoUrl = new URL(ConfigManager.getInstance(null).getProperty("net_ip_url"));
			URLConnection connection;
			connection = infoUrl.openConnection();

			httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream, "utf-8"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");

				// 从反馈的结果中提取出IP地址
				int start = strber.indexOf("[");
				int end = strber.indexOf("]", start + 1);
				if (start < 0 || end < 0)
					return null;
				line = strber.substring(start + 1, end);
				return line;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream and the connection are released here on every path, including the early
			// returns above.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpConnection != null)
				httpConnection.disconnect();
		}

		// null on a non-200 response, an I/O error or a response without a bracketed part.
		return null;
	}

	public static String getMacInfo(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// A null or empty device ID is replaced by a fixed fallback, so this method never returns
		// null or an empty string.
		if (imei == null || "".equals(imei)) {
			imei = "888888887777777";
		}
		return imei;
	}
	
	public static boolean getGPSState(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the GPS provider is switched on, not whether a position fix is
		// available.
		return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}
}
