// Backend stand-in: a JDK HttpServer on 127.0.0.1 that answers the app's paths from the state in Store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
	/** Answers one path. A Map or List is sent as JSON (a Map gets "flag" "true" and "message" "" when it lacks them), a String as HTML, a byte[] as a file named by the path. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** One request: its path, method and parameters (the JSON body, or form or query pairs). */
	public static class Req {
		public final String method, path;
		public final Map<String, Object> map;
		private final BackendServer server;

		Req(BackendServer server, String method, String path, Map<String, Object> map) {
			this.server = server;
			this.method = method;
			this.path = path;
			this.map = map;
		}

		/** The value as text, "" when absent or null. */
		public String str(String key) {
			Object v = map.get(key);
			return v == null ? "" : v instanceof Double ? Json.write(v) : v.toString();
		}

		public Map<String, Object> map() {
			return map;
		}

		public Store store() {
			return server.store;
		}

		public BackendServer server() {
			return server;
		}

		/** The user named by "user_unique_id", else by "unique_id"; null when unknown. */
		public Store.User user() {
			Store.User u = store().user(str("user_unique_id"));
			return u != null ? u : store().user(str("unique_id"));
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();

	public BackendServer(int port, Store store) throws IOException {
		this.store = store;
		SignIn.register(this);
		Background.register(this);
		Profile.register(this);
		Reports.register(this);
		Offers.register(this);
		Money.register(this);
		Coupons.register(this);
		Content.register(this);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
	}

	public static BackendServer start(int port) throws IOException {
		return start(port, new Store());
	}

	public static BackendServer start(int port, Store store) throws IOException {
		BackendServer s = new BackendServer(port, store);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Registers a path such as "Registration/check_login" (any case); a path ending in "*" matches every path it starts. */
	public void route(String path, Route r) {
		routes.put(key(path), r);
	}

	private static String key(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		while (p.startsWith("/")) p = p.substring(1);
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	private Route find(String path) {
		String k = key(path);
		Route r = routes.get(k);
		for (Map.Entry<String, Route> e : routes.entrySet())
			if (r == null && e.getKey().endsWith("*") && k.startsWith(e.getKey().substring(0, e.getKey().length() - 1))) r = e.getValue();
		return r;
	}

	public static Map<String, Object> ok(String message) {
		return reply("true", message);
	}

	public static Map<String, Object> fail(String message) {
		return reply("false", message);
	}

	private static Map<String, Object> reply(String flag, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flag", flag);
		m.put("message", message);
		return m;
	}

	/** An ordered object from key, value, key, value, ... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < kv.length; k += 2) m.put(String.valueOf(kv[k]), kv[k + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private void serve(HttpExchange ex) throws IOException {
		Object out;
		String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
		try {
			Map<String, Object> params = form(ex.getRequestURI().getRawQuery());
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) params.putAll((Map<String, Object>) Json.parse(body));
			else params.putAll(form(body));
			if (params.get("json") instanceof String && ((String) params.get("json")).trim().startsWith("{"))
				params.putAll((Map<String, Object>) Json.parse((String) params.remove("json")));
			Route r = find(path);
			out = r == null ? fail("Unknown path: " + path) : r.handle(new Req(this, ex.getRequestMethod(), path, params));
		} catch (Exception e) {
			e.printStackTrace();
			out = fail("Server error: " + e);
		}
		String type = "application/json; charset=utf-8";
		byte[] bytes;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			type = URLConnection.guessContentTypeFromName(path);
			if (type == null) type = "application/octet-stream";
		} else if (out instanceof String) {
			bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			if (out instanceof Map) {
				((Map<String, Object>) out).putIfAbsent("flag", "true");
				((Map<String, Object>) out).putIfAbsent("message", "");
			}
			bytes = Json.write(out).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static Map<String, Object> form(String s) throws IOException {
		Map<String, Object> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		// The first member, whom others name as referrer, is made by the administrator: here from the arguments.
		if (args.length > 3)
			s.store().addUser(args[1], args[2], "", args[3], "India", "");
		System.out.println("Backend stand-in listening at " + s.url());
	}
}
