/*
 * Checks that reading a key the configuration lacks makes ConfigManager restore its properties
 * file while keeping the values already saved. The test first reads every expected key. It then
 * reads an unknown one and checks both the in-memory values and the file in the app's files
 * directory.
 */
package com.telderex.android.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telderex.android.AppTest;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class ConfigManagerTest extends AppTest {

	@Test
	public void missingKeyRecopiesAssetAndKeepsSavedValues() throws Exception {
		ConfigManager c = config();
		c.updateProperty("access_token", "t0k", app());
		// Reading each known key first shows that ordinary reads leave the saved token alone.
		for (String k : new String[] { "first_install", "access_token", "refresh_token", "expires_in", "user_id",
				"user_name", "user_phone", "user_header", "user_identity", "user_driving_license", "user_car_license",
				"show_evaluate_guide", "key_salt", "home_addr", "work_addr", "api_prefix", "user_prifix",
				"image_prifix", "push", "ws", "infomap_prefix", "log_prefix" }) {
			c.getProperty(k);
		}
		assertEquals("t0k", c.getProperty("access_token"));

		// An unknown key returns null. After that, the saved token still reads back, and
		// first_install reads "0".
		assertNull(c.getProperty("no_such_key"));
		assertEquals("t0k", c.getProperty("access_token"));
		assertEquals("0", c.getProperty("first_install"));
		Properties file = new Properties();
		// The token must also still be in the file on disk, not only in memory.
		FileInputStream in = new FileInputStream(new File(app().getFilesDir(), "youcheConfig.properties"));
		file.load(in);
		in.close();
		assertEquals("t0k", file.getProperty("access_token"));
	}
}
