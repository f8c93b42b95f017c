/*
 * StubServer: a small working stand-in for the backend of the sbm app, used by tests and for
 * running the app locally. It is not the real server. It answers the app's GET endpoints with
 * JSON worked out from its own data, keeps everything the app writes in memory while it runs,
 * and serves plain files (images, post bodies, a video, apks) from stubs/server/files.
 *
 * Data is loaded from stubs/server/seed.json. Both paths are relative to the working directory
 * (the project root under Maven); the system property sbm.server.dir changes the base folder.
 */
package zaldevik.yys.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	/**
	 * Read once when the class loads, so sbm.server.dir must be set before StubServer is first
	 * used.
	 */
	private static final Path DIR = Paths.get(System.getProperty("sbm.server.dir", "stubs/server"));
	private static final Path FILES = DIR.resolve("files");

	/**
	 * The fields that pick copies from each seller row into a reply. A row lacking any of them
	 * makes JSONObject.get throw, and that request gets a 500.
	 */
	private static final String[] SELLER_KEYS = { "seller_id", "seller_name", "seller_image", "seller_profile",
			"seller_average_rate", "seller_single_num", "seller_address", "seller_lat", "seller_lng", "seller_type" };
	/**
	 * work_profile is not among these keys; only getWorkProfile and selectAllOrders return it.
	 */
	private static final String[] WORK_KEYS = { "work_id", "work_name", "work_pay_num", "work_sort", "seller_id",
			"work_image", "work_rate" };
	/**
	 * user_id is stored on orders but left out of replies.
	 */
	private static final String[] ORDER_KEYS = { "order_id", "order_state", "order_date", "service_date",
			"order_address", "work_id" };

	private final HttpServer http;
	private final ExecutorService pool;
	/**
	 * The whole store: named tables plus the "version" and "center" objects. It is also the
	 * monitor that handle holds around every endpoint.
	 */
	private final JSONObject data;

	private StubServer(HttpServer http, ExecutorService pool, JSONObject data) {
		this.http = http;
		this.pool = pool;
		this.data = data;
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			// The seed is parsed before the port is bound, so a missing or malformed seed.json
			// fails start without opening a socket.
			JSONObject data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			ExecutorService pool = Executors.newCachedThreadPool();
			StubServer server = new StubServer(http, pool, data);
			http.createContext("/", server::handle);
			// Exchanges may run on several pool threads at once, which is why handle locks data.
			http.setExecutor(pool);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed.json", e);
		}
	}

	public String url() {
		// Reports the port actually bound, so after start(0) it gives the port the system chose.
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 closes the listener without waiting for open exchanges, and shutdownNow
		// then interrupts the pool threads.
		http.stop(0);
		pool.shutdownNow();
	}

	/** The live data; changes made to it are seen by later requests. Lock on it while changing it. */
	public JSONObject data() {
		return data;
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
		System.out.println(server.url());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			// The path stays percent-encoded, so the endpoint switch matches it literally; it is
			// decoded only for the file lookup.
			String path = ex.getRequestURI().getRawPath();
			Map<String, List<String>> q = parseQuery(ex.getRequestURI().getRawQuery());
			Object reply;
			// Only answer runs under the lock; file reads and sending happen outside it.
			synchronized (data) {
				reply = answer(path, q);
			}
			if (reply != null) {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			// A malformed escape in the path makes decode throw IllegalArgumentException, which
			// the catch below turns into a 500.
			Path file = file(URLDecoder.decode(path, "UTF-8"));
			if (file != null) {
				send(ex, 200, contentType(file), Files.readAllBytes(file));
			} else {
				send(ex, 404, "application/json; charset=utf-8", "{\"result\":\"fail\"}".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"result\":\"error\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			// Runs on every outcome, including a failed send, so the exchange is always released.
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// no kept-alive connection goes stale between requests (the client would retry it after a sleep)
		ex.getResponseHeaders().set("Connection", "close");
		// An empty file gives length 0, which this API takes as a chunked body; closing the stream
		// below ends it.
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Repeated keys are gathered into one list; a trailing "[]" or "[n]" on a key is dropped. */
	static Map<String, List<String>> parseQuery(String raw) throws IOException {
		Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
		// With no query string, the map is empty and p gives "" for every key.
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			// Skips empty pieces such as the one in "a=1&&b=2" or after a trailing "&".
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			// A key written without "=" gets the value "".
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			// For example, "ids[]=3&ids[1]=5" yields the key "ids" with the list ["3", "5"]. Only
			// one trailing bracket group is removed.
			key = key.replaceAll("\\[\\d*\\]$", "");
			q.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		}
		return q;
	}

	private static String decode(String s) throws IOException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The file under FILES named by the request path, or null. */
	private static Path file(String path) {
		// Leading slashes are stripped so that resolve treats the path as relative. normalize
		// folds "..", so "/../seed.json" ends outside FILES and is refused. Directories are
		// refused as well.
		Path p = FILES.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!p.startsWith(FILES) || !Files.isRegularFile(p)) {
			return null;
		}
		return p;
	}

	private static String contentType(Path file) {
		// Lower-cased with Locale.ROOT, so a name ending in ".PNG" also gets image/png.
		String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".mp4")) return "video/mp4";
		if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (name.endsWith(".json")) return "application/json; charset=utf-8";
		return "application/octet-stream";
	}

	// ---- endpoints ----

	/** The JSON reply for an endpoint path, or null when the path is not an endpoint. */
	private Object answer(String path, Map<String, List<String>> q) throws JSONException {
		// Matches exact raw paths only. Every parameter is read through p, so a missing parameter
		// behaves like an empty one.
		switch (path) {
		case "/login": {
			JSONObject user = find("users", "user_name", p(q, "userName"));
			// An unknown user gets "no"; a known user with a wrong password gets "error".
			if (user == null) return result("no");
			return result(user.getString("password").equals(p(q, "password")) ? "success" : "error");
		}
		case "/testUser":
			// "success" means the name is already taken, and "fail" means it is free.
			return result(find("users", "user_name", p(q, "userName")) == null ? "fail" : "success");
		case "/rigist": {
			String name = p(q, "userName");
			// An empty name or password gives "fail". A name that already exists, compared as an
			// exact string, gives "exist".
			if (name.isEmpty() || p(q, "password").isEmpty()) return result("fail");
			if (find("users", "user_name", name) != null) return result("exist");
			table("users").put(new JSONObject().put("user_name", name).put("password", p(q, "password")));
			return result("success");
		}
		case "/updatePassword": {
			JSONObject user = find("users", "user_name", p(q, "userName"));
			// The new password comes from userPassword, not from password.
			if (user == null || p(q, "userPassword").isEmpty()) return result("fail");
			user.put("password", p(q, "userPassword"));
			return result("success");
		}
		case "/getVersion": {
			JSONObject v = data.getJSONObject("version");
			// getDouble and getString throw when the seed's version object lacks a field, which
			// gives a 500.
			return new JSONObject().put("version_num", v.getDouble("version_num"))
					.put("version_url", v.getString("version_url")).put("version_name", v.getString("version_name"));
		}
		case "/getGuideImage": {
			JSONArray guide = new JSONArray();
			// Each entry in guides is a plain value, wrapped here as {"guide_image": value}.
			for (Object image : list("guides")) guide.put(new JSONObject().put("guide_image", image));
			return new JSONObject().put("guide", guide);
		}
		case "/getLine": {
			JSONArray lines = new JSONArray();
			for (Object image : list("lines")) lines.put(new JSONObject().put("line_blow_image", image));
			// Returned as a bare array, unlike getGuideImage.
			return lines;
		}
		case "/getAllWorks": {
			JSONArray works = new JSONArray();
			for (JSONObject w : rows("works")) {
				// With no workSort parameter every work is listed. Otherwise the match goes
				// through same, so "2" matches 2 or 2.0, while an empty workSort matches no
				// numeric sort.
				if (!q.containsKey("workSort") || same(w.get("work_sort"), p(q, "workSort"))) works.put(pick(w, WORK_KEYS));
			}
			return works;
		}
		case "/getAllEach":
		case "/getAllSellers": {
			JSONArray sellers = new JSONArray();
			JSONArray content = new JSONArray();
			for (JSONObject s : rows("sellers")) {
				// getAllEach keeps only sellers of the given sellerType, and getAllSellers keeps
				// all of them. content[i] holds the rating of sellers[i].
				if (path.equals("/getAllEach") && !same(s.get("seller_type"), p(q, "sellerType"))) continue;
				sellers.put(seller(s));
				content.put(new JSONObject().put("content_type", rating(s.getInt("seller_id"))));
			}
			return new JSONObject().put("result", sellers).put("content", content);
		}
		case "/selectSellerByName": {
			JSONArray sellers = new JSONArray();
			for (JSONObject s : rows("sellers")) {
				// Case-sensitive substring match; an empty sellerName matches every seller.
				if (s.getString("seller_name").contains(p(q, "sellerName"))) sellers.put(seller(s));
			}
			return sellers;
		}
		case "/getLoveSellerById": {
			// Looks the seller up by exact sellerName.
			JSONObject s = find("sellers", "seller_name", p(q, "sellerName"));
			return s == null ? result("fail") : new JSONObject().put("seller_image", s.getString("seller_image"));
		}
		case "/getSelfWork": {
			JSONArray works = new JSONArray();
			for (JSONObject w : rows("works")) {
				if (same(w.get("seller_id"), p(q, "sellerId"))) works.put(pick(w, WORK_KEYS));
			}
			return new JSONObject().put("result", works);
		}
		case "/getWorkProfile": {
			JSONObject w = find("works", "work_id", p(q, "workId"));
			if (w == null) return result("fail");
			return new JSONObject().put("result", new JSONObject().put("work_profile", w.getString("work_profile")));
		}
		case "/getAllContent": {
			JSONArray comments = new JSONArray();
			for (JSONObject c : rows("comments")) {
				if (same(c.get("seller_id"), p(q, "sellerId"))) {
					comments.put(pick(c, "content_coment", "content_date", "user_name", "content_type"));
				}
			}
			return comments;
		}
		case "/insertContentById": {
			JSONObject s = find("sellers", "seller_id", p(q, "sellerId"));
			// The seller must exist and the comment text must be non-empty.
			if (s == null || p(q, "coment").isEmpty()) return result("fail");
			table("comments").put(new JSONObject().put("comment_id", nextId("comments", "comment_id"))
					.put("seller_id", s.getInt("seller_id")).put("user_name", p(q, "userId"))
					.put("content_type", toInt(p(q, "comentType"))).put("content_coment", p(q, "coment"))
					.put("content_date", now("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC")));
			return result("success");
		}
		case "/insertCoupons": {
			String type = p(q, "couponType");
			String thing = p(q, "couponThing");
			// couponType "1" targets a work and "2" a seller. Any other type, or a target that
			// does not exist, gives "fail".
			JSONObject target = type.equals("1") ? find("works", "work_id", thing)
					: type.equals("2") ? find("sellers", "seller_id", thing) : null;
			if (target == null) return result("fail");
			for (JSONObject c : rows("coupons")) {
				// The same user, type and target already stored gives "exist", so no duplicate row
				// is added.
				if (isCoupon(c, p(q, "userId"), type, thing)) return result("exist");
			}
			table("coupons").put(new JSONObject().put("user_id", p(q, "userId"))
					.put("coupon_type", toInt(type)).put("coupon_thing", toInt(thing)));
			return result("success");
		}
		case "/selectCoupons": {
			JSONArray works = new JSONArray();
			JSONArray sellers = new JSONArray();
			for (JSONObject c : rows("coupons")) {
				if (!same(c.get("user_id"), p(q, "userId"))) continue;
				// The stored target is turned back into text for find. A coupon whose work or
				// seller has since gone adds nothing to either list.
				String thing = String.valueOf(c.get("coupon_thing"));
				JSONObject w = same(c.get("coupon_type"), "1") ? find("works", "work_id", thing) : null;
				JSONObject s = same(c.get("coupon_type"), "2") ? find("sellers", "seller_id", thing) : null;
				if (w != null) works.put(pick(w, WORK_KEYS));
				if (s != null) sellers.put(seller(s));
			}
			return new JSONObject().put("result", "success").put("works", works).put("sellers", sellers);
		}
		case "/deleteCoupons": {
			JSONArray coupons = table("coupons");
			// Walks backwards so that remove(i) only shifts entries already checked.
			for (int i = coupons.length() - 1; i >= 0; i--) {
				JSONObject c = coupons.getJSONObject(i);
				for (String id : pl(q, "ids")) {
					// A coupon goes when its user and type match and its target equals any of the
					// ids. The break removes it once.
					if (isCoupon(c, p(q, "userId"), p(q, "couponType"), id)) {
						coupons.remove(i);
						break;
					}
				}
			}
			// Answers "success" even when nothing was removed.
			return result("success");
		}
		case "/insertOrder": {
			JSONObject w = find("works", "work_id", p(q, "workId"));
			if (w == null) return result("fail");
			// Computed once so that the same id is stored and returned as orderId.
			int id = nextId("orders", "order_id");
			table("orders").put(new JSONObject().put("order_id", id).put("user_id", p(q, "userId"))
					.put("work_id", w.getInt("work_id")).put("order_state", 0)
					.put("order_date", now("yyyy-MM-dd HH:mm:ss", "Asia/Shanghai"))
					.put("service_date", p(q, "serviceDate")).put("order_address", p(q, "orderAddress")));
			return result("success").put("orderId", id);
		}
		case "/selectAllOrders": {
			JSONArray orders = new JSONArray();
			JSONArray works = new JSONArray();
			for (JSONObject o : rows("orders")) {
				// An order whose work is gone is skipped. orders[i] and work[i] stay paired by
				// index.
				JSONObject w = find("works", "work_id", String.valueOf(o.get("work_id")));
				if (!same(o.get("user_id"), p(q, "userId")) || w == null) continue;
				orders.put(pick(o, ORDER_KEYS));
				// pick returns a new object, so adding work_profile leaves the stored work row
				// unchanged.
				works.put(pick(w, WORK_KEYS).put("work_profile", w.getString("work_profile")));
			}
			return new JSONObject().put("result", "success").put("orders", orders).put("work", works);
		}
		case "/selectAllNews": {
			JSONArray news = new JSONArray();
			for (JSONObject n : rows("news")) {
				if (same(n.get("user_id"), p(q, "userId"))) news.put(pick(n, "new_tile", "new_coment", "news_type", "news_id"));
			}
			return new JSONObject().put("result", "success").put("news", news);
		}
		case "/deleteMessage": {
			JSONArray news = table("news");
			for (int i = news.length() - 1; i >= 0; i--) {
				// A row goes when its news_id, as text, is among messageIds. This compares
				// strings, so a stored 3 matches "3".
				if (pl(q, "messageIds").contains(String.valueOf(news.getJSONObject(i).get("news_id")))) news.remove(i);
			}
			return result("success");
		}
		case "/selectAllSpace": {
			JSONArray spaces = new JSONArray();
			JSONArray content = new JSONArray();
			for (JSONObject s : rows("spaces")) {
				// content[i] holds the number of space_comments for spaces[i], counted by scanning
				// every comment for each space.
				spaces.put(pick(s, "space_id", "space_coment", "space_tile", "space_time", "pulisher", "space_type", "space_image"));
				int count = 0;
				for (JSONObject c : rows("space_comments")) {
					if (same(c.get("space_id"), String.valueOf(s.get("space_id")))) count++;
				}
				content.put(new JSONObject().put("content_count", count));
			}
			return new JSONObject().put("result", spaces).put("content", content);
		}
		case "/getContents": {
			JSONArray comments = new JSONArray();
			for (JSONObject c : rows("space_comments")) {
				if (same(c.get("space_id"), p(q, "spaceId"))) comments.put(pick(c, "user_id", "content_time", "content_coment"));
			}
			return comments;
		}
		case "/insertContent": {
			JSONObject s = find("spaces", "space_id", p(q, "spaceId"));
			// The text comes from the parameter comtent and is stored as content_coment.
			if (s == null || p(q, "comtent").isEmpty()) return result("fail");
			table("space_comments").put(new JSONObject().put("space_id", s.getInt("space_id"))
					.put("user_id", p(q, "userId")).put("content_coment", p(q, "comtent"))
					.put("content_time", now("yyyy-MM-dd HH:mm:ss", "Asia/Shanghai")));
			return result("success");
		}
		case "/insertIdea":
			// Stored without checks; absent parameters are saved as "".
			table("ideas").put(new JSONObject().put("idea_id", nextId("ideas", "idea_id")).put("user_id", p(q, "userId"))
					.put("coment", p(q, "coment")).put("values1", p(q, "values1")).put("values2", p(q, "values2"))
					.put("values3", p(q, "values3")).put("idea_date", now("yyyy-MM-dd HH:mm:ss", "Asia/Shanghai")));
			return result("success");
		default:
			// Not an endpoint: handle then tries a file.
			return null;
		}
	}

	// ---- helpers ----

	/** A seller as the app reads it, with its distance from the city centre. */
	private JSONObject seller(JSONObject s) throws JSONException {
		JSONObject center = data.getJSONObject("center");
		double km = distance(center.getDouble("lat"), center.getDouble("lng"), s.getDouble("seller_lat"), s.getDouble("seller_lng"));
		// Locale.ROOT keeps a dot as the decimal mark; for example, 2.36 km becomes "距离2.4公里".
		return pick(s, SELLER_KEYS).put("seller_distance", String.format(Locale.ROOT, "距离%.1f公里", km));
	}

	/** The average of the seller's comment grades (0 to 5), one decimal; 0 without comments. */
	private double rating(int sellerId) throws JSONException {
		double sum = 0;
		int count = 0;
		for (JSONObject c : rows("comments")) {
			if (c.getInt("seller_id") == sellerId) {
				sum += c.getDouble("content_type");
				count++;
			}
		}
		// For example, grades 4, 5 and 5 give 14/3 = 4.666…, times 10 is 46.67, which rounds to
		// 47, so the result is 4.7.
		return count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine formula on a sphere of radius 6371 km, so the result is in kilometres. A
		// difference of 0.01° in latitude alone gives about 1.11 km.
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private boolean isCoupon(JSONObject c, String userId, String type, String thing) throws JSONException {
		return same(c.get("user_id"), userId) && same(c.get("coupon_type"), type) && same(c.get("coupon_thing"), thing);
	}

	private JSONArray table(String name) throws JSONException {
		// Reading an absent table leaves an empty one in data. A name that holds a non-array, such
		// as "version", makes getJSONArray throw.
		if (!data.has(name)) data.put(name, new JSONArray());
		return data.getJSONArray(name);
	}

	private List<JSONObject> rows(String name) throws JSONException {
		JSONArray table = table(name);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		// getJSONObject throws on any entry that is not an object, so value-only tables such as
		// guides go through list instead.
		for (int i = 0; i < table.length(); i++) rows.add(table.getJSONObject(i));
		return rows;
	}

	private List<Object> list(String name) throws JSONException {
		JSONArray table = table(name);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < table.length(); i++) items.add(table.get(i));
		return items;
	}

	private JSONObject find(String name, String key, String value) throws JSONException {
		for (JSONObject row : rows(name)) {
			// Returns the first match in array order. Rows without the key are passed over rather
			// than compared.
			if (row.has(key) && same(row.get(key), value)) return row;
		}
		return null;
	}

	private int nextId(String name, String key) throws JSONException {
		int max = 0;
		// optInt counts a missing or non-numeric id as 0. An empty table gives 1, and ids 1 and 4
		// give 5. Removing the highest row lets its id be reused.
		for (JSONObject row : rows(name)) max = Math.max(max, row.optInt(key));
		return max + 1;
	}

	/** Compares a stored value with a query value; numbers match by value, so 1, 1.0 and "1" agree. */
	private static boolean same(Object stored, String value) {
		if (stored instanceof Number) {
			try {
				// The query value is trimmed and parsed; "" or other text makes a numeric stored
				// value match nothing.
				return ((Number) stored).doubleValue() == Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// Non-numbers compare as exact text, so a stored "1" does not match " 1".
		return String.valueOf(stored).equals(value);
	}

	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		// Every listed key must exist in src, or get throws.
		for (String key : keys) out.put(key, src.get(key));
		return out;
	}

	private static JSONObject result(String value) throws JSONException {
		return new JSONObject().put("result", value);
	}

	private static String p(Map<String, List<String>> q, String key) {
		List<String> values = q.get(key);
		// Only the first value counts; a missing key gives "".
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	private static List<String> pl(Map<String, List<String>> q, String key) {
		List<String> values = q.get(key);
		// Returns the map's own list rather than a copy; a missing key gives a new empty list.
		return values == null ? new ArrayList<String>() : values;
	}

	private static int toInt(String s) {
		try {
			// Trims first. A non-integer such as "2.5" or "" becomes 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now(String pattern, String zone) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. An
		// unknown zone id falls back to GMT.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone(zone));
		return format.format(new Date());
	}
}
