/*
 * Blocking HTTP layer built on HttpURLConnection. GET, form POST and multipart upload each build
 * the whole body in memory and pass it to send. send opens the connection through open, which
 * escapes the URL and sets timeouts, then writes any body and reads a 200 response as UTF-8 text
 * into an HttpResult. Other status codes and I/O errors come back as failed HttpResults rather
 * than exceptions. The Context overloads add the stored token through addToken at call time, while
 * downloads go through download and report failure by throwing IOException.
 */
package com.telderex.android.normal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP请求工具类。带Context的请求附加当前用户的access_token(查询参数)
 */
public class HTTPHelper {

	/**
	 * Milliseconds: 15 s to connect, and 60 s of read inactivity before SocketTimeoutException.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	/**
	 * Fixed multipart separator; no part may contain it, because the receiver splits the body on
	 * it.
	 */
	private static final String BOUNDARY = "----FormBoundary7MA4YWxk";

	/**
	 * 判断网络是否连接
	 */
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// disconnected.
		return info != null && info.isConnected();
	}

	public static HttpResult executeHttpGet(String url) {
		return send(url, null, null);
	}

	public static HttpResult executeHttpGet(String url, Context context) {
		return send(addToken(url, context), null, null);
	}

	public static HttpResult executeHttpPost(String url, Context context,
			Map<String, String> params) {
		return executeHttpPost(url, context, params, null);
	}

	/**
	 * extra为已拼好的表单片段(如"&route_schedule[]=mon")，原样接在表单后
	 */
	public static HttpResult executeHttpPost(String url, Context context,
			Map<String, String> params, String extra) {
		StringBuilder body = new StringBuilder();
		// params must be non-null. Keys and values are form-encoded, e.g. a mapped to "x y" gives
		// a=x+y, and the map's iteration order sets the field order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(encode(entry.getKey())).append("=")
					.append(encode(entry.getValue()));
		}
		if (extra != null) {
			// extra is appended verbatim, so it must already be encoded and start with &; with an
			// empty map the body begins with extra itself.
			body.append(extra);
		}
		try {
			return send(addToken(url, context),
					"application/x-www-form-urlencoded; charset=UTF-8", body
							.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return failure("网络异常");
		}
	}

	public static HttpResult uploadFile(String url, File file, Context context,
			HashMap<String, String> params) {
		return uploadFileHasArrayParam(url, file, context, params, null, null);
	}

	/**
	 * multipart上传：每个参数一个文本段，arrayValues每个值一个名为arrayName的文本段，文件段名为file
	 */
	public static HttpResult uploadFileHasArrayParam(String url, File file,
			Context context, HashMap<String, String> params,
			String[] arrayValues, String arrayName) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// params must be non-null. Text parts come first, then array values, then the file,
			// and the closing boundary ends the body; the whole upload, file included, is held in
			// memory before sending.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				writeTextPart(out, entry.getKey(), entry.getValue());
			}
			if (arrayValues != null) {
				for (String value : arrayValues) {
					writeTextPart(out, arrayName, value);
				}
			}
			// The file part is labeled image/jpeg whatever the file actually holds.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return send(addToken(url, context),
					"multipart/form-data; boundary=" + BOUNDARY,
					out.toByteArray());
		} catch (IOException e) {
			// send handles its own network errors, so this catch covers building the body, such as
			// a missing or unreadable file.
			return failure("上传文件失败");
		}
	}

	/**
	 * 下载为输入流(已读入内存)
	 */
	public static InputStream downLoadFile(String url) throws IOException {
		// The whole response is buffered before the stream is returned, so the file sits fully in
		// memory.
		return new ByteArrayInputStream(download(url));
	}

	/**
	 * 下载到文件，失败时抛出异常且不留下文件
	 */
	public static boolean downLoadFile(String url, String filePath)
			throws IOException {
		// The download finishes before any file is created, so an HTTP failure leaves the disk
		// untouched.
		byte[] data = download(url);
		// Staging in a .tmp sibling and then renaming keeps a partly written file from appearing
		// at filePath, e.g. a.jpg is written as a.jpg.tmp first.
		File tmp = new File(filePath + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			tmp.delete();
			throw e;
		}
		File file = new File(filePath);
		// The existing target is deleted first because File.renameTo may not replace an existing
		// file; between the delete and the rename, the path briefly holds no file.
		file.delete();
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("保存文件失败");
		}
		return true;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			int code = conn.getResponseCode();
			// Any status other than 200, e.g. 404, throws with the code in the message.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败(" + code + ")");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * body为null时发GET，否则POST
	 */
	private static HttpResult send(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// HttpURLConnection defaults to GET, so no method is set when there is no body.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sends Content-Length and streams the body instead of buffering
				// it; writing a byte count other than body.length fails.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// A non-200 status returns a failure with the code in its message, and the error
				// body is not read.
				return failure("服务器错误(" + code + ")");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			HttpResult hr = new HttpResult();
			hr.setState(1);
			hr.setResult(new String(out.toByteArray(), "UTF-8"));
			hr.setErrorMsg(null);
			return hr;
		} catch (SocketTimeoutException e) {
			return failure("网络连接超时");
		} catch (IOException e) {
			return failure("网络异常");
		} finally {
			// disconnect runs on every path, failures included, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// escapeUrl runs over the whole URL, including query values already encoded by addToken;
		// it leaves % alone, so those values are not encoded twice.
		HttpURLConnection conn = (HttpURLConnection) new URL(escapeUrl(url))
				.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static HttpResult failure(String msg) {
		HttpResult hr = new HttpResult();
		hr.setState(-1);
		hr.setResult("");
		hr.setErrorMsg(msg);
		return hr;
	}

	/**
	 * 读取请求时刻的access_token，未登录时不附加
	 */
	private static String addToken(String url, Context context) {
		// The token is read on each request, so a token changed between calls is used by the next
		// call.
		String token = ConfigManager.getInstance(context).getProperty(
				"access_token");
		if (token == null || "".equals(token)) {
			return url;
		}
		// Chooses ? or & by whether a query already exists, e.g. /v2/user/role becomes
		// /v2/user/role?access_token=T, and a?x=1 becomes a?x=1&access_token=T.
		return url + (url.indexOf('?') == -1 ? "?" : "&") + "access_token="
				+ encode(token);
	}

	/**
	 * 地址中的空格、中文等不安全字符转为%XX，已有的%XX保持不变
	 */
	private static String escapeUrl(String url)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Works byte by byte on the UTF-8 form, masking to 0-255. Printable ASCII outside the
			// listed characters is kept and everything else becomes %XX, e.g. a space gives %20
			// and each non-ASCII character gives one %XX per UTF-8 byte.
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) == -1) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			// null is sent as an empty value; URLEncoder writes spaces as +.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static void writeTextPart(ByteArrayOutputStream out, String name,
			String value) throws IOException {
		// The name and value go into the part raw, with a null value written as empty text.
		out.write(("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[4096];
		int len;
		// Reads to end of stream in 4 KB chunks; the caller closes both streams.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
