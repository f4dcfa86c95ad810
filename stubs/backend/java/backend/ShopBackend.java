package backend;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's ASMX web service (and the customer-service call URL): a local HTTP server
 * answering from the in-memory state in {@link ShopData}. The calls live in the *Calls classes,
 * which register them here and share its replies (ok, fail) and paging.
 */
public class ShopBackend {

	/** One web-service action: gets the request's fields, returns the reply envelope. */
	public interface Call {
		Map<String, Object> answer(Map<String, Object> p);
	}

	private static final Map<String, String> keys = new HashMap<String, String>();
	private static final Map<String, Call> calls = new HashMap<String, Call>();
	private static final List<String> calledNumbers = new ArrayList<String>();
	private static final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
	private static final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
	private static ShopData data;
	private static HttpServer server;
	private static String base;

	/** Starts the server once per JVM, sets goodfood.server and goodfood.callServer, returns its URL. */
	public static synchronized String start() {
		if (server == null) {
			data();
			ProductCalls.register();
			ShoppingCalls.register();
			UserCalls.register();
			AddressCalls.register();
			OrderCalls.register();
			AccountCalls.register();
			MemberCalls.register();
			// Started from a daemon thread, so the server's own thread is a daemon too and the JVM
			// can end without stopping it.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
						server.createContext("/", ShopBackend::handle);
						server.start();
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			});
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("goodfood.server", base);
		System.setProperty("goodfood.callServer", base);
		return base;
	}

	/** The state the calls read and change. */
	public static synchronized ShopData data() {
		if (data == null) {
			data = new ShopData();
		}
		return data;
	}

	/** The numbers the customer-service call URL was asked to call, oldest first. */
	public static List<String> calledNumbers() {
		synchronized (calledNumbers) {
			return new ArrayList<String>(calledNumbers);
		}
	}

	/** Makes the next request to path fail with HTTP 500, as a service that is down fails it. */
	public static void failNext(String path) {
		failing.add(path);
	}

	/** Makes the next request to path get json as its reply envelope, as a service that answers oddly does. */
	public static void answerNext(String path, String json) {
		answers.put(path, json);
	}

	/** Registers the action at path; key is the caller's Params_key (null when it sends plain fields). */
	static void on(String path, String key, Call call) {
		keys.put(path, key);
		calls.put(path, call);
	}

	/** The reply envelope. */
	static Map<String, Object> reply(int code, String msg, Object info) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Code", code);
		m.put("Msg", msg);
		m.put("Info", info);
		return m;
	}

	static Map<String, Object> ok(Object info) {
		return reply(0, "", info);
	}

	/** A refusal: Code -1, the message, an empty Info. */
	static Map<String, Object> fail(String msg) {
		return reply(-1, msg, new ArrayList<Object>());
	}

	/** Page page (from 1) of size rows. */
	static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.min((Math.max(page, 1) - 1) * size, rows.size());
		return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
	}

	/** A request or data field as text: "" for null, whole numbers without ".0". */
	static String str(Map<String, Object> m, String key) {
		return str(m.get(key));
	}

	static String str(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return String.valueOf(v);
	}

	static int num(Map<String, Object> m, String key, int def) {
		try {
			return (int) Double.parseDouble(str(m, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A number field, 0 when empty. */
	static double dbl(Map<String, Object> m, String key) {
		return str(m, key).length() == 0 ? 0 : Double.parseDouble(str(m, key));
	}

	/** An amount as the service writes money: two decimals. */
	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** A path of this server as a full URL (other values unchanged). */
	static String url(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (failing.remove(path)) {
				ex.sendResponseHeaders(500, -1);
				return;
			}
			Map<String, String> fields = form(ex.getRequestURI().getRawQuery());
			fields.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (path.contains(".asmx/")) {
				Map<String, Object> p = new LinkedHashMap<String, Object>(fields);
				String key = keys.get(path);
				if (key != null && fields.get(key) != null && fields.get(key).trim().startsWith("{")) {
					p = ShopData.GSON.fromJson(fields.get(key), new TypeToken<LinkedHashMap<String, Object>>() {
					}.getType());
				}
				Call call = calls.get(path);
				String json = answers.remove(path);
				if (json == null) {
					synchronized (data()) {
						json = ShopData.GSON.toJson(call == null ? reply(1, "未实现", new ArrayList<Object>()) : call.answer(p));
					}
				}
				send(ex, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
						+ json + "</string>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/avatar/") && data().find("avatars", "Path", path) != null) {
				send(ex, "image/png", (byte[]) data().find("avatars", "Path", path).get("Content"));
			} else if (path.startsWith("/pic/")) {
				send(ex, "image/png", picture(path));
			} else if (path.startsWith("/apk/")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(out);
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.closeEntry();
				zip.close();
				send(ex, "application/vnd.android.package-archive", out.toByteArray());
			} else if (path.equals("/ProductDetail.aspx")) {
				Map<String, Object> pr = data().product(fields.get("proId"));
				String body = pr == null ? "<p>商品不存在</p>" : "<h3>" + str(pr, "ProductName") + "</h3><p>" + str(pr, "Description") + "</p>";
				send(ex, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/operurl.php")) {
				synchronized (calledNumbers) {
					calledNumbers.add(String.valueOf(fields.get("callee")).trim());
				}
				send(ex, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null && s.length() > 0) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				m.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** A small one-colour PNG, the colour taken from the path. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
