/*
 * Recomputes the request signatures of StringUtil with MessageDigest and compares them to what
 * StringUtil returns. Both getCheck and getUidCheck are checked, using the salt from the app
 * configuration.
 */
package com.telderex.android.normal;

import static org.junit.Assert.assertEquals;

import com.telderex.android.AppTest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StringUtilTest extends AppTest {

	/**
	 * BigInteger drops leading zero bytes, so the hex is zero-padded to the full width: 40 digits
	 * for SHA-1 and 32 for MD5.
	 */
	private static String hex(String algorithm, String s, int len) throws Exception {
		byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
		return String.format("%0" + len + "x", new BigInteger(1, d));
	}

	@Test
	public void checkSignsSortedPairsWithPasswordHashedAgainAndSalt() throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("validate_code", "123456");
		m.put("phone", "13800000000");
		m.put("passwd", "abc");
		// Keys are sorted by name and joined as key then value with no separators. passwd is
		// replaced by the SHA-1 hex of "abc".
		String pairs = "passwd" + hex("SHA-1", "abc", 40) + "phone13800000000" + "validate_code123456";
		String salt = config().getProperty("key_salt");
		// The check is MD5 of (MD5 of the joined pairs + "." + salt).
		assertEquals(hex("MD5", hex("MD5", pairs, 32) + "." + salt, 32), StringUtil.getCheck(m, app()));
		// The uid check applies the same double MD5 with the uid alone in place of the pairs.
		assertEquals(hex("MD5", hex("MD5", "7", 32) + "." + salt, 32), StringUtil.getUidCheck("7", app()));
	}
}
