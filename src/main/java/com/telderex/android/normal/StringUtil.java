/*
 * Static helpers for hashing, request signing, key ordering and date labels. MD5 and sha1 return
 * hex digests. getCheck and getUidCheck build a signature in three steps: hash the request data,
 * append a dot and RootApi's key salt, then hash again. sortMap returns a copy ordered by key.
 * getTimeTitle and getShortTime turn a date into a short label relative to the current day.
 */
package com.telderex.android.normal;

import android.annotation.SuppressLint;
import android.content.Context;

import com.telderex.android.api.RootApi;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Any exception yields null instead of propagating, including a null s, which throws inside
     * the try. Bytes come from the platform default charset.
     */
    public static String MD5(String s) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so the mask after the shift is required. For
                // 0xA7 (-89) the high nibble gives 'a' and the low nibble gives '7', so the
                // 16-byte digest becomes 32 lowercase chars.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static String sha1(String password) {
        return new SHA1().Digest(password);
    }

	/**
	 * True only for exactly 11 digits that start with 1. A null str throws.
	 */
	public static boolean isMobile(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		p = Pattern.compile("^[1][0-9]{10}$"); // 验证手机号
		m = p.matcher(str);
		b = m.matches();
		return b;
	}

    /**
     * Keys are sorted in natural order and each is appended followed by its value, with the passwd
     * value replaced by its SHA-1. For example, {b=2, a=1} gives "a1b2". That string is
     * MD5-hashed, then ".", the key salt and a second MD5 follow.
     */
    public static String getCheck(Map<String, String> map, Context context){
    	StringBuffer check = new StringBuffer();
        Object[] key_arr = map.keySet().toArray();
        Arrays.sort(key_arr);
        for (Object key : key_arr) {
        	check.append(key.toString());
        	if(key.toString().equals("passwd"))
        		check.append(sha1(map.get(key)));
        	else
        		check.append(map.get(key));
        }
        check = new StringBuffer(MD5(check.toString()));
        check.append(".");
        check.append(RootApi.getInstance(context).getKeySolt());
        return MD5(check.toString());
    }
    
    /**
     * Same double hash as getCheck, but the first hash covers only uid.
     */
    public static String getUidCheck(String uid, Context context){
    	StringBuffer check = new StringBuffer();
    	check.append(MD5(uid));
        check.append(".");
        check.append(RootApi.getInstance(context).getKeySolt());
        return MD5(check.toString());
    }
    
    /**
     * The LinkedHashMap keeps insertion order, so iteration follows sorted key order even though
     * the declared type is HashMap. A null map yields an empty result.
     */
    public static HashMap<String, String> sortMap(Map<String, String> map) {
    	HashMap<String, String> result = new LinkedHashMap<String, String>();
    	if(map!=null)
    		{
    	        Object[] key_arr = map.keySet().toArray();
    	        Arrays.sort(key_arr);
    	        for (Object key : key_arr) 
    	        {
    	        	String value = map.get(key);
    	        	result.put(key.toString(), value);
    	        }
    		}
		return result;
        }
	@SuppressLint("SimpleDateFormat")
	public static String getTimeTitle(Date date) {
		String result = "";
		long now = System.currentTimeMillis();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String tag = sdf1.format(date);
		String today = sdf1.format(new Date(now));
		String tomorrow = sdf1.format(new Date(now + 24 * 3600 * 1000));
		String houDays = sdf1.format(new Date(now + 24 * 3600 * 1000 * 2));
		if (today.equals(tag)) {
			result = "今天";
		} else if (tomorrow.equals(tag)) {
			result = "明天";
		} else if (houDays.equals(tag)) {
			result = "后天";
		} else {
			result = "周" + getDay(date.getDay());
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getShortTime(Date date) {
		String result = "";
		long now = System.currentTimeMillis();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		String tag = sdf1.format(date);

		String today = sdf1.format(new Date(now));
		String yestoday = sdf1.format(new Date(now - 24 * 3600 * 1000));
		String dayBeforeYesterday = sdf1.format(new Date(now - 24 * 3600 * 1000 * 2));

		if (today.equals(tag)) {
			result = sdf2.format(date);
		} else if (yestoday.equals(tag)) {
			result = "昨天" + sdf2.format(date);
		} else if (dayBeforeYesterday.equals(tag)) {
			result = "前天" + sdf2.format(date);
		} else {
			result = sdf1.format(date) + " "+sdf2.format(date);
		}
		return result;
	}
	
	/** 
	 * 星期几对应的中文字
	 * return 0 为"日"，1-6 为"一"到"六"，其他值为"日"
	 */
	public static String getDay(int day) {
		// The numbering matches Date.getDay, where Sunday is 0.
		String rDay = "";
		switch (day) {
		case 0:
			rDay = "日";
			break;
		case 1:
			rDay = "一";
			break;
		case 2:
			rDay = "二";
			break;
		case 3:
			rDay = "三";
			break;
		case 4:
			rDay = "四";
			break;
		case 5:
			rDay = "五";
			break;
		case 6:
			rDay = "六";
			break;

		default:
			rDay = "日";
		}
		return rDay;
	}

}
