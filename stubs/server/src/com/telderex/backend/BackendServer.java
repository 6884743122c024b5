// Stands in for the app's whole backend (user centre, main API, image host, push, log host, IP look-up):
// one in-memory HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver.
package com.telderex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	static final Charset UTF8 = Charset.forName("UTF-8");

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** An app-level error: HTTP 200 with a numeric retcode and return.val. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final HttpServer http;
	private final ExecutorService pool;
	final java.util.concurrent.ScheduledExecutorService timer;
	long pushWaitMillis = 30000;
	int reviewDelaySeconds = 20;

	private BackendServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		};
		pool = Executors.newCachedThreadPool(daemons);
		timer = Executors.newSingleThreadScheduledExecutor(daemons);
		new UserApi(this, store);
		new RouteApi(this, store);
		new MiscApi(this, store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The SMS code last sent to this phone, or null. */
	public String smsCode(String phone) {
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	/** The in-memory state; hold its lock (synchronized (server.store())) while a test reads or changes it. */
	public Store store() {
		return store;
	}

	/** How long /receive_msg holds a request without news (default 30 s). */
	public void setPushWait(long millis) {
		pushWaitMillis = millis;
	}

	/** Seconds until an uploaded paper is approved; below 0 leaves it pending (then call store().review). */
	public void setReviewDelay(int seconds) {
		reviewDelaySeconds = seconds;
	}

	/** The app's settings (youcheConfig.properties keys) that point it at this server. */
	public Map<String, String> settings() {
		String prefix = "[{\"domain\":\"127.0.0.1\",\"port\":\"" + port() + "\",\"protocol\":\"http\"}]";
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : new String[] { "api_prefix", "user_prifix", "image_prifix", "push", "infomap_prefix", "ws",
				"log_prefix" }) {
			m.put(k, prefix);
		}
		m.put("net_ip_url", "http://127.0.0.1:" + port() + "/ic.asp");
		m.put("ip_lookup_url", "http://127.0.0.1:" + port() + "/iplookup/iplookup.php");
		return m;
	}

	public void stop() {
		http.stop(0);
		timer.shutdownNow();
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on http://127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	void on(String prefix, Handler h) {
		routes.put(prefix, h);
	}

	/** Runs a task later under the store lock. */
	void later(int seconds, final Runnable task) {
		timer.schedule(new Runnable() {
			public void run() {
				synchronized (store) {
					task.run();
				}
			}
		}, seconds, TimeUnit.SECONDS);
	}

	private Handler find(String path) {
		String best = null;
		for (String k : routes.keySet()) {
			if ((path.equals(k) || path.startsWith(k + "/")) && (best == null || k.length() > best.length())) {
				best = k;
			}
		}
		return best == null ? null : routes.get(best);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			Handler h = find(r.path);
			if (h == null) {
				h = routes.get("*");
			}
			Object out;
			try {
				synchronized (store) {
					out = h.handle(r);
				}
			} catch (Fail f) {
				out = Json.o("retcode", String.valueOf(f.code), "return", Json.o("val", f.getMessage()));
			} catch (Exception e) {
				e.printStackTrace();
				out = Json.o("retcode", "1002", "return", Json.o("val", "未知错误"));
			}
			byte[] body;
			String type;
			if (out == null) {
				body = "not found".getBytes(UTF8);
				ex.getResponseHeaders().set("Content-Type", "text/plain");
				ex.sendResponseHeaders(404, body.length);
				ex.getResponseBody().write(body);
				return;
			} else if (out instanceof byte[]) {
				body = (byte[]) out;
				type = body.length > 1 && body[1] == 'P' ? "image/png" : "image/jpeg";
			} else if (out instanceof String) {
				body = ((String) out).getBytes(UTF8);
				type = "text/html; charset=utf-8";
			} else {
				body = Json.write(out).getBytes(UTF8);
				type = "application/json; charset=utf-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
		} finally {
			ex.close();
		}
	}

	/** One request: path segments, query + form/multipart fields, the uploaded file, the token. */
	static class Req {
		final String method, path, host, token, remote;
		final String[] seg;
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		byte[] file;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			String[] raw = path.substring(1).split("/", -1);
			seg = new String[raw.length];
			for (int i = 0; i < raw.length; i++) {
				seg[i] = decode(raw[i]);
			}
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "127.0.0.1" : h;
			remote = ex.getRemoteAddress().getAddress().getHostAddress();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (m.find()) {
					multipart(body, m.group(1));
				}
			} else if (body.length > 0) {
				form(new String(body, UTF8));
			}
			String t = p("access_token");
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (t.length() == 0 && auth != null && auth.startsWith("Bearer ")) {
				t = auth.substring(7).trim();
			}
			if (t.length() == 0 && ex.getRequestHeaders().getFirst("access_token") != null) {
				t = ex.getRequestHeaders().getFirst("access_token");
			}
			token = t;
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		private void add(String k, String v) {
			List<String> l = params.get(k);
			if (l == null) {
				l = new ArrayList<String>();
				params.put(k, l);
			}
			l.add(v);
		}

		private void form(String s) {
			if (s == null) {
				return;
			}
			for (String kv : s.split("&")) {
				if (kv.length() > 0) {
					int i = kv.indexOf('=');
					add(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
				}
			}
		}

		private void multipart(byte[] b, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(UTF8);
			int pos = indexOf(b, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2;
				int next = indexOf(b, delim, start);
				int headEnd = indexOf(b, "\r\n\r\n".getBytes(UTF8), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(b, start, headEnd - start, UTF8);
				Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
				byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
				if (head.contains("filename=")) {
					if (file == null) {
						file = data;
					}
				} else if (name.find()) {
					add(name.group(1), new String(data, UTF8));
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] b, byte[] x, int from) {
			outer: for (int i = Math.max(0, from); i <= b.length - x.length; i++) {
				for (int j = 0; j < x.length; j++) {
					if (b[i + j] != x[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		/** A field's first value ("" when absent). */
		String p(String k) {
			List<String> l = params.get(k);
			return l == null || l.isEmpty() ? "" : l.get(0);
		}

		boolean has(String k) {
			return params.containsKey(k);
		}

		/** Every value of a repeated field; falls back to the raw "kong" fragment. */
		List<String> all(String k) {
			List<String> l = params.get(k);
			if (l != null) {
				return l;
			}
			Req kong = new Req(p("kong"));
			l = kong.params.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		private Req(String fragment) {
			method = path = host = token = remote = "";
			seg = new String[0];
			form(fragment);
		}

		/** A field the app URL-encoded before sending: decoded once more. */
		String text(String k) {
			return decode(p(k));
		}

		int i(String k, int def) {
			try {
				return (int) Double.parseDouble(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(p(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		String seg(int i) {
			return i < seg.length ? seg[i] : "";
		}
	}
}
