// Stands in for the app's own web server: every webapi action the app calls, on the JDK's HTTP server, state in memory.
// Settings (system properties, read when used): appserver.port (main, default 8998), appserver.sipHost (localhost),
// appserver.trialBalance (0.5), appserver.freeCredit (0.1), appserver.onlineSeconds (300),
// appserver.versionCode (1), appserver.versionName (1.0), appserver.updateLog (""), appserver.products (a file path;
// else products.json from the class path, else stubs/server/appserver/products.json).
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppServer implements HttpHandler {

	static class User {
		String username, sipPassword, token, countryCode, uuid, sign = "", emotion = "";
		double balance;
		byte[] photo;
		int photoVersion;
		long lastSeen;
		boolean hadFreeCredit;
		Set<String> numbers = new LinkedHashSet<String>();
	}

	private final HttpServer server;
	private final List<Map<String, Object>> products;
	private final Map<String, User> byToken = new HashMap<String, User>(), byName = new HashMap<String, User>();
	private final Set<String> orders = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private long nextUsername = 10000001;

	@SuppressWarnings("unchecked")
	private AppServer(int port) throws IOException {
		String path = System.getProperty("appserver.products");
		InputStream in = path == null ? AppServer.class.getResourceAsStream("products.json") : null;
		if (in == null) in = new FileInputStream(path != null ? path : "stubs/server/appserver/products.json");
		products = (List<Map<String, Object>>) Json.parse(read(in));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static AppServer start(int port) {
		try {
			return new AppServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("appserver.port", 8998);
		start(port);
		System.out.println("app server stand-in on port " + port);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/photo/")) {
				User u = byName.get(path.substring(7).replace(".png", ""));
				reply(ex, u == null || u.photo == null ? 404 : 200, "image/png", u == null || u.photo == null ? new byte[0] : u.photo);
				return;
			}
			Map<String, String> f = form(ex.getRequestURI().getRawQuery());
			f.putAll(form(read(ex.getRequestBody())));
			String action = path.substring(path.lastIndexOf('/') + 1);
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			User u = byToken.get(f.get("access-token"));
			if (u != null) u.lastSeen = System.currentTimeMillis();
			if (action.equals("trial")) {
				trial(f, r);
			} else if (action.equals("update")) {
				ok(r).put("versionCode", Integer.getInteger("appserver.versionCode", 1));
				r.put("versionName", System.getProperty("appserver.versionName", "1.0"));
				r.put("updateLog", System.getProperty("appserver.updateLog", ""));
			} else if (u == null) {
				fail(r, 401, "missing or wrong access-token");
			} else if (action.equals("changeUserInfoUI")) {
				reply(ex, 200, "text/html; charset=utf-8", page(ex, u).getBytes("UTF-8"));
				return;
			} else {
				act(action, f, u, r, ex);
			}
			reply(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes("UTF-8"));
		} catch (RuntimeException e) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			reply(ex, 200, "application/json; charset=utf-8", Json.write(fail(r, 400, "bad request: " + e)).getBytes("UTF-8"));
		}
	}

	private void trial(Map<String, String> f, Map<String, Object> r) {
		String cc = f.get("TrialForm[country_code]");
		if (cc == null || cc.isEmpty()) {
			fail(r, 400, "country code required");
			return;
		}
		User u = new User();
		u.username = String.valueOf(nextUsername++);
		u.sipPassword = hex(8);
		u.token = hex(32);
		u.countryCode = cc;
		u.uuid = f.get("TrialForm[uuid]");
		u.balance = Double.parseDouble(System.getProperty("appserver.trialBalance", "0.5"));
		u.lastSeen = System.currentTimeMillis();
		byToken.put(u.token, u);
		byName.put(u.username, u);
		ok(r).put("username", u.username);
		r.put("sipUsername", u.username);
		r.put("sipPassword", u.sipPassword);
		r.put("sipserver", System.getProperty("appserver.sipHost", "localhost"));
		r.put("token", u.token);
	}

	@SuppressWarnings("unchecked")
	private void act(String action, Map<String, String> f, User u, Map<String, Object> r, HttpExchange ex) {
		if (action.equals("user-info")) {
			info(ok(r), u, ex);
		} else if (action.equals("update-user-info")) {
			if (f.containsKey("User[uuid]")) u.uuid = f.get("User[uuid]");
			if (f.containsKey("User[sign]")) u.sign = f.get("User[sign]");
			if (f.containsKey("User[country_code]")) u.countryCode = f.get("User[country_code]");
			if (f.containsKey("User[photo]")) {
				u.photo = Base64.getMimeDecoder().decode(f.get("User[photo]"));
				u.photoVersion++;
			}
			info(ok(r), u, ex);
		} else if (action.equals("product-list")) {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> p : products) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", ((Number) p.get("id")).intValue());
				o.put("symbol", p.get("symbol"));
				o.put("name", p.get("name"));
				data.add(o);
			}
			ok(r).put("data", data);
		} else if (action.equals("purchase")) {
			Map<String, Object> sd = (Map<String, Object>) Json.parse(f.get("PurchaseForm[signed_data]"));
			String order = (String) sd.get("orderId"), product = String.valueOf(sd.get("productId"));
			Map<String, Object> p = null;
			for (Map<String, Object> o : products)
				if (product.equals(o.get("symbol")) || product.equals(String.valueOf(((Number) o.get("id")).intValue()))) p = o;
			if (order == null || order.isEmpty() || p == null) {
				fail(r, 400, "unknown order or product");
			} else if (!orders.add(order)) {
				fail(r, 409, "order already credited");
			} else {
				u.balance = round(u.balance + ((Number) p.get("credit")).doubleValue());
				ok(r).put("balance", u.balance);
			}
		} else if (action.equals("get-free-credit")) {
			if (u.hadFreeCredit) {
				fail(r, 403, "free credit already granted");
			} else {
				double credit = Double.parseDouble(System.getProperty("appserver.freeCredit", "0.1"));
				u.hadFreeCredit = true;
				u.balance = round(u.balance + credit);
				ok(r).put("credit", credit);
			}
		} else if (action.equals("updateFriend")) {
			Map<String, Object> numbers = (Map<String, Object>) Json.parse(f.get("friend"));
			u.numbers.clear();
			for (Map.Entry<String, Object> e : numbers.entrySet()) {
				Object n = e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get("phoneNumber") : null;
				u.numbers.add(n != null ? n.toString() : e.getKey());
			}
			friends(ok(r), u, ex);
		} else if (action.equals("friendList")) {
			friends(ok(r), u, ex);
		} else {
			fail(r, 404, "unknown action " + action);
		}
	}

	private void info(Map<String, Object> r, User u, HttpExchange ex) {
		r.put("sign", u.sign);
		r.put("balance", u.balance);
		r.put("photo", photo(u, ex));
		r.put("country_code", u.countryCode);
	}

	private void friends(Map<String, Object> r, User u, HttpExchange ex) {
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		long since = System.currentTimeMillis() - 1000L * Integer.getInteger("appserver.onlineSeconds", 300);
		for (String n : u.numbers) {
			User f = byName.get(n.replaceAll("\\D", ""));
			if (f == null || f == u) continue;
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("phoneNumber", n);
			o.put("online", f.lastSeen >= since ? 1 : 0);
			o.put("sign", f.sign);
			o.put("emotion", f.emotion);
			o.put("photo", photo(f, ex));
			list.put(n, o);
		}
		r.put("friendList", list);
	}

	private String page(HttpExchange ex, User u) {
		String photo = photo(u, ex);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(u.username) + "</title></head><body>"
				+ (photo.isEmpty() ? "" : "<img src=\"" + esc(photo) + "\" width=\"96\">")
				+ "<h2>" + esc(u.username) + "</h2><p>Balance: $" + String.format("%.3f", u.balance) + "</p>"
				+ "<form method=\"post\" action=\"update-user-info\"><input type=\"hidden\" name=\"access-token\" value=\"" + esc(u.token) + "\">"
				+ "<input name=\"User[sign]\" value=\"" + esc(u.sign) + "\"><button type=\"submit\">Save</button></form></body></html>";
	}

	private String photo(User u, HttpExchange ex) {
		if (u.photo == null) return "";
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) host = "localhost:" + server.getAddress().getPort();
		return "http://" + host + "/photo/" + u.username + ".png?v=" + u.photoVersion;
	}

	private static Map<String, Object> ok(Map<String, Object> r) {
		r.put("retCode", 200);
		r.put("msg", "ok");
		return r;
	}

	private static Map<String, Object> fail(Map<String, Object> r, int code, String msg) {
		r.put("retCode", code);
		r.put("msg", msg);
		return r;
	}

	private static double round(double d) {
		return Math.round(d * 1000) / 1000.0;
	}

	private String hex(int len) {
		StringBuilder b = new StringBuilder();
		while (b.length() < len) b.append(Integer.toHexString(random.nextInt(16)));
		return b.toString();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) return m;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		in.close();
		return b.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
