/*
 * Hashes a string's UTF-8 bytes with SHA-1 and hex-encodes the digest from a fixed table; any
 * exception, including a null input, yields null.
 */
package com.telderex.android.normal;

import java.security.MessageDigest;

/**
 * SHA1加密，返回40位小写十六进制
 */
public class SHA1 {

	public String Digest(String input) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(input.getBytes("UTF-8"));
			byte[] digest = md.digest();
			char str[] = new char[digest.length * 2];
			int k = 0;
			for (int i = 0; i < digest.length; i++) {
				// High nibble first, so byte 0xAB gives 'a' then 'b'; the mask strips the sign
				// bits that widening a negative byte leaves after >>>.
				str[k++] = hexDigits[digest[i] >>> 4 & 0xf];
				str[k++] = hexDigits[digest[i] & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
