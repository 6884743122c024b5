/*
 * Checks that PhoneInfoManager stores the province and carrier, but no city, when the phone's
 * region lookup returns an unknown city code. The server's region answer is swapped for this call
 * only.
 */
package com.telderex.android.normal;

import static org.junit.Assert.assertEquals;

import com.telderex.android.AppTest;

import java.net.URLEncoder;

import org.junit.Test;

public class PhoneInfoManagerTest extends AppTest {

	@Test
	public void regionKeepsTheProvinceWhenTheCityIsUnknown() throws Exception {
		String[] region = server.store().region;
		// The server's region is restored in finally, so later tests get the original even if the
		// call throws.
		server.store().region = new String[] { "156", "330000", "339900", "3" };
		try {
			PhoneInfoManager.getAddrInfo(app());
		} finally {
			server.store().region = region;
		}
		// The stored value is "/province/carrier", with each part URL-encoded in UTF-8 and no city
		// part.
		assertEquals("/" + URLEncoder.encode("浙江省", "UTF-8") + "/" + URLEncoder.encode("移动", "UTF-8"),
				app().getSharedPreferences("location", 0).getString("value", null));
	}
}
