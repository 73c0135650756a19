/* Stand-in for the Pool backend: a local HTTP server (JDK only) for the login check, order creation and
   static files (remote config, domain lists, downloads).
   Run: java stubs/com/poolsdk/server/PoolServer.java [port=18080] [filesDir=stubs/server-files]
   In a test: PoolServer s = PoolServer.start(0, dir); s.getPort(); s.stop(); */
package com.poolsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolServer {
	private static final String ORDER_PREFIX = "/pay/order/";
	private static final String STATIC_PREFIX = "/static/";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Path filesDir;
	private final AtomicInteger orderCounter = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server-files");
		PoolServer s = start(port, dir);
		System.out.println("PoolServer on http://127.0.0.1:" + s.getPort() + " files " + dir.getAbsolutePath());
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public static PoolServer start(int port, File filesDir) throws IOException {
		return new PoolServer(port, filesDir);
	}

	private PoolServer(int port, File filesDir) throws IOException {
		this.filesDir = filesDir.toPath().toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		int status;
		try {
			if (path.equals("/login/check") && method.equals("POST")) {
				status = loginCheck(ex);
			} else if (path.startsWith(ORDER_PREFIX) && method.equals("POST")) {
				status = createOrder(ex, path.substring(ORDER_PREFIX.length()));
			} else if (path.startsWith(STATIC_PREFIX) && method.equals("GET")) {
				status = staticFile(ex, path.substring(STATIC_PREFIX.length()));
			} else {
				status = notFound(ex, path);
			}
		} catch (RuntimeException | IOException e) {
			status = send(ex, 500, "application/json", json(1, "error " + e));
		}
		System.out.println("PoolServer " + method + " " + ex.getRequestURI() + " -> " + status);
		ex.close();
	}

	private int loginCheck(HttpExchange ex) throws IOException {
		Map<String, String> f = readForm(ex);
		for (String key : new String[] {"token", "openID", "gameSimpleName"}) {
			if (isEmpty(f.get(key))) return send(ex, 200, "application/json", json(1, "missing " + key));
		}
		return send(ex, 200, "application/json", json(0, "login ok " + f.get("openID")));
	}

	/** rest is "<game>/<sdk>/<version>". */
	private int createOrder(HttpExchange ex, String rest) throws IOException {
		String[] parts = rest.split("/", -1);
		if (parts.length != 3 || isEmpty(parts[0]) || isEmpty(parts[1]) || isEmpty(parts[2])) {
			return notFound(ex, ex.getRequestURI().getPath());
		}
		Map<String, String> f = readForm(ex);
		for (String key : new String[] {"amount", "productID"}) {
			if (isEmpty(f.get(key))) return send(ex, 200, "application/json", json(1, "missing " + key));
		}
		String queryId = parts[0] + "-" + orderCounter.incrementAndGet() + "-" + System.currentTimeMillis();
		String body = "{\"code\":0,\"msg\":\"order created\",\"queryId\":" + quote(queryId)
				+ ",\"productId\":" + quote(f.get("productID")) + "}";
		return send(ex, 200, "application/json", body);
	}

	private int staticFile(HttpExchange ex, String rel) throws IOException {
		Path file = filesDir.resolve(rel).normalize();
		if (rel.contains("..") || !file.startsWith(filesDir) || !Files.isRegularFile(file)) {
			return notFound(ex, ex.getRequestURI().getPath());
		}
		return send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
	}

	private int notFound(HttpExchange ex, String path) throws IOException {
		return send(ex, 404, "application/json", json(404, "not found " + path));
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "json": return "application/json";
			case "js": return "application/javascript";
			case "html": return "text/html; charset=utf-8";
			case "css": return "text/css";
			case "png": return "image/png";
			default: return "application/octet-stream";
		}
	}

	private static int send(HttpExchange ex, int status, String type, String body) throws IOException {
		if (type.equals("application/json")) type += "; charset=utf-8";
		return send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return status;
	}

	/** k=v&k=v; values URL-decoded when they can be, else taken as they are. */
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			form.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return form;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String json(int code, String msg) {
		return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
	}

	/** A JSON string literal. */
	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
