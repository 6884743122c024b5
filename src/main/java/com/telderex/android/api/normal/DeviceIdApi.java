/*
 * Gets a device identifier, stores it and reads it back. getDeviceId first tries the file on
 * external storage through getDIDFromSDCard. Only when that gives null does it build a request URL
 * from device and app values and call the server. On success it saves the returned value to the
 * "did" SharedPreferences under "data", and through writerDidToSDCard to the external file. getDid
 * reads the preferences first and falls back to the same file, whose location the reader and
 * writer share through the two constants below.
 */
package com.telderex.android.api.normal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.telderex.android.api.RootApi;
import com.telderex.android.normal.PhoneInfoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 操作设备标识的API
 *
 */
public class DeviceIdApi {

    /**
     * Directory directly under the external storage root. With fileName the full path is root +
     * "/" + filePath + "/" + fileName, built the same way by both the reader and the writer.
     */
    public static final String filePath = "youche";
    public static final String fileName = "did_data.youche";

    /**
     * 获取DID<br/>
     * 先从sd卡读取,如果没有,则请求服务器
     */
    public static String getDeviceId(Context context) {
        // Any non-null result from the file skips the network request entirely. That includes an
        // empty string read from an empty file.
        String returnstring = getDIDFromSDCard();// 先从sd卡读取
        if (returnstring == null) {

            HttpURLConnection urlConnection = null;
            InputStreamReader isr = null;
            try {
                // This is a JVM-wide system property, so it applies to every HttpURLConnection
                // opened later in the process, not only this one.
                System.setProperty("http.keepAlive", "false");
                // Reads the "channel" entry of the application's manifest meta-data. A missing key
                // becomes the text "null" through String.valueOf. An absent meta-data bundle
                // throws instead, which the generic catch logs, leaving the result null.
                String channel = String.valueOf(context
                        .getPackageManager().getApplicationInfo(
                                context.getPackageName(),
                                PackageManager.GET_META_DATA).metaData
                        .get("channel"));
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                String version = info.versionName;

                // 拼接请求地址
                StringBuffer temp = new StringBuffer();

                // The path segments, in order, are: base API, "did", "01", encoded MAC, encoded
                // IMEI, "-", SDK string, version name, channel and key value. Only the MAC and
                // IMEI are URL-encoded; the other segments are appended as they are.
                temp.append(RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API))
                        .append("/")
                        .append("did")
                        .append("/")
                        .append("01")
                        .append("/")
                        .append(URLEncoder.encode(PhoneInfoManager.getMacInfo(context), "UTF-8"))
                        .append("/")
                        .append(URLEncoder.encode(PhoneInfoManager.getImei(context), "UTF-8"))
                        .append("/")
                        .append("-")
                        .append("/")
                        .append(Build.VERSION.SDK)
                        .append("/")
                        .append(version)
                        .append("/")
                        .append(channel)
                        .append("/")
                        .append(RootApi.getInstance(context).getKeySolt());

                URL url = new URL(temp.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                // Allows 15 seconds to connect and 60 seconds to read. A timeout throws, is logged
                // below, and the method returns null.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(60000);
                isr = new InputStreamReader(
                        urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuffer strBuffer = new StringBuffer();
                String tempLine;

                // 读取返回数据
                while ((tempLine = br.readLine()) != null) {
                    strBuffer.append(tempLine);
                }

                String result = strBuffer.toString();
                JSONObject objContent = new JSONObject(result);
                // getString throws if "retcode" is missing, which ends in the generic catch. Only
                // the string "1001" counts as success; any other code is logged and null is
                // returned.
                String retcode = objContent.getString("retcode");
                if ("1001".equals(retcode)) {
                    String did = objContent.getJSONObject("return").getString(
                            "did");
                    Log.i("youche", "读取did成功:" + did);
                    // 存入SharePreferences
                    SharedPreferences sp = context.getSharedPreferences(
                            "did", Context.MODE_PRIVATE);
                    sp.edit().putString("data", did).commit();
                    // 存入SDCard
                    writerDidToSDCard(did);
                    returnstring = did;
                } else {
                    com.telderex.android.log.Log.log("获取DID出错，错误代码：" + objContent.getString("retcode"), new Object());
                }

            } catch (ConnectTimeoutException e) {
                // A connect timeout is handled the same way as every other failure: it is logged
                // and the result stays null.
                com.telderex.android.log.Log.logE(e, new Object());

            } catch (Exception e) {
                com.telderex.android.log.Log.logE(e, new Object());
            } finally {
                // The connection is disconnected and the reader closed on every path, including
                // after a parse or network failure.
                if (urlConnection != null)
                    urlConnection.disconnect();
                if (isr != null)
                    try {
                        isr.close();
                    } catch (IOException e) {
                        com.telderex.android.log.Log.logE(e, new Object());
                    }
            }
        }
        return returnstring;
    }

    /**
     * 获取保存的DID
     *
     * @return 取不到返回null
     */
    public static String getDid(Context context) {
        String did = null;
        if (context.getSharedPreferences("did", Context.MODE_PRIVATE) != null) {
            did = context.getSharedPreferences("did", Context.MODE_PRIVATE).getString("data", "");
        }
        // An empty string, the default when "data" was never saved, counts as missing and triggers
        // the file fallback. That fallback can itself return null.
        if (did == null || "".equals(did)) {
            did = getDIDFromSDCard();
        }
        return did;

    }

    /**
     * 写入did文件
     */
    public static void writerDidToSDCard(String did) {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage nothing is written. A value fetched by getDeviceId then
        // survives only in preferences.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            com.telderex.android.log.Log.debug("写入DID文件，内存卡不存在");
            return;
        } else {// 内存卡存在，且可读
            FileOutputStream outStream = null;
            try {
                File sd = Environment.getExternalStorageDirectory();
                String path = sd.getPath() + "/" + filePath;
                File dirs = new File(path);
                File file = new File(path + "/" + fileName);
                if (!dirs.exists()) {
                    dirs.mkdir();// 文件夹不存在，就创建文件夹
                }
                if (!file.exists()) {
                    file.createNewFile();// 文件不存在，就创建文件
                }
                // 写内容
                outStream = new FileOutputStream(file);
                outStream.write(did.getBytes());
                outStream.close();
            } catch (Exception e) {
                com.telderex.android.log.Log.debug("写入DID文件出错："
                        + e.getMessage().toString());
                e.printStackTrace();
            } finally {
                // The stream may already have been closed inside the try block. Closing a stream a
                // second time has no effect.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        com.telderex.android.log.Log.debug("写入DID文件，关闭文件流出错："
                                + e.getMessage().toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 读取DID
     *
     * @return sd卡中没有时返回null
     */
    public static String getDIDFromSDCard() {
        FileInputStream inStream = null;
        String did = null;
        String status = Environment.getExternalStorageState();
        // The method returns null when storage is not mounted, when the directory or file is
        // missing, or when reading throws.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            com.telderex.android.log.Log.debug("读取DID文件，内存卡不存在");
        } else {// 内存卡存在，且可读
            try {
                File sd = Environment.getExternalStorageDirectory();
                String path = sd.getPath() + "/" + filePath;
                File dir = new File(path);
                File file = new File(path + "/" + fileName);
                if (!dir.exists()) {
                    return null;
                }
                if (!file.exists()) {
                    return null;
                }
                // 读内容
                inStream = new FileInputStream(file);
                // The buffer size comes from available(). The bytes are decoded with the default
                // charset, as writerDidToSDCard encoded them. A zero-length file gives "", which
                // getDeviceId treats as a found value.
                byte[] buffer = new byte[inStream.available()];
                inStream.read(buffer);
                inStream.close();
                did = new String(buffer);

            } catch (Exception e) {
                com.telderex.android.log.Log.debug("读取DID文件出错："
                        + e.getMessage().toString());
                e.printStackTrace();
            } finally {
                // 关闭文件流
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        com.telderex.android.log.Log.debug("读取DID文件，关闭文件流出错："
                                + e.getMessage().toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        return did;
    }

}
