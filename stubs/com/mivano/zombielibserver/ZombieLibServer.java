// Stand-in for the server of the bundled library com.cyretor.sdk.zombieLib (not rebuilt): plain HTTP on this machine.
package com.mivano.zombielibserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers what the library asks of ZombieLib.ZOMBIE_SERVER_URL:
 * <ul>
 * <li>GET /zombie?app_key=..&amp;device_id=..: {"data":{"zombie":b}}, b true for a device that
 * was seen before but not for LAPSE_MS;</li>
 * <li>GET /i?...: a queued request (session, events, user details), kept in order and answered
 * {"result":"Success"};</li>
 * <li>GET /r?_did=..: {"data":{"r":..,"rc":..,"c":{"t_next_req":..}}}, "r" the page and "rc" the
 * app given at start, each with a new _id, its url, ttl (epoch ms), retries, rep_ms and rep_bs.</li>
 * </ul>
 * Anything else is 404. Nothing is kept on disk.
 *
 * Command line: {@code ZombieLibServer [port] --page URL --app URL}.
 */
public final class ZombieLibServer {

	public static final int DEFAULT_PORT = 8095;
	static final long LAPSE_MS = 7L * 24 * 3600 * 1000;
	static final long TTL_MS = 24L * 3600 * 1000;
	static final int RETRIES = 3;
	static final long REP_MS = 3600 * 1000;
	static final int REP_BS = 3;
	static final long NEXT_REQUEST_MS = 3600 * 1000;

	private final HttpServer server;
	private final String page;
	private final String app;
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final Map<String, Long> lastSeen = new ConcurrentHashMap<String, Long>();
	private final AtomicInteger recommendations = new AtomicInteger();

	private ZombieLibServer(HttpServer server, String page, String app) {
		this.server = server;
		this.page = page;
		this.app = app;
	}

	/** Starts the server on 127.0.0.1 (a port of 0 takes a free one) promoting the page and the app. */
	public static ZombieLibServer start(int port, String page, String app) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ZombieLibServer server = new ZombieLibServer(http, page, app);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The /i requests received so far, oldest first, each as its decoded parameters. */
	public List<Map<String, String>> getRequests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		JsonObject reply = new JsonObject();
		if (path.equals("/zombie")) {
			Long seen = lastSeen.get(String.valueOf(query.get("device_id")));
			JsonObject data = new JsonObject();
			data.addProperty("zombie", seen != null && System.currentTimeMillis() - seen > LAPSE_MS);
			reply.add("data", data);
		} else if (path.equals("/i")) {
			synchronized (requests) {
				requests.add(query);
			}
			lastSeen.put(String.valueOf(query.get("device_id")), System.currentTimeMillis());
			System.out.println("zombielibserver: " + query);
			reply.addProperty("result", "Success");
		} else if (path.equals("/r")) {
			JsonObject data = new JsonObject();
			data.add("r", recommendation(page));
			data.add("rc", recommendation(app));
			JsonObject settings = new JsonObject();
			settings.addProperty("t_next_req", NEXT_REQUEST_MS);
			data.add("c", settings);
			reply.add("data", data);
		} else {
			send(exchange, 404, "{}");
			return;
		}
		send(exchange, 200, reply.toString());
	}

	private JsonObject recommendation(String url) {
		JsonObject recommendation = new JsonObject();
		recommendation.addProperty("_id", String.valueOf(recommendations.incrementAndGet()));
		recommendation.addProperty("url", url);
		recommendation.addProperty("ttl", System.currentTimeMillis() + TTL_MS);
		recommendation.addProperty("retries", RETRIES);
		recommendation.addProperty("rep_ms", REP_MS);
		recommendation.addProperty("rep_bs", REP_BS);
		return recommendation;
	}

	private static Map<String, String> parameters(String query) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = DEFAULT_PORT;
		String page = null;
		String app = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--page") && i + 1 < args.length) {
				page = args[++i];
			} else if (args[i].equals("--app") && i + 1 < args.length) {
				app = args[++i];
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		if (page == null || app == null) {
			System.err.println("usage: ZombieLibServer [port] --page URL --app URL");
			System.exit(2);
		}
		final ZombieLibServer server = start(port, page, app);
		System.out.println("ZombieLib server: " + server.getUrl());
		final CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop();
			stopped.countDown();
		}));
		stopped.await();
	}
}
