/*
 * Holds app settings in a Properties object backed by youcheConfig.properties in the app files
 * directory. The file is seeded from the same-named asset the first time it is missing. Reads and
 * writes lock the single instance. A null prop means loading failed, and getProperty retries the
 * load. A lookup of a missing key triggers a reset: the file is deleted, recopied from the asset,
 * and the values held before the reset are written back.
 */
package com.telderex.android.normal;

import android.content.Context;

import com.telderex.android.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * <pre>
 * 全局配置管理：首次使用时将assets中的youcheConfig.properties复制到应用目录，再从该文件加载配置。
 * 
 * ConfigManager
 * </pre>
 */
public class ConfigManager {
	/**
	 * Created by the first getInstance call, which keeps that first Context; later calls ignore
	 * their argument.
	 */
	private static ConfigManager instance;

	private Properties prop;
	private Context context;

	private ConfigManager(Context context) {
		this.context = context;
		try {
			init(context);
		} catch (IOException e) {
			// A null prop marks a failed load; getProperty retries init, and updateProperty
			// returns false.
			prop = null;
			Log.logE(e, this);
			e.printStackTrace();
		}
	}

	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	private void init(Context context) throws IOException{
		synchronized (this) {
			String filePath = context.getApplicationContext().getFilesDir()
					.getAbsolutePath();
			filePath += "/youcheConfig.properties";
			File file = new File(filePath);
			// The asset is copied only when the file is absent, so an existing file is never
			// replaced by the asset's values.
			if (!file.exists()) {
				file.createNewFile();
				InputStream fis = context.getResources().getAssets()
						.open("youcheConfig.properties");
				// The whole asset is read in one read() call into a buffer sized by available().
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);

				fis.close();
				fos.close();
			}
			prop = new Properties();
			InputStream fis = new FileInputStream(file);
			prop.load(fis);
			fis.close();
		}
	}

	public void test(Context context){
		try {
			InputStream inputStream = context.getResources().getAssets()
					.open("aa.txt");
			byte[] buf = new byte[inputStream.available()];
			int read = inputStream.read(buf);
			inputStream.close();
			String str = new String(buf, "UTF-8");
			int length = str.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新某个property
	 */
	public boolean updateProperty(String p, String v, Context context) {
		// Returns false only when no configuration is loaded. Once the in-memory value is set it
		// returns true, even if writing the file throws. Each call rewrites the whole file.
		synchronized (this) {
			if (prop == null) {
				return false;
			} else {
				prop.put(p, v);
				try {
					String filePath = context.getApplicationContext()
							.getFilesDir().getAbsolutePath();
					filePath += "/youcheConfig.properties";
					OutputStream fos = new FileOutputStream(filePath);
					prop.store(fos, "");
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;

			}
		}
	}

	/**
	 * 获取某个property
	 */
	public String getProperty(String p) {
		synchronized (this) {
			if (prop == null) {
				try {
					init(context);
				} catch (IOException e) {
					Log.logE(e, this);
					e.printStackTrace();
				}
			}
			if (prop == null) {
				return null;
			}
			String t = prop.getProperty(p);
			// A missing key is treated as a damaged file. The file is deleted and copied fresh
			// from assets, then the values it still held are saved back over the copy.
			if (t == null) {
				// 数据异常，删除配置文件，重新加载
				Properties saved = prop;
				try {
					deleteProPFile();
					init(context);
					// Values held before the reset overwrite the fresh asset copy, so the asset
					// only supplies keys that were absent. Each key rewrites the file once; three
					// saved keys mean three full writes.
					for (String key : saved.stringPropertyNames()) {
						updateProperty(key, saved.getProperty(key), context);
					}
				} catch (IOException e) {
					Log.logE(e, this);
					e.printStackTrace();
				}
			}
			// This is still null if the fresh asset also lacks the key, and each later lookup of
			// that key repeats the reset.
			t = prop.getProperty(p);
			return t;
		}
	}
	
	/**
	 * Uses the Context stored at construction, not a caller's.
	 */
	public void deleteProPFile(){
		String filePath = context.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		filePath += "/youcheConfig.properties";
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
}
